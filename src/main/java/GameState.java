/*
 * Runs the whole game as one singleton state machine that tick() advances once per loop tick.
 * tick() reads Keys, then switches on screenState: splash screens, language choice, menus, and
 * loading spread one step per tick. It ends in stage play, where tickPlay moves the player, burns
 * charges, walks guards and fires events, in that order. The objects, sprites and events vectors,
 * the player and the byte grids are filled by DataLoader during tickStageLoading and shared by
 * every play step. The loader is created during initial loading (state 19) and the language is
 * chosen in state 18, so both exist before any stage loads.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's state and rules: the screen flow, the loaded stage and the play of it.
 */
public final class GameState {
	/** Scene units per map cell. */
	public static final int CELL = 32;

	/** Ticks a splash screen stays (the loop ticks about every 50 ms). */
	public static final int SPLASH_TICKS = 40;

	/** Ticks from planting a charge to its blast. */
	public static final int FUSE_TICKS = 40;

	/** Ticks between two steps of a guard. */
	public static final int GUARD_STEP_TICKS = 8;

	/** Ticks after a hit in which the player cannot be hit again. */
	public static final int HURT_TICKS = 40;

	/** Ticks the dying player blinks before the game-over screen. */
	public static final int DEATH_TICKS = 40;

	/**
	 * Charges the player holds when a stage starts; type-3 event entries add to this.
	 */
	public static final int START_C4 = 3;

	/**
	 * Step counts for the loading screens: 3 matches cases 0 to 2 of tickStartLoading and 8
	 * matches cases 0 to 7 of tickStageLoading, so adding a step means raising the total.
	 */
	public static int initialLoadTotal = 3, stageLoadTotal = 8;

	private static GameState instance = null;

	public Language language = null;

	// screens
	public int screenState = 14, loadProgress = 0, languageIndex = 0, mainMenuIndex = 0, pauseIndex = 0, choiceIndex = 0;
	/**
	 * Sound switch, flipped on screen 9; while false, play() returns null without touching any
	 * player.
	 */
	public boolean choiceOn = true;
	public Cell helpText, aboutText;
	public int helpPage, helpLastPage, aboutPage, aboutLastPage;
	public int leftKeyFrame = 0, rightKeyFrame = 0, gameOverReady = 0, stageClearReady = 0;
	/**
	 * timer counts ticks for splashDone and the exit screen; returnState is the screen that sound,
	 * about and help go back to (3 main menu or 5 pause), set by openRow.
	 */
	private int timer = 0, returnState = 3;

	// world
	public int mapWidth, mapHeight;
	/**
	 * Grids are indexed [y][x]. movePlayer writes 1 into blockFlags at the player's cell every
	 * play tick, so it records visited cells.
	 */
	public byte[][] blockFlags, collisionFlags, tileIds;
	public int[] startPoints;
	/**
	 * Each row holds x, y byte pairs; ConditionTerm type 0 scans a row for the player's cell.
	 */
	public byte[][] eventPoints;
	private Vector objects = new Vector(), sprites = new Vector(), events = new Vector();
	private GameObject[] specialObjects = null;
	public Sprite player = null;
	public int cameraTargetId = 0;
	public Vector tileMeshes = new Vector(), keys = new Vector();
	/**
	 * stage also builds the data file names, e.g. stage 2 loads map2.dat.
	 */
	public int c4Count = 0, stage = 0;
	/**
	 * Unlocked stages: stage 0 is unlocked in the constructor, and clearing stage n unlocks n + 1.
	 */
	public boolean[] stageFlags = new boolean[9];
	private DataLoader loader = null;
	/**
	 * Dialogue cells from type-0 entries wait here; nextMessage takes them from the front.
	 */
	private Vector messageQueue = new Vector();
	/**
	 * Set by a type-5 entry; tickPlay acts on it only once no tip or message is showing.
	 */
	private boolean clearPending = false;
	private int deathTicks = 0;

	// map
	public byte[][] tileMap, tileMarks;
	/**
	 * -1 means no objective marker; a type-4 entry sets both.
	 */
	public int markerX = -1, markerY = -1;
	public Cell mapText;
	public String mapTextString;

