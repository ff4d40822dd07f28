/*
 * Reads packed binary resources and unpacks them into the shared GameState singleton and the
 * renderer's SceneEffects. loadRoles fills the frame table, the wall table and the per-role
 * parallel arrays. loadMap reads roleKinds, the role stats and flags, wallKinds and wallValues, so
 * it needs loadRoles to have run first. loadSprites attaches movement paths to sprites the world
 * already holds, looked up by number, so it fits after loadMap has added them. loadEvents reads an
 * action section and then a condition section from one stream and registers the events. All four
 * loaders catch any exception and print its stack trace, so a bad resource leaves whatever state
 * was filled before the failure.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class DataLoader {
	/**
	 * Cached singleton that every loader writes into; loadMap also reads mapHeight back from it to
	 * flip y coordinates.
	 */
	public GameState world = GameState.getInstance();
	/**
	 * These arrays run in parallel, one slot per role record, all sized and filled by loadRoles;
	 * loadMap indexes them with each object's type byte, so a type at or beyond the role count
	 * throws and ends the map load.
	 */
	public String[]  roleIds = null;
	public String[]  roleBaseNames = null;
	public String[]  roleTitles = null;
	/**
	 * Kind chosen per role: in loadMap, 0 to 2 make GameObjects, 3, 4, 5 and 8 make team-1
	 * sprites, 6 makes the sprite with id 0, 7 marks a start point, and any other value is
	 * skipped.
	 */
	public int[]  roleKinds = null;
	public int[]  roleLevels = null;
	public int[]  roleMaxHp = null;
	public int[]  roleAttack = null;
	public int[]  roleDefense = null;
	public int[]  roleSpeed = null;
	/**
	 * Raw flag bytes per role; loadMap turns each into a boolean that is true only when the stored
	 * byte is 0.
	 */
	public byte[] passableFlags = null;
	public byte[] entryFlags = null;
	public byte[] crossFlags = null;
	public byte[] driveFlags = null;
	public byte[] bounceFlags = null;
	public byte[] ignoreRangeFlags = null;

	/**
	 * Layout: a count byte, three blocks of count bytes, then one kind byte per entry, where only
	 * kind 8 is followed by path data. Entries of any other kind read nothing more, so the kind
	 * byte alone decides how far the stream advances.
	 */
	public final void loadSprites(String resourcePath) {
		Log.log("load Sprite data...");
		DataInputStream inputStream = null;
		try {
			inputStream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
			// readByte is signed, so a count of 128 or more arrives negative and the array
			// allocation throws, which ends the load.
			int count = inputStream.readByte();
			byte[] unusedA = new byte[count];
			byte[] unusedB = new byte[count];
			byte[] unusedC = new byte[count];
			inputStream.readFully(unusedA);
			inputStream.readFully(unusedB);
			inputStream.readFully(unusedC);
			for (int i = 0; i < count; i++) {
				switch (inputStream.readByte()) {
					case 8: {
						// The lookup key i + 1 is the same number loadMap passes to new Sprite for
						// the object at index i; if no sprite comes back, the name access throws
						// and the remaining entries are skipped.
						Sprite sprite = world.getSprite(i + 1);
						Log.log(new StringBuffer().append("sprite:").append(sprite.name).toString());
						// One byte is skipped before the path step count; path steps are also
						// signed bytes, so at most 127.
						inputStream.readByte();
						int pathSteps = inputStream.readByte();
						MoveState[] pathStates = new MoveState[pathSteps];
						for (int j = 0; j < pathSteps; j++)
							pathStates[j] = new MoveState();
						// Path fields are stored column by column, every step's posX first, then
						// every posY, stepY, waitTimer and waitDir, so the five loops must keep
						// this order to stay in step with the file.
						for (int j = 0; j < pathSteps; j++)
							pathStates[j].posX = inputStream.readByte();
						for (int j = 0; j < pathSteps; j++)
							pathStates[j].posY = inputStream.readByte();
						for (int j = 0; j < pathSteps; j++)
							pathStates[j].stepY = inputStream.readByte();
						for (int j = 0; j < pathSteps; j++)
							pathStates[j].waitTimer = inputStream.readByte();
						for (int j = 0; j < pathSteps; j++)
							pathStates[j].waitDir = inputStream.readByte();
						// posZ is forced to 0, and steps are added in file order, so the sprite
						// receives its path in the sequence it was stored.
						for (int j = 0; j < pathSteps; j++) {
							pathStates[j].posZ = 0;
							sprite.addMoveState(pathStates[j]);
							Log.log(pathStates[j].toString());
						}
						break;
					}
				}
			}
			// The three leading blocks are only printed to standard output, one block per line,
			// with a Log.log call after each block.
			for (int i = 0; i < count; i++) {
				System.out.print(new StringBuffer().append(" ").append(unusedA[i]).toString());
			}
			Log.log("");
			for (int i = 0; i < count; i++) {
				System.out.print(new StringBuffer().append(" ").append(unusedB[i]).toString());
			}
			Log.log("");
			for (int i = 0; i < count; i++) {
				System.out.print(new StringBuffer().append(" ").append(unusedC[i]).toString());
			}
			Log.log("");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.log("load sprite data over!");
	}

	/**
	 * Needs loadRoles to have run, because wall codes index wallKinds and wallValues and object
	 * types index the role arrays; without it those arrays are null and the load stops with a
	 * caught exception.
	 */
	public final void loadMap(String resourcePath) {
		Log.log("load map data...");
		SceneEffects sceneEffects = Renderer.getInstance().sceneEffects;
		DataInputStream inputStream = null;
		try {
			inputStream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
			// Width and height are signed bytes, so both must stay within 127 cells.
			int mapWidthNew = inputStream.readByte();
			int mapHeightNew = inputStream.readByte();
			Log.log(new StringBuffer().append("width:").append(mapWidthNew).append(" height:").append(mapHeightNew).toString());
			byte[][] rawTiles = null;

			// rows are stored bottom-up in the file
			rawTiles = new byte[mapHeightNew][];
			for (int i = mapHeightNew - 1; i >= 0; i--) {
				rawTiles[i] = new byte[mapWidthNew];
				for (int j = 0; j < mapWidthNew; j++) {
					rawTiles[i][j] = inputStream.readByte();
				}
			}
			world.mapHeight = mapHeightNew;
			world.mapWidth = mapWidthNew;
			// tileLayer starts at 0 and tileIds at -1 for every cell, but the next loop copies
			// every raw tile over tileIds, so the -1 never survives.
			sceneEffects.tileLayer = new byte[world.mapHeight][];
			sceneEffects.tileIds = new byte[world.mapHeight][];
			for (int i = 0; i < sceneEffects.tileLayer.length; i++) {
				sceneEffects.tileLayer[i] = new byte[world.mapWidth];
				sceneEffects.tileIds[i] = new byte[world.mapWidth];
				for (int j = 0; j < sceneEffects.tileLayer[i].length; j++) {
					sceneEffects.tileLayer[i][j] = 0;
					sceneEffects.tileIds[i][j] = -1;
				}
			}
			world.blockFlags = new byte[world.mapHeight][];
			world.collisionFlags = new byte[world.mapHeight][];
			world.tileIds = new byte[world.mapHeight][];
			// World tile ids and block flags start at 0. A raw tile above 0 gives an open cell
			// (collision 0), while 0 or a negative value gives -128; the wall list below can then
			// overwrite single cells.
			for (int i = 0; i < mapHeightNew; i++) {
				world.blockFlags[i] = new byte[world.mapWidth];
				world.collisionFlags[i] = new byte[world.mapWidth];
				world.tileIds[i] = new byte[world.mapWidth];
				for (int j = 0; j < mapWidthNew; j++) {
					world.tileIds[i][j] = 0;
					world.blockFlags[i][j] = 0;
					sceneEffects.tileIds[i][j] = rawTiles[i][j];
					if (rawTiles[i][j] > 0) {
						world.collisionFlags[i][j] = 0;
					} else {
						world.collisionFlags[i][j] = (byte) -128;
					}
				}
			}
			// Wall list: a short count followed by three byte columns of codes, x and y. Each code
			// selects a wall from loadRoles, so a negative or out-of-range code throws.
			byte[] tileCodes = new byte[inputStream.readShort()];
			inputStream.readFully(tileCodes, 0, tileCodes.length);
			byte[] tileXCoords = new byte[tileCodes.length];
			inputStream.readFully(tileXCoords, 0, tileXCoords.length);
			byte[] tileYCoords = new byte[tileCodes.length];
			inputStream.readFully(tileYCoords, 0, tileYCoords.length);
			for (int i = 0; i < tileCodes.length; i++) {
				// File y is flipped with mapHeight - 1 - y, the same flip used for objects, start
				// points and event points, so all of them must change together; with mapHeight 20,
				// file y 0 lands on row 19.
				sceneEffects.tileIds[world.mapHeight - 1 - tileYCoords[i]][tileXCoords[i]] = tileCodes[i];
				// The collision value for a wall cell is its wallKind, the same count of five-byte
				// point groups that loadRoles read, and tileLayer gets the wall's parsed value.
				world.collisionFlags[world.mapHeight - 1 - tileYCoords[i]][tileXCoords[i]] = sceneEffects.wallKinds[tileCodes[i]];
				sceneEffects.tileLayer[world.mapHeight - 1 - tileYCoords[i]][tileXCoords[i]] = sceneEffects.wallValues[tileCodes[i]];
			}
			sceneEffects.mapHeight = mapHeightNew;
			sceneEffects.mapWidth = mapWidthNew;
			// The renderer shares the same collisionFlags array object as the world, so a later
			// write to either one shows in both.
			sceneEffects.collisionFlags = world.collisionFlags;
			sceneEffects.cellData = new int[sceneEffects.mapHeight][][];
			for (int i = 0; i < sceneEffects.mapHeight; i++) {
				sceneEffects.cellData[i] = new int[sceneEffects.mapWidth][];
			}
			// cellData per cell: an open cell (0) gets one entry holding its raw tile, a wall cell
			// with positive kind gets a filled array, and a negative cell such as -128 keeps a
			// null row entry.
			for (int i = 0; i < sceneEffects.mapHeight; i++) {
				for (int j = 0; j < sceneEffects.mapWidth; j++) {
					if (sceneEffects.collisionFlags[i][j] == 0) {
						sceneEffects.cellData[i][j] = new int[1];
						sceneEffects.cellData[i][j][0] = rawTiles[i][j];
					} else if (sceneEffects.collisionFlags[i][j] > 0) {
						// Four entries per wall point plus one, all set to 1; a wall kind of 2
						// gives 1 + 2 * 4 = 9 entries.
						int cellCount = 1 + sceneEffects.collisionFlags[i][j] * 4;
						sceneEffects.cellData[i][j] = new int[cellCount];
						for (int k = 0; k < sceneEffects.cellData[i][j].length; k++) {
							sceneEffects.cellData[i][j][k] = 1;
						}
					}
				}
			}
			// Object list: a short count and three byte columns of role type, x and y, read in
			// that order.
			byte[] objectTypes = new byte[inputStream.readShort()];
			byte[] objectX = new byte[objectTypes.length];
			byte[] objectY = new byte[objectTypes.length];
			inputStream.readFully(objectTypes, 0, objectTypes.length);
			inputStream.readFully(objectX, 0, objectX.length);
			inputStream.readFully(objectY, 0, objectY.length);
			int startPointCount = 0;
			// The first pass only counts kind-7 objects so startPoints can be sized exactly before
			// the second pass fills it.
			for (int i = 0; i < objectTypes.length; i++) {
				switch (roleKinds[objectTypes[i]]) {
					case 7:
						startPointCount++;
						break;
				}
			}
			Log.log(new StringBuffer().append("hey number:").append(startPointCount).toString());
			world.startPoints = null;
			if (startPointCount > 0) {
				// Two ints per start point (x then flipped y); 3 start points give 6 << 0... that
				// is, 3 << 1 = 6 slots. With none, startPoints stays null.
				world.startPoints = new int[startPointCount << 1];
			}
			int startPointIndex = 0;
			// Objects are built in file order, and index i + 1 becomes the id of GameObjects and
			// of the team-1 sprites.
			for (int i = 0; i < objectTypes.length; i++) {
				switch (roleKinds[objectTypes[i]]) {
					case 0:
					case 1:
					case 2:
						GameObject obj = new GameObject();
						obj.id = new Integer(i + 1);
						obj.name = roleBaseNames[objectTypes[i]];
						obj.roleId = roleIds[objectTypes[i]];
						if (obj.roleId.equals("/dres")) {
							obj.roleId = "1";
						}
						// One cell is 128 pixels, so x 5 gives 5 << 7 = 640.
						obj.pixelX = objectX[i] << 7;
						// Shift binds looser than subtraction, so this is (mapHeight - 1 - y) << 7,
						// one cell being 128 pixels; with mapHeight 20 and y 3 that gives 16 << 7 =
						// 2048.
						obj.pixelY = world.mapHeight - 1 - objectY[i] << 7;
						// setPosition takes cell coordinates with the same flipped y as pixelY;
						// the third argument is passed as 0.
						obj.setPosition(objectX[i], world.mapHeight - 1 - objectY[i], 0);
						obj.defense = roleDefense[objectTypes[i]];
						obj.speed = roleSpeed[objectTypes[i]];
						// Integer scaling by 1024/90 that truncates: a stored speed of 90 becomes
						// 1024, 45 becomes 512, and 10 becomes 10240 / 90 = 113.
						obj.speed = obj.speed * 1024
								/ 90;
						// Each flag is inverted in meaning: a stored 0 sets the property true, and
						// any other byte sets it false.
						obj.passable = passableFlags[objectTypes[i]] == 0;
						obj.enterable = entryFlags[objectTypes[i]] == 0;
						obj.crossable = crossFlags[objectTypes[i]] == 0;
						obj.driveable = driveFlags[objectTypes[i]] == 0;
						obj.bounceable = bounceFlags[objectTypes[i]] == 0;
						obj.ignoreRange = ignoreRangeFlags[objectTypes[i]] == 0;
						// kindIndex copies the role kind, which at this point can only be 0, 1 or
						// 2.
						if (roleKinds[objectTypes[i]] == 0) {
							obj.kindIndex = 0;
						} else if (roleKinds[objectTypes[i]] == 1) {
							obj.kindIndex = 1;
						} else if (roleKinds[objectTypes[i]] == 2) {
							obj.kindIndex = 2;
						}
						world.addObject(obj);
						break;
					case 3:
					case 4:
					case 5:
					case 8:
						// reset and setType run before any field is set, so their defaults are
						// overwritten by the assignments that follow.
						Sprite sprite2 = new Sprite(i + 1);
						sprite2.reset();
						sprite2.setType(21);
						sprite2.name = roleBaseNames[objectTypes[i]];
						sprite2.roleId = roleIds[objectTypes[i]];
						if (sprite2.roleId.equals("/dres")) {
							sprite2.roleId = "1";
						}
						// Image names append a numeric suffix to the role's base name, so a base
						// name "x" gives "x_1", "x_2" and so on; the suffix numbers must match the
						// resource names.
						sprite2.image1 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_1").toString();
						sprite2.frameCount = 20;
						sprite2.image2 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_2").toString();
						sprite2.frameSize = 8;
						sprite2.image4Alt = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_4").toString();
						sprite2.anim13 = 2;
						sprite2.image5Alt = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_5").toString();
						sprite2.anim14 = 14;
						sprite2.imageAlt3 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_3").toString();
						sprite2.anim8 = 11;
						sprite2.offsets[1] = 130;
						sprite2.lengths[1] = 1105;
						// Each end is offset plus length, here 130 + 1105 = 1235; slots 2, 19, 20
						// and 12 follow the same rule.
						sprite2.end1 = sprite2.offsets[1] + sprite2.lengths[1];
						sprite2.offsets[2] = 1560;
						sprite2.lengths[2] = 975;
						sprite2.end2 = sprite2.offsets[2] + sprite2.lengths[2];
						sprite2.offsets[19] = 3900;
						sprite2.lengths[19] = 260;
						sprite2.end19 = sprite2.offsets[19] + sprite2.lengths[19];
						sprite2.offsets[20] = 4225;
						sprite2.lengths[20] = 650;
						sprite2.end20 = sprite2.offsets[20] + sprite2.lengths[20];
						sprite2.offsets[12] = 2925;
						sprite2.lengths[12] = 650;
						sprite2.end12 = sprite2.offsets[12] + sprite2.lengths[12];
						sprite2.pixelX = objectX[i] << 7;
						sprite2.pixelY = world.mapHeight - 1 - objectY[i] << 7;
						sprite2.setPosition(objectX[i], world.mapHeight - 1 - objectY[i]);
						sprite2.defense = roleDefense[objectTypes[i]];
						sprite2.speed = roleSpeed[objectTypes[i]];
						sprite2.speed = sprite2.speed * 1024
								/ 90;
						sprite2.initialSpeed = sprite2.speed;
						sprite2.active = true;
						sprite2.setDirection((byte) 1);
						sprite2.setState(0);
						world.addSprite(sprite2);
						// team is set only after addSprite, so anything addSprite reads from team
						// still sees the earlier value.
						sprite2.team = 1;
						break;
					case 6:
						// The kind-6 sprite always takes id 0 rather than i + 1, so more than one
						// such object gives several sprites sharing that id.
						Sprite sprite1 = new Sprite(0);
						sprite1.reset();
						sprite1.setType(21);
						sprite1.name = roleBaseNames[objectTypes[i]];
						sprite1.roleId = roleIds[objectTypes[i]];
						if (sprite1.roleId.equals("/dres")) {
							sprite1.roleId = "1";
						}
						sprite1.image1 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_1").toString();
						sprite1.frameCount = 20;
						sprite1.image2 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_2").toString();
						sprite1.frameSize = 8;
						sprite1.image3 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_3").toString();
						sprite1.frameSizeB = 12;
						sprite1.image4 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_4").toString();
						sprite1.anim1 = 2;
						sprite1.image5 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_5").toString();
						sprite1.anim9 = 2;
						sprite1.image7 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_7").toString();
						sprite1.anim3 = 16;
						sprite1.image8 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_8").toString();
						sprite1.anim2 = 16;
						sprite1.image9 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_9").toString();
						sprite1.anim4 = 7;
						sprite1.image10 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_10").toString();
						sprite1.anim5 = 13;
						sprite1.image11 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_11").toString();
						sprite1.anim6 = 5;
						sprite1.image12 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_12").toString();
						sprite1.anim7 = 4;
						sprite1.imageAlt3 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_13").toString();
						sprite1.anim8 = 8;
						sprite1.image6 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_6").toString();
						sprite1.anim10 = 6;
						sprite1.image14 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_14").toString();
						sprite1.anim11 = 2;
						sprite1.image15 = new StringBuffer().append(roleBaseNames[objectTypes[i]]).append("_15").toString();
						sprite1.anim12 = 6;
						// Slot ends follow offset plus length, such as 132 + 1188 = 1320 for slot
						// 1 and 1518 + 726 = 2244 for slot 2.
						sprite1.offsets[1] = 132;
						sprite1.lengths[1] = 1188;
						sprite1.end1 = sprite1.offsets[1] + sprite1.lengths[1];
						sprite1.offsets[2] = 1518;
						sprite1.lengths[2] = 726;
						sprite1.end2 = sprite1.offsets[2] + sprite1.lengths[2];
						sprite1.offsets[4] = 2442;
						sprite1.lengths[4] = 660;
						sprite1.end4 = sprite1.offsets[4] + sprite1.lengths[4];
						sprite1.offsets[3] = 3366;
						sprite1.lengths[3] = 198;
						sprite1.end3 = sprite1.offsets[3] + sprite1.lengths[3];
						sprite1.offsets[5] = 3564;
						sprite1.lengths[5] = 132;
						sprite1.end5 = sprite1.offsets[5] + sprite1.lengths[5];
						sprite1.offsets[16] = 3762;
						sprite1.lengths[16] = 462;
						sprite1.end16 = sprite1.offsets[16] + sprite1.lengths[16];
						sprite1.offsets[7] = 4488;
						sprite1.lengths[7] = 858;
						sprite1.end7 = sprite1.offsets[7] + sprite1.lengths[7];
						sprite1.offsets[6] = 5808;
						sprite1.lengths[6] = 990;
						sprite1.end6 = sprite1.offsets[6] + sprite1.lengths[6];
						sprite1.offsets[8] = 7062;
						sprite1.lengths[8] = 396;
						sprite1.end8 = sprite1.offsets[8] + sprite1.lengths[8];
						sprite1.offsets[9] = 7524;
						sprite1.lengths[9] = 792;
						sprite1.end9 = sprite1.offsets[9] + sprite1.lengths[9];
						sprite1.offsets[10] = 8382;
						sprite1.lengths[10] = 264;
						sprite1.end10 = sprite1.offsets[10] + sprite1.lengths[10];
						sprite1.offsets[11] = 8844;
						sprite1.lengths[11] = 198;
						sprite1.end11 = sprite1.offsets[11] + sprite1.lengths[11];
						sprite1.offsets[12] = 9174;
						sprite1.lengths[12] = 462;
						sprite1.end12 = sprite1.offsets[12] + sprite1.lengths[12];
						sprite1.offsets[17] = 9900;
						sprite1.lengths[17] = 264;
						sprite1.end17 = sprite1.offsets[17] + sprite1.lengths[17];
						sprite1.offsets[18] = 10230;
						sprite1.lengths[18] = 132;
						sprite1.end18 = sprite1.offsets[18] + sprite1.lengths[18];
						// Slots 13 to 15 repeat the offsets and lengths of slots 8 to 10 and write
						// end8, end9 and end10 again, giving the same sums: 7458, 8316 and 8646.
						sprite1.offsets[13] = 7062;
						sprite1.lengths[13] = 396;
						sprite1.end8 = sprite1.offsets[13] + sprite1.lengths[13];
						sprite1.offsets[14] = 7524;
						sprite1.lengths[14] = 792;
						sprite1.end9 = sprite1.offsets[14] + sprite1.lengths[14];
						sprite1.offsets[15] = 8382;
						sprite1.lengths[15] = 264;
						sprite1.end10 = sprite1.offsets[15] + sprite1.lengths[15];
						sprite1.setDirection((byte) 1);
						sprite1.setState(0);
						sprite1.pixelX = objectX[i] << 7;
						sprite1.pixelY = world.mapHeight - 1 - objectY[i] << 7;
						sprite1.setPosition(objectX[i], world.mapHeight - 1 - objectY[i]);
						sprite1.defense = roleDefense[objectTypes[i]];
						sprite1.speed = roleSpeed[objectTypes[i]];
						sprite1.speed = sprite1.speed * 1024
								/ 90;
						sprite1.initialSpeed = sprite1.speed;
						world.addSprite(sprite1);
						break;
					case 7:
						// Start points use cell coordinates with y flipped; with mapHeight 20 and
						// file y 4 the stored y is 15.
						world.startPoints[startPointIndex + 0] = objectX[i];
						world.startPoints[startPointIndex + 1] = world.mapHeight - 1 - objectY[i];
						Log.log(new StringBuffer().append("hey.x:").append(world.startPoints[startPointIndex + 0]).append(" hey.y:").append(world.startPoints[startPointIndex + 1]).toString());
						startPointIndex += 2;
						break;
				}
			}
			// Event points: a layer-count byte, then for each layer a short point count followed
			// by x,y byte pairs, stored flat so point j sits at slots 2j and 2j + 1.
			byte eventPointLayerCount = inputStream.readByte();
			world.eventPoints = new byte[eventPointLayerCount][];
			for (int i = 0; i < eventPointLayerCount; i++) {
				int pointCount = inputStream.readShort();
				world.eventPoints[i] = new byte[pointCount << 1];
				for (int j = 0; j < pointCount; j++) {
					world.eventPoints[i][(j << 1) + 0] = inputStream.readByte();
					world.eventPoints[i][(j << 1) + 1] = inputStream.readByte();
					// The flipped y is cast back to byte, so it only fits while mapHeight stays
					// within the byte range.
					world.eventPoints[i][(j << 1) + 1] = (byte) (world.mapHeight - 1 - world.eventPoints[i][(j << 1) + 1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resource order is the frame table, then the wall table, then the role records; each
	 * section's count is one signed byte, so at most 127 entries of each.
	 */
	public final void loadRoles(String resourcePath) {
		Log.log("load role...");
		DataInputStream inputStream = null;
		SceneEffects sceneEffects = Renderer.getInstance().sceneEffects;
		try {
			inputStream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
			byte spriteFrameCount = inputStream.readByte();
			Log.log(new StringBuffer().append("pic_num:").append(spriteFrameCount).toString());
			sceneEffects.picFrames = new int[spriteFrameCount][];
			for (int i = 0; i < spriteFrameCount; i++) {
				sceneEffects.picFrames[i] = new int[8];
				// A string and one byte at the start of each frame record are read only to skip
				// them.
				inputStream.readUTF();
				inputStream.readByte();
				byte frameDirection = inputStream.readByte();
				byte frameIndex2 = inputStream.readByte();
				short frameWidth2 = inputStream.readShort();
				short frameHeight2 = inputStream.readShort();
				short frameX2 = inputStream.readShort();
				short frameY2 = inputStream.readShort();
				short frameWidth = inputStream.readShort();
				short frameHeight = inputStream.readShort();
				short frameX = inputStream.readShort();
				short frameY = inputStream.readShort();
				// Direction 0 stores this record's eight shorts as X, Y, W, H, W2, H2, X2, Y2.
				// Directions 1 to 5 ignore them and rebuild the row from frame frameIndex2, moving
				// the four pairs (0,1), (2,3), (4,5), (6,7). The source must be an earlier frame,
				// since later rows are still all zero. Any other direction leaves the row zero.
				switch (frameDirection) {
					case 0:
						sceneEffects.picFrames[i][0] = frameX;
						sceneEffects.picFrames[i][1] = frameY;
						sceneEffects.picFrames[i][2] = frameWidth;
						sceneEffects.picFrames[i][3] = frameHeight;
						sceneEffects.picFrames[i][4] = frameWidth2;
						sceneEffects.picFrames[i][5] = frameHeight2;
						sceneEffects.picFrames[i][6] = frameX2;
						sceneEffects.picFrames[i][7] = frameY2;
						break;
					// Pairs taken from the source in the order 1, 3, 0, 2.
					case 1:
						sceneEffects.picFrames[i][0] = sceneEffects.picFrames[frameIndex2][2];
						sceneEffects.picFrames[i][1] = sceneEffects.picFrames[frameIndex2][3];
						sceneEffects.picFrames[i][2] = sceneEffects.picFrames[frameIndex2][6];
						sceneEffects.picFrames[i][3] = sceneEffects.picFrames[frameIndex2][7];
						sceneEffects.picFrames[i][4] = sceneEffects.picFrames[frameIndex2][0];
						sceneEffects.picFrames[i][5] = sceneEffects.picFrames[frameIndex2][1];
						sceneEffects.picFrames[i][6] = sceneEffects.picFrames[frameIndex2][4];
						sceneEffects.picFrames[i][7] = sceneEffects.picFrames[frameIndex2][5];
						break;
					// Pairs taken in the order 3, 2, 1, 0, which reverses the four pairs.
					case 2:
						sceneEffects.picFrames[i][0] = sceneEffects.picFrames[frameIndex2][6];
						sceneEffects.picFrames[i][1] = sceneEffects.picFrames[frameIndex2][7];
						sceneEffects.picFrames[i][2] = sceneEffects.picFrames[frameIndex2][4];
						sceneEffects.picFrames[i][3] = sceneEffects.picFrames[frameIndex2][5];
						sceneEffects.picFrames[i][4] = sceneEffects.picFrames[frameIndex2][2];
						sceneEffects.picFrames[i][5] = sceneEffects.picFrames[frameIndex2][3];
						sceneEffects.picFrames[i][6] = sceneEffects.picFrames[frameIndex2][0];
						sceneEffects.picFrames[i][7] = sceneEffects.picFrames[frameIndex2][1];
						break;
					// Pairs taken in the order 2, 0, 3, 1.
					case 3:
						sceneEffects.picFrames[i][0] = sceneEffects.picFrames[frameIndex2][4];
						sceneEffects.picFrames[i][1] = sceneEffects.picFrames[frameIndex2][5];
						sceneEffects.picFrames[i][2] = sceneEffects.picFrames[frameIndex2][0];
						sceneEffects.picFrames[i][3] = sceneEffects.picFrames[frameIndex2][1];
						sceneEffects.picFrames[i][4] = sceneEffects.picFrames[frameIndex2][6];
						sceneEffects.picFrames[i][5] = sceneEffects.picFrames[frameIndex2][7];
						sceneEffects.picFrames[i][6] = sceneEffects.picFrames[frameIndex2][2];
						sceneEffects.picFrames[i][7] = sceneEffects.picFrames[frameIndex2][3];
						break;
					// Pairs taken in the order 1, 0, 3, 2, which swaps the first two pairs and the
					// last two.
					case 4:
						sceneEffects.picFrames[i][0] = sceneEffects.picFrames[frameIndex2][2];
						sceneEffects.picFrames[i][1] = sceneEffects.picFrames[frameIndex2][3];
						sceneEffects.picFrames[i][2] = sceneEffects.picFrames[frameIndex2][0];
						sceneEffects.picFrames[i][3] = sceneEffects.picFrames[frameIndex2][1];
						sceneEffects.picFrames[i][4] = sceneEffects.picFrames[frameIndex2][6];
						sceneEffects.picFrames[i][5] = sceneEffects.picFrames[frameIndex2][7];
						sceneEffects.picFrames[i][6] = sceneEffects.picFrames[frameIndex2][4];
						sceneEffects.picFrames[i][7] = sceneEffects.picFrames[frameIndex2][5];
						break;
					// Pairs taken in the order 2, 3, 0, 1, which swaps the front half with the
					// back half.
					case 5:
						sceneEffects.picFrames[i][0] = sceneEffects.picFrames[frameIndex2][4];
						sceneEffects.picFrames[i][1] = sceneEffects.picFrames[frameIndex2][5];
						sceneEffects.picFrames[i][2] = sceneEffects.picFrames[frameIndex2][6];
						sceneEffects.picFrames[i][3] = sceneEffects.picFrames[frameIndex2][7];
						sceneEffects.picFrames[i][4] = sceneEffects.picFrames[frameIndex2][0];
						sceneEffects.picFrames[i][5] = sceneEffects.picFrames[frameIndex2][1];
						sceneEffects.picFrames[i][6] = sceneEffects.picFrames[frameIndex2][2];
						sceneEffects.picFrames[i][7] = sceneEffects.picFrames[frameIndex2][3];
						break;
				}
			}
			sceneEffects.wallCount = inputStream.readByte();
			Log.log(new StringBuffer().append("wall_num:").append(sceneEffects.wallCount).toString());
			sceneEffects.wallKinds = new byte[sceneEffects.wallCount];
			sceneEffects.wallValues = new byte[sceneEffects.wallCount];
			sceneEffects.wallPoints = new byte[sceneEffects.wallCount][];
			for (int i = 0; i < sceneEffects.wallCount; i++) {
				sceneEffects.wallKinds[i] = inputStream.readByte();
				sceneEffects.wallValues[i] = 0;
				// The value is stored as text; a string that does not parse as a byte keeps the 0
				// set just above, and the stream has already moved past it.
				try {
					sceneEffects.wallValues[i] = Byte.parseByte(inputStream.readUTF());
				} catch (Exception e) {
				}
				// The kind byte is also the point count, with five bytes per point, so kind 3
				// reads 15 bytes; a negative kind throws on allocation.
				sceneEffects.wallPoints[i] = new byte[sceneEffects.wallKinds[i] * 5];
				for (int j = 0; j < sceneEffects.wallKinds[i]; j++) {
					sceneEffects.wallPoints[i][j * 5 + 0] = inputStream.readByte();
					sceneEffects.wallPoints[i][j * 5 + 1] = inputStream.readByte();
					sceneEffects.wallPoints[i][j * 5 + 2] = inputStream.readByte();
					sceneEffects.wallPoints[i][j * 5 + 3] = inputStream.readByte();
					sceneEffects.wallPoints[i][j * 5 + 4] = inputStream.readByte();
				}
			}
			byte roleCount = inputStream.readByte();
			Log.log(new StringBuffer().append("role num:").append(roleCount).toString());
			roleIds = new String[roleCount];
			roleBaseNames = new String[roleCount];
			roleTitles = new String[roleCount];
			roleKinds = new int[roleCount];
			roleLevels = new int[roleCount];
			roleMaxHp = new int[roleCount];
			roleAttack = new int[roleCount];
			roleDefense = new int[roleCount];
			roleSpeed = new int[roleCount];
			passableFlags = new byte[roleCount];
			entryFlags = new byte[roleCount];
			crossFlags = new byte[roleCount];
			driveFlags = new byte[roleCount];
			bounceFlags = new byte[roleCount];
			ignoreRangeFlags = new byte[roleCount];
			// Fixed record: three UTF strings, kind and level bytes, four ints for hp, attack,
			// defense and speed, then six flag bytes, read in this order.
			for (int i = 0; i < roleCount; i++) {
				roleIds[i] = inputStream.readUTF();
				roleBaseNames[i] = inputStream.readUTF();
				roleTitles[i] = inputStream.readUTF();
				roleKinds[i] = inputStream.readByte();
				roleLevels[i] = inputStream.readByte();
				roleMaxHp[i] = inputStream.readInt();
				roleAttack[i] = inputStream.readInt();
				roleDefense[i] = inputStream.readInt();
				roleSpeed[i] = inputStream.readInt();
				passableFlags[i] = inputStream.readByte();
				entryFlags[i] = inputStream.readByte();
				crossFlags[i] = inputStream.readByte();
				driveFlags[i] = inputStream.readByte();
				bounceFlags[i] = inputStream.readByte();
				ignoreRangeFlags[i] = inputStream.readByte();
				Log.log(new StringBuffer().append(" cp:").append(passableFlags[i]).append(" ce:").append(entryFlags[i])
						.append(" ct:").append(crossFlags[i]).append(" cd:").append(driveFlags[i]).append(" cb:").append(bounceFlags[i])
						.append(" ir:").append(ignoreRangeFlags[i]).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each trigger holds a list of actions. Each event definition then names one trigger by
	 * number, takes that trigger's actions and adds its own condition terms. Both sections use one
	 * stream, and the first try has no finally, so the stream stays open for the second read.
	 */
	public final void loadEvents(String eventsResourcePath) {
		Vector[] actionsByTrigger = null;
		DataInputStream inputStream = null;
		int actionCount = 0;
		// the action section is read first; the condition section follows on the same stream
		try {
			inputStream = new DataInputStream(getClass().getResourceAsStream(eventsResourcePath));
			// Triggers are numbered by their position in this section, and that position is what
			// triggerType refers to later.
			short triggerCount = inputStream.readShort();
			actionsByTrigger = new Vector[triggerCount];
			for (int triggerIdx = 0; triggerIdx < triggerCount; triggerIdx++) {
				byte actionsInTrigger = inputStream.readByte();
				actionsByTrigger[triggerIdx] = new Vector();
				for (int actionIdx = 0; actionIdx < actionsInTrigger; actionIdx++) {
					// Action header: type, value encoding, then rows and cols, which together give
					// rows * cols values.
					byte actionType = inputStream.readByte();
					byte actionDataType = inputStream.readByte();
					byte rows = inputStream.readByte();
					byte cols = inputStream.readByte();
					EventEntry newEntry;
					Object[] values = new Object[rows * cols];
					int index = 0;
					// With cols 0 nothing is read and values is empty. An encoding outside 0 to 3
					// also reads nothing, so values holds only nulls.
					if (cols > 0) {
						switch (actionDataType) {
							case 0: {
								// The 2D arrays only drive the loops; values is filled row by row,
								// so with rows 2 and cols 3 the cell at r 1, c 2 lands at index 1
								// * 3 + 2 = 5.
								byte[][] byteVals = new byte[rows][];
								for (int r = 0; r < rows; r++) {
									byteVals[r] = new byte[cols];
									for (int c = 0; c < cols; c++) {
										byteVals[r][c] = inputStream.readByte();
										values[index++] = new Byte(byteVals[r][c]);
									}
								}
								break;
							}
							case 1: {
								Cell[][] cellVals = new Cell[rows][];
								for (int r = 0; r < rows; r++) {
									cellVals[r] = new Cell[cols];
									for (int c = 0; c < cols; c++) {
										// The string is read and discarded; each cell comes from
										// the language's current menu instead.
										inputStream.readUTF();
										cellVals[r][c] = world.language.nextItem();
										values[index++] = cellVals[r][c];
									}
								}
								break;
							}
							case 2: {
								int[][] intVals = new int[rows][];
								for (int r = 0; r < rows; r++) {
									intVals[r] = new int[cols];
									for (int c = 0; c < cols; c++) {
										intVals[r][c] = inputStream.readInt();
										values[index++] = new Integer(intVals[r][c]);
									}
								}
								break;
							}
							case 3: {
								short[][] shortVals = new short[rows][];
								for (int r = 0; r < rows; r++) {
									shortVals[r] = new short[cols];
									for (int c = 0; c < cols; c++) {
										shortVals[r][c] = inputStream.readShort();
										values[index++] = new Short(shortVals[r][c]);
									}
								}
								break;
							}
						}
					}
					newEntry = new EventEntry();
					// Action ids count up from 1 across all triggers rather than restarting for
					// each one.
					newEntry.init(++actionCount, actionType, values);
					actionsByTrigger[triggerIdx].addElement(newEntry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Condition section: a short count of event definitions, each numbered by its
			// position.
			short eventDefCount = inputStream.readShort();
			for (int defIdx = 0; defIdx < eventDefCount; defIdx++) {
				GameEvent evt = new GameEvent(defIdx);
				// This byte picks the action list to attach to the event; it must be below
				// triggerCount or the lookup throws.
				byte triggerType = inputStream.readByte();
				Log.log(new StringBuffer().append("event ID:").append(triggerType).toString());
				byte conditions = inputStream.readByte();
				Condition cond = new Condition();
				for (int condIdx = 0; condIdx < conditions; condIdx++) {
					byte termType = inputStream.readByte();
					// Term header: term type, polarity, value encoding, rows and cols. Unlike
					// actions, encoding 1 keeps the strings it reads.
					byte polarity = inputStream.readByte();
					byte valueType = inputStream.readByte();
					byte rows = inputStream.readByte();
					byte cols = inputStream.readByte();
					int index = 0;
					ConditionTerm termObj = new ConditionTerm();
					Object[] vals = new Object[rows * cols];
					if (cols > 0) {
						String[][] strings = null;
						byte[][] byteVals = null;
						short[][] shortVals = null;
						int[][] intVals = null;
						int r;
						switch (valueType) {
							case 1:
								strings = new String[rows][];
								for (r = 0; r < rows; r++) {
									strings[r] = new String[cols];
									for (int c = 0; c < cols; c++) {
										strings[r][c] = inputStream.readUTF();
										vals[index++] = strings[r][c];
									}
								}
								break;
							case 2:
								intVals = new int[rows][];
								for (r = 0; r < rows; r++) {
									intVals[r] = new int[cols];
									for (int c = 0; c < cols; c++) {
										intVals[r][c] = inputStream.readInt();
										vals[index++] = new Integer(intVals[r][c]);
									}
								}
								break;
							case 3:
								shortVals = new short[rows][];
								for (r = 0; r < rows; r++) {
									shortVals[r] = new short[cols];
									for (int c = 0; c < cols; c++) {
										shortVals[r][c] = inputStream.readShort();
										vals[index++] = new Short(shortVals[r][c]);
									}
								}
								break;
							case 0:
								byteVals = new byte[rows][];
								for (r = 0; r < rows; r++) {
									byteVals[r] = new byte[cols];
									for (int c = 0; c < cols; c++) {
										byteVals[r][c] = inputStream.readByte();
										vals[index++] = new Byte(byteVals[r][c]);
									}
								}
								break;
						}
					}
					// Term id packs the definition index above the condition index, so definition
					// 2, condition 3 gives (2 << 8) + 3 = 515. A condition count is a signed byte,
					// so the low part stays under 256.
					termObj.init((defIdx << 8) + condIdx, termType, vals);
					// A polarity byte of 0 is passed as true, and any other value as false.
					cond.addTerm(polarity == 0, termObj);
				}
				evt.setCondition(cond);
				// The same EventEntry objects are added to every event that names this trigger, so
				// they are shared between those events rather than copied.
				for (int aIdx = 0; aIdx < actionsByTrigger[triggerType].size(); aIdx++) {
					evt.addEntry((EventEntry) actionsByTrigger[triggerType].elementAt(aIdx));
				}
				// Events are registered in definition order, each after its condition and actions
				// are complete.
				world.addEvent(evt);
			}
			Log.log("read condition over...");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
