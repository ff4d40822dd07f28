/*
 * Loads the game's M3G models, role meshes, stage textures and UI images into name-keyed tables,
 * then paints one screen per frame through the single instance that getInstance returns. render
 * reads gameState.screenState and calls one private draw method. The gameplay scene sets a follow
 * camera, draws objects, effects, sprites and tile meshes through the shared immediate-mode
 * Graphics3D, and then lays a 2D HUD over them. Most state lives in the GameState singleton, while
 * the scroll offsets, blink counters and animation clocks kept here advance each time their screen
 * is drawn. loadResources must run before updateScene and before gameplay drawing, and each show,
 * load or create method must run before the screen state that paints what it builds.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class Renderer {
	/**
	 * Screen geometry in pixels, shared by every draw method; clipX and clipY offset the clip
	 * rectangle and the HUD positions.
	 */
	public static int clipX = 0, clipY = 0, screenWidth = 240, screenHeight = 320;

	/**
	 * Computed once at class initialization from the defaults, giving 120 and 160; changing
	 * screenWidth or screenHeight later does not move them, so code that resizes must set these as
	 * well.
	 */
	public static int centerX = screenWidth >> 1, centerY = screenHeight >> 1;

	/**
	 * The single immediate-mode M3G context. Every 3D pass here binds it to the Graphics it is
	 * given, and anything added to it, such as the ambient light from loadResources, stays in
	 * place for all later renders.
	 */
	public static Graphics3D graphics3D = Graphics3D.getInstance();

	/**
	 * Stage texture chosen by updateScene and placed in texture unit 0 of appearance and of the
	 * N_2 role mesh.
	 */
	public Texture2D texture = null;

	/**
	 * Shared appearance that gets back-face culling in loadResources and the stage texture in
	 * updateScene.
	 */
	public Appearance appearance = new Appearance();

	/**
	 * Null until loadResources, which gives it ALPHA_ADD blending.
	 */
	public CompositingMode compositingMode = null;

	/**
	 * Null until loadResources, which gives it REPLACE blending.
	 */
	public CompositingMode alphaCompositingMode = null;

	/**
	 * One camera reused by every 3D pass. drawGameScene sets a perspective projection and drawMap
	 * sets a parallel one, so each pass sets its own projection before it renders.
	 */
	public Camera camera = new Camera();

	/**
	 * The frame argument of the latest render call multiplied by scale; previousFrameValue holds
	 * the value from the call before.
	 */
	public static int frameValue = 0;

	private int previousFrameValue = 0;

	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Nothing here changes it, so frameValue follows the frame passed to render.
	 */
	private float scale = 1;

	/**
	 * Eye transform reused by the game-over and ending passes; drawGameScene builds a fresh one of
	 * its own.
	 */
	public Transform cameraTransform = new Transform();

	public SceneEffects sceneEffects = null;

	public GameState gameState = GameState.getInstance();

	/**
	 * Created eagerly at class load, so the instance field initializers, including the GameState
	 * lookup, run at that time.
	 */
	private static Renderer instance = new Renderer();

	/**
	 * Stage and main textures under the keys "1", "2", "3" and "main", filled by loadResources.
	 */
	private Hashtable textures = new Hashtable();

	/**
	 * Level objects keyed by the name that objectNames gives their user ID; the first file to
	 * supply a name keeps it.
	 */
	private Hashtable loadedObjects = new Hashtable();

	/**
	 * One SkinnedMesh per role file, keyed by the file's base name; linkRoleMeshes hands these to
	 * sprites whose name matches.
	 */
	public Hashtable roles = new Hashtable();

	/**
	 * Maps a user ID, written as a decimal string, to an object name read from obj.lang.
	 */
	private Hashtable objectNames = new Hashtable();

	public TileMesh pendingAction = null;

	public static boolean hasExtraOption = false;

	/**
	 * Goes up by one on each drawGameScene call; its parity decides which of the two C4 groups is
	 * drawn.
	 */
	public int frameCounter = 0;

	/**
	 * Scratch transform for renderObject. It is reset with setIdentity on each use and read by
	 * render before the next reset.
	 */
	public Transform tempTransform = new Transform();

	public Image c4Icon, numberDigits, starIcon, keyIcon, bloodIcon, bloodFill;

	public Image titleImage = null, buttonHighlightImage = null, buttonImage = null, pointImage = null, backgroundImage = null;

	public Image spaceImage = null, scrollBackground = null, mapImage = null, scrollBackground2 = null, loadingImage = null, cursorImage = null;

	public MoreGameScreen moreGameScreen = null;

	public Cell stageClearText = null;

	public Image screenImage = null, scrollImage = null;

	public ItemList helpList = null, aboutList = null;

	public Cell messageBox = null;

	public int gameOverTime = 0, stageClearTime = 0;

	public Mesh playerMesh = null;

	/**
	 * blinkTick drives the map blinking, cursorFrame the loading spinner and backgroundOffset the
	 * main-menu strip. scrollOffset is shared by the choice, help, about and stage-select strips,
	 * so moving between those screens keeps the strip's position.
	 */
	public int blinkTick = 0, cursorFrame = 0, backgroundOffset = 0, scrollOffset = 0;

	public Cell titleMenu = null;

	/**
	 * titleFrame paces the title prompt blink and bloodOffset scrolls the health bar; bounceOffset
	 * moves between -1 and 2 in steps of bounceStep to bob the tip star.
	 */
	public int titleFrame = 0, bloodOffset = 0, bounceOffset = 0, bounceStep = 1;

	/**
	 * Order matters. loadObjectNames must fill objectNames before loadLevelObjects, because objects
	 * with no name entry are dropped. playerMesh can only be found after the level files are in.
	 */
	public final void loadResources() {
		// Role files load first; each keeps only the first SkinnedMesh found directly under its
		// World.
		loadRole("N_1");
		loadRole("N_2");
		loadObjectNames();
		loadLevelObjects("/res/level_1.m3g");
		loadLevelObjects("/res/level_2.m3g");
		loadLevelObjects("/res/level_3.m3g");
		// The files load in this order, and loadLevelObjects keeps the first object registered
		// under a name, so an object from level_1 wins over one with the same name in main.
		loadLevelObjects("/res/main.m3g");
		Image2D tex1data = null;
		Image2D tex2data = null;
		Image2D tex3data = null;
		Image2D texMaindata = null;
		// If a load throws, it and every later load in this block are skipped, and those Image2D
		// values stay null.
		try {
			tex1data = (Image2D) Loader.load("/res/1.png")[0];
			tex2data = (Image2D) Loader.load("/res/2.png")[0];
			tex3data = (Image2D) Loader.load("/res/3.png")[0];
			texMaindata = (Image2D) Loader.load("/res/main.png")[0];
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Texture2D tex1 = new Texture2D(tex1data);
		// FUNC_REPLACE makes the texel colour replace the incoming fragment colour.
		tex1.setBlending(Texture2D.FUNC_REPLACE);
		textures.put("1", tex1);
		Texture2D tex2 = new Texture2D(tex2data);
		tex2.setBlending(Texture2D.FUNC_REPLACE);
		textures.put("2", tex2);
		Texture2D tex3 = new Texture2D(tex3data);
		tex3.setBlending(Texture2D.FUNC_REPLACE);
		textures.put("3", tex3);
		Texture2D tex4 = new Texture2D(texMaindata);
		tex4.setBlending(Texture2D.FUNC_REPLACE);
		textures.put("main", tex4);
		PolygonMode polygonMode = new PolygonMode();
		// Back-facing polygons of anything drawn with appearance are not rasterized.
		polygonMode.setCulling(PolygonMode.CULL_BACK);
		appearance.setPolygonMode(polygonMode);
		compositingMode = new CompositingMode();
		compositingMode.setBlending(CompositingMode.ALPHA_ADD);
		alphaCompositingMode = new CompositingMode();
		alphaCompositingMode.setBlending(CompositingMode.REPLACE);
		// The ambient light at intensity 2 is added with a null transform and stays registered on
		// the shared Graphics3D for every later immediate-mode render.
		Light light = new Light();
		light.setMode(Light.AMBIENT);
		light.setIntensity(2);
		graphics3D.addLight(light, null);
		// SceneEffects is created only here, so updateScene and drawGameScene depend on
		// loadResources having run.
		sceneEffects = new SceneEffects();
		try {
			// DrawUtil builds three backgrounds from the same bg2.png, each paired with a
			// different .cpt file; scrollBackground is the plain PNG.
			backgroundImage = DrawUtil.createImage("/res/UI/bg2.png", "/res/UI/bg.cpt");
			scrollBackground2 = DrawUtil.createImage("/res/UI/bg2.png", "/res/UI/bg3.cpt");
			scrollImage = DrawUtil.createImage("/res/UI/bg2.png", "/res/UI/bg4.cpt");
			scrollBackground = Image.createImage("/res/UI/bg2.png");
			buttonHighlightImage = Image.createImage("/res/UI/button2.png");
			buttonImage = Image.createImage("/res/UI/button.png");
			pointImage = Image.createImage("/res/UI/point.png");
			spaceImage = Image.createImage("/res/UI/space.png");
			// Looked up by name among the level objects loaded above; drawMap draws it over the
			// square of each living sprite that is not the player.
			playerMesh = (Mesh) getObject("T_5");
			mapImage = Image.createImage("/res/UI/map.png");
			c4Icon = Image.createImage("/res/UI/c4.png");
			numberDigits = Image.createImage("/res/UI/number.png");
			starIcon = Image.createImage("/res/UI/star.png");
			keyIcon = Image.createImage("/res/UI/key.png");
			bloodIcon = Image.createImage("/res/UI/blood.png");
			bloodFill = Image.createImage("/res/UI/blood2.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Loads the loading artwork and the spinner strip. drawLoadingScreen and drawLoadingProgress
	 * both need these, so this must run before screen state 4 or 19 is shown.
	 */
	public final void loadLoadingImages() {
		try {
			loadingImage = Image.createImage("/res/UI/loading.png");
			cursorImage = Image.createImage("/res/UI/cursor.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Startup loading screen (state 19): the loading art, an eight-cell spinner, and a percentage
	 * of GameState.initialLoadTotal.
	 */
	private void drawLoadingScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawRegion(graphics, loadingImage, (screenWidth / 2) - 27, (screenHeight / 2) - 33, 0, 0, loadingImage.getWidth(),
				loadingImage.getHeight());
		// The spinner stops once progress reaches 98 percent of the total; with a total of 200 it
		// shows while loadProgress is below 196.
		if (gameState.loadProgress < (98 * GameState.initialLoadTotal) / 100) {
			// cursorFrame++ & 7 cycles through 0 to 7 and picks one of eight equal-width cells
			// across cursorImage.
			DrawUtil.drawRegion(graphics, cursorImage, (screenWidth / 2) - 19, (screenHeight / 2) - 25, (cursorFrame++ & 7) * (cursorImage.getWidth() >> 3), 0, (cursorImage.getWidth() >> 3),
					cursorImage.getHeight());
		}
		graphics.setColor(0x555555);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		// Progress is clamped to the total after the spinner test, so the label never goes past
		// 100; for example 45 of 60 prints 75%.
		if (gameState.loadProgress > GameState.initialLoadTotal) {
			gameState.loadProgress = GameState.initialLoadTotal;
		}
		graphics.drawString(gameState.language.loadingLabel + "  " + gameState.loadProgress * 100 / GameState.initialLoadTotal + "%", centerX, screenHeight - 65, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Reads obj.lang as alternating lines, an integer user ID and then its object name, into a
	 * buffer of 512 lines; count is the number of lines read.
	 */
	private void loadObjectNames() {
		ResourceLoader loader = new ResourceLoader();
		String[] lines = new String[0x200];
		int count = loader.load("/res/obj.lang", lines);
		int id = 0;
		for (int i = 0; i < count; i += 2) {
			try {
				// When a line does not parse, id keeps the previous pair's value, so this pair's
				// name replaces the earlier entry for that ID.
				id = Integer.parseInt(lines[i]);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Keys are decimal strings so that they match the "" + getUserID() lookup in
			// loadLevelObjects; for example, the lines "7" and "C4_1" map "7" to "C4_1".
			objectNames.put("" + id, lines[i + 1]);
		}
	}

	/**
	 * Loads one M3G file and finds the first World among its root objects. Its direct Mesh, Group
	 * and SkinnedMesh children are registered under their obj.lang names, while deeper descendants
	 * are reachable only through their parents.
	 */
	private void loadLevelObjects(String path) {
		Object3D[] objects = null;
		try {
			objects = Loader.load(path);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Group root = null;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof World) {
				root = (World) objects[i];
				break;
			}
		}
		Object child = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChild(i) instanceof Mesh || root.getChild(i) instanceof Group || root.getChild(i) instanceof SkinnedMesh) {
				child = root.getChild(i);
				String name = (String) objectNames.get("" + ((Object3D) child).getUserID());
				// An object whose ID has no name is skipped, and a name already present is not
				// overwritten, so the earliest file wins.
				if (name != null && loadedObjects.get(name) == null) {
					loadedObjects.put(name, child);
					Log.log("load obj -> " + name);
				}
			}
		}
	}

	/**
	 * Sprites with the same name receive the same SkinnedMesh object. An unknown role gives a
	 * null mesh.
	 */
	private void linkRoleMeshes() {
		Sprite unit;
		// Runs over every sprite in GameState each time updateScene is called; a sprite with a
		// null name keeps the mesh it already has.
		for (Enumeration enumeration = gameState.sprites(); enumeration.hasMoreElements(); ) {
			unit = (Sprite) enumeration.nextElement();
			try {
				if (unit.name != null) {
					// The cast holds because loadRole puts only SkinnedMesh values into roles.
					unit.mesh = (SkinnedMesh) roles.get(unit.name);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Loads /res/<name>.m3g, finds the first World, and stores that World's first direct
	 * SkinnedMesh child in roles under name. Any later SkinnedMesh children in the same file are
	 * ignored.
	 */
	private void loadRole(String name) {
		Object3D[] objects = null;
		try {
			objects = Loader.load("/res/" + name + ".m3g");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Group root = null;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof World) {
				root = (World) objects[i];
				break;
			}
		}
		Object child;
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChild(i) instanceof SkinnedMesh) {
				child = root.getChild(i);
				roles.put(name, child);
				Log.log("load role -> " + name + "(" + ((Object3D) child).getUserID() + ")");
				break;
			}
		}
	}

	/**
	 * Returns null for a name that loadLevelObjects never registered.
	 */
	private Object getObject(String name) {
		return loadedObjects.get(name);
	}

	/**
	 * Returns null for any key other than "1", "2", "3" or "main".
	 */
	public final Texture2D getTexture(String name) {
		return (Texture2D) textures.get(name);
	}

	/**
	 * Private, so the eager instance is the only one and getInstance always returns it.
	 */
	private Renderer() {
	}

	public static Renderer getInstance() {
		return instance;
	}

	/**
	 * Draws one sprite's mesh at the transform TransformUtil builds for it, after advancing its
	 * animation, then overlays meshes for its trapped, stuck or marked states. Each call adds one
	 * to gameState.renderCount, whether or not the sprite ends up drawn.
	 */
	private void renderUnit(Sprite unit) {
		gameState.renderCount++;
		Transform transform = TransformUtil.getTransform(unit);
		unit.updateAnimation();
		// Blinking starts only once the death animation rests on its death frame; while the
		// animation is still playing, the unit is drawn normally.
		if (unit.dead && unit.frame == unit.deathFrame) {
			// a dead unit blinks while its counter runs down; the player is always drawn
			if (unit.blinkCount % 2 != 0 || unit == gameState.player) {
				graphics3D.render(unit.mesh, transform);
			}
			// blinkCount is tested before it is decremented and never goes below 0. From 5 the
			// unit is drawn at 5, hidden at 4, drawn at 3, hidden at 2 and drawn at 1, then stays
			// hidden from 0 on unless it is the player.
			unit.blinkCount--;
			if (unit.blinkCount <= 0) {
				unit.blinkCount = 0;
			}
		} else {
			graphics3D.render(unit.mesh, transform);
		}
		// The overlay is placed at the unit's position with the same 90-degree tilt about X that
		// objects get. Its mesh comes from the name of special object -2, or -3 for a marked unit,
		// and a new Transform is built on each call.
		if ((unit.trapped || unit.stuck) && !unit.dead) {
			Mesh trap1 = (Mesh) getObject(gameState.getSpecialObject(-2).name);
			Transform trapTransform1 = new Transform();
			trapTransform1.postTranslate(unit.posX, unit.posY, 0);
			trapTransform1.postRotate(90, 1, 0, 0);
			graphics3D.render(trap1, trapTransform1);
		}
		if (unit.marked && !unit.dead) {
			Mesh trap2 = (Mesh) getObject(gameState.getSpecialObject(-3).name);
			Transform trapTransform2 = new Transform();
			trapTransform2.postTranslate(unit.posX, unit.posY, 0);
			trapTransform2.postRotate(90, 1, 0, 0);
			graphics3D.render(trap2, trapTransform2);
		}
	}

	/**
	 * Draws one GameObject: its mesh at its position and facing when it is visible, then, while
	 * explosionTicks is above zero, one frame of the shared explosion mesh at its x and y.
	 */
	private void renderObject(GameObject obj) {
		if (obj.visible) {
			gameState.renderCount++;
			tempTransform.setIdentity();
			tempTransform.postTranslate(obj.x, obj.y, obj.z);
			tempTransform.postRotate(90, 1, 0, 0);
			// angle uses units where 1024 is 90 degrees, with integer division: angle 2048 turns
			// 180 degrees, and angle 100 turns 9000 / 1024 = 8.
			tempTransform.postRotate(obj.angle * 90 / 1024, 0, 1, 0);
			// A C4 object is drawn as one of the two groups C4_1 and C4_2 instead of a mesh named
			// after it.
			if (obj.name.equals("C4")) {
				Group c4Anim1 = (Group) getObject("C4_1");
				Group c4Anim2 = (Group) getObject("C4_2");
				Transform transform = null;
				// while the player is in one of these actions the C4 follows the player's animation
				if (gameState.player.action == 8 || gameState.player.action == 9 || gameState.player.action == 13 || gameState.player.action == 14) {
					// frameIndex is the player's frame counted from the start of the current
					// action; frame 57 with offsets[action] of 50 gives 7, and the groups are
					// animated only while this is below that action's length.
					int frameIndex = gameState.player.frame - gameState.player.offsets[gameState.player.action];
					if (frameIndex < gameState.player.lengths[gameState.player.action]) {
						c4Anim1.animate(frameIndex);
						c4Anim2.animate(frameIndex);
					}
					// During those actions the C4 uses the player's own transform instead of the
					// object's position.
					transform = TransformUtil.getTransform(gameState.player);
				} else {
					transform = tempTransform;
				}
				// Choosing by frameCounter parity switches between the two groups on every
				// game-scene frame.
				if (frameCounter % 2 == 0) {
					graphics3D.render(c4Anim2, transform);
				} else {
					graphics3D.render(c4Anim1, transform);
				}
				// Because of this return, a visible C4 never reaches the explosion code below in
				// this call; an invisible one still can.
				return;
			} else {
				// An object with no registered mesh draws nothing.
				Mesh mesh = (Mesh) getObject(obj.name);
				if (mesh != null) {
					graphics3D.render(mesh, tempTransform);
				}
			}
		}
		if (obj.explosionTicks > 0) {
			gameState.renderCount++;
			Object explodeGroup = null;
			SkinnedMesh explodeMesh = null;
			// The explosion mesh name, its texture name and its animation time all live on special
			// object -5, which every exploding object shares; its position is overwritten on each
			// call.
			GameObject explosionConfig = gameState.getSpecialObject(-5);
			explosionConfig.setPosition(obj.tileX, obj.tileY, 0);
			Texture2D explosionTexture = getTexture(explosionConfig.textureName);
			explodeGroup = getObject(explosionConfig.name);
			explodeMesh = (SkinnedMesh) explodeGroup;
			explodeMesh.getAppearance(0).setTexture(0, explosionTexture);
			// The animation time comes from the ticks left: explosionTicks 10 gives 0, and 71 is
			// added before animate, so that frame plays at 71; at explosionTicks 1 it plays at
			// 710. Each call removes one tick, so an object that starts at 10 shows ten frames.
			explosionConfig.animTime = 71 * (10 - obj.explosionTicks);
			if (explosionConfig.animTime > 716) {
				obj.explosionTicks = 0;
				explosionConfig.animTime = 0;
			}
			Transform explodeTransform = new Transform();
			explodeTransform.postTranslate(obj.x, obj.y, 0);
			explodeTransform.postRotate(90, 1, 0, 0);
			explosionConfig.animTime += 71;
			((Object3D) explodeGroup).animate(explosionConfig.animTime);
			graphics3D.render(explodeMesh, explodeTransform);
			obj.explosionTicks--;
		}
	}

	/**
	 * Prepares the scene for gameState.stage: picks and applies the stage texture, then rebuilds
	 * the scene effects and relinks sprite meshes. It needs loadResources to have run and the
	 * stage's sprites to exist.
	 */
	public final void updateScene() {
		// Stages 0 to 2 use texture "1", 3 to 5 use "2" and 6 to 8 use "3"; any other stage keeps
		// the previous texture.
		switch (gameState.stage) {
			case 0:
			case 1:
			case 2:
				texture = (Texture2D) textures.get("1");
				break;
			case 3:
			case 4:
			case 5:
				texture = (Texture2D) textures.get("2");
				break;
			case 6:
			case 7:
			case 8:
				texture = (Texture2D) textures.get("3");
				break;
		}
		appearance.setTexture(0, texture);
		// The N_2 role's own appearance also takes the stage texture, while N_1 keeps whatever its
		// file gave it.
		SkinnedMesh m = (SkinnedMesh) roles.get("N_2");
		if (m != null) {
			m.getAppearance(0).setTexture(0, texture);
		}
		// Effects are reset before the meshes are linked and before the effects are loaded and
		// built again; a failure in loadMeshes or build is printed, not thrown.
		sceneEffects.reset();
		linkRoleMeshes();
		try {
			sceneEffects.loadMeshes();
			sceneEffects.build();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Starts the title music and creates the screen that state 20 paints.
	 */
	public final void showMoreGameScreen() {
		gameState.playMusic("title");
		moreGameScreen = new MoreGameScreen();
	}

	/**
	 * Only valid after showMoreGameScreen has created moreGameScreen.
	 */
	public final void hideMoreGameScreen() {
		moreGameScreen.unload();
		moreGameScreen = null;
	}

	/**
	 * Relies on moreGameScreen being set, so state 20 may only follow showMoreGameScreen.
	 */
	private void drawMoreGameScreen(Graphics graphics) {
		moreGameScreen.paint(graphics, 0, -1);
	}

	/**
	 * Draws the two soft-key buttons and their labels at the bottom corners. buttonImage holds two
	 * halves, the left key and then the right key. buttonHighlightImage is a grid of four columns
	 * by two rows, with the top row for the left key and the bottom row for the right key, and the
	 * key frame decides which columns are layered at the same spot.
	 */
	public final void drawSoftKeys(Graphics graphics, boolean showLeftKey, boolean showRightKey, String leftKeyText, String rightKeyText) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		if (showLeftKey) {
			DrawUtil.drawRegion(graphics, buttonImage, 2, screenHeight - 42, 0, 0, (buttonImage.getWidth() >> 1), buttonImage.getHeight());
		}
		if (showRightKey) {
			DrawUtil.drawRegion(graphics, buttonImage, screenWidth - 38, screenHeight - 42, (buttonImage.getWidth() >> 1), 0, (buttonImage.getWidth() >> 1), buttonImage.getHeight());
		}
		if (showLeftKey) {
			graphics.setClip(clipX, clipY, screenWidth, screenHeight);
			graphics.setColor(0x737373);
			graphics.setFont(Font.getDefaultFont());
			graphics.drawString(leftKeyText, 44, screenHeight - 40, Graphics.LEFT | Graphics.TOP);
			int y = screenHeight - 38;
			// Frames 1 to 4 add columns starting from the right (3; 2 and 3; 1 to 3; all four),
			// and frames 5 to 7 remove them from the right (0 to 2; 0 and 1; 0 only); any other
			// value draws no highlight. With an 80-pixel-wide image the columns are 20 wide, so
			// frame 2 copies source x 40 and 60.
			switch (gameState.leftKeyFrame) {
				case 1:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) * 3), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 2:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) << 1), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) * 3), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 3:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, (buttonHighlightImage.getWidth() >> 2), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) << 1), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) * 3), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 4:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, 0, 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, (buttonHighlightImage.getWidth() >> 2), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) << 1), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) * 3), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 5:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, 0, 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, (buttonHighlightImage.getWidth() >> 2), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, ((buttonHighlightImage.getWidth() >> 2) << 1), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 6:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, 0, 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, (buttonHighlightImage.getWidth() >> 2), 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 7:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, 6, y, 0, 0, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
			}
		}
		if (showRightKey) {
			graphics.setClip(clipX, clipY, screenWidth, screenHeight);
			graphics.setColor(0x737373);
			graphics.setFont(Font.getDefaultFont());
			// The right label is right-aligned 42 pixels from the edge and drawn 20 pixels lower
			// than the left label.
			graphics.drawString(rightKeyText, screenWidth - 42, screenHeight - 20, Graphics.RIGHT | Graphics.TOP);
			int x = screenWidth - 36;
			int y = screenHeight - 38;
			// Uses the same column sequence as the left key, taken from the bottom half of
			// buttonHighlightImage.
			switch (gameState.rightKeyFrame) {
				case 1:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) * 3), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 2:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) << 1), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) * 3), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 3:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) << 1), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) * 3), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 4:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, 0, (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) << 1), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) * 3), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 5:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, 0, (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, ((buttonHighlightImage.getWidth() >> 2) << 1), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 6:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, 0, (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
				case 7:
					DrawUtil.drawRegion(graphics, buttonHighlightImage, x, y, 0, (buttonHighlightImage.getHeight() >> 1), (buttonHighlightImage.getWidth() >> 2), (buttonHighlightImage.getHeight() >> 1));
					break;
			}
		}
	}

	/**
	 * Restarts the ending animation at time 0. drawEndingScreen needs the stageClearText made here.
	 */
	public final void showStageClear() {
		stageClearTime = 0;
		// Rewinding special object -4's group here lets drawEndingScreen play it from its first
		// frame.
		Group group1 = (Group) getObject(gameState.getSpecialObject(-4).name);
		group1.animate(stageClearTime);
		// The last index of stageFlags counts as the final stage and gets the final clear message;
		// the text box is inset 30 pixels on each side and sits 85 pixels above the bottom.
		if (gameState.stage == gameState.stageFlags.length - 1) {
			stageClearText = new Cell(gameState.language.finalClearMessage, 30, screenHeight - 85, screenWidth - 60, getInstance().font.getHeight(), 20, getInstance().font);
		} else {
			stageClearText = new Cell(gameState.language.stageClearMessage, 30, screenHeight - 85, screenWidth - 60, getInstance().font.getHeight(), 20, getInstance().font);
		}
		stageClearText.setStyle(Cell.STYLE_CENTER, 0xEEEEEE, 0xFFFFFFFF, 0);
	}

	/**
	 * drawEndingScreen paints stageClearText once its animation ends, so this must wait until
	 * state 7 is left.
	 */
	public final void hideStageClear() {
		stageClearText = null;
	}

	/**
	 * Sound-option screen (state 9): title, scrolling strip, question and the on/off labels.
	 */
	private void drawChoiceScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawOutlinedString(graphics, 0x54ACD5, 0, 9, 9, gameState.language.soundItem, Graphics.LEFT | Graphics.TOP);
		// Three copies spaced one image width apart and shifted by scrollOffset keep the strip
		// unbroken while scrollOffset runs from 0 to width - 1; for a 100-pixel image at offset 30
		// they start at -70, 30 and 130.
		graphics.drawImage(scrollImage, scrollOffset - scrollImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset, 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset + scrollImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		scrollOffset++;
		if (scrollOffset == scrollImage.getWidth()) {
			scrollOffset = 0;
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		// Only choiceIndex 0 gets a cleared band behind the question row.
		switch (gameState.choiceIndex) {
			case 0:
				graphics.fillRect(0, 104, screenWidth, 21);
				break;
		}
		graphics.setColor(0x54ACD5);
		graphics.drawString(gameState.language.soundQuestion, centerX, 104, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(0x777777);
		graphics.drawString(gameState.language.onLabel, centerX - 40, 130, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(gameState.language.offLabel, centerX + 40, 130, Graphics.RIGHT | Graphics.TOP);
		// Both labels are first drawn in the idle colour, then the selected one is drawn again on
		// top in the highlight colour.
		graphics.setColor(0x73D958);
		if (gameState.choiceOn) {
			graphics.drawString(gameState.language.onLabel, centerX - 40, 130, Graphics.LEFT | Graphics.TOP);
		} else {
			graphics.drawString(gameState.language.offLabel, centerX + 40, 130, Graphics.RIGHT | Graphics.TOP);
		}
		drawSoftKeys(graphics, false, true, null, gameState.language.backKeyLabel);
	}

	/**
	 * States 14 to 17 all draw whatever screenImage holds. loadScreen1Image, loadHiImage and
	 * loadGameImage each replace it with their own picture, and each release method drops it, so
	 * this class holds only one of these images at a time.
	 */
	public final void loadScreen1Image() {
		screenImage = null;
		try {
			screenImage = Image.createImage("/res/UI/screen1.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void releaseScreen1Image() {
		screenImage = null;
	}

	/**
	 * State 14: screenImage centred on a white background; loadScreen1Image must run first.
	 */
	private void drawScreen1(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(screenImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void releaseOverlayImage() {
		screenImage = null;
	}

	/**
	 * State 15 uses the same drawing as state 14, with whatever screenImage was loaded last.
	 */
	private void drawScreenOverlay(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(screenImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Loads hi.png into the shared screenImage for state 16.
	 */
	public final void loadHiImage() {
		screenImage = null;
		try {
			screenImage = Image.createImage("/res/UI/hi.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void releaseHiImage() {
		screenImage = null;
	}

	/**
	 * State 16: the same centred drawing on a white background.
	 */
	private void drawHiScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(screenImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Loads i4game.png into the shared screenImage for state 17.
	 */
	public final void loadGameImage() {
		screenImage = null;
		try {
			screenImage = Image.createImage("/res/UI/i4game.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void releaseGameImage() {
		screenImage = null;
	}

	/**
	 * State 17: screenImage centred on a black background.
	 */
	private void drawGameImage(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(screenImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Sets up the help list, its text box and the page bounds used by state 8.
	 */
	public final void createHelpList() {
		helpList = new ItemList();
		helpList.color = 0x54ACD5;
		helpList.centerX = centerX;
		helpList.marginX = 26;
		helpList.marginY = 55;
		// The text box spans the screen width less marginX on each side, and its row count is the
		// height left after both vertical margins divided by the font height: with 320 pixels and
		// a 14-pixel font that is 210 / 14 = 15 rows.
		gameState.helpText = new Cell(gameState.language.helpBody, helpList.marginX, helpList.marginY, screenWidth - helpList.marginX * 2, getInstance().font.getHeight(), (screenHeight - 2 * helpList.marginY) / getInstance().font.getHeight(), getInstance().font);
		gameState.helpText.setStyle(Cell.STYLE_CENTER, 0x54ACD5, 0xFFFFFFFF, 0);
		gameState.helpPage = 0;
		// Pages hold six items, and helpLastPage is the last page index, ceil(size / 6) - 1: 13
		// items give 2, 12 give 1, and 0 items give -1.
		if (helpList.items.size() % 6 == 0) {
			gameState.helpLastPage = helpList.items.size() / 6 - 1;
		} else {
			gameState.helpLastPage = helpList.items.size() / 6;
		}
	}

	/**
	 * Needs createHelpList to have run; after this, state 8 cannot be drawn until createHelpList
	 * runs again.
	 */
	public final void disposeHelpList() {
		helpList.clear();
		helpList = null;
	}

	/**
	 * Help screen (state 8): the same strip layout as the choice screen, plus the item list, the
	 * text box and the page counter.
	 */
	private void drawHelpScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawOutlinedString(graphics, 0x54ACD5, 0, 9, 9, gameState.language.helpItem, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset - scrollImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset, 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset + scrollImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		scrollOffset++;
		if (scrollOffset == scrollImage.getWidth()) {
			scrollOffset = 0;
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0x54ACD5);
		// The counter is 1-based: helpPage 0 with helpLastPage 2 reads "1/3".
		graphics.drawString("" + (gameState.helpPage + 1) + "/" + (gameState.helpLastPage + 1), centerX, screenHeight - 35, Graphics.HCENTER | Graphics.TOP);
		// Shows items helpPage*6 up to helpPage*6 + 6, the page that the counter above shows.
		helpList.firstIndex = 0 + gameState.helpPage * 6;
		helpList.endIndex = 6 + gameState.helpPage * 6;
		helpList.paint(graphics);
		gameState.helpText.paint(graphics);
		drawSoftKeys(graphics, false, true, null, gameState.language.backKeyLabel);
	}

	/**
	 * Same setup as createHelpList, with a 20-pixel margin and left-aligned text; aboutPage is
	 * reset before the text box is built.
	 */
	public final void createAboutList() {
		aboutList = new ItemList();
		aboutList.color = 0x54ACD5;
		aboutList.centerX = centerX;
		aboutList.marginX = 20;
		aboutList.marginY = 55;
		gameState.aboutPage = 0;
		gameState.aboutText = new Cell(gameState.language.aboutBody, aboutList.marginX, aboutList.marginY, screenWidth - aboutList.marginX * 2, getInstance().font.getHeight(), (screenHeight - 2 * aboutList.marginY) / getInstance().font.getHeight(), getInstance().font);
		gameState.aboutText.setStyle(Cell.STYLE_LEFT, 0x54ACD5, 0xFFFFFFFF, 0);
		if (aboutList.items.size() % 6 == 0) {
			gameState.aboutLastPage = aboutList.items.size() / 6 - 1;
		} else {
			gameState.aboutLastPage = aboutList.items.size() / 6;
		}
	}

	private void drawAboutScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawOutlinedString(graphics, 0x54ACD5, 0, 9, 9, gameState.language.aboutItem, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset - scrollImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset, 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollImage, scrollOffset + scrollImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		scrollOffset++;
		if (scrollOffset == scrollImage.getWidth()) {
			scrollOffset = 0;
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0x54ACD5);
		graphics.drawString("" + (gameState.aboutPage + 1) + "/" + (gameState.aboutLastPage + 1), centerX, screenHeight - 35, Graphics.HCENTER | Graphics.TOP);
		// Shows items from aboutPage*6 up to aboutPage*6 + 6, the page that the counter above
		// reports.
		aboutList.firstIndex = 0 + gameState.aboutPage * 6;
		aboutList.endIndex = 6 + gameState.aboutPage * 6;
		aboutList.paint(graphics);
		gameState.aboutText.paint(graphics);
		drawSoftKeys(graphics, false, true, null, gameState.language.backKeyLabel);
	}

	/**
	 * Rewinds gameOverTime and special object -6's group to 0 so that drawGameOverScreen replays
	 * the animation from the start; call it before switching to state 11.
	 */
	public final void resetRotation() {
		gameOverTime = 0;
		Group rotateGroup = (Group) getObject(gameState.getSpecialObject(-6).name);
		rotateGroup.animate(gameOverTime);
	}

	/**
	 * Builds the box that state 12 paints; a failure is printed instead of thrown.
	 */
	public final void showMessageBox() {
		try {
			messageBox = new Cell(gameState.language.noticeText, 20, screenHeight / 4, screenWidth - 30, getInstance().font.getHeight(), 20, getInstance().font);
			messageBox.setStyle(Cell.STYLE_CENTER, 0xAAAAAA, 0xFFFFFFFF, 0);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void hideMessageBox() {
		messageBox = null;
	}

	/**
	 * Message screen (state 12); it needs messageBox from showMessageBox.
	 */
	private void drawMessageScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0xAAAAAA);
		messageBox.paint(graphics);
		drawSoftKeys(graphics, true, true, gameState.language.selectKeyLabel, gameState.language.backKeyLabel);
	}

	/**
	 * Five fixed language names, one per row, starting a fifth of the way down and spaced by the
	 * font height plus 5; languageIndex picks the highlighted row.
	 */
	private void drawLanguageMenu(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		String[] languages = new String[5];
		languages[0] = "English";
		languages[1] = "Fran\u00e7ais";
		languages[2] = "Italiano";
		languages[3] = "Deutsch";
		languages[4] = "Espa\u00f1ol";
		for (int i = 0; i < 5; i++) {
			if (i == gameState.languageIndex) {
				graphics.setColor(0xFFFFFF);
			} else {
				graphics.setColor(0x999999);
			}
			graphics.drawString(languages[i], centerX, (screenHeight / 5) + i * (getInstance().font.getHeight() + 5), Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Exit prompt (state 13): text a quarter of the way down, with confirm and back keys.
	 */
	private void drawExitPrompt(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0xAAAAAA);
		graphics.setFont(getInstance().font);
		graphics.drawString(gameState.language.promptText, centerX, centerY / 2, Graphics.HCENTER | Graphics.TOP);
		drawSoftKeys(graphics, true, true, gameState.language.confirmKeyLabel, gameState.language.backKeyLabel);
	}

	/**
	 * Game-over screen (state 11): draws the game scene with tips and messages turned off, then
	 * draws special object -6's group over it from a fixed camera.
	 */
	private void drawGameOverScreen(Graphics graphics) {
		gameState.messageVisible = false;
		gameState.tipVisible = false;
		drawGameScene(graphics);
		Group rotateGroup = (Group) getObject(gameState.getSpecialObject(-6).name);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics3D.bindTarget(graphics);
		// The eye is at z 135, looking along -z with y up. cameraTransform and camera are shared
		// with other passes, and the camera keeps the perspective that drawGameScene has just set.
		TransformUtil.lookAt(cameraTransform, -8, 0, 135, -8, 0, -100, 0, 1, 0);
		graphics3D.setCamera(camera, cameraTransform);
		Transform transform1 = new Transform();
		transform1.postRotate(90, 1, 0, 0);
		graphics3D.render(rotateGroup, transform1);
		graphics3D.releaseTarget();
		// Time advances by 248 on each call. The calls at times 0 to 5208 animate the group, 22 in
		// all, and the 23rd call reaches 5456 and shows the overlay; gameOverReady is 1 only while
		// the overlay is shown.
		if (gameOverTime >= 5333) {
			graphics.setClip(clipX, clipY, screenWidth, screenHeight);
			graphics.setColor(0);
			// Bands 40 pixels tall at the top and 48 at the bottom make room for the title and the
			// soft keys.
			graphics.fillRect(0, 0, screenWidth, 40);
			graphics.fillRect(0, screenHeight - 48, screenWidth, 48);
			graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawOutlinedString(graphics, 0xFFFFFF, 0, 9, 9, "Game Over", Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawOutlinedString(graphics, 0xC99720, 0xFFFFFF, centerX, centerY - 12, gameState.language.gameOverBanner, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(0xEEEEEE);
			graphics.setFont(getInstance().font);
			graphics.drawString(gameState.language.gameOverHint, centerX, screenHeight - 68 - 12, Graphics.HCENTER | Graphics.TOP);
			drawSoftKeys(graphics, true, true, gameState.language.retryKeyLabel, gameState.language.backKeyLabel);
			gameState.gameOverReady = 1;
		} else {
			rotateGroup.animate(gameOverTime);
			gameOverTime += 248;
			gameState.gameOverReady = 0;
		}
	}

	/**
	 * Ending screen (state 7): the same sequence as the game-over screen, using special object
	 * -4's group, an eye at z 130 and stageClearReady as the flag. showStageClear must have
	 * rewound the group and built stageClearText.
	 */
	private void drawEndingScreen(Graphics graphics) {
		gameState.messageVisible = false;
		gameState.tipVisible = false;
		drawGameScene(graphics);
		Group rotateGroup = (Group) getObject(gameState.getSpecialObject(-4).name);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics3D.bindTarget(graphics);
		TransformUtil.lookAt(cameraTransform, -8, 0, 130, -8, 0, -100, 0, 1, 0);
		graphics3D.setCamera(camera, cameraTransform);
		Transform transform2 = new Transform();
		transform2.postRotate(90, 1, 0, 0);
		graphics3D.render(rotateGroup, transform2);
		graphics3D.releaseTarget();
		if (stageClearTime >= 5333) {
			graphics.setClip(clipX, clipY, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, 40);
			graphics.fillRect(0, screenHeight - 48, screenWidth, 48);
			graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawOutlinedString(graphics, 0xFFFFFF, 0, 9, 9, gameState.language.stageClearTitle, Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawOutlinedString(graphics, 0x5C8EC7, 0xFFFFFF, centerX, centerY - 12, gameState.language.stageClearBanner, Graphics.HCENTER | Graphics.TOP);
			stageClearText.paint(graphics);
			// On the last stage only the right key is drawn.
			if (gameState.stage == gameState.stageFlags.length - 1) {
				drawSoftKeys(graphics, false, true, gameState.language.nextKeyLabel, gameState.language.backKeyLabel);
			} else {
				drawSoftKeys(graphics, true, true, gameState.language.nextKeyLabel, gameState.language.backKeyLabel);
			}
			gameState.stageClearReady = 1;
		} else {
			rotateGroup.animate(stageClearTime);
			stageClearTime += 248;
			gameState.stageClearReady = 0;
		}
	}

	/**
	 * Map screen (state 6): each tile becomes a 4x4 square, the map is centred, and row 0 sits at
	 * the bottom because y is measured up from screenHeight. Tiles, the marker, D_2 objects and
	 * the sprites are drawn in that order, followed by the hint text.
	 */
	private void drawMap(Graphics graphics) {
		// Shift binds more loosely than minus, so this is (width - columns*4) / 2: 30 columns on a
		// 240-wide screen start at x 60.
		int startX = (screenWidth - (gameState.tileMap[0].length << 2) >> 1);
		int startY = (screenHeight - (gameState.tileMap.length << 2) >> 1);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0x000000);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(mapImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		DrawUtil.drawOutlinedString(graphics, 0xFFFFFF, 0, 9, 9, gameState.language.mapTitle, Graphics.LEFT | Graphics.TOP);
		Cache.getInstance().refresh();
		for (int i = 0; i < gameState.tileMap.length; i++) {
			for (int j = 0; j < gameState.tileMap[i].length; j++) {
				// Values 0, 1, 3 and 4 share one colour; 2 is drawn only while tileMarks plus the
				// scene effects' mark for that cell is positive; any other value leaves the cell
				// blank.
				switch (gameState.tileMap[i][j]) {
					case 0:
					case 1:
					case 3:
					case 4: {
						graphics.setColor(0x386800);
						graphics.fillRect(startX + (j << 2), screenHeight - (startY + (i << 2)), 4, 4);
						break;
					}
					case 2: {
						if (gameState.tileMarks[i][j] + getInstance().sceneEffects.effectMarks[i][j] <= 0) {
							break;
						}
						graphics.setColor(0x590000);
						graphics.fillRect(startX + (j << 2), screenHeight - (startY + (i << 2)), 4, 4);
						break;
					}
				}
			}
		}
		// The marker blinks on even blinkTick values and is hidden when both coordinates are -1;
		// it is a 6x6 square that extends one pixel past the tile on every side.
		if ((blinkTick & 1) == 0 && (gameState.markerX != -1 || gameState.markerY != -1)) {
			graphics.setColor(0x00FF00);
			graphics.fillRect(startX + (gameState.markerX << 2) - 1, screenHeight - (startY + (gameState.markerY << 2)) - 1, 6, 6);
		}
		Enumeration enumeration = gameState.objects();
		GameObject obj;
		while (enumeration.hasMoreElements()) {
			obj = (GameObject) enumeration.nextElement();
			if (obj.visible) {
				if (obj.name.equals("D_2")) {
					graphics.setColor(0xFF0C00);
					graphics.fillRect(startX + (obj.tileX << 2), screenHeight - (startY + (obj.tileY << 2)), 4, 4);
				}
			}
		}
		// blinkTick advances once per map frame, between the marker and the sprites, so the
		// player, keyed on bit 1, shows for two frames and hides for two.
		blinkTick++;
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		Sprite unit;
		enumeration = gameState.sprites();
		while (enumeration.hasMoreElements()) {
			unit = (Sprite) enumeration.nextElement();
			if (unit == gameState.player) {
				if ((blinkTick >> 1 & 1) == 0) {
					graphics.setColor(0xFFFC00);
					graphics.fillRect(startX + (unit.tileX << 2), screenHeight - (startY + (unit.tileY << 2)), 4, 4);
				}
			} else if (!unit.dead) {
				graphics.setColor(0x00B4FF);
				graphics.fillRect(startX + (unit.tileX << 2), screenHeight - (startY + (unit.tileY << 2)), 4, 4);
				// Depth buffering is off for this binding and colour clearing is disabled, so the
				// clear leaves the 2D map pixels in place.
				graphics3D.bindTarget(graphics, false, 0);
				Background background = new Background();
				background.setColorClearEnable(false);
				graphics3D.clear(background);
				Transform transform = new Transform();
				TransformUtil.lookAt(transform, 0, 0, 1500, 0, 0, -100, 0, 1, 0);
				float aspect = (float) screenWidth / (float) screenHeight;
				// A parallel view 6 * screenHeight units tall makes one pixel six units, so the
				// translation below is six times the square's pixel offset from the screen centre;
				// for x 60 on a 240-wide screen that is (60 - 120 + 2) * 6 = -348.
				camera.setParallel((6) * screenHeight, aspect, 0, (1 << 12));
				graphics3D.setCamera(camera, transform);
				Transform transform1 = new Transform();
				transform1.postTranslate(6 * (startX + (unit.tileX << 2) - centerX + 2), 6 * (centerY - (screenHeight - (startY + (unit.tileY << 2))) - 2), 0);
				transform1.postRotate(90, 1, 0, 0);
				transform1.postRotate(unit.angle * 90 / 1024, 0, 1, 0);
				graphics3D.render(playerMesh, transform1);
				graphics3D.releaseTarget();
			}
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0xAAAAAA);
		// Stage 0 switches mapText to the language's hint; other stages keep the map text already
		// set and paint it 35 pixels lower.
		if (gameState.stage == 0) {
			gameState.mapText = gameState.language.mapHint;
			gameState.mapText.reset();
			gameState.mapTextString = gameState.language.mapHint.toString();
		}
		gameState.mapText.reset();
		// The text colour is forced for this paint and restored afterwards, so other users of
		// mapText still see the original colour.
		int color = gameState.mapText.color;
		gameState.mapText.color = 0xAAAAAA;
		if (gameState.stage == 0) {
			gameState.mapText.paint(graphics);
		} else {
			gameState.mapText.paint(graphics, gameState.mapText.x, gameState.mapText.y + 35);
		}
		gameState.mapText.color = color;
	}

	/**
	 * Pause menu (state 5): five fixed rows 28 pixels apart from y 90, with the pauseIndex row
	 * drawn again over a 23-pixel band; indexes 0 to 4 are continue, sound, about, help and quit
	 * to menu.
	 */
	private void drawPauseMenu(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawOutlinedString(graphics, 0xFFFFFF, 0, 9, 9, gameState.language.pauseTitle, Graphics.LEFT | Graphics.TOP);
		// The background is static here; no offset advances on this screen.
		graphics.drawImage(scrollBackground2, 0, 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollBackground2, scrollBackground.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0xFFFFFF);
		int y = 90;
		graphics.drawString(gameState.language.continueItem, centerX, y, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.soundItem, centerX, y + 28, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.aboutItem, centerX, y + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.helpItem, centerX, y + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.quitToMenuItem, centerX, y + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		switch (gameState.pauseIndex) {
			case 0:
				graphics.setColor(0x000000);
				graphics.fillRect(0, y, screenWidth, 23);
				graphics.setColor(0x54D5B8);
				graphics.drawString(gameState.language.continueItem, centerX, y, Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				graphics.setColor(0x000000);
				graphics.fillRect(0, y + 28, screenWidth, 23);
				graphics.setColor(0x54D5B8);
				graphics.drawString(gameState.language.soundItem, centerX, y + 28, Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				graphics.setColor(0x000000);
				graphics.fillRect(0, y + 28 + 28, screenWidth, 23);
				graphics.setColor(0x54D5B8);
				graphics.drawString(gameState.language.aboutItem, centerX, y + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				break;
			case 3:
				graphics.setColor(0x000000);
				graphics.fillRect(0, y + 28 + 28 + 28, screenWidth, 23);
				graphics.setColor(0x54D5B8);
				graphics.drawString(gameState.language.helpItem, centerX, y + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				break;
			case 4:
				graphics.setColor(0x000000);
				graphics.fillRect(0, y + 28 + 28 + 28 + 28, screenWidth, 23);
				graphics.setColor(0x54D5B8);
				graphics.drawString(gameState.language.quitToMenuItem, centerX, y + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				break;
		}
		drawSoftKeys(graphics, true, true, gameState.language.selectKeyLabel, gameState.language.backKeyLabel);
	}

	/**
	 * Stage loading screen (state 4): the same layout as drawLoadingScreen, measured against
	 * GameState.stageLoadTotal, so a stage total of 50 at progress 25 prints 50%.
	 */
	private void drawLoadingProgress(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawRegion(graphics, loadingImage, (screenWidth / 2) - 27, (screenHeight / 2) - 33, 0, 0, loadingImage.getWidth(),
				loadingImage.getHeight());
		if (gameState.loadProgress < (98 * GameState.stageLoadTotal) / 100) {
			DrawUtil.drawRegion(graphics, cursorImage, (screenWidth / 2) - 19, (screenHeight / 2) - 25, (cursorFrame++ & 7) * (cursorImage.getWidth() >> 3), 0, (cursorImage.getWidth() >> 3),
					cursorImage.getHeight());
		}
		graphics.setColor(0x555555);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		if (gameState.loadProgress > GameState.stageLoadTotal) {
			gameState.loadProgress = GameState.stageLoadTotal;
		}
		graphics.drawString(gameState.language.loadingLabel + "  " + gameState.loadProgress * 100 / GameState.stageLoadTotal + "%", centerX, screenHeight - 65, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Main menu (state 3): a strip scrolled by backgroundOffset, with five or six rows depending
	 * on hasExtraOption.
	 */
	private void drawMainMenu(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawOutlinedString(graphics, 0x2B9C80, 0, 9, 9, gameState.language.mainMenuTitle, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollBackground, backgroundOffset - scrollBackground.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollBackground, backgroundOffset, 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(scrollBackground, backgroundOffset + scrollBackground.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		backgroundOffset++;
		if (backgroundOffset == scrollBackground.getWidth()) {
			backgroundOffset = 0;
		}
		graphics.setColor(0x2B9C80);
		// With the extra option there are six rows from y 80, which puts exit at 220; without it
		// there are five rows from y 90, which puts exit at 202.
		int y = 80;
		if (!hasExtraOption) {
			y = 90;
		}
		graphics.drawString(gameState.language.newGameItem, centerX, y, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.soundItem, centerX, y + 28, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.aboutItem, centerX, y + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(gameState.language.helpItem, centerX, y + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		if (hasExtraOption) {
			graphics.drawString(gameState.language.moreGamesItem, centerX, y + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(gameState.language.exitItem, centerX, y + 28 + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		} else {
			graphics.drawString(gameState.language.exitItem, centerX, y + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
		}
		switch (gameState.mainMenuIndex) {
			case 0:
				graphics.setColor(0x23443D);
				graphics.fillRect(0, y, screenWidth, 23);
				graphics.setColor(0x7AEFF4);
				graphics.drawString(gameState.language.newGameItem, centerX, y, Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				graphics.setColor(0x23443D);
				graphics.fillRect(0, y + 28, screenWidth, 23);
				graphics.setColor(0x7AEFF4);
				graphics.drawString(gameState.language.soundItem, centerX, y + 28, Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				graphics.setColor(0x23443D);
				graphics.fillRect(0, y + 28 + 28, screenWidth, 23);
				graphics.setColor(0x7AEFF4);
				graphics.drawString(gameState.language.aboutItem, centerX, y + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				break;
			case 3:
				graphics.setColor(0x23443D);
				graphics.fillRect(0, y + 28 + 28 + 28, screenWidth, 23);
				graphics.setColor(0x7AEFF4);
				graphics.drawString(gameState.language.helpItem, centerX, y + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				break;
			// Index 4 is the more-games row only when hasExtraOption is set and the exit row
			// otherwise; index 5 exists only with the extra option.
			case 4:
				graphics.setColor(0x23443D);
				graphics.fillRect(0, y + 28 + 28 + 28 + 28, screenWidth, 23);
				graphics.setColor(0x7AEFF4);
				if (hasExtraOption) {
					graphics.drawString(gameState.language.moreGamesItem, centerX, y + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				} else {
					graphics.drawString(gameState.language.exitItem, centerX, y + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				}
				break;
			case 5:
				graphics.setColor(0x23443D);
				graphics.fillRect(0, y + 28 + 28 + 28 + 28 + 28, screenWidth, 23);
				graphics.setColor(0x7AEFF4);
				graphics.drawString(gameState.language.exitItem, centerX, y + 28 + 28 + 28 + 28 + 28, Graphics.HCENTER | Graphics.TOP);
				break;
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
		drawSoftKeys(graphics, true, true, gameState.language.selectKeyLabel, gameState.language.exitItem);
	}

	/**
	 * Stage select (state 2): a scrolling strip, up and down arrows, a counter, and a window of
	 * stage names.
	 */
	private void drawStageSelect(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(clipX, clipY, screenWidth, screenHeight);
		DrawUtil.drawOutlinedString(graphics, 0x9C562B, 0, 9, 9, gameState.language.stageSelectTitle, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(backgroundImage, scrollOffset - backgroundImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(backgroundImage, scrollOffset, 52, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(backgroundImage, scrollOffset + backgroundImage.getWidth(), 52, Graphics.LEFT | Graphics.TOP);
		scrollOffset++;
		if (scrollOffset == backgroundImage.getWidth()) {
			scrollOffset = 0;
		}
		// The top arrow, the upper half of pointImage, appears from stage 5 on, which is when the
		// name window no longer starts at 0; the bottom arrow, the lower half, appears while a
		// later stage exists.
		if (gameState.stage >= 5) {
			DrawUtil.drawRegion(graphics, pointImage, (screenWidth / 2) - 7, 52, 0, 0, pointImage.getWidth(), (pointImage.getHeight() >> 1));
		}
		if (gameState.stage < gameState.stageFlags.length - 1) {
			DrawUtil.drawRegion(graphics, pointImage, (screenWidth / 2) - 7, (screenHeight - 60), 0, (pointImage.getHeight() >> 1), pointImage.getWidth(), (pointImage.getHeight() >> 1));
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(spaceImage, 0, screenHeight - 56, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.setColor(0xF4E47A);
		// The counter's total is the constant 9.
		graphics.drawString("" + (gameState.stage + 1) + "/9", screenWidth / 2, screenHeight - 44, Graphics.HCENTER | Graphics.TOP);
		// show a window of at most five stages ending at the selected one
		int start = gameState.stage - 4;
		// start and end bound a window of at most five rows. With nine stages and stage 6 it shows
		// stages 2 to 6, with the selection in the last row; with stage 2 it shows stages 0 to 4,
		// with the selection in row 2.
		int end = gameState.stageFlags.length;
		start = ((start) < 0 ? 0 : start);
		end = ((end > start + 5) ? start + 5 : end);
		for (int i = start; i < end; i++) {
			// Stages whose flag is set get one colour and the rest get grey; the selected stage
			// gets a filled band and its own text colour.
			if (gameState.stageFlags[i]) {
				graphics.setColor(0x9C562B);
			} else {
				graphics.setColor(0x737373);
			}
			if (i == gameState.stage) {
				graphics.setColor(0x450E0E);
				graphics.fillRect(0, 60 + (i - start) * 40, screenWidth, getInstance().font.getHeight() * 2 - 8);
				graphics.setColor(0xF4E47A);
			}
			graphics.setFont(getInstance().font);
			// Each stage name must contain ":" followed by one more character. The text before the
			// colon is the first line, and the text from two characters after it is the second
			// line, drawn one font height minus 5 lower; a name without a colon makes substring(0,
			// -1) throw.
			graphics.drawString(gameState.language.stageNames[i].substring(0, gameState.language.stageNames[i].indexOf(":")), centerX - 60, 60 + (i - start) * 40, Graphics.LEFT | Graphics.TOP);
			graphics.drawString(gameState.language.stageNames[i].substring(gameState.language.stageNames[i].indexOf(":") + 2), centerX - 60, 60 + (i - start) * 40 + getInstance().font.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
		}
		drawSoftKeys(graphics, true, true, gameState.language.selectKeyLabel, gameState.language.backKeyLabel);
	}

	/**
	 * The prompt box gets 60 / font height rows, for example 4 with a 14-pixel font; any failure,
	 * including in the title image load, is printed instead of thrown.
	 */
	public final void showTitleMenu() {
		try {
			titleMenu = new Cell(gameState.language.pressKeyText, 37, screenHeight - 40, screenWidth - 50, getInstance().font.getHeight(), 60 / getInstance().font.getHeight(), getInstance().font);
			titleMenu.setStyle(Cell.STYLE_CENTER, 0xDDFFFF, 0x3355, 0);
			titleImage = Image.createImage("/res/UI/title.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void hideTitleMenu() {
		titleMenu = null;
		titleImage = null;
	}

	/**
	 * Title screen (state 1), which needs showTitleMenu. The prompt is painted while bit 2 of
	 * titleFrame is 0, so it shows for four frames and hides for four.
	 */
	private void drawTitleScreen(Graphics graphics) {
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		if ((titleFrame >> 2 & 1) == 0) {
			titleMenu.paint(graphics);
		}
		titleFrame++;
	}

	/**
	 * Game scene (state 0), also the backdrop for states 7 and 11: it updates the camera, draws a
	 * depth-tested 3D pass and a second pass on top, then adds the tip box, message, counters,
	 * keys, health bar and danger frame in 2D.
	 */
	private void drawGameScene(Graphics graphics) {
		int m;
		Sprite unit, focus;
		GameObject obj;
		frameCounter++;
		// renderCount starts from 0 here and is raised by renderUnit and renderObject, so after
		// the call it holds this frame's draws.
		gameState.renderCount = 0;
		if (gameState.cameraActive) {
			// Easing shifts right by 2, which rounds toward negative infinity: from 0 towards a
			// goal of 100 the value goes 25, 43, 57, and so on. Approaching from below it settles
			// up to 3 short, since differences of 1 to 3 give 0; approaching from above, -1 >> 2
			// is -1, so it lands on the goal.
			if (gameState.cameraEasing) {
				// ease every camera value a quarter of the way towards its goal
				gameState.camX += (gameState.goalCamX - gameState.camX) >> 2;
				gameState.camY += (gameState.goalCamY - gameState.camY) >> 2;
				gameState.camZ += (gameState.goalCamZ - gameState.camZ) >> 2;
				gameState.camLookX += (gameState.goalCamLookX - gameState.camLookX) >> 2;
				gameState.camLookY += (gameState.goalCamLookY - gameState.camLookY) >> 2;
				gameState.camLookZ += (gameState.goalCamLookZ - gameState.camLookZ) >> 2;
				gameState.camUpX += (gameState.goalCamUpX - gameState.camUpX) >> 2;
				gameState.camUpY += (gameState.goalCamUpY - gameState.camUpY) >> 2;
				gameState.camUpZ += (gameState.goalCamUpZ - gameState.camUpZ) >> 2;
				gameState.camDistance += (gameState.goalCamDistance - gameState.camDistance) >> 2;
				gameState.camHeight += (gameState.goalCamHeight - gameState.camHeight) >> 2;
				unit = gameState.getSprite(gameState.cameraTargetId);
				// While easing, the view tile window starts 4 tiles before the target sprite's
				// tile and is clamped at 0.
				gameState.viewTileX = unit.tileX - 4;
				gameState.viewTileX = ((gameState.viewTileX < 0) ? 0 : gameState.viewTileX);
				gameState.viewTileY = unit.tileY - 4;
				gameState.viewTileY = ((gameState.viewTileY < 0) ? 0 : gameState.viewTileY);
			}
		}
		unit = gameState.getSprite(gameState.cameraTargetId);
		Transform cameraTrans = new Transform();
		// m moves the eye along x with camDistance: 130 gives -70 and 100 gives -10, so each unit
		// of distance moves it by 2.
		m = -70 + 2 * (130 - gameState.camDistance);
		// The eye sits at the target sprite's position plus the camera values, offset by -250 in y
		// and +130 in z, and looks at the sprite with z as up.
		TransformUtil.lookAt(cameraTrans, gameState.camX + m + unit.posX, gameState.camY + gameState.camHeight + unit.posY - 250, gameState.camZ + unit.posZ + 130, unit.posX, unit.posY, unit.posZ, 0, 0, 1);
		float aspectRatio = (float) screenWidth / (float) screenHeight;
		// Setting the perspective on every frame matters because drawMap switches the shared
		// camera to a parallel projection.
		camera.setPerspective(33, aspectRatio, 1, (1 << 12));
		graphics3D.setCamera(camera, cameraTrans);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		try {
			graphics3D.bindTarget(graphics);
			// The first pass clears colour and depth with the default background before anything
			// is drawn.
			graphics3D.clear(null);
			Sprite otherUnit;
			Enumeration groundObjects = gameState.objects();
			if (gameState.objectsEnabled) {
				while (groundObjects.hasMoreElements()) {
					obj = (GameObject) groundObjects.nextElement();
					// Every object and sprite loop uses the same window: the tile offset from the
					// player must lie strictly between viewMin and viewMax on both axes. Layer 0
					// objects are drawn first.
					if (obj.visible && obj.layer == 0 && obj.tileX - gameState.player.tileX < gameState.viewMaxX && obj.tileX - gameState.player.tileX > gameState.viewMinX && obj.tileY - gameState.player.tileY < gameState.viewMaxY && obj.tileY - gameState.player.tileY > gameState.viewMinY) {
						renderObject(obj);
					}
				}
			}
			if (gameState.effectsEnabled) {
				// Effects advance only while the game is running but are drawn either way, so a
				// scene that is not running keeps showing their last state.
				if (gameState.isRunning()) {
					sceneEffects.update();
				}
				sceneEffects.render(graphics3D);
			}
			{
				Enumeration units = gameState.sprites();
				while (units.hasMoreElements()) {
					otherUnit = (Sprite) units.nextElement();
					// Sprites without onTop go into the depth-tested first pass.
					if (!otherUnit.onTop && otherUnit.tileX - gameState.player.tileX < gameState.viewMaxX && otherUnit.tileX - gameState.player.tileX > gameState.viewMinX && otherUnit.tileY - gameState.player.tileY < gameState.viewMaxY && otherUnit.tileY - gameState.player.tileY > gameState.viewMinY) {
						renderUnit(otherUnit);
					}
				}
			}
			Enumeration middleObjects = gameState.objects();
			if (gameState.objectsEnabled) {
				while (middleObjects.hasMoreElements()) {
					obj = (GameObject) middleObjects.nextElement();
					// Layer 1 objects are not filtered by visible here; renderObject skips the
					// mesh of an invisible object but still plays its explosion.
					if (obj.layer == 1 && obj.tileX - gameState.player.tileX < gameState.viewMaxX && obj.tileX - gameState.player.tileX > gameState.viewMinX && obj.tileY - gameState.player.tileY < gameState.viewMaxY && obj.tileY - gameState.player.tileY > gameState.viewMinY) {
						renderObject(obj);
					}
					m = 0;
				}
			}
			// The last player tile is recorded only while the game is running.
			if (gameState.isRunning()) {
				gameState.lastPlayerTileX = gameState.player.tileX;
				gameState.lastPlayerTileY = gameState.player.tileY;
			}
			// The first binding used depth buffering, while the second binding passes false, so
			// onTop sprites, layer 2 objects and tile meshes are drawn over the first pass in
			// plain draw order.
			graphics3D.releaseTarget();
			// rebind without clearing the depth buffer so these are drawn over the scene
			graphics3D.bindTarget(graphics, false, 0);
			Enumeration topUnits = gameState.sprites();
			while (topUnits.hasMoreElements()) {
				otherUnit = (Sprite) topUnits.nextElement();
				if (otherUnit.onTop && otherUnit.tileX - gameState.player.tileX < gameState.viewMaxX && otherUnit.tileX - gameState.player.tileX > gameState.viewMinX && otherUnit.tileY - gameState.player.tileY < gameState.viewMaxY && otherUnit.tileY - gameState.player.tileY > gameState.viewMinY) {
					renderUnit(otherUnit);
				}
			}
			Enumeration topObjects = gameState.objects();
			if (gameState.objectsEnabled) {
				while (topObjects.hasMoreElements()) {
					obj = (GameObject) topObjects.nextElement();
					if (obj.visible && obj.layer == 2 && obj.tileX - gameState.player.tileX < gameState.viewMaxX && obj.tileX - gameState.player.tileX > gameState.viewMinX && obj.tileY - gameState.player.tileY < gameState.viewMaxY && obj.tileY - gameState.player.tileY > gameState.viewMinY) {
						renderObject(obj);
					}
				}
			}
			TileMesh tile;
			for (int i = 0; i < gameState.tileMeshes.size(); i++) {
				tile = (TileMesh) gameState.tileMeshes.elementAt(i);
				tile.render(graphics3D);
				// A tile whose buildGeometry returns false is still drawn this frame. It is then
				// dropped from tileMeshes, and the next one takes its index.
				if (!tile.buildGeometry()) {
					gameState.tileMeshes.removeElementAt(i--);
				}
			}
		} finally {
			// On the normal path this releases the second binding, and when a render throws it
			// still releases the target before the exception leaves.
			graphics3D.releaseTarget();
		}
		focus = gameState.player;
		if (!gameState.tipVisible) {
			// While closing, tipScale drops by 20 per frame and is clamped at 0, and the box is
			// drawn at each size, including the final zero-width one; from 150 this takes 8
			// frames.
			if (gameState.tipScale > 0) {
				// shrink the tip box while it closes
				gameState.tipScale -= 20;
				if (gameState.tipScale < 0) {
					gameState.tipScale = 0;
				}
				// Width and height scale by tipScale / 128 around a centre 58 pixels above the
				// bottom: tipScale 100 on a 240x320 screen gives m = 22000 >> 7 = 171, n = 5000 >>
				// 7 = 39, boxX 35 and boxY 243.
				m = (screenWidth - 20) * gameState.tipScale >> 7;
				int n = (50) * gameState.tipScale >> 7;
				int boxX = (screenWidth >> 1) - (m >> 1);
				int boxY = (screenHeight - 50 - 8) - (n >> 1);
				graphics.setClip(clipX, clipY, screenWidth, screenHeight);
				graphics.setColor(0x152931);
				graphics.fillRect(clipX + boxX, clipY + boxY, m, n);
				graphics.setColor(0x61AF9A);
				graphics.drawLine(clipX + boxX, clipY + boxY, clipX + boxX, clipY + n + boxY);
				graphics.drawLine(clipX + boxX, clipY + boxY, clipX + m + boxX, clipY + boxY);
				graphics.drawLine(clipX + m + boxX, clipY + boxY, clipX + m + boxX, clipY + n + boxY);
				graphics.drawLine(clipX + boxX, clipY + n + boxY, clipX + m + boxX, clipY + n + boxY);
			}
		}
		if (gameState.tipVisible) {
			// The sound plays on the first opening frame, while tipScale is still 0.
			if (gameState.tipScale == 0) {
				gameState.playSound("tip");
			}
			// While opening, the box grows by 25 per frame and is drawn at sizes 0, 25, ... 125,
			// six frames in all; then 150 passes 128, and the full box with text is shown from
			// then on.
			if (gameState.tipScale <= 128) {
				// grow the tip box until it reaches full size
				m = (screenWidth - 20) * gameState.tipScale >> 7;
				int n = (50) * gameState.tipScale >> 7;
				int boxX = (screenWidth >> 1) - (m >> 1);
				int boxY = (screenHeight - 50 - 8) - (n >> 1);
				graphics.setClip(clipX, clipY, screenWidth, screenHeight);
				graphics.setColor(0x152931);
				graphics.fillRect(clipX + boxX, clipY + boxY, m, n);
				graphics.setColor(0x61AF9A);
				graphics.drawLine(clipX + boxX, clipY + boxY, clipX + boxX, clipY + n + boxY);
				graphics.drawLine(clipX + boxX, clipY + boxY, clipX + m + boxX, clipY + boxY);
				graphics.drawLine(clipX + m + boxX, clipY + boxY, clipX + m + boxX, clipY + n + boxY);
				graphics.drawLine(clipX + boxX, clipY + n + boxY, clipX + m + boxX, clipY + n + boxY);
				gameState.tipScale += 25;
			} else {
				int y_pos = screenHeight - 50 - 8 - 28;
				int x_pos = 0;
				int w_off = screenWidth - 8;
				graphics.setClip(clipX, clipY, screenWidth, screenHeight);
				graphics.setColor(0x152931);
				graphics.fillRect(x_pos + 4, y_pos, w_off, 50);
				graphics.setColor(0x61AF9A);
				graphics.drawRect(x_pos + 3, y_pos - 1, w_off, 50);
				gameState.tipText.paint(graphics);
				// tipTail is what follows the first 18 characters: a 20-character tip leaves 2,
				// exactly 18 leaves an empty string, and a shorter tip leaves null.
				if (gameState.tipString.length() >= 18) {
					gameState.tipTail = gameState.tipString.substring(18, gameState.tipString.length());
				} else {
					gameState.tipTail = null;
				}
				// The star uses the lower half of starIcon and bobs: bounceOffset runs 1, 2, 1, 0,
				// -1, 0, 1 and so on, because bounceStep flips at 2 and below 0.
				DrawUtil.drawRegion(graphics, starIcon, screenWidth - 26, screenHeight - 41 + bounceOffset, 0, starIcon.getHeight() >> 1, starIcon.getWidth(), (starIcon.getHeight() >> 1));
				bounceOffset += bounceStep;
				if (bounceOffset >= 2 || bounceOffset < 0) {
					bounceStep = -bounceStep;
				}
			}
		}
		if (gameState.messageVisible) {
			// The message waits until the tip has fully closed and no pause or dialog is open.
			if (!gameState.tipVisible && gameState.tipScale <= 0) {
				if (!gameState.paused && !gameState.dialogOpen) {
					graphics.setClip(clipX, clipY, screenWidth, screenHeight);
					// The y moves down one line height for each line short of six, which keeps the
					// text's bottom edge in place: 4 lines of 15 pixels are drawn at y - 60 + 30.
					gameState.messageText.paint(graphics, gameState.messageText.x, gameState.messageText.y - 60 + ((6 - gameState.messageText.lines.length) * gameState.messageText.lineHeight));
				}
			}
		}
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		graphics.drawImage(c4Icon, clipX + screenWidth - 70, clipY + screenHeight - 30, Graphics.LEFT | Graphics.TOP);
		// Below 10, the first 14-pixel cell of numberDigits fills the left digit slot and
		// drawNumber writes the count one slot to the right; from 10 upward, drawNumber starts at
		// the left slot.
		if (gameState.c4Count < 10) {
			DrawUtil.drawRegion(graphics, numberDigits, clipX + screenWidth - 33, clipY + screenHeight - 24, 0, 0, 14, bloodIcon.getHeight());
			graphics.setClip(clipX, clipY, screenWidth, screenHeight);
			DrawUtil.drawNumber(graphics, numberDigits, gameState.c4Count, clipX + screenWidth - 18, clipY + screenHeight - 24, 14, 20, 0, 0, true);
		} else {
			graphics.setClip(clipX, clipY, screenWidth, screenHeight);
			DrawUtil.drawNumber(graphics, numberDigits, gameState.c4Count, clipX + screenWidth - 33, clipY + screenHeight - 24, 14, 20, 15, 0, true);
		}
		// The clip is 13x12, so only that corner of starIcon shows.
		graphics.setClip(clipX + 4, clipY + screenHeight - 21, 13, 12);
		graphics.drawImage(starIcon, clipX + 4, clipY + screenHeight - 21, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, screenWidth, screenHeight);
		// One key icon per entry in gameState.keys, stacked down the left edge one icon height
		// apart.
		for (int i = 0; i < gameState.keys.size(); i++) {
			graphics.drawImage(keyIcon, clipX + 4, clipY + 4 + i * keyIcon.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		// A healthy player gets the top halves of bloodIcon and bloodFill, scrolling 1 pixel per
		// frame, and an injured one gets the bottom halves at 2 pixels per frame. Two copies side
		// by side fill the clip while the offset runs from 0 down to minus the fill width, and
		// then it wraps to 0.
		if (focus.injured == false) {
			DrawUtil.drawRegion(graphics, bloodIcon, clipX + 21, clipY + screenHeight - 19, 0, 0, bloodIcon.getWidth(), bloodIcon.getHeight() >> 1);
			graphics.setClip(clipX + 24, clipY + screenHeight - 16, bloodFill.getWidth(), (bloodFill.getHeight() >> 1));
			graphics.drawImage(bloodFill, clipX + 24 + bloodOffset, clipY + screenHeight - 16, Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(bloodFill, clipX + 24 + bloodOffset + bloodFill.getWidth(), clipY + screenHeight - 16, Graphics.LEFT | Graphics.TOP);
			bloodOffset--;
			if (bloodOffset < -bloodFill.getWidth()) {
				bloodOffset = 0;
			}
		} else {
			DrawUtil.drawRegion(graphics, bloodIcon, clipX + 21, clipY + screenHeight - 19, 0, bloodIcon.getHeight() >> 1, bloodIcon.getWidth(), bloodIcon.getHeight() >> 1);
			graphics.setClip(clipX + 24, clipY + screenHeight - 16, bloodFill.getWidth(), (bloodFill.getHeight() >> 1));
			graphics.drawImage(bloodFill, clipX + 24 + bloodOffset, clipY + screenHeight - 16 - (bloodFill.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(bloodFill, clipX + 24 + bloodOffset + bloodFill.getWidth(), clipY + screenHeight - 16 - (bloodFill.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
			bloodOffset -= 2;
			if (bloodOffset < -bloodFill.getWidth()) {
				bloodOffset = 0;
			}
		}
		// A one-pixel red frame around the screen marks inDanger; it is hidden while the game is
		// paused or a dialog is open.
		if (focus.inDanger) {
			if (!gameState.paused) {
				if (!gameState.dialogOpen) {
					graphics.setClip(clipX, clipY, screenWidth, screenHeight);
					graphics.setColor(0xFF0000);
					graphics.drawRect(clipX, clipY, screenWidth - 1, screenHeight - 1);
				}
			}
		}
	}

	/**
	 * Forwards to GameState.tick; nothing here draws.
	 */
	public final void tickState() {
		gameState.tick();
	}

	/**
	 * Called once per frame: records the frame values, then paints the screen chosen by
	 * gameState.screenState, and a value outside 0 to 20 draws nothing. Each screen's setup must
	 * run before its state is set: showTitleMenu for 1, showStageClear for 7, createHelpList for
	 * 8, createAboutList for 10, showMessageBox for 12, a screen-image loader for 14 to 17,
	 * loadLoadingImages for 4 and 19, and showMoreGameScreen for 20.
	 */
	public final void render(int frame, Graphics graphics) {
		previousFrameValue = frameValue;
		frameValue = (int) (frame * scale);
		switch (gameState.screenState) {
			case 0:
				drawGameScene(graphics);
				break;
			case 1:
				drawTitleScreen(graphics);
				break;
			case 2:
				drawStageSelect(graphics);
				break;
			case 3:
				drawMainMenu(graphics);
				break;
			case 4:
				drawLoadingProgress(graphics);
				break;
			case 5:
				drawPauseMenu(graphics);
				break;
			case 6:
				drawMap(graphics);
				break;
			case 7:
				drawEndingScreen(graphics);
				break;
			case 8:
				drawHelpScreen(graphics);
				break;
			case 9:
				drawChoiceScreen(graphics);
				break;
			case 10:
				drawAboutScreen(graphics);
				break;
			case 11:
				drawGameOverScreen(graphics);
				break;
			case 12:
				drawMessageScreen(graphics);
				break;
			case 13:
				drawExitPrompt(graphics);
				break;
			case 14:
				drawScreen1(graphics);
				break;
			case 15:
				drawScreenOverlay(graphics);
				break;
			case 16:
				drawHiScreen(graphics);
				break;
			case 17:
				drawGameImage(graphics);
				break;
			case 18:
				drawLanguageMenu(graphics);
				break;
			case 19:
				drawLoadingScreen(graphics);
				break;
			case 20:
				drawMoreGameScreen(graphics);
				break;
		}
	}
}
