import java.util.Vector;

import javax.microedition.m3g.SkinnedMesh;

/**
 * A unit: the player (id 0) or a guard (the id of its map record plus one). Its animation actions
 * are slices offsets[a] .. offsets[a] + lengths[a] of its mesh's animation time.
 */
public final class Sprite {
	public static final int IDLE = 1, WALK = 2, PLANT = 8, DEATH = 12;

	/** Animation time advanced per drawn frame. */
	public static final int FRAME_STEP = 66;

	public int id;
	/** Role mesh name, e.g. "N_1". */
	public String name;
	public String roleId;
	public String image1, image2, image3, image4, image5, image6, image7, image8, image9, image10, image11, image12, image14, image15;
	public String imageAlt3, image4Alt, image5Alt;
	public int frameCount, frameSize, frameSizeB;
	public int anim1, anim2, anim3, anim4, anim5, anim6, anim7, anim8, anim9, anim10, anim11, anim12, anim13, anim14;
	public int[] offsets = new int[21];
	public int[] lengths = new int[21];
	public int end1, end2, end3, end4, end5, end6, end7, end8, end9, end10, end11, end12, end16, end17, end18, end19, end20;
	public int pixelX, pixelY;
	public int defense, speed, initialSpeed;
	public boolean active;
	public int team;
	public int type;

	public SkinnedMesh mesh;
	public boolean dead, trapped, stuck, marked, onTop, injured, inDanger;
	public int frame, deathFrame, blinkCount;
	public int posX, posY, posZ;
	public int tileX, tileY;
	public int angle;
	public byte direction;
	public int action;
	/** Ticks the current walk or plant action still runs before the unit stands idle. */
	public int actionTicks;
	/** Ticks left in which a further hit does no harm. */
	public int hurtTicks;

	/** Patrol path of a guard, with the point it heads for and its wait and step counters. */
	public Vector path = new Vector();
	public int pathIndex, waitTicks, moveTicks;

	public Sprite(int id) {
		this.id = id;
	}

	public final void reset() {
		dead = trapped = stuck = marked = onTop = injured = inDanger = false;
		frame = deathFrame = blinkCount = action = actionTicks = hurtTicks = 0;
		path.removeAllElements();
		pathIndex = waitTicks = moveTicks = 0;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * 0 faces +y, 1 +x, 2 -y, 3 -x; a quarter turn is 1024 angle units.
	 */
	public final void setDirection(byte direction) {
		this.direction = direction;
		angle = direction * 1024;
	}

	/**
	 * Starts animation action a from its first frame, unless it is already playing.
	 */
	public final void setState(int a) {
		if (action != a) {
			action = a;
			frame = offsets[a];
		}
	}

	public final void setPosition(int x, int y) {
		tileX = x;
		tileY = y;
		posX = x * GameState.CELL;
		posY = y * GameState.CELL;
		posZ = 0;
	}

	public final void addMoveState(MoveState state) {
		path.addElement(state);
	}

	/**
	 * Advances the frame inside the current action, looping it; a dead unit holds deathFrame.
	 */
	public final void updateAnimation() {
		int end = offsets[action] + lengths[action];
		frame += FRAME_STEP;
		if (dead && frame >= deathFrame) {
			frame = deathFrame;
		} else if (frame >= end) {
			frame = offsets[action];
		}
		if (mesh != null) {
			mesh.animate(frame);
		}
	}

	/**
	 * Plays the death action and holds its last frame, blinking blinks times.
	 */
	public final void kill(int blinks) {
		dead = true;
		setState(DEATH);
		deathFrame = offsets[DEATH] + lengths[DEATH];
		blinkCount = blinks;
	}
}