	// scene
	public boolean cameraActive, cameraEasing;
	public int camX, camY, camZ, camLookX, camLookY, camLookZ, camUpX, camUpY, camUpZ, camDistance, camHeight;
	public int goalCamX, goalCamY, goalCamZ, goalCamLookX, goalCamLookY, goalCamLookZ, goalCamUpX, goalCamUpY, goalCamUpZ, goalCamDistance, goalCamHeight;
	public int viewTileX, viewTileY, viewMinX, viewMaxX, viewMinY, viewMaxY;
	public boolean objectsEnabled, effectsEnabled;
	public int renderCount, lastPlayerTileX, lastPlayerTileY;

	// overlays
	public boolean tipVisible, messageVisible, paused, dialogOpen;
	public int tipScale;
	public Cell tipText, messageText;
	public String tipString, tipTail;

	/**
	 * Only the looping music player is kept so stopMusic can close it; sound effect players are
	 * not stored.
	 */
	Player music = null;

	private GameState() {
		stageFlags[0] = true;
	}

	public static GameState getInstance() {
		if (instance == null) {
			instance = new GameState();
		}
		return instance;
	}

	public final void addObject(GameObject obj) {
		objects.addElement(obj);
	}

	public final void addSprite(Sprite sprite) {
		sprites.addElement(sprite);
	}

	public final void addEvent(GameEvent event) {
		events.addElement(event);
	}

	public final Enumeration objects() {
		return objects.elements();
	}

	public final Enumeration sprites() {
		return sprites.elements();
	}

