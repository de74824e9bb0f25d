package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The units on the map and everything they do: moves, doors, attacks, the special actions of the
 * unit menus, overwatch, the computer side and the camera intro of a level.
 *
 * units[i] columns: 0 kind (0 free slot, 1 the mode 0 side, 2 a revealed unit of the mode 1 side,
 * 3 an unrevealed one, 4 the level's special entity), 1 and 2 tile x and y, 3 facing (0 up, 1
 * right, 2 down, 3 left), 4 param (chain type 0..2 for kind 1, 0 marks an empty kind 3), 5 and 6
 * pixel offset while moving, 7 wounds left, 8 action points, 11 and 12 where the unit walks to,
 * 14 heavy weapon (chain type 1), 15 weapon charged, 25 leader (chain type 2).
 */
public class IntroScreen {

	public static int[][] units = new int[30][26];
	/** Overwatch field cells: x, y and the watching unit. x 0 marks an unused row. */
	public static int[][] effectCells = new int[40][3];
	/** Item cells already taken, turned into code 1 with tile 9. */
	public static int[][] blockedCells = new int[16][2];
	public static int blockedCount;

	public static boolean overwatchActive;
	public static int overwatchPoints;
	public static boolean busy;
	public static int animatingUnit = -1;

	public static boolean introActive;
	public static int cameraPhase;
	public static int cameraTimer;
	public static int cameraUnit = -1;
	private static int cameraHomeX, cameraHomeY;

	/** Action points a unit gets each turn and the wounds it takes, by kind. */
	private static final int[] fullPoints = { 0, 4, 6, 6, 4 };
	private static final int[] fullWounds = { 0, 1, 1, 1, 3 };
	private static final int[] stepX = { 0, 1, 0, -1 };
	private static final int[] stepY = { -1, 0, 1, 0 };
	private static final int OVERWATCH_SHOTS = 6;
	private static final int FIELD_RANGE = 6;
	private static final int FIRE_RANGE = 8;
	private static final int SLIDE = 4;

	private static int cycleIndex = -1;
	private static int pathLength;
	private static int frame;
	private static boolean[] goal = new boolean[48 * 64];
	private static int[] queue = new int[48 * 64];
	private static int[] previous = new int[48 * 64];

	/** Load step 1: sets up the tables of a fresh game. */
	public static void load() {
		releaseResources();
	}

	/** Clears every unit, cell and flag of the last level before the next one loads. */
	public static void releaseResources() {
		for (int i = 0; i < units.length; i++) {
			clearRow(units[i]);
		}
		clearEffects();
		for (int x = 0; x < Tilemap.tileMap.length; x++) {
			clearRow(Tilemap.tileMap[x]);
		}
		clearRow(GameState.levelCounters);
		blockedCount = 0;
		overwatchActive = false;
		overwatchPoints = 0;
		busy = false;
		animatingUnit = -1;
		introActive = false;
		cycleIndex = -1;
	}

	private static void clearEffects() {
		for (int i = 0; i < effectCells.length; i++) {
			clearRow(effectCells[i]);
		}
	}

	private static void clearRow(int[] row) {
		for (int j = 0; j < row.length; j++) {
			row[j] = 0;
		}
	}

	/**
	 * Places a unit in the first free slot. A negative dir faces it toward its first open
	 * neighbour. Fails when no slot is free, the cell lies off the grid or a unit stands there.
	 */
	public static boolean addEntity(int kind, int x, int y, int dir, int[] params) {
		if (x < 0 || y < 0 || x >= 64 || y >= 48 || unitAt(x, y) != -1) {
			return false;
		}
		for (int i = 0; i < units.length; i++) {
			if (units[i][0] == 0) {
				clearRow(units[i]);
				units[i][0] = kind;
				units[i][1] = x;
				units[i][2] = y;
				units[i][3] = dir < 0 ? openSide(x, y) : dir & 3;
				if (params != null) {
					units[i][4] = params[0];
				}
				if (kind == 1) {
					units[i][14] = units[i][4] == 1 ? 1 : 0;
					units[i][25] = units[i][4] == 2 ? 1 : 0;
				}
				units[i][7] = fullWounds[kind];
				units[i][8] = fullPoints[kind];
				return true;
			}
		}
		return false;
	}

