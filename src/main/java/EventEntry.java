/**
 * One action of an event: 0 message (dialogue cells), 1 tip (tip index), 2 key, 3 C4 supply
 * (count), 4 objective marker (x, y), 5 stage clear.
 */
public final class EventEntry {
	public int id, type;
	public Object[] values;

	public final void init(int id, int type, Object[] values) {
		this.id = id;
		this.type = type;
		this.values = values;
	}
}
