/*
 * Loads stage 1 before each test and plays it through key presses and ticks, so each assertion
 * sees the state after whole ticks. The setup starts the game from the menu only when no language
 * has been loaded yet; otherwise it forces screen 2, presses FIRE, waits for screen 0 and closes
 * the opening texts. Tests move the player and the guard with setPosition and clear the guard's
 * path so that it stays where it is put. The helpers find the guard by team 1 and objects by name,
 * and return null when there is none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;

/**
 * Playing stage 1 (index 0): the agent at (1,1) by a wall at x 0, a crate at (7,4), a target at
 * (8,2), a guard patrolling (3,9) (6,9) (6,10) (3,10); its first event greets on the start cell.
 */
public class PlayTest extends GameTestBase {
	@Before
	public void loadStageOne() {
		// The language is null only in a fresh JVM, before the first start-up; after that the menu
		// screen is forced.
		if (state.language == null) {
			startToMainMenu();
		}
		state.stage = 0;
		state.screenState = 2;
		press(Keys.FIRE);
		tickUntil(0, 20);
		// The extra tick lets the events on the start cell show their text before read closes it.
		tick();
		read();
	}

	Sprite guard() {
		for (Enumeration e = state.sprites(); e.hasMoreElements(); ) {
			Sprite unit = (Sprite) e.nextElement();
			if (unit.team == 1) {
				return unit;
			}
		}
		return null;
	}

	GameObject object(String name) {
		for (Enumeration e = state.objects(); e.hasMoreElements(); ) {
			GameObject obj = (GameObject) e.nextElement();
			if (name.equals(obj.name)) {
				return obj;
			}
		}
		return null;
	}

	@Test
	public void playerTurnsAndStepsAndTheCameraFollows() {
		Sprite player = state.player;
		// A single tick both turns the player to direction 1 (angle 1024) and moves it from x 1 to
		// x 2. blockFlags is indexed [row][x], so [1][2] is its new cell.
		press(Keys.RIGHT);
		assertEquals(2, player.tileX);
		assertEquals(1024, player.angle);
		assertEquals(Sprite.WALK, player.action);
		assertEquals(1, state.blockFlags[1][2]);
		press(Keys.UP);
		assertEquals(2, player.tileY);
		// posY is already at the new cell's coordinate after the tick that made the step.
		assertEquals(2 * GameState.CELL, player.posY);
		tick(20);
		assertEquals(Sprite.IDLE, player.action);
		// Twenty ticks end the walk action, and the camera distance settles at 130, within 3.
		assertEquals(130, state.camDistance, 3);
	}

	@Test
	public void wallsAndObjectsThatAreNotPassableBlockAStep() {
		Sprite player = state.player;
		// LEFT against the wall at x 0 only turns the player, to angle 3 * 1024, and tileX stays
		// 1.
		press(Keys.LEFT);
		assertEquals(1, player.tileX);
		assertEquals(3 * 1024, player.angle);
		// From (7,3), UP heads for the crate D_1 at (7,4). The step fails until the crate is made
		// passable.
		player.setPosition(7, 3);
		press(Keys.UP);
		assertEquals(3, player.tileY);
		object("D_1").passable = true;
		press(Keys.UP);
		assertEquals(4, player.tileY);
	}

	@Test
	public void guardsWalkTheirPathWaitAndCycle() {
		Sprite guard = guard();
		MoveState first = (MoveState) guard.path.elementAt(0);
		MoveState second = (MoveState) guard.path.elementAt(1);
		// Folds x and y into one number, so one assertion checks both: (3,9) gives 3009.
		assertEquals(guard.tileX * 1000 + guard.tileY, first.posX * 1000 + first.posY);
		tick();
		// After one tick the guard heads for point 1. Waiting first.waitTimer ticks plus one step
		// period (the tick above included) brings its first step in x.
		assertEquals(1, guard.pathIndex);
		tick(first.waitTimer + GameState.GUARD_STEP_TICKS - 1);
		assertEquals(first.posX + 1, guard.tileX);
		// Each further step takes GUARD_STEP_TICKS; from x 3 to x 6 that is 2 more steps.
		tick(GameState.GUARD_STEP_TICKS * (second.posX - first.posX - 1));
		assertEquals(second.posX, guard.tileX);
		// pathIndex wraps to 0 on the last leg; four more step periods bring the guard back onto
		// the first point.
		for (int i = 0; i < 400 && guard.pathIndex != 0; i++) {
			tick();
		}
		assertEquals(0, guard.pathIndex);
		tick(GameState.GUARD_STEP_TICKS * 4);
		assertEquals(first.posX * 1000 + first.posY, guard.tileX * 1000 + guard.tileY);
	}

