import java.util.Vector;

/**
 * The terms an event waits for: each must hold, or must not hold, as it was added.
 */
public final class Condition {
	private Vector terms = new Vector();
	private Vector required = new Vector();

	public final void addTerm(boolean mustHold, ConditionTerm term) {
		terms.addElement(term);
		required.addElement(new Boolean(mustHold));
	}

	public final boolean holds(GameState state) {
		for (int i = 0; i < terms.size(); i++) {
			if (((ConditionTerm) terms.elementAt(i)).holds(state) != ((Boolean) required.elementAt(i)).booleanValue()) {
				return false;
			}
		}
		return true;
	}
}