	private static int openSide(int x, int y) {
		for (int d = 0; d < 4; d++) {
			if (passable(x + stepX[d], y + stepY[d])) {
				return d;
			}
		}
		return 0;
	}

	/** Per-unit reset after a level file is read: no motion, full points. */
	public static void resetUnit(int i) {
		units[i][5] = 0;
		units[i][6] = 0;
		units[i][8] = fullPoints[units[i][0]];
	}

	public static boolean isCellFree(int x, int y) {
		return passable(x, y) && GameState.tileGrid[y][x] != 7 && unitAt(x, y) == -1;
	}

	public static int unitAt(int x, int y) {
		for (int i = 0; i < units.length; i++) {
			if (units[i][0] != 0 && units[i][1] == x && units[i][2] == y) {
				return i;
			}
		}
		return -1;
	}

	private static boolean passable(int x, int y) {
		return x >= 0 && y >= 0 && x < 64 && y < 48 && GameState.tileGrid[y][x] != 0;
	}

	private static boolean onSide(int i, boolean modeZeroSide) {
		return units[i][0] != 0 && (units[i][0] == 1) == modeZeroSide;
	}

	/**
	 * The next unit of the side after from. With from -1 it goes on from the unit it last
	 * returned, so repeated calls cycle through the side. -1 when the side has no unit.
	 */
	public static int nextUnit(boolean modeZeroSide, int from) {
		return cycle(modeZeroSide, from, 1);
	}

	public static int prevUnit(boolean modeZeroSide, int from) {
		return cycle(modeZeroSide, from, units.length - 1);
	}

	private static int cycle(boolean modeZeroSide, int from, int step) {
		int i = from == -1 ? cycleIndex : from;
		if (i < 0) {
			i = step == 1 ? units.length - 1 : 0;
		}
		for (int n = 0; n < units.length; n++) {
			i = (i + step) % units.length;
			if (onSide(i, modeZeroSide)) {
				cycleIndex = i;
				return i;
			}
		}
		return -1;
	}

	/** A new round: every unit gets its action points back. */
	public static void resetTurn() {
		for (int i = 0; i < units.length; i++) {
			units[i][8] = fullPoints[units[i][0]];
		}
	}

	/**
	 * A new phase: the side in play gets its points back. When the mode 0 side starts, its
	 * overwatch ends and its shots are refilled.
	 */
	public static void prepareTurn() {
		for (int i = 0; i < units.length; i++) {
			if (onSide(i, GameState.mode == 0)) {
				units[i][8] = fullPoints[units[i][0]];
			}
		}
		if (GameState.mode == 0) {
			overwatchActive = false;
			overwatchPoints = OVERWATCH_SHOTS;
		}
		refreshEffects();
	}

	/**
	 * Walks the unit to a free floor cell it can reach with its points, a point a cell; closed
	 * doors (code 7) stop the way, and one next to the unit is opened instead for a point. With
	 * execute false it only answers whether the action is allowed.
	 */
	public static boolean tryMove(int unit, int x, int y, boolean moveCheckFlag, boolean execute) {
		if (unit < 0 || busy || units[unit][0] == 0 || units[unit][0] == 3 || units[unit][8] < 1 || !passable(x, y) || unitAt(x, y) != -1) {
			return false;
		}
		int dx = x - units[unit][1];
		int dy = y - units[unit][2];
		boolean door = GameState.tileGrid[y][x] == 7;
		if (door ? Math.abs(dx) + Math.abs(dy) != 1 : !reachable(unit, x, y)) {
			return false;
		}
		if (!execute) {
			return true;
		}
		if (door) {
			units[unit][8]--;
			face(unit, dx, dy);
			openDoor(x, y);
		} else {
			units[unit][8] -= pathLength;
			units[unit][11] = x;
			units[unit][12] = y;
			walk(unit);
		}
		return true;
	}