	@Test
	public void aGuardNearbyEndangersThenInjuresThenKills() {
		Sprite player = state.player;
		Sprite guard = guard();
		guard.path.removeAllElements();
		// Two cells from the player puts it in danger. On the player's own cell the guard injures
		// it at once, but the player dies only after HURT_TICKS: it is alive after HURT_TICKS - 1
		// ticks, counting the injuring tick, and dead two ticks later.
		guard.setPosition(3, 1);
		tick();
		assertTrue(player.inDanger);
		guard.setPosition(1, 1);
		tick();
		assertTrue(player.injured);
		assertFalse(player.dead);
		tick(GameState.HURT_TICKS - 2);
		assertFalse(player.dead);
		tick(2);
		assertTrue(player.dead);
		assertEquals(Sprite.DEATH, player.action);
		tickUntil(11, GameState.DEATH_TICKS + 2);
		tickUntil(11, 30);
		// FIRE is pressed only once gameOverReady is set. It passes through screen 4 to a reloaded
		// stage 0 with a new player Sprite.
		for (int i = 0; i < 30 && state.gameOverReady == 0; i++) {
			tick();
		}
		press(Keys.FIRE);
		assertEquals(4, state.screenState);
		tickUntil(0, 20);
		assertEquals(0, state.stage);
		assertFalse(state.player.dead);
		assertNotSame(player, state.player);
	}

	@Test
	public void aChargeBlastsTheThreeByThreeCellsAroundIt() {
		Sprite player = state.player;
		Sprite guard = guard();
		guard.path.removeAllElements();
		GameObject target = object("D_2");
		// The charge is planted on (8,3), so the blast covers x 7 to 9 and rows 2 to 4. These take
		// in the target at (8,2) and the guard at (7,4), but not x 10, where the player stands
		// after the two RIGHT presses.
		player.setPosition(8, 3);
		guard.setPosition(7, 4);
		press(Keys.FIRE);
		assertEquals(GameState.START_C4 - 1, state.c4Count);
		GameObject charge = object("C4");
		assertTrue(charge.visible);
		assertEquals(1, charge.layer);
		press(Keys.RIGHT);
		press(Keys.RIGHT);
		assertEquals(10, player.tileX);
		// The plant tick and the two steps, plus FUSE_TICKS - 4, make FUSE_TICKS - 1 ticks since
		// planting. The target still stands then, and the next tick blows it up.
		tick(GameState.FUSE_TICKS - 4);
		assertTrue(target.visible);
		tick();
		assertFalse(charge.visible);
		assertFalse(target.visible);
		assertTrue(guard.dead);
		assertEquals(Sprite.DEATH, guard.action);
		assertFalse(player.injured);
		int[][] marks = Renderer.getInstance().sceneEffects.effectMarks;
		// The marks are indexed [row][x]: [2][9] is (9,2), inside the blast, and [3][10] is the
		// player's cell, outside it.
		assertTrue(marks[2][9] > 0 && marks[4][7] > 0 && marks[3][8] > 0);
		assertEquals(0, marks[3][10]);
		// The blast added one scorch mesh to tileMeshes.
		assertEquals(1, state.tileMeshes.size());

		// With no charges left, FIRE plants nothing, and the count stays 0 rather than going below
		// it.
		state.c4Count = 0;
		press(Keys.FIRE);
		assertEquals(0, state.c4Count);
	}

	@Test
	public void eventsFireOnceWhenTheirTermsAgree() {
		// The event needs the start-cell term to hold and the term added with false not to hold.
		// While keys holds 0 it waits; once keys is cleared it fires a single time, adding 2
		// charges, not 6, over three ticks.
		Condition condition = new Condition();
		ConditionTerm onStart = new ConditionTerm();
		onStart.init(0, 0, new Object[] { new Byte((byte) 0) });
		ConditionTerm holdsKey = new ConditionTerm();
		holdsKey.init(1, 2, new Object[] { new Byte((byte) 1) });
		condition.addTerm(true, onStart);
		condition.addTerm(false, holdsKey);
		GameEvent event = new GameEvent(9);
		event.setCondition(condition);
		EventEntry supply = new EventEntry();
		supply.init(1, 3, new Object[] { new Byte((byte) 2) });
		event.addEntry(supply);
		state.addEvent(event);

		state.keys.addElement(new Integer(0));
		tick(3);
		assertEquals(GameState.START_C4, state.c4Count);
		state.keys.removeAllElements();
		tick(3);
		assertEquals(GameState.START_C4 + 2, state.c4Count);
		assertTrue(event.fired);
	}