	/**
	 * Linear search returning the first sprite with that id, or null when none has it.
	 */
	public final Sprite getSprite(int id) {
		for (int i = 0; i < sprites.size(); i++) {
			if (((Sprite) sprites.elementAt(i)).id == id) {
				return (Sprite) sprites.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * -2 trap overlay, -3 mark overlay, -4 stage-clear group, -5 explosion, -6 game-over group.
	 */
	public final GameObject getSpecialObject(int id) {
		// All five are built on the first call. The id maps to index -2 - id, so -4 gives index 2,
		// named "S_4"; an id outside -2 to -6 throws.
		if (specialObjects == null) {
			specialObjects = new GameObject[5];
			for (int i = 0; i < specialObjects.length; i++) {
				specialObjects[i] = new GameObject();
				specialObjects[i].id = new Integer(-2 - i);
				specialObjects[i].name = "S_" + (2 + i);
			}
			// Index 3 is id -5, the explosion.
			specialObjects[3].textureName = "main";
		}
		return specialObjects[-2 - id];
	}

	/**
	 * The stage is live: on the play screen with no tip or message up.
	 */
	public final boolean isRunning() {
		return screenState == 0 && !tipVisible && !messageVisible;
	}

	public final void playMusic(String name) {
		stopMusic();
		music = play("/res/sound/" + name + ".mid", "audio/midi", -1);
	}

	public final void playSound(String name) {
		play("/res/sound/" + name + ".wav", "audio/x-wav", 1);
	}

	/**
	 * A loop count of -1 repeats until closed. Any failure in creating or starting the player is
	 * logged and yields null.
	 */
	private Player play(String path, String type, int loops) {
		if (!choiceOn) {
			return null;
		}
		try {
			InputStream in = getClass().getResourceAsStream(path);
			Player p = Manager.createPlayer(in, type);
			p.setLoopCount(loops);
			p.start();
			return p;
		} catch (Exception e) {
			Log.log("sound " + path + ": " + e);
		}
		return null;
	}

	private void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	private boolean select() {
		return Keys.isPressed(Keys.SOFT_LEFT) || Keys.isPressed(Keys.FIRE);
	}

	private boolean back() {
		return Keys.isPressed(Keys.SOFT_RIGHT);
	}

	/** True once a splash has stayed its time or a key was pressed. */
	private boolean splashDone() {
		// The 40th tick (about two seconds) or any key ends the splash. Resetting timer lets the
		// next splash count from zero.
		if (++timer >= SPLASH_TICKS || Keys.anyPressed()) {
			timer = 0;
			return true;
		}
		return false;
	}

	/** Moves a menu index by UP/DOWN within 0 .. count - 1. */
	private int moveIndex(int index, int count) {
		// Clamped to the range; pressing both keys in the middle of the range leaves the index
		// unchanged.
		if (Keys.isPressed(Keys.UP) && index > 0) {
			index--;
		}
		if (Keys.isPressed(Keys.DOWN) && index < count - 1) {
			index++;
		}
		return index;
	}

	public final void tick() {
		Keys.update();
		// A press sets the frame to 1; it then counts 2 to 7 and (7 + 1) % 8 returns it to 0,
		// where it stays.
		leftKeyFrame = Keys.isPressed(Keys.SOFT_LEFT) ? 1 : leftKeyFrame > 0 ? (leftKeyFrame + 1) % 8 : 0;
		rightKeyFrame = Keys.isPressed(Keys.SOFT_RIGHT) ? 1 : rightKeyFrame > 0 ? (rightKeyFrame + 1) % 8 : 0;
		Renderer renderer = Renderer.getInstance();
		// States: 14, 16, 17 splashes; 18 language; 19 first load; 12 message box; 1 title; 3 main
		// menu; 9 sound; 8 help; 10 about; 20 more games; 13 exit prompt; 15 exit splash; 2 stage
		// select; 4 stage load; 0 play; 5 pause; 6 map; 7 stage clear; 11 game over.
		switch (screenState) {
			case 14:
				if (splashDone()) {
					renderer.releaseScreen1Image();
					renderer.loadHiImage();
					screenState = 16;
				}
				break;
			case 16:
				if (splashDone()) {
					renderer.releaseHiImage();
					renderer.loadGameImage();
					screenState = 17;
				}
				break;
			case 17:
				if (splashDone()) {
					renderer.releaseGameImage();
					screenState = 18;
				}
				break;
			case 18:
				languageIndex = moveIndex(languageIndex, 5);
				if (select()) {
					language = new Language(languageIndex);
					language.loadStrings();
					renderer.loadLoadingImages();
					loadProgress = 0;
					screenState = 19;
				}
				break;
			case 19:
				tickStartLoading(renderer);
				break;
			case 12:
				if (select()) {
					renderer.hideMessageBox();
					renderer.showTitleMenu();
					screenState = 1;
				} else if (back()) {
					renderer.hideMessageBox();
					screenState = 18;
				}
				break;
			case 1:
				if (Keys.anyPressed()) {
					renderer.hideTitleMenu();
					screenState = 3;
				}
				break;
			case 3:
				tickMainMenu(renderer);
				break;
			case 9:
				if (Keys.isPressed(Keys.LEFT) || Keys.isPressed(Keys.RIGHT)) {
					choiceOn = !choiceOn;
					if (!choiceOn) {
						stopMusic();
					}
				}
				if (back()) {
					screenState = returnState;
				}
				break;
			case 8:
				tickPages(helpText, true);
				if (back()) {
					renderer.disposeHelpList();
					screenState = returnState;
				}
				break;
			case 10:
				tickPages(aboutText, false);
				if (back()) {
					screenState = returnState;
				}
				break;
			case 20:
				renderer.moreGameScreen.handleInput();
				if (back()) {
					renderer.hideMoreGameScreen();
					screenState = 3;
				}
				break;
			case 13:
				if (select()) {
					renderer.loadScreen1Image();
					timer = 0;
					screenState = 15;
				} else if (back()) {
					screenState = 3;
				}
				break;
			case 15:
				// Unlike splashDone, keys cannot cut this short. State -1 matches no case, so
				// later ticks do nothing.
				if (++timer >= SPLASH_TICKS) {
					renderer.releaseOverlayImage();
					screenState = -1;
					if (MainMIDlet.getInstance() != null) {
						MainMIDlet.getInstance().quit();
					}
				}
				break;
			case 2:
				// The cursor may rest on a locked stage, but select starts only an unlocked one.
				stage = moveIndex(stage, stageFlags.length);
				if (select() && stageFlags[stage]) {
					startStage();
				} else if (back()) {
					screenState = 3;
				}
				break;
			case 4:
				tickStageLoading(renderer);
				break;
			case 0:
				tickPlay(renderer);
				break;
			case 5:
				pauseIndex = moveIndex(pauseIndex, 5);
				if (back()) {
					paused = false;
					screenState = 0;
				} else if (select()) {
					openPauseRow(renderer);
				}
				break;
			case 6:
				if (Keys.anyPressed()) {
					paused = false;
					screenState = 0;
				}
				break;
			case 7:
				if (stageClearReady == 1) {
					// Input waits until stageClearReady is 1; tickPlay sets it to 0 on entry. On
					// the last stage select does nothing.
					if (select() && stage < stageFlags.length - 1) {
						renderer.hideStageClear();
						stage++;
						startStage();
					} else if (back()) {
						renderer.hideStageClear();
						screenState = 3;
					}
				}
				break;
			case 11:
				if (gameOverReady == 1) {
					if (select()) {
						// Select restarts the same stage.
						startStage();
					} else if (back()) {
						screenState = 3;
					}
				}
				break;
		}
	}

	private void tickStartLoading(Renderer renderer) {
		switch (loadProgress) {
			case 0:
				if (renderer.sceneEffects == null) {
					renderer.loadResources();
				}
				break;
			case 1:
				getSpecialObject(-2);
				break;
			case 2:
				loader = new DataLoader();
				break;
		}
		// The step runs before the count rises, so with a total of 3, steps 0, 1 and 2 run on
		// three ticks.
		if (++loadProgress >= initialLoadTotal) {
			renderer.showMessageBox();
			screenState = 12;
		}
	}

	private void tickMainMenu(Renderer renderer) {
		// Without the extra option there are five rows and row 4 opens exit, so the more-games row
		// is skipped.
		mainMenuIndex = moveIndex(mainMenuIndex, Renderer.hasExtraOption ? 6 : 5);
		if (back()) {
			screenState = 13;
		} else if (select()) {
			openRow(renderer, mainMenuIndex == 4 && !Renderer.hasExtraOption ? 5 : mainMenuIndex, 3);
		}
	}

	private void openPauseRow(Renderer renderer) {
		switch (pauseIndex) {
			case 0:
				paused = false;
				screenState = 0;
				break;
			case 4:
				paused = false;
				screenState = 3;
				break;
			default:
				// Rows 1 to 3 open sound, about and help, which return to the pause menu.
				openRow(renderer, pauseIndex, 5);
		}
	}

	/**
	 * Opens a row of the main menu (or the same row of the pause menu): 0 new game, 1 sound, 2
	 * about, 3 help, 4 more games, 5 exit. The sound, about and help screens return to from.
	 */
	private void openRow(Renderer renderer, int row, int from) {
		returnState = from;
		switch (row) {
			case 0:
				screenState = 2;
				break;
			case 1:
				screenState = 9;
				break;
			case 2:
				renderer.createAboutList();
				screenState = 10;
				break;
			case 3:
				renderer.createHelpList();
				screenState = 8;
				break;
			case 4:
				renderer.showMoreGameScreen();
				screenState = 20;
				break;
			case 5:
				screenState = 13;
				break;
		}
	}

	/** UP/DOWN turn the text's page and the rows' page together, each within its range. */
	private void tickPages(Cell text, boolean help) {
		// page is a copy, written back to helpPage or aboutPage at the end.
		int lastPage = help ? helpLastPage : aboutLastPage;
		int page = help ? helpPage : aboutPage;
		if (Keys.isPressed(Keys.DOWN)) {
			if (text.page < text.pageCount - 1) {
				text.page++;
			}
			if (page < lastPage) {
				page++;
			}
		}
		if (Keys.isPressed(Keys.UP)) {
			if (text.page > 0) {
				text.page--;
			}
			if (page > 0) {
				page--;
			}
		}
		if (help) {
			helpPage = page;
		} else {
			aboutPage = page;
		}
	}

	private void startStage() {
		loadProgress = 0;
		screenState = 4;
	}

	/**
	 * One step of loading the selected stage per tick, then play.
	 */
	private void tickStageLoading(Renderer renderer) {
		switch (loadProgress) {
			case 0:
				// Everything from the previous stage is dropped, including fired events, so a
				// restart begins fresh.
				objects.removeAllElements();
				sprites.removeAllElements();
				events.removeAllElements();
				keys.removeAllElements();
				tileMeshes.removeAllElements();
				messageQueue.removeAllElements();
				tipVisible = messageVisible = paused = clearPending = false;
				tipScale = 0;
				break;
			case 1:
				language.loadMenu(stage);
				break;
			case 2:
				loader.loadRoles("/res/data/role.dat");
				break;
			case 3:
				loader.loadMap("/res/data/map" + stage + ".dat");
				break;
			case 4:
				loader.loadSprites("/res/data/sprite" + stage + ".dat");
				break;
			case 5:
				loader.loadEvents("/res/data/event" + stage + ".dat");
				break;
			case 6:
				// tickPlay reads player fields every tick, so the sprite file must hold a sprite
				// with id 0.
				player = getSprite(0);
				cameraTargetId = 0;
				c4Count = START_C4;
				markerX = markerY = -1;
				mapText = language.mapHint;
				mapTextString = mapText.toString();
				deathTicks = 0;
				cameraActive = cameraEasing = true;
				camDistance = 200;
				goalCamDistance = 130;
				viewMinX = viewMinY = -6;
				viewMaxX = viewMaxY = 6;
				objectsEnabled = effectsEnabled = true;
				break;
			case 7:
				renderer.updateScene();
				break;
		}
		if (++loadProgress >= stageLoadTotal) {
			screenState = 0;
		}
	}

	private void tickPlay(Renderer renderer) {
		// The pause and map keys work even while a tip or message is up; those overlays then block
		// all play. A pending clear comes before the death check.
		if (Keys.isPressed(Keys.SOFT_LEFT)) {
			paused = true;
			pauseIndex = 0;
			screenState = 5;
			return;
		}
		if (Keys.isPressed(Keys.SOFT_RIGHT)) {
			paused = true;
			Cache.getInstance().refresh();
			screenState = 6;
			return;
		}
		if (tipVisible) {
			if (Keys.isPressed(Keys.FIRE)) {
				tipVisible = false;
			}
			return;
		}
		if (messageVisible) {
			if (Keys.isPressed(Keys.FIRE)) {
				nextMessage();
			}
			return;
		}
		if (clearPending) {
			clearPending = false;
			if (stage + 1 < stageFlags.length) {
				stageFlags[stage + 1] = true;
			}
			stageClearReady = 0;
			renderer.showStageClear();
			screenState = 7;
			return;
		}
		if (player.dead) {
			if (++deathTicks >= DEATH_TICKS) {
				gameOverReady = 0;
				renderer.resetRotation();
				screenState = 11;
			}
			return;
		}
		movePlayer();
		tickCharges();
		tickGuards();
		// Events stop being checked once the player dies this tick. Setting fired before the
		// entries run keeps each event to one firing.
		for (int i = 0; !player.dead && i < events.size(); i++) {
			GameEvent event = (GameEvent) events.elementAt(i);
			if (!event.fired && event.condition.holds(this)) {
				event.fired = true;
				for (int j = 0; j < event.entries.size(); j++) {
					runEntry((EventEntry) event.entries.elementAt(j));
				}
			}
		}
	}

	private void movePlayer() {
		if (player.hurtTicks > 0) {
			player.hurtTicks--;
		}
		// actionTicks holds WALK or PLANT for its span, then the player drops back to IDLE.
		if (player.actionTicks > 0) {
			player.actionTicks--;
		} else {
			player.setState(Sprite.IDLE);
		}
		int[] step = null;
		// Each step is {direction, dx, dy}: UP is +y with direction 0, RIGHT +x with 1, DOWN -y
		// with 2, LEFT -x with 3. Only the first pressed key in that order counts.
		if (Keys.isPressed(Keys.UP)) {
			step = new int[] { 0, 0, 1 };
		} else if (Keys.isPressed(Keys.RIGHT)) {
			step = new int[] { 1, 1, 0 };
		} else if (Keys.isPressed(Keys.DOWN)) {
			step = new int[] { 2, 0, -1 };
		} else if (Keys.isPressed(Keys.LEFT)) {
			step = new int[] { 3, -1, 0 };
		}
		if (step != null) {
			player.setDirection((byte) step[0]);
			if (isOpen(player.tileX + step[1], player.tileY + step[2])) {
				player.setPosition(player.tileX + step[1], player.tileY + step[2]);
				player.setState(Sprite.WALK);
				player.actionTicks = 8;
			}
		} else if (Keys.isPressed(Keys.FIRE) && c4Count > 0) {
			// The charge lies on the player's own cell and is passable so it does not block them.
			// It burns FUSE_TICKS ticks, and the plant pose lasts the PLANT length divided by
			// FRAME_STEP.
			GameObject charge = new GameObject();
			charge.name = "C4";
			charge.layer = 1;
			charge.passable = true;
			charge.fuse = FUSE_TICKS;
			charge.setPosition(player.tileX, player.tileY, 0);
			addObject(charge);
			c4Count--;
			player.setState(Sprite.PLANT);
			player.actionTicks = player.lengths[Sprite.PLANT] / Sprite.FRAME_STEP;
		}
		blockFlags[player.tileY][player.tileX] = 1;
	}

	/**
	 * A cell the player may step on: inside the map, open floor, and holding no visible object
	 * that is not passable.
	 */
	public final boolean isOpen(int x, int y) {
		// Bounds are tested before the arrays are indexed; any nonzero collision flag blocks.
		if (y < 0 || y >= mapHeight || x < 0 || x >= mapWidth || collisionFlags[y][x] != 0) {
			return false;
		}
		for (int i = 0; i < objects.size(); i++) {
			GameObject obj = (GameObject) objects.elementAt(i);
			if (obj.visible && !obj.passable && obj.tileX == x && obj.tileY == y) {
				return false;
			}
		}
		return true;
	}

	private void tickCharges() {
		for (int i = 0; i < objects.size(); i++) {
			GameObject charge = (GameObject) objects.elementAt(i);
			// The fuse reaches zero once, so each charge blows only once; it stays in objects,
			// hidden.
			if (charge.fuse > 0 && --charge.fuse == 0) {
				charge.visible = false;
				charge.explosionTicks = 10;
				blast(charge.tileX, charge.tileY);
			}
		}
	}

	/**
	 * The blast covers the 3 x 3 cells around (cx, cy): it kills guards, hides targets, hits the
	 * player and marks the cells.
	 */
	public final void blast(int cx, int cy) {
		// A unit within one cell on both axes is hit. Guards die with kill(10); the player goes
		// through hitPlayer and its grace period.
		for (int i = 0; i < sprites.size(); i++) {
			Sprite unit = (Sprite) sprites.elementAt(i);
			if (!unit.dead && Math.abs(unit.tileX - cx) <= 1 && Math.abs(unit.tileY - cy) <= 1) {
				if (unit == player) {
					hitPlayer();
				} else {
					unit.kill(10);
				}
			}
		}
		for (int i = 0; i < objects.size(); i++) {
			GameObject obj = (GameObject) objects.elementAt(i);
			if (obj.visible && "D_2".equals(obj.name) && Math.abs(obj.tileX - cx) <= 1 && Math.abs(obj.tileY - cy) <= 1) {
				obj.visible = false;
			}
		}
		Renderer.getInstance().sceneEffects.addBlast(cx, cy);
	}

	/**
	 * The first hit injures; a hit while injured kills. A hit is ignored for a while after one.
	 */
	public final void hitPlayer() {
		// An injury gives HURT_TICKS ticks of immunity, counted down in movePlayer; a later hit
		// kills with DEATH_TICKS.
		if (player.dead || player.hurtTicks > 0) {
			return;
		}
		if (!player.injured) {
			player.injured = true;
			player.hurtTicks = HURT_TICKS;
		} else {
			player.kill(DEATH_TICKS);
		}
	}

	/**
	 * Live guards walk their paths one cell at a time, x first, and wait at each point.
	 */
	private void tickGuards() {
		// inDanger is rebuilt each tick: true when any live team-1 guard is within 2 cells on both
		// axes.
		player.inDanger = false;
		for (int i = 0; i < sprites.size(); i++) {
			Sprite guard = (Sprite) sprites.elementAt(i);
			if (guard.team != 1 || guard.dead) {
				continue;
			}
			if (guard.waitTicks > 0) {
				guard.waitTicks--;
			} else if (guard.path.size() > 0) {
				// On reaching a point the guard waits its waitTimer, then aims at the next point,
				// wrapping to the first. Between points it steps every 8 ticks, x until aligned,
				// then y. For example, from (2,5) toward (4,3) it goes (3,5), (4,5), (4,4), (4,3).
				MoveState target = (MoveState) guard.path.elementAt(guard.pathIndex);
				if (guard.tileX == target.posX && guard.tileY == target.posY) {
					guard.waitTicks = target.waitTimer;
					guard.pathIndex = (guard.pathIndex + 1) % guard.path.size();
					guard.setState(Sprite.IDLE);
				} else if (++guard.moveTicks >= GUARD_STEP_TICKS) {
					guard.moveTicks = 0;
					int dx = sign(target.posX - guard.tileX);
					int dy = dx == 0 ? sign(target.posY - guard.tileY) : 0;
					guard.setDirection((byte) (dx > 0 ? 1 : dx < 0 ? 3 : dy > 0 ? 0 : 2));
					guard.setPosition(guard.tileX + dx, guard.tileY + dy);
					guard.setState(Sprite.WALK);
				}
			}
			if (Math.abs(guard.tileX - player.tileX) <= 2 && Math.abs(guard.tileY - player.tileY) <= 2) {
				player.inDanger = true;
			}
			if (guard.tileX == player.tileX && guard.tileY == player.tileY) {
				hitPlayer();
			}
		}
	}

	private static int sign(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	private void runEntry(EventEntry entry) {
		switch (entry.type) {
			case 0:
				// The values are dialogue cells; they are queued and shown at once unless a
				// message is already open.
				for (int i = 0; i < entry.values.length; i++) {
					messageQueue.addElement(entry.values[i]);
				}
				if (!messageVisible) {
					nextMessage();
				}
				break;
			case 1: {
				Renderer renderer = Renderer.getInstance();
				tipString = language.tips[ConditionTerm.number(entry.values[0])];
				// The tip box starts 82 pixels above the bottom, spans screenWidth - 40, and pages
				// three font lines at a time.
				tipText = new Cell(tipString, 10, Renderer.screenHeight - 50 - 8 - 28 + 4, Renderer.screenWidth - 40, renderer.font.getHeight(), 3, renderer.font);
				tipText.setStyle(Cell.STYLE_LEFT, 0xFFFFFF, -1, 0);
				tipVisible = true;
				break;
			}
			case 2:
				// The entry's id is stored; ConditionTerm type 2 only counts how many keys are
				// held.
				keys.addElement(new Integer(entry.id));
				break;
			case 3:
				c4Count += ConditionTerm.number(entry.values[0]);
				break;
			case 4:
				markerX = ConditionTerm.number(entry.values[0]);
				markerY = ConditionTerm.number(entry.values[1]);
				break;
			case 5:
				clearPending = true;
				break;
		}
	}

	/**
	 * Shows the next queued dialogue cell, or closes the message when none is left.
	 */
	private void nextMessage() {
		if (messageQueue.isEmpty()) {
			messageVisible = false;
			return;
		}
		// Taken from the front, rewound to its first page, and also set as the map screen's text.
		messageText = (Cell) messageQueue.elementAt(0);
		messageQueue.removeElementAt(0);
		messageText.reset();
		messageVisible = true;
		mapText = messageText;
		mapTextString = messageText.toString();
	}
}
