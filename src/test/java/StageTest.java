/*
 * Tests stage select, stage loading and what loading builds, then DataLoader's binary formats.
 * Methods run in name order and share the game state, so toMenu first returns whatever screen the
 * last test left to the main menu. load then drives select and loading one tick at a time. The
 * DataLoader test writes small streams with DataOutputStream under target/test-classes/tmp and
 * loads them by the path "/tmp/name.dat". Each stream also gets a copy cut at a marked byte count,
 * to show a truncated read keeps what was read and does not disturb the tests that follow.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage select, stage loading and what loading builds; then the rules under it: DataLoader's
 * formats.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest extends GameTestBase {
	final SceneEffects se() {
		return Renderer.getInstance().sceneEffects;
	}

	/** To the main menu: the first time from the splash, from play through pause, quit. */
	void toMenu() {
		// A null language means start-up never ran in this JVM, so the splash and language screens
		// come first.
		if (state.language == null) {
			startToMainMenu();
		}
		// Each branch moves one screen nearer the menu: select (2) backs out, loading (4) is
		// waited into play (0), and play is paused and quit. All of them must end on the main menu
		// (3).
		if (state.screenState == 2) {
			press(Keys.SOFT_RIGHT);
		}
		if (state.screenState == 4) {
			tickUntil(0, GameState.stageLoadTotal);
		}
		if (state.screenState == 0) {
			press(Keys.SOFT_LEFT);
			for (int i = 0; i < 4; i++) {
				press(Keys.DOWN);
			}
			press(Keys.FIRE);
		}
		assertEquals(3, state.screenState);
	}

	/** Selects stage s (all unlocked) and loads it, one step per tick, into play. */
	void load(int s) {
		toMenu();
		press(Keys.FIRE);
		assertEquals(2, state.screenState);
		// Unlocking every stage and setting the cursor directly lets any s be loaded without
		// pressing through the list.
		Arrays.fill(state.stageFlags, true);
		state.stage = s;
		press(Keys.FIRE);
		assertEquals(4, state.screenState);
		assertEquals(0, state.loadProgress);
		// Screen state and progress are packed into one number: progress 3 while loading reads
		// 403. Each tick must add exactly one step, while progress stays below 100.
		for (int p = 1; p < GameState.stageLoadTotal; p++) {
			tick();
			assertEquals(4 * 100 + p, state.screenState * 100 + state.loadProgress);
		}
		// Only the last tick brings progress to the total and switches to play.
		tick();
		assertEquals(GameState.stageLoadTotal, state.loadProgress);
		assertEquals(0, state.screenState);
	}

	@Test
	public void a_stageSelectMovesOverNineStagesAndStartsOnlyUnlockedOnes() {
		toMenu();
		press(Keys.FIRE);
		assertEquals(2, state.screenState);
		assertTrue(state.stageFlags[0]);
		for (int i = 1; i < 9; i++) {
			assertFalse(state.stageFlags[i]);
		}
		// UP on stage 0 stays at 0, so the cursor does not wrap.
		press(Keys.UP);
		assertEquals(0, state.stage);
		press(Keys.DOWN);
		// Stage 1 is still locked, so FIRE and then SOFT_LEFT leave the cursor on it in stage
		// select.
		press(Keys.FIRE);
		press(Keys.SOFT_LEFT);
		assertEquals(1, state.stage);
		assertEquals(2, state.screenState);
		// Nine DOWN presses from stage 1 stop at the last stage, 8.
		for (int i = 0; i < 9; i++) {
			press(Keys.DOWN);
		}
		assertEquals(8, state.stage);
		press(Keys.FIRE);
		assertEquals(2, state.screenState);
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
		press(Keys.FIRE);
		// The cursor is still on 8 after leaving and reopening select, so eight UP presses bring
		// it back to the unlocked stage 0.
		for (int i = 0; i < 8; i++) {
			press(Keys.UP);
		}
		press(Keys.FIRE);
		assertEquals(4, state.screenState);
		assertEquals(0, state.loadProgress);
		tickUntil(0, GameState.stageLoadTotal);
	}

	@Test
	public void c_floorCellsBecomeTilesTenPerMeshWithTheirFrames() throws Exception {
		load(8);
		SceneEffects se = se();
		int floor = 0, tiles = 0;
		for (int row = 0; row < state.mapHeight; row++) {
			for (int x = 0; x < state.mapWidth; x++) {
				floor += state.collisionFlags[row][x] == 0 ? 1 : 0;
			}
		}
		// Marks each covered cell, so a cell given two tiles fails.
		boolean[][] seen = new boolean[state.mapHeight][state.mapWidth];
		assertTrue(se.meshes.size() > 0);
		for (Enumeration e = se.meshes.elements(); e.hasMoreElements(); ) {
			Vector mesh = ((TileMesh) e.nextElement()).tiles;
			assertTrue(mesh.size() > 0 && mesh.size() <= 10);
			for (int i = 0; i < mesh.size(); i++, tiles++) {
				Tile t = (Tile) mesh.elementAt(i);
				// Tile positions are in pixels; dividing by CELL gives the grid cell.
				int x = t.position[0] / GameState.CELL, row = t.position[1] / GameState.CELL;
				assertEquals(0, state.collisionFlags[row][x]);
				assertFalse(seen[row][x]);
				seen[row][x] = true;
				int[] f = se.picFrames[se.tileIds[row][x]];
				// A frame's first four values act as left, top, width and height: the tile's u1 is
				// f[0] + f[2].
				assertArrayEquals(new int[] { f[0], f[1], f[0] + f[2], f[1] + f[3] }, new int[] { t.u0, t.v0, t.u1, t.v1 });
			}
		}
		// Together with the checks above, this shows every floor cell gets exactly one tile.
		assertEquals(floor, tiles);
		for (int o = 0; o < 3; o++) {
			TileMesh m = new TileMesh("t");
			m.orientation = o;
			// Eleven tiles, one more than any loaded mesh holds, test a build past that size for
			// each orientation 0 to 2.
			for (int i = 0; i < 11; i++) {
				Tile t = new Tile();
				t.size = 8;
				m.tiles.addElement(t);
			}
			m.setTexture(Renderer.getInstance().texture);
			assertNotNull(get(m, "stripArray"));
			assertTrue(m.buildGeometry());
			short[] v = (short[]) get(m, "vertices");
			// Each tile takes 12 shorts, four corners of x, y and z.
			for (int q = 0; q < 11 * 12; q += 12) {
				for (int a = 0; a < 3; a++) {
					// strip order: corners 0 and 3 are opposite, as are 1 and 2
					assertEquals(v[q + a] + v[q + 9 + a], v[q + 3 + a] + v[q + 6 + a]);
				}
			}
			// The array v was fetched before this rebuild, so the check relies on the rebuild
			// writing into that same array and zeroing everything past the one remaining tile.
			m.tiles.setSize(1);
			assertTrue(m.buildGeometry());
			for (int i = 12; i < v.length; i++) {
				assertEquals(0, v[i]);
			}
		}
	}

	@Test
	public void d_spritesGetRoleMeshesAndTheMapReadsTheStageLayers() {
		load(1);
		for (Enumeration e = state.sprites(); e.hasMoreElements(); ) {
			Sprite u = (Sprite) e.nextElement();
			// Sprite 0 gets the N_1 role and every other sprite N_2; each uses the shared mesh
			// registered under its name.
			assertEquals(u.id == 0 ? "N_1" : "N_2", u.name);
			assertNotNull(u.mesh);
			assertSame(Renderer.getInstance().roles.get(u.name), u.mesh);
		}
		// SOFT_RIGHT in play opens screen 6, and FIRE returns to play.
		press(Keys.SOFT_RIGHT);
		assertEquals(6, state.screenState);
		press(Keys.FIRE);
		assertEquals(0, state.screenState);
		// After returning to play, the map and the marks are the same objects the scene draws
		// from, not copies.
		assertSame(se().tileLayer, state.tileMap);
		assertSame(state.blockFlags, state.tileMarks);
	}

	ByteArrayOutputStream buf;
	DataOutputStream d;
	/**
	 * Byte count at which save cuts the short copy of the current stream.
	 */
	int cut;

	void begin() {
		buf = new ByteArrayOutputStream();
		d = new DataOutputStream(buf);
	}

	/** Writes the stream as /tmp/name.dat and its first cut bytes as /tmp/name-cut.dat. */
	void save(String name) throws Exception {
		// target/test-classes is where the loaders find "/tmp/..." paths in this test.
		new File("target/test-classes/tmp").mkdirs();
		byte[] b = buf.toByteArray();
		FileOutputStream f = new FileOutputStream("target/test-classes/tmp/" + name + ".dat");
		f.write(b);
		f.close();
		f = new FileOutputStream("target/test-classes/tmp/" + name + "-cut.dat");
		f.write(b, 0, cut);
		f.close();
	}

	/**
	 * writeByte keeps only the low 8 bits, so 200 is stored as -56.
	 */
	void bytes(int... v) throws Exception {
		for (int i = 0; i < v.length; i++) {
			d.writeByte(v[i]);
		}
	}

	/**
	 * A frame record: the name "f", three bytes with the direction in the middle, then one short
	 * per value.
	 */
	void frame(int dir, int... v) throws Exception {
		d.writeUTF("f");
		bytes(0, dir, 0);
		for (int i = 0; i < v.length; i++) {
			d.writeShort(v[i]);
		}
	}

	/**
	 * A role record: id, base name and title, a kind byte, a 1, four ints and six bytes. The last
	 * int (45) comes back as roleSpeed.
	 */
	void role(String id, String base, int kind) throws Exception {
		d.writeUTF(id);
		d.writeUTF(base);
		d.writeUTF("title");
		bytes(kind, 1);
		d.writeInt(10);
		d.writeInt(2);
		d.writeInt(3);
		d.writeInt(45);
		bytes(0, 1, 0, 1, 0, 1);
	}

	void term(int type, int polarity, int valueType) throws Exception {
		bytes(type, polarity, valueType, 1, 1);
	}

	@Test
	public void e_dataLoaderReadsEachFormatAndStopsQuietlyWhereAStreamEnds() throws Exception {
		toMenu();
		// Emptied so the loaded records are the only ones, which lets objects().nextElement()
		// return the map's object.
		for (String f : new String[] { "objects", "sprites", "events" }) {
			((Vector) get(state, f)).removeAllElements();
		}
		SceneEffects se = se();
		DataLoader dl = new DataLoader();

		begin();
		// Two frame records follow; the cut copy stops right after the first.
		bytes(2);
		frame(0, 1, 2, 3, 4, 5, 6, 7, 8);
		cut = d.size();
		frame(1, 0, 0, 0, 0, 0, 0, 0, 0);
		// Three wall records follow. The assertions below give their kinds 0, 2, 1, values 5, 0,
		// -7 and five point bytes for the third. The closing 4 comes before the four role records.
		bytes(3, 0);
		d.writeUTF("5");
		bytes(2);
		d.writeUTF("x");
		d.write(new byte[10]);
		bytes(1);
		d.writeUTF("-7");
		bytes(1, 2, 3, 4, 5, 4);
		role("/dres", "D_2", 0);
		role("/dres", "N_1", 6);
		role("g", "N_2", 3);
		role("s", "S", 7);
		save("roles");
		DataLoader cutLoader = new DataLoader();
		cutLoader.loadRoles("/tmp/roles-cut.dat");
		// The truncated stream still fills frame 0, with its pairs reordered: (1,2)(3,4)(5,6)(7,8)
		// become (7,8)(5,6)(1,2)(3,4). Frame 1 stays zero and no role ids are set.
		assertArrayEquals(new int[] { 7, 8, 5, 6, 1, 2, 3, 4 }, se.picFrames[0]);
		assertArrayEquals(new int[8], se.picFrames[1]);
		assertNull(cutLoader.roleIds);
		dl.loadRoles("/tmp/roles.dat");
		assertArrayEquals(new int[] { 5, 6, 3, 4, 7, 8, 1, 2 }, se.picFrames[1]);
		assertArrayEquals(new byte[] { 0, 2, 1 }, se.wallKinds);
		assertArrayEquals(new byte[] { 5, 0, -7 }, se.wallValues);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, se.wallPoints[2]);
		assertArrayEquals(new int[] { 0, 6, 3, 7 }, dl.roleKinds);
		assertArrayEquals(new String[] { "D_2", "N_1", "N_2", "S" }, dl.roleBaseNames);
		assertEquals("g", dl.roleIds[2]);
		assertEquals(45, dl.roleSpeed[3]);
		assertEquals(1, dl.entryFlags[0]);

		begin();
		// A 4 by 4 grid, one byte per cell in row order. A 1 is stored as -128 and a 0 as 0: row
		// 3, x 1 is byte 13, which is 0.
		bytes(4, 4, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1);
		cut = d.size();
		d.writeShort(2);
		bytes(1, 2, 1, 2, 0, 1);
		d.writeShort(5);
		bytes(0, 1, 2, 3, 3, 1, 0, 3, 2, 0, 2, 3, 0, 1, 0);
		bytes(1);
		d.writeShort(1);
		bytes(3, 0);
		save("map");
		dl.loadMap("/tmp/map-cut.dat");
		assertEquals(4, state.mapWidth);
		assertEquals(-128, state.collisionFlags[3][3]);
		assertEquals(-128, state.collisionFlags[2][1]);
		assertEquals(-128, state.collisionFlags[0][0]);
		assertEquals(0, state.collisionFlags[3][1]);
		dl.loadMap("/tmp/map.dat");
		assertEquals(2, state.collisionFlags[3][1]);
		assertEquals(1, state.collisionFlags[2][2]);
		assertEquals(-7, se.tileLayer[2][2]);
		assertEquals(2, se.tileIds[2][2]);
		assertEquals(1, se.tileIds[0][1]);
		GameObject o = (GameObject) state.objects().nextElement();
		assertEquals("D_2/1/1/1/1", o.name + "/" + o.roleId + "/" + o.id + "/" + o.tileX + "/" + o.tileY);
		// Pixel positions are tile times 128: row 1 gives 128 here, and row 3 gives 3 << 7 for g
		// below.
		assertEquals(128, o.pixelY);
		Sprite p = state.getSprite(0), g = state.getSprite(3);
		assertEquals("N_1/1/0/0/0", p.name + "/" + p.roleId + "/" + p.tileX + "/" + p.tileY + "/" + p.team);
		assertEquals("N_2/g/3/3/1", g.name + "/" + g.roleId + "/" + g.tileX + "/" + g.tileY + "/" + g.team);
		assertEquals(3 << 7, g.pixelY);
		assertArrayEquals(new int[] { 2, 2, 0, 3 }, state.startPoints);
		assertArrayEquals(new byte[] { 3, 3 }, state.eventPoints[0]);

		begin();
		bytes(3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 8, 0, 2, 5, 6);
		cut = d.size();
		bytes(7, 8, 1, 2, 9, 10, 3, 4);
		save("sprites");
		// The full file is read before the cut one, yet both path points from beyond the cut
		// remain, so the truncated read leaves g.path as it was.
		dl.loadSprites("/tmp/sprites.dat");
		dl.loadSprites("/tmp/sprites-cut.dat");
		assertEquals(2, g.path.size());
		for (int j = 0; j < 2; j++) {
			MoveState m = (MoveState) g.path.elementAt(j);
			// The fields of each point read 5/7/1/9/3 for the first and one more each for the
			// second; posZ is 0.
			assertArrayEquals(new int[] { 5 + j, 7 + j, 1 + j, 9 + j, 3 + j, 0 }, new int[] { m.posX, m.posY, m.stepY, m.waitTimer, m.waitDir, m.posZ });
		}

		begin();
		d.writeShort(2);
		bytes(2, 0, 1, 1, 2);
		d.writeUTF("a");
		d.writeUTF("b");
		bytes(3, 0, 1, 1, 2, 2, 0, 1, 1, 1);
		d.writeUTF("c");
		bytes(4, 3, 1, 2);
		d.writeShort(5);
		d.writeShort(6);
		d.writeShort(3);
		bytes(0, 2);
		term(2, 0, 0);
		bytes(0);
		term(1, 1, 1);
		d.writeUTF("D_2");
		cut = d.size();
		bytes(1, 1);
		term(2, 1, 2);
		d.writeInt(0);
		bytes(0, 1);
		term(2, 0, 3);
		d.writeShort(0);
		save("events");
		Vector events = (Vector) get(state, "events");
		// The menu is reloaded before each read, so type-0 entry values can be checked as the same
		// Cell objects as menuItems.
		state.language.loadMenu(0);
		dl.loadEvents("/tmp/events-cut.dat");
		// The cut stream still yields its first event with both entries.
		assertEquals(1, events.size());
		assertEquals(2, ((GameEvent) events.elementAt(0)).entries.size());
		events.removeAllElements();
		state.language.loadMenu(0);
		dl.loadEvents("/tmp/events.dat");
		Cell[] menu = state.language.menuItems;
		assertEquals(3, events.size());
		boolean[] holds = { true, false, true };
		int[][] termIds = { { 0, 1 }, { 256 }, { 512 } };
		for (int i = 0; i < 3; i++) {
			GameEvent ev = (GameEvent) events.elementAt(i);
			assertEquals("event " + i, holds[i], ev.condition.holds(state));
			Vector terms = (Vector) get(ev.condition, "terms");
			for (int j = 0; j < termIds[i].length; j++) {
				assertEquals(termIds[i][j], ((ConditionTerm) terms.elementAt(j)).id);
			}
			for (int j = 0; j < 2; j++) {
				assertEquals(i == 1 ? 3 + j : 1 + j, ((EventEntry) ev.entries.elementAt(j)).id);
			}
		}
		GameEvent e0 = (GameEvent) events.elementAt(0), e1 = (GameEvent) events.elementAt(1);
		// Event 2's first entry is the same object as event 0's, since both carry entry id 1.
		assertSame(e0.entries.elementAt(0), ((GameEvent) events.elementAt(2)).entries.elementAt(0));
		assertArrayEquals(new Object[] { menu[0], menu[1] }, ((EventEntry) e0.entries.elementAt(0)).values);
		assertSame(menu[2], ((EventEntry) e1.entries.elementAt(0)).values[0]);
		assertArrayEquals(new Object[] { new Byte((byte) 2) }, ((EventEntry) e0.entries.elementAt(1)).values);
		assertArrayEquals(new Object[] { new Short((short) 5), new Short((short) 6) }, ((EventEntry) e1.entries.elementAt(1)).values);

		begin();
		// A 3-wide, 2-high map checks rows and columns are not swapped. collisionFlags gets 2
		// rows, and row 0, x 2, the third grid byte (1), reads -128.
		bytes(3, 2, 1, 1, 1, 1, 1, 0);
		d.writeShort(1);
		bytes(2, 2, 0);
		d.writeShort(1);
		bytes(0, 0, 0, 1);
		d.writeShort(1);
		bytes(2, 1);
		cut = d.size();
		save("wide");
		((Vector) get(state, "objects")).removeAllElements();
		dl.loadMap("/tmp/wide.dat");
		assertEquals(2, state.collisionFlags.length);
		assertEquals(-128, state.collisionFlags[0][2]);
		assertEquals(1, state.collisionFlags[1][2]);
		assertEquals(-7, se.tileLayer[1][2]);
		assertEquals(5, se.cellData[1][2].length);
		assertEquals(1, ((GameObject) state.objects().nextElement()).tileY);
		assertArrayEquals(new byte[] { 2, 0 }, state.eventPoints[0]);
	}
}
