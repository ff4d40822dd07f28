/**
 * A thing on the map that is not a unit: crates, targets, a planted C4, and the special objects
 * whose meshes Renderer draws for effects.
 */
public final class GameObject {
	public Integer id;
	/** Mesh name, e.g. "D_2"; a planted charge is "C4". */
	public String name;
	public String roleId;
	public int pixelX, pixelY;
	public int tileX, tileY;
	/** Scene position: GameState.CELL units per cell. */
	public int x, y, z;
	public int angle;
	public int defense, speed;
	public boolean passable, enterable, crossable, driveable, bounceable, ignoreRange;
	public int kindIndex;
	public boolean visible = true;
	/** 0 is drawn under the units, 1 among them, 2 over them. */
	public int layer = 0;
	public int explosionTicks = 0;
	/** Ticks left before a planted charge goes off; 0 when none is burning. */
	public int fuse = 0;
	public String textureName;
	public int animTime;

	public final void setPosition(int tileX, int tileY, int z) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.x = tileX * GameState.CELL;
		this.y = tileY * GameState.CELL;
		this.z = z;
	}
}