	@Test
	public void eventActionsShowMessagesTipsKeysAndTheMarker() {
		// This path leads onto the cell of a start event that gives a key and shows messages. The
		// first message Cell is also mapText, FIRE moves on to one whose text is mapTextString,
		// and a second FIRE closes it.
		press(Keys.RIGHT);
		press(Keys.UP);
		press(Keys.UP);
		press(Keys.UP);
		assertEquals(1, state.keys.size());
		assertTrue(state.messageVisible);
		Cell first = state.messageText;
		assertSame(first, state.mapText);
		press(Keys.FIRE);
		assertNotSame(first, state.messageText);
		assertEquals(state.messageText.toString(), state.mapTextString);
		press(Keys.FIRE);
		assertFalse(state.messageVisible);
		tick();
		assertEquals(0xD8C040, pixel(6, 8));

		EventEntry tip = new EventEntry();
		tip.init(1, 1, new Object[] { new Byte((byte) 5) });
		EventEntry marker = new EventEntry();
		marker.init(2, 4, new Object[] { new Byte((byte) 8), new Byte((byte) 2) });
		GameEvent event = new GameEvent(9);
		// An empty Condition lets the event fire on the next tick, showing tip 5 and setting the
		// marker to (8,2).
		event.setCondition(new Condition());
		event.addEntry(tip);
		event.addEntry(marker);
		state.addEvent(event);
		tick();
		assertTrue(state.tipVisible);
		assertEquals(state.language.tips[5], state.tipString);
		assertEquals(8 * 1000 + 2, state.markerX * 1000 + state.markerY);
		tick(3);
		// The tip grows to full scale within three ticks, and it shrinks again after FIRE closes
		// it.
		assertEquals(100, state.tipScale);
		press(Keys.FIRE);
		assertFalse(state.tipVisible);
		tick(3);
		assertTrue(state.tipScale < 100);
	}

	@Test
	public void pauseMenuOpensItsRowsAndReturns() {
		// SOFT_LEFT opens pause screen 5. Rows 1 and 2 open screens 9 and 8, SOFT_RIGHT goes back
		// to 5 and then resumes play on 0, and five DOWNs then FIRE leave for the main menu,
		// screen 3.
		press(Keys.SOFT_LEFT);
		assertEquals(5, state.screenState);
		press(Keys.DOWN);
		press(Keys.FIRE);
		assertEquals(9, state.screenState);
		press(Keys.SOFT_RIGHT);
		assertEquals(5, state.screenState);
		press(Keys.DOWN);
		press(Keys.DOWN);
		press(Keys.FIRE);
		assertEquals(8, state.screenState);
		press(Keys.SOFT_RIGHT);
		assertEquals(5, state.screenState);
		press(Keys.SOFT_RIGHT);
		assertEquals(0, state.screenState);
		press(Keys.SOFT_LEFT);
		for (int i = 0; i < 5; i++) {
			press(Keys.DOWN);
		}
		press(Keys.FIRE);
		assertEquals(3, state.screenState);
	}

	@Test
	public void mapShowsLayoutTargetGuardsAndPlayerThenAnyKeyReturns() {
		state.markerX = 8;
		state.markerY = 2;
		press(Keys.SOFT_RIGHT);
		assertEquals(6, state.screenState);
		// The map screen draws from the same tileLayer array that the scene holds.
		assertSame(Renderer.getInstance().sceneEffects.tileLayer, state.tileMap);
		boolean marker = false, player = false;
		// Two of the colours may show on only some of these four ticks, so a sighting on any tick
		// counts.
		for (int i = 0; i < 4; i++) {
			tick();
			marker |= countColour(0x00FF00) > 0;
			player |= countColour(0xFFFC00) > 0;
		}
		assertTrue(marker && player);
		assertTrue(countColour(0x386800) > 0);
		assertEquals(16, countColour(0xFF0C00));
		assertEquals(16, countColour(0x00B4FF));
		press(Keys.DOWN);
		assertEquals(0, state.screenState);
	}

	private int countColour(int colour) {
		int count = 0;
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 240; x++) {
				count += pixel(x, y) == colour ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void anAgentKilledByTheBlastThatClearsTheStageFailsIt() {
		// The injured player stands next to the target at (7,2), so the blast that clears the
		// stage also kills it. The stage then fails: screen 11 comes, and stageFlags[1] stays
		// false.
		state.stageFlags[1] = false;
		state.player.injured = true;
		state.player.setPosition(7, 2);
		press(Keys.FIRE);
		tickUntil(11, GameState.FUSE_TICKS + GameState.DEATH_TICKS + 5);
		assertFalse(state.stageFlags[1]);
	}

	@Test
	public void stageClearUnlocksTheNextStageAndBackReturnsToTheMenu() {
		state.stageFlags[1] = false;
		// Hiding the target meets the clear condition. After the texts are read, screen 7 comes
		// and stage 2 is unlocked; FIRE has no effect until stageClearReady is set.
		object("D_2").visible = false;
		tick(2);
		read();
		tick();
		assertEquals(7, state.screenState);
		assertTrue(state.stageFlags[1]);
		press(Keys.FIRE);
		assertEquals(7, state.screenState);
		for (int i = 0; i < 30 && state.stageClearReady == 0; i++) {
			tick();
		}
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
	}
}
