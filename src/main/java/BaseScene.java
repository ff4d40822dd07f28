import java.util.Vector;

/**
 * A piece of scene geometry made of tiles, placed at an offset.
 */
public class BaseScene {
	public String id;
	public Vector tiles = new Vector();
	public boolean enabled = true;
	/** 0 spans all three axes, 1 stands in the y-z plane, 2 lies flat in the x-y plane. */
	public int orientation = 2;
	public int offsetX, offsetY, offsetZ;

	public BaseScene(String id) {
		this.id = id;
	}

	/**
	 * False once the piece is disabled, which tells its owner to drop it.
	 */
	public boolean buildGeometry() {
		return enabled;
	}
}
