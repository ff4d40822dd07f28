/**
 * One term of an event condition: 0 the player stands on a point of event-point layer v0, 1 no
 * visible object named v0 is left, 2 the player holds at least v0 keys.
 */
public final class ConditionTerm {
	public int id, type;
	public Object[] values;

	public final void init(int id, int type, Object[] values) {
		this.id = id;
		this.type = type;
		this.values = values;
	}

	public final boolean holds(GameState state) {
		switch (type) {
			case 0: {
				byte[] points = state.eventPoints[number(values[0])];
				for (int i = 0; i + 1 < points.length; i += 2) {
					if (points[i] == state.player.tileX && points[i + 1] == state.player.tileY) {
						return true;
					}
				}
				return false;
			}
			case 1:
				for (java.util.Enumeration e = state.objects(); e.hasMoreElements(); ) {
					GameObject obj = (GameObject) e.nextElement();
					if (obj.visible && values[0].equals(obj.name)) {
						return false;
					}
				}
				return true;
			case 2:
				return state.keys.size() >= number(values[0]);
		}
		return false;
	}

	/** A Byte, Short or Integer value as an int. */
	public static int number(Object value) {
		if (value instanceof Byte) {
			return ((Byte) value).byteValue();
		}
		if (value instanceof Short) {
			return ((Short) value).shortValue();
		}
		return ((Integer) value).intValue();
	}
}
