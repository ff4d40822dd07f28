import java.util.Vector;

/**
 * An event of the stage: when its condition first holds it fires once, running its entries in
 * order.
 */
public final class GameEvent {
	public int id;
	public Condition condition;
	public Vector entries = new Vector();
	public boolean fired = false;

	public GameEvent(int id) {
		this.id = id;
	}

	public final void setCondition(Condition condition) {
		this.condition = condition;
	}

	public final void addEntry(EventEntry entry) {
		entries.addElement(entry);
	}
}