	/** Whether the cell lies within the unit's points, by a way that avoids closed doors. */
	private static boolean reachable(int unit, int x, int y) {
		return stepToward(unit, x, y) != -1 && pathLength <= units[unit][8];
	}

	/** The first cell of the shortest way to the cell that avoids closed doors, or -1. */
	private static int stepToward(int unit, int x, int y) {
		clearGoals();
		goal[y * 64 + x] = true;
		return firstStep(units[unit][1], units[unit][2], false);
	}

	/** Takes the next step toward the unit's destination in columns 11 and 12. */
	private static void walk(int unit) {
		int step = stepToward(unit, units[unit][11], units[unit][12]);
		if (step == -1) {
			return;
		}
		face(unit, step % 64 - units[unit][1], step / 64 - units[unit][2]);
		moveTo(unit, step % 64, step / 64);
	}

	private static void face(int unit, int dx, int dy) {
		units[unit][3] = dx == 0 ? (dy < 0 ? 0 : 2) : (dx > 0 ? 1 : 3);
	}

	private static void openDoor(int x, int y) {
		GameState.tileGrid[y][x] = 6;
		if (GameState.tileGrid[y][x - 1] == 0) {
			Tilemap.tileMap[x][y] = 6;
		} else {
			Tilemap.tileMap[x][y] = 8;
		}
		burst(GameCore.colorBorder, x, y, 4);
	}

	/** Puts the unit on its new cell at once and lets update() slide its sprite there. */
	private static void moveTo(int unit, int x, int y) {
		units[unit][5] = (units[unit][1] - x) * Tilemap.tileWidth;
		units[unit][6] = (units[unit][2] - y) * Tilemap.tileHeight;
		units[unit][1] = x;
		units[unit][2] = y;
		busy = true;
		animatingUnit = unit;
		enterCell(unit, x, y);
	}

	/** What a cell does to the unit that enters it. */
	private static void enterCell(int unit, int x, int y) {
		if (units[unit][0] == 1) {
			if (GameState.tileGrid[y][x] == 10) {
				// The item is taken; the counter that checkWinCondition reads second rises.
				GameState.tileGrid[y][x] = 1;
				Tilemap.tileMap[x][y] = 9;
				blockedCells[blockedCount][0] = x;
				blockedCells[blockedCount][1] = y;
				blockedCount++;
				for (int i = 0; i < GameState.itemPositions.length; i++) {
					if (GameState.itemPositions[i][0] == x && GameState.itemPositions[i][1] == y) {
						GameState.itemPositions[i][0] = -1;
					}
				}
				GameState.secondKillCount++;
				GameState.showMessage(7);
			}
			if (GameState.enemyPositions != null) {
				for (int i = 0; i < GameState.enemyPositions.length; i++) {
					if (GameState.enemyPositions[i][0] == x && GameState.enemyPositions[i][1] == y) {
						// Cleared: checkWinCondition reads x 0, and y -2 keeps the mark off screen.
						GameState.enemyPositions[i][0] = 0;
						GameState.enemyPositions[i][1] = -2;
						GameState.showMessage(7);
					}
				}
			}
			return;
		}
		if (GameState.specialEvent && x == GameState.eventX && y == GameState.eventY) {
			GameState.specialEvent = false;
		}
		// Overwatch: a unit of the mode 0 side whose field holds this cell fires once.
		if (overwatchActive) {
			for (int i = 0; i < effectCells.length; i++) {
				int watcher = effectCells[i][2];
				if (overwatchPoints > 0 && effectCells[i][0] == x && effectCells[i][1] == y && units[watcher][0] == 1 && units[unit][0] != 0) {
					overwatchPoints--;
					GameState.showMessage(6);
					shoot(watcher, unit, false);
				}
			}
		}
	}

