import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.m3g.Graphics3D;

/**
 * The level's layers as DataLoader fills them, the floor geometry made from them, and the marks
 * that blasts leave. Arrays are indexed [row][x].
 */
public final class SceneEffects {
	/** Ticks a blast mark stays on its cells. */
	public static final int MARK_TICKS = 100;

	/** Quads per TileMesh: the room its vertex arrays have. */
	public static final int TILES_PER_MESH = 10;

	public byte[][] tileLayer, tileIds;
	public int wallCount;
	public byte[] wallKinds, wallValues;
	public byte[][] wallPoints;
	public int[][] picFrames;
	public int mapWidth, mapHeight;
	public byte[][] collisionFlags;
	public int[][][] cellData;
	public int[][] effectMarks;

	Vector meshes = new Vector();

	/**
	 * Drops the last stage's meshes and sizes the marks to the loaded map.
	 */
	public final void reset() {
		meshes.removeAllElements();
		effectMarks = new int[mapHeight][mapWidth];
	}

	/**
	 * One tile per floor cell, textured from its picture frame, at most TILES_PER_MESH per mesh.
	 */
	public final void loadMeshes() {
		TileMesh mesh = null;
		for (int row = 0; row < mapHeight; row++) {
			for (int x = 0; x < mapWidth; x++) {
				if (collisionFlags[row][x] != 0 || tileIds[row][x] < 0) {
					continue;
				}
				if (mesh == null || mesh.tiles.size() == TILES_PER_MESH) {
					mesh = new TileMesh("level" + meshes.size());
					meshes.addElement(mesh);
				}
				mesh.tiles.addElement(makeTile(x * GameState.CELL, row * GameState.CELL, 0, tileIds[row][x]));
			}
		}
		for (Enumeration e = meshes.elements(); e.hasMoreElements(); ) {
			((TileMesh) e.nextElement()).setTexture(Renderer.getInstance().texture);
		}
	}

	private Tile makeTile(int x, int y, int z, int frame) {
		Tile tile = new Tile();
		tile.position[0] = x;
		tile.position[1] = y;
		tile.position[2] = z;
		tile.size = GameState.CELL / 2;
		tile.u0 = picFrames[frame][0];
		tile.v0 = picFrames[frame][1];
		tile.u1 = picFrames[frame][0] + picFrames[frame][2];
		tile.v1 = picFrames[frame][1] + picFrames[frame][3];
		return tile;
	}

	public final void build() {
		for (Enumeration e = meshes.elements(); e.hasMoreElements(); ) {
			((TileMesh) e.nextElement()).buildGeometry();
		}
	}

	public final void render(Graphics3D g3d) {
		for (Enumeration e = meshes.elements(); e.hasMoreElements(); ) {
			((TileMesh) e.nextElement()).render(g3d);
		}
	}

	/**
	 * Marks the floor cells of the 3 x 3 block around a blast and lays a scorch mesh over them,
	 * placed at the blast's cell.
	 */
	public final void addBlast(int cx, int cy) {
		TileMesh mark = new TileMesh("blast");
		mark.offsetX = cx * GameState.CELL;
		mark.offsetY = cy * GameState.CELL;
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				int x = cx + dx, y = cy + dy;
				if (y >= 0 && y < mapHeight && x >= 0 && x < mapWidth && collisionFlags[y][x] == 0) {
					effectMarks[y][x] = MARK_TICKS;
					mark.tiles.addElement(makeTile(dx * GameState.CELL, dy * GameState.CELL, 1, tileIds[y][x]));
				}
			}
		}
		mark.setTexture(Renderer.getInstance().getTexture("main"));
		mark.buildGeometry();
		GameState.getInstance().tileMeshes.addElement(mark);
	}

	/**
	 * Fades the blast marks; a scorch mesh whose blast cell has faded is disabled, and Renderer
	 * drops it.
	 */
	public final void update() {
		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {
				if (effectMarks[y][x] > 0) {
					effectMarks[y][x]--;
				}
			}
		}
		for (Enumeration e = GameState.getInstance().tileMeshes.elements(); e.hasMoreElements(); ) {
			TileMesh mark = (TileMesh) e.nextElement();
			if (effectMarks[mark.offsetY / GameState.CELL][mark.offsetX / GameState.CELL] == 0) {
				mark.enabled = false;
			}
		}
	}
}