	public static boolean canAttack(int src, int dst, boolean moveCheckFlag) {
		if (src < 0 || dst < 0 || units[src][0] == 0 || units[dst][0] == 0 || units[src][0] == 3 || units[src][8] < 1
				|| (units[src][0] == 1) == (units[dst][0] == 1)) {
			return false;
		}
		int dx = Math.abs(units[dst][1] - units[src][1]);
		int dy = Math.abs(units[dst][2] - units[src][2]);
		if (units[src][0] != 1 || moveCheckFlag) {
			// close combat, the only attack of the mode 1 side
			return dx <= 1 && dy <= 1;
		}
		return Math.max(dx, dy) <= FIRE_RANGE && clearLine(units[src][1], units[src][2], units[dst][1], units[dst][2]);
	}

	/**
	 * Spends a point on the attack. Returns src when the attacker is done (out of points or
	 * dead), else dst, so the player may attack again.
	 */
	public static int attack(int src, int dst, boolean moveCheckFlag) {
		if (!canAttack(src, dst, moveCheckFlag)) {
			return -1;
		}
		units[src][8]--;
		if (units[src][0] != 1 || moveCheckFlag) {
			closeCombat(src, dst);
		} else {
			shoot(src, dst, units[src][15] == 1);
			units[src][15] = 0;
		}
		return units[src][0] == 0 || units[src][8] < 1 ? src : dst;
	}

	/** A shot hits on 3 or more of 0..5, always when the weapon was charged. */
	private static void shoot(int src, int dst, boolean sure) {
		int sx = units[src][1] * Tilemap.tileWidth + Tilemap.halfTileWidth;
		int sy = units[src][2] * Tilemap.tileHeight + Tilemap.halfTileHeight;
		int tx = units[dst][1] * Tilemap.tileWidth + Tilemap.halfTileWidth;
		int ty = units[dst][2] * Tilemap.tileHeight + Tilemap.halfTileHeight;
		GameCore.particles.spawn(GameCore.colorPrimary, sx, sy, (tx - sx << 16) / 6, (ty - sy << 16) / 6, 6);
		if (sure || GameCore.randomInt(6) >= 3) {
			wound(dst);
		}
	}

	/** Both sides roll 1..6, the mode 1 side adds one; the lower roll takes a wound. */
	private static void closeCombat(int src, int dst) {
		int a = GameCore.randomInt(6) + (units[src][0] == 1 ? 1 : 2);
		int d = GameCore.randomInt(6) + (units[dst][0] == 1 ? 1 : 2);
		burst(GameCore.colorShadow, units[dst][1], units[dst][2], 3);
		if (a > d) {
			wound(dst);
		} else if (d > a) {
			wound(src);
		}
	}

	private static void wound(int unit) {
		burst(GameCore.colorHighlight, units[unit][1], units[unit][2], 4);
		if (--units[unit][7] > 0) {
			return;
		}
		int kind = units[unit][0];
		burst(kind == 1 ? GameCore.colorQuaternary : GameCore.colorTertiary, units[unit][1], units[unit][2], 6);
		clearRow(units[unit]);
		if (kind == 1) {
			refreshEffects();
		} else {
			GameState.killCount++;
			if (kind == 4) {
				GameState.thirdKillCount++;
			}
		}
	}

	/** Close combat against every adjacent unit of the other side, for two points. */
	public static boolean cleave(int unit) {
		if (units[unit][8] < 2) {
			GameState.showMessage(5);
			return false;
		}
		int[] targets = new int[8];
		int count = 0;
		for (int i = 0; i < units.length && count < 8; i++) {
			if (canAttack(unit, i, true)) {
				targets[count++] = i;
			}
		}
		if (count > 0) {
			units[unit][8] -= 2;
		}
		for (int i = 0; i < count && units[unit][0] != 0; i++) {
			closeCombat(unit, targets[i]);
		}
		return count > 0;
	}

	/** Charges the heavy weapon for a point: its next shot cannot miss. */
	public static boolean charge(int unit) {
		if (units[unit][8] < 1 || units[unit][15] == 1) {
			GameState.showMessage(5);
			return false;
		}
		units[unit][8]--;
		units[unit][15] = 1;
		burst(GameCore.colorSecondary, units[unit][1], units[unit][2], 4);
		return true;
	}

	/**
	 * Reveals an unrevealed unit (kind 3): an empty one (param 0) leaves the map, any other
	 * becomes kind 2 and may move and fight.
	 */
	public static void dodge(int unit, boolean announce) {
		if (unit < 0 || units[unit][0] != 3) {
			return;
		}
		burst(GameCore.colorSecondary, units[unit][1], units[unit][2], 4);
		if (units[unit][4] == 0) {
			clearRow(units[unit]);
		} else {
			units[unit][0] = 2;
		}
		if (announce) {
			showHelp(unit);
		}
	}

	/** The leader's leap costs two points. */
	public static boolean prepareLeap(int unit, boolean quiet) {
		if (units[unit][8] >= 2) {
			return true;
		}
		if (!quiet) {
			GameState.showMessage(5);
		}
		return false;
	}

	/** A leap lands one or two cells away on a floor cell in a clear line. */
	public static boolean isDirectTarget(int unit, int x, int y) {
		int d = Math.max(Math.abs(x - units[unit][1]), Math.abs(y - units[unit][2]));
		return d >= 1 && d <= 2 && passable(x, y) && GameState.tileGrid[y][x] != 7 && clearLine(units[unit][1], units[unit][2], x, y);
	}

	public static boolean canSpecialMove(int unit, boolean alt, int x, int y) {
		return !busy && isDirectTarget(unit, x, y) && unitAt(x, y) == -1 && prepareLeap(unit, true);
	}

	public static void executeSpecialMove(int unit, int x, int y) {
		units[unit][8] -= 2;
		units[unit][11] = x;
		units[unit][12] = y;
		moveTo(unit, x, y);
	}

	/** Hints 0 to 3 describe the unit: leader, heavy, trooper, the other side. */
	public static void showHelp(int unit) {
		if (unit < 0) {
			return;
		}
		if (units[unit][0] != 1) {
			GameState.showMessage(3);
		} else if (units[unit][25] == 1) {
			GameState.showMessage(0);
		} else if (units[unit][14] == 1) {
			GameState.showMessage(2);
		} else {
			GameState.showMessage(1);
		}
	}

	/** No walls or closed doors on the cells between the two ends. */
	private static boolean clearLine(int x0, int y0, int x1, int y1) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int s = 1; s < n; s++) {
			int x = x0 + ((x1 - x0) * s * 2 + n) / (2 * n);
			int y = y0 + ((y1 - y0) * s * 2 + n) / (2 * n);
			if (!passable(x, y) || GameState.tileGrid[y][x] == 7) {
				return false;
			}
		}
		return true;
	}

	/** Rebuilds the overwatch fields of the mode 0 side, or clears them when it is off. */
	public static void refreshEffects() {
		clearEffects();
		if (overwatchActive) {
			for (int i = 0; i < units.length; i++) {
				if (units[i][0] == 1) {
					addField(i);
				}
			}
		}
	}

	public static void redrawEffects() {
		refreshEffects();
		GameState.lastSelection = -1;
	}

	/** Adds the cells the unit covers: straight ahead up to a wall, a closed door or a unit. */
	private static void addField(int unit) {
		int x = units[unit][1];
		int y = units[unit][2];
		for (int n = 0; n < FIELD_RANGE; n++) {
			x += stepX[units[unit][3]];
			y += stepY[units[unit][3]];
			if (!passable(x, y) || GameState.tileGrid[y][x] == 7) {
				return;
			}
			for (int i = 0; i < effectCells.length; i++) {
				if (effectCells[i][0] == 0) {
					effectCells[i][0] = x;
					effectCells[i][1] = y;
					effectCells[i][2] = unit;
					break;
				}
			}
			if (unitAt(x, y) != -1) {
				return;
			}
		}
	}

	/**
	 * With computer true, one action of the computer side for the unit: true while it acted.
	 * With false, the selected unit's own refresh: its field of fire is shown.
	 */
	public static boolean updateUnit(int unit, boolean computer) {
		if (unit < 0 || units[unit][0] == 0) {
			return false;
		}
		if (!computer) {
			if (units[unit][0] == 1) {
				clearEffects();
				addField(unit);
			}
			return true;
		}
		if (units[unit][0] == 3) {
			dodge(unit, false);
			return true;
		}
		if (units[unit][8] < 1) {
			return false;
		}
		boolean squad = units[unit][0] == 1;
		for (int i = 0; i < units.length; i++) {
			if (canAttack(unit, i, !squad)) {
				attack(unit, i, !squad);
				return true;
			}
		}
		clearGoals();
		boolean any = false;
		if (squad) {
			if (GameState.enemyPositions != null) {
				for (int i = 0; i < GameState.enemyPositions.length; i++) {
					any |= mark(GameState.enemyPositions[i][0], GameState.enemyPositions[i][1]);
				}
			}
			for (int i = 0; i < GameState.itemPositions.length; i++) {
				if (GameState.itemPositions[i][0] > 0 && GameState.tileGrid[GameState.itemPositions[i][1]][GameState.itemPositions[i][0]] == 10) {
					any |= mark(GameState.itemPositions[i][0], GameState.itemPositions[i][1]);
				}
			}
		} else if (GameState.specialEvent) {
			any = mark(GameState.eventX, GameState.eventY);
		}
		if (!any) {
			for (int i = 0; i < units.length; i++) {
				if (units[i][0] != 0 && (units[i][0] == 1) != squad) {
					mark(units[i][1], units[i][2]);
				}
			}
		}
		int step = firstStep(units[unit][1], units[unit][2], true);
		return step != -1 && tryMove(unit, step % 64, step / 64, false, true);
	}

	private static boolean mark(int x, int y) {
		if (x > 0 && passable(x, y)) {
			goal[y * 64 + x] = true;
			return true;
		}
		return false;
	}

	private static void clearGoals() {
		for (int i = 0; i < goal.length; i++) {
			goal[i] = false;
		}
	}

	/**
	 * Breadth-first search to the nearest goal cell, through closed doors only when asked;
	 * returns the first cell of the way, or -1, and leaves the way's length in pathLength.
	 */
	private static int firstStep(int x, int y, boolean throughDoors) {
		for (int i = 0; i < previous.length; i++) {
			previous[i] = -1;
		}
		int start = y * 64 + x;
		int head = 0, tail = 0;
		queue[tail++] = start;
		previous[start] = start;
		while (head < tail) {
			int c = queue[head++];
			if (goal[c] && c != start) {
				for (pathLength = 1; previous[c] != start; pathLength++) {
					c = previous[c];
				}
				return c;
			}
			for (int d = 0; d < 4; d++) {
				int nx = c % 64 + stepX[d];
				int ny = c / 64 + stepY[d];
				int n = ny * 64 + nx;
				if (passable(nx, ny) && previous[n] == -1 && (goal[n] || unitAt(nx, ny) == -1)
						&& (throughDoors || GameState.tileGrid[ny][nx] != 7)) {
					previous[n] = c;
					queue[tail++] = n;
				}
			}
		}
		return -1;
	}

	/** The 0 key: the camera tours the first objective, then the side's first unit, then returns. */
	public static void onSpecialKey() {
		cameraHomeX = GameCore.posX;
		cameraHomeY = GameCore.posY;
		cameraUnit = -1;
		for (int i = units.length - 1; i >= 0; i--) {
			if (onSide(i, GameState.mode == 0)) {
				cameraUnit = i;
			}
		}
		int x = GameState.spawnZones[0][0], y = GameState.spawnZones[0][1];
		if (GameState.specialEvent) {
			x = GameState.eventX;
			y = GameState.eventY;
		} else if (GameState.enemyPositions != null && GameState.enemyPositions[0][0] != 0) {
			x = GameState.enemyPositions[0][0];
			y = GameState.enemyPositions[0][1];
		}
		GameCore.targetX = Math.max(0, x * Tilemap.tileWidth + Tilemap.halfTileWidth - (GameCore.screenWidth >> 1));
		GameCore.targetY = Math.max(0, y * Tilemap.tileHeight + Tilemap.halfTileHeight - (GameCore.screenHeight >> 1));
		cameraPhase = 0;
		cameraTimer = 0;
		introActive = true;
	}

	/** Third beat of the intro: the camera pans back to where the player left it. */
	public static void startCameraFlip() {
		GameCore.targetX = cameraHomeX;
		GameCore.targetY = cameraHomeY;
		if (cameraUnit != -1) {
			burst(GameCore.colorBorder, units[cameraUnit][1], units[cameraUnit][2], 6);
		}
	}

	/** Runs every frame: slides the moving unit toward its cell. */
	public static void update() {
		frame++;
		if (animatingUnit == -1) {
			busy = false;
			return;
		}
		int[] u = units[animatingUnit];
		u[5] -= Math.max(-SLIDE, Math.min(SLIDE, u[5]));
		u[6] -= Math.max(-SLIDE, Math.min(SLIDE, u[6]));
		if ((u[5] == 0 && u[6] == 0) || u[0] == 0) {
			u[5] = 0;
			u[6] = 0;
			int unit = animatingUnit;
			animatingUnit = -1;
			busy = false;
			if (u[0] != 0 && (u[1] != u[11] || u[2] != u[12])) {
				walk(unit);
			}
		}
	}

	private static void burst(int type, int x, int y, int count) {
		for (int i = 0; i < count; i++) {
			GameCore.particles.spawn(type, x * Tilemap.tileWidth + Tilemap.halfTileWidth, y * Tilemap.tileHeight + Tilemap.halfTileHeight,
					(GameCore.randomInt(5) - 2) << 15, (GameCore.randomInt(5) - 2) << 15, 6);
		}
	}

	/** Draws the event device, the units and a marker over the selected or moving unit. */
	public static void render(Graphics g) {
		if (GameState.specialEvent && GameCore.decorImage != null) {
			g.drawImage(GameCore.decorImage, GameState.eventX * Tilemap.tileWidth + Tilemap.halfTileWidth - GameCore.posX,
					GameState.eventY * Tilemap.tileHeight + Tilemap.halfTileHeight - GameCore.posY, Graphics.HCENTER | Graphics.VCENTER);
		}
		for (int i = 0; i < units.length; i++) {
			int kind = units[i][0];
			if (kind == 0) {
				continue;
			}
			int x = units[i][1] * Tilemap.tileWidth + units[i][5] + Tilemap.halfTileWidth - GameCore.posX;
			int y = units[i][2] * Tilemap.tileHeight + units[i][6] + Tilemap.halfTileHeight - GameCore.posY;
			ImageStrip strip;
			if (kind == 1) {
				strip = GameCore.spriteArray[units[i][4]];
			} else if (kind == 2) {
				strip = GameCore.spriteA;
			} else if (kind == 4) {
				strip = GameCore.spriteB;
			} else {
				// an unrevealed unit blinks between the two item frames
				strip = GameCore.itemSprite;
				x -= 6;
				y -= 6;
			}
			if (strip == null) {
				continue;
			}
			strip.setPosition(kind == 3 ? (frame >> 3) & 1 : units[i][3]);
			strip.draw(g, x, y);
			if ((i == GameState.selectedUnit || i == animatingUnit) && GameCore.smallSprite != null) {
				GameCore.smallSprite.setPosition(0);
				GameCore.smallSprite.draw(g, x - 3, y - Tilemap.tileHeight);
			}
		}
	}
}
