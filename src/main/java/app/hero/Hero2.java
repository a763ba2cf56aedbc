/*
 * Runs one actor on a level, tick by tick. think picks a heading toward the player, and setAction
 * and setHeading turn it into a base step of three pixels times speed. move then applies
 * computeMoveX and computeMoveY, each cancelled when the foot rectangle would meet a blocked
 * half-tile, the level edge or a solid object. Every state change goes through setState, which
 * zeroes the counter of the new pose so that animate and render start it from its first frame. All
 * actors share one static Animator, so drawFrame loads each frame right before drawing it.
 * globalTick is only read here; its remainders pace enemy swings, regeneration and the hurt
 * flicker.
 */
package app.hero;

import anim.Animator;
import engine.lib.image.ImageFilter;
import game.DialogScreen;
import game.GameCanvas2;
import javax.microedition.lcdui.game.Sprite;

/**
 * Actor on a level: the player (Hero), the partner (SpriteSet), NPCs (Npc) and enemies.
 * Position is the foot point; states: 0 idle, 1 walk, 2 attack, 3 down, 4 knocked back,
 * 5 dying, 20 cast, 21 gather, 22 mine, 23 fish, 24 level up, 25 walk to a spot, 28 charge.
 * Factions: 1 player side, 2 and 5 enemies, 3 NPCs, 4 neutral.
 */
public class Hero2 {
	/**
	 * One Animator serves every actor, and drawFrame reloads it for each frame, so its public
	 * fields hold only the frame loaded last. It has no host screen, so its scene playing is not
	 * used here.
	 */
	public static Animator animator = new Animator(null);
	public static int cellIndex; // gather spot the player works at
	public static int globalTick;
	protected static byte[] lungeTable = {0, 2, 2, 1, 0, 2, 2, 1, 0, 2, 2, 1, 0, 3, 3, 2, 1, 0, 4, 4, 2, 0, 0, 0, 0};

	public DialogScreen world;
	public int posX;
	public int posY;
	public int elevation;
	/**
	 * The body box, 24 wide and 44 tall above the foot point, is what getHurtBox reports and what
	 * drawOverlay places the health bar over.
	 */
	public int bodyWidth = 24;
	public int bodyHeight = 44;
	/**
	 * The foot rectangle, 15 wide and ending at posY, is the only part tested against walls and
	 * objects, so an actor can overlap a wall with its upper body.
	 */
	public int footWidth = 15;
	public int footHeight = 10;
	public byte state;
	public byte heading;
	/**
	 * Headings and facings share one code: 0 up, 1 down, 2 left, 3 right (applyDirection gives 2 a
	 * negative x step).
	 */
	public byte facing = 2;
	public byte queuedDirection = -1;
	public byte faction = 2;
	public byte type;
	public byte kind;
	public byte interactType = -1;
	public byte controlMode;
	public boolean flag;
	public int hp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public byte level = 1;
	public int exp;
	public int gold;
	public byte rank;
	public int attackStat;
	public int defenseStat;
	public boolean buffActive;
	public byte buffType;
	public int buffTime;
	public int attackBoostTime;
	public int defenseBoostTime;
	public int speedBoostTime;
	public boolean dying;
	public boolean hurt;
	public boolean locked;
	public byte queuedSkill = -1;
	public boolean comboQueued;
	public int actionTicks;
	public byte currentSkill;
	public boolean casting;
	public boolean flashing;
	public boolean alerted;
	public boolean forceAttack;
	public int attackFrame;
	public int attackPhase;
	public int[] attackBox = new int[4];
	public int auraFrame;
	public int auraType = -1;
	public int baseDx;
	public int baseDy;
	public int moveDx;
	public int moveDy;
	public byte lungeDx;
	public byte lungeDy;
	public boolean blocked;
	public boolean colliding;
	public int delay;
	public int speed = 1;
	public int idleFrame;
	public int idleTick;
	public int walkFrame;
	public int hurtFrame;
	public int knockFrame;
	public int knockTick;
	public int castFrame;
	public int frameId;
	public byte palette = -1;
	public int baseAnimation = 410; // first frame of this actor's idle/walk/attack/hurt frames
	private int[] box = new int[4];

	public Hero2(DialogScreen screen) {
		world = screen;
	}

	/**
	 * setPosition comes before finishSetup so that the actor is placed before its stats and pose
	 * are set; finishSetup uses the default level 1 unless setLevel runs later.
	 */
	public Hero2(DialogScreen screen, int x, int y, byte facing) {
		world = screen;
		setPosition(x, y);
		this.facing = facing;
		finishSetup();
	}

	/**
	 * The derived stats are computed before hp and mp are filled, so every call, through setLevel
	 * or resetStats as well, also heals the actor to the new maxima and puts it back to idle.
	 */
	public void finishSetup() {
		maxHp = Stats.computeMaxHp(this);
		maxMp = Stats.computeMaxMp(this);
		attackStat = Stats.computeAttack(this);
		defenseStat = Stats.computeDefense(this);
		hp = maxHp;
		mp = maxMp;
		setState((byte) 0);
	}

	public void reset() {
		state = 0;
		attackFrame = 0;
		buffActive = false;
		buffTime = 0;
		attackBoostTime = 0;
		defenseBoostTime = 0;
		speedBoostTime = 0;
		queuedSkill = -1;
		casting = false;
		flashing = false;
		dying = false;
		hurt = false;
		locked = false;
		delay = 0;
	}

	/**
	 * After this call the actor must not be moved or drawn: footBlocked reads box and world, and
	 * would throw a NullPointerException.
	 */
	public void release() {
		attackBox = null;
		box = null;
		world = null;
	}

	// a spawned actor comes to life: full health, idle, facing the player
	public void activate() {
		locked = false;
		hp = Stats.maxHp(this);
		mp = Stats.maxMp(this);
		// It turns left (2) when the player stands to its left, otherwise right (3); with no
		// player on the level it faces right.
		facing = DialogScreen.player != null && DialogScreen.player.posX < posX ? (byte) 2 : (byte) 3;
		setState((byte) 0);
	}

	public void setValue(byte value) {
		interactType = value;
	}

	public void setAmount(int amount) {
		gold = amount;
	}

	public void setLevel(byte level) {
		this.level = level;
		finishSetup();
	}

	public void setMode(int mode) {
		controlMode = (byte) mode;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setAnimation(byte animation) {
		kind = animation;
	}

	public void setPose(byte direction) {
		setHeading(direction);
		setState((byte) 0);
	}

	public void setFacing(byte facing) {
		this.facing = facing;
		heading = facing;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * The actor is pushed down one half-tile row (12 pixels) at a time until it stands free or
	 * leaves the view. For example, a warp to y 30 with rows 2 and 3 blocked ends at y 54, in row
	 * 4.
	 */
	public void tryWarp(int x, int y) {
		setPosition(x, y);
		if (world != null && world.renderer != null && world.renderer.collision != null) {
			while (posY < world.renderer.viewHeight && isBlocked(toRow(posY), toCol(posX))) {
				posY += 12;
			}
		}
	}

	public void standIdle() {
		moveDx = 0;
		moveDy = 0;
		setState((byte) 0);
	}

	/**
	 * Only the counter of the entered pose is zeroed; states 21 to 28 keep whatever counters they
	 * had. dying is derived here, so it is true for states 3 and 5 only.
	 */
	public void setState(byte state) {
		this.state = state;
		dying = state == 3 || state == 5;
		switch (state) {
			case 0 :
				idleFrame = 0;
				break;
			case 1 :
			case 25 :
				walkFrame = 0;
				break;
			case 2 :
				attackFrame = 0;
				break;
			case 3 :
				hurtFrame = 0;
				break;
			case 4 :
				knockFrame = 0;
				knockTick = 0;
				break;
			case 20 :
				castFrame = 0;
				break;
		}
	}

	// turns to a heading; sideways headings also turn the face
	public void setHeading(byte heading) {
		this.heading = heading;
		if (heading == 2 || heading == 3) {
			facing = heading;
		}
		applyDirection(heading);
	}

	/**
	 * With speed 2, heading 2 gives baseDx -6 and baseDy 0. Any other code, such as -1, leaves
	 * both at 0, and the lunge of an earlier swing is always cleared.
	 */
	public void applyDirection(byte direction) {
		baseDx = direction == 2 ? -3 * speed : direction == 3 ? 3 * speed : 0;
		baseDy = direction == 0 ? -3 * speed : direction == 1 ? 3 * speed : 0;
		lungeDx = 0;
		lungeDy = 0;
	}

	/**
	 * The heading changes in every state, but walking starts only from idle, so an actor that is
	 * attacking or knocked back keeps its pose.
	 */
	public void setAction(byte direction) {
		setHeading(direction);
		if (state == 0) {
			setState((byte) 1);
		}
	}

	public void resetStats() {
		level = 1;
		finishSetup();
	}

	public int getBodyWidth() {
		return bodyWidth;
	}

	public int getBodyHeight() {
		return bodyHeight;
	}

	public int[] getHurtBox(int[] box) {
		box[0] = posX - bodyWidth / 2;
		box[1] = posY - bodyHeight;
		box[2] = bodyWidth;
		box[3] = bodyHeight;
		return box;
	}

	/**
	 * Rows and columns are 12-pixel half-tiles, e.g. x 30 is column 2. Division truncates toward
	 * zero, so -5 also maps to 0; footBlocked checks negative edges itself first.
	 */
	public static int toRow(int y) {
		return y / 12;
	}

	public static int toCol(int x) {
		return x / 12;
	}

	// a half-tile of the collision grid is blocked (outside the level counts as blocked);
	// the exits of a field (6..9: exit 0..3) stay shut until the room is cleared and a room lies that way;
	// in the last room, once cleared, the others lead home (DialogScreen.loadRoom)
	public boolean isBlocked(int row, int col) {
		// The grid is indexed [column][row], so grid.length counts columns; without a grid nothing
		// blocks.
		byte[][] grid = world.renderer.collision;
		if (grid == null) {
			return false;
		}
		if (col < 0 || row < 0 || col >= grid.length || row >= grid[0].length) {
			return true;
		}
		// Value 1 is a wall. An exit value is turned into an exit number by subtracting 6, so a
		// cell of 7 reads mapReachable[1].
		return grid[col][row] == 1 || grid[col][row] >= 6 && Device.isDungeon() && !GameCanvas2.mapReachable[grid[col][row] - 6]
				&& !(GameCanvas2.currentNode == GameCanvas2.mapSlots - 1 && GameCanvas2.mapVisited[GameCanvas2.currentNode] == 2);
	}

	// map objects of the near layer that carry a type stand in the way
	public boolean isSolidObstacle(int index) {
		// Types 10 to 79 inclusive block; other object types can be walked through.
		return world.renderer.types[index] >= 10 && world.renderer.types[index] < 80;
	}

	public void setColliding(boolean colliding) {
		this.colliding = colliding;
	}

	/**
	 * The foot rectangle is shifted by the step and tested three ways: against the view bounds,
	 * against the grid at its four corners, and against every solid object. With posX 100 and
	 * footWidth 15, left is 93 and right 107. Because the foot spans more than one 12-pixel
	 * half-tile, testing the corners leaves no blocked half-tile in between uncaught.
	 */
	private boolean footBlocked(int dx, int dy) {
		int left = posX + dx - footWidth / 2;
		int right = posX + dx + footWidth / 2;
		int top = posY + dy - footHeight;
		int bottom = posY + dy;
		if (left < 0 || top < 0 || right >= world.renderer.viewWidth || bottom >= world.renderer.viewHeight) {
			return true;
		}
		if (isBlocked(toRow(top), toCol(left)) || isBlocked(toRow(top), toCol(right))
				|| isBlocked(toRow(bottom), toCol(left)) || isBlocked(toRow(bottom), toCol(right))) {
			return true;
		}
		for (int k = 0; k < world.renderer.types.length; k++) {
			if (isSolidObstacle(k)) {
				world.renderer.readObjectInfo(box, k);
				// Only the bottom 12 pixels of an object's box count, so an actor can pass behind
				// the upper part of a tree or a house.
				if (DialogScreen.intersects(left, top, footWidth, footHeight, box[0], box[1] + box[3] - 12, box[2], 12)) {
					return true;
				}
			}
		}
		return false;
	}

	public void computeMoveX() {
		// Attacks move by the lunge, and knockback moves 4 pixels away from the facing (facing 2
		// is pushed right). A speed boost multiplies by 3/2 with truncation: -6 becomes -9, and -3
		// becomes -4.
		moveDx = state == 2 ? lungeDx : state == 4 ? (facing == 2 ? 4 : -4) : speedBoostTime > 0 ? baseDx * 3 / 2 : baseDx;
		if (moveDx != 0 && footBlocked(moveDx, 0)) {
			moveDx = 0;
			blocked = true;
			colliding = true;
		}
	}

	public void computeMoveY() {
		moveDy = state == 2 ? lungeDy : state == 4 ? 0 : speedBoostTime > 0 ? baseDy * 3 / 2 : baseDy;
		// The Y test uses the moveDx already accepted, so a diagonal step is checked at its final
		// corner. A blocked X step has been zeroed by then, which lets the actor slide along a
		// wall.
		if (moveDy != 0 && footBlocked(moveDx, moveDy)) {
			moveDy = 0;
			blocked = true;
			colliding = true;
		}
	}

	public void applyKnockback() {
		baseDx = 0;
		baseDy = 0;
	}

	// one step in the current heading; the player steps by his keys (Hero.setAction) instead
	public void move() {
		// Only states 1, 4 and 25 move. blocked is cleared each step, but colliding stays set
		// until setColliding clears it.
		if (this == DialogScreen.player || state != 1 && state != 4 && state != 25) {
			return;
		}
		blocked = false;
		computeMoveX();
		computeMoveY();
		posX += moveDx;
		posY += moveDy;
	}

	// enemies close in on the player when he comes near
	public void think() {
		Hero2 target = DialogScreen.player;
		if ((faction != 2 && faction != 5) || target == null || Hero.isIncapacitated(this) || state == 2 || state == 4) {
			return;
		}
		int dx = target.posX - posX;
		int dy = target.posY - posY;
		// An enemy ignores a player more than 160 pixels away across or 120 up or down. It also
		// stops inside the 40 by 8 box where act makes it swing, so it does not walk into him.
		if (Math.abs(dx) > 160 || Math.abs(dy) > 120 || Math.abs(dx) < 40 && Math.abs(dy) < 8) {
			if (state == 1) {
				setState((byte) 0);
			}
			return;
		}
		// When the vertical gap is 8 or more, even ticks step vertically and odd ticks
		// horizontally, which gives a zigzag approach. For example, dx -50 and dy 20 head down (1)
		// on even ticks and left (2) on odd ones.
		setAction(Math.abs(dy) >= 8 && globalTick % 2 == 0 ? (dy < 0 ? (byte) 0 : (byte) 1) : (dx < 0 ? (byte) 2 : (byte) 3));
	}

	// an enemy beside the player turns to him and swings, once a few seconds
	public void act() {
		Hero2 target = DialogScreen.player;
		if ((faction != 2 && faction != 5) || target == null || Hero.isIncapacitated(this) || Hero.isIncapacitated(target)) {
			return;
		}
		// The range here is the same box at which think stops walking. The globalTick condition
		// limits a swing to one tick in 24.
		if (Math.abs(target.posX - posX) < 40 && Math.abs(target.posY - posY) < 8 && globalTick % 24 == 0) {
			facing = target.posX < posX ? (byte) 2 : (byte) 3;
			setState((byte) 2);
		}
	}

	// the blow lands in the middle of the swing
	public void updateAttack() {
		// The hit test is at frame 3 and reaches 44 pixels across and 10 in height. That is a
		// little wider than the 40 by 8 a swing starts from, so a player stepping back slightly is
		// still hit. At frame 6 the actor returns to idle.
		attackFrame++;
		if (attackFrame == 3) {
			Hero2 target = DialogScreen.player;
			if (target != null && !Hero.isIncapacitated(target) && Math.abs(target.posY - posY) < 10
					&& Math.abs(target.posX - posX) < 44 && !target.resists(Stats.damage(this, target))) {
				strike(target);
				target.takeHit(this, false, false);
			}
		}
		if (attackFrame >= 6) {
			setState((byte) 0);
		}
	}

	public void updateLogic() {
		// Zero means no timer; when a running delay reaches zero, the actor drops back to idle.
		if (delay > 0 && --delay == 0) {
			setState((byte) 0);
		}
	}

	public void updateMotion() {
		if (state == 2) {
			updateAttack();
		}
	}

	public void checkCollision() {
		// Only the left and top edges are clamped here. Keeping posY at least bodyHeight keeps the
		// whole body below the top of the level.
		if (posX < 0) {
			posX = 0;
		}
		if (posY < bodyHeight) {
			posY = bodyHeight;
		}
	}

	public void processInput() {
		// The flash timer is shared: it counts up to flashLength here, and takeHit restarts it at
		// 0 when the player is hit.
		if (DialogScreen.flashTimer < DialogScreen.flashLength) {
			DialogScreen.flashTimer++;
		}
	}

	public void tryAttack() {
		if (state == 0 || state == 1) {
			setState((byte) 2);
		}
	}

	public void prepareSwing() {
		attackFrame = 0;
		comboQueued = false;
		applyDirection(facing);
	}

	// a hit misses when the target is already down
	public boolean resists(int damage) {
		// The damage is not looked at. A target at 0 hp, or in state 3, 5 or 11, takes nothing.
		return hp <= 0 || state == 3 || state == 5 || state == 11;
	}

	/**
	 * The attack boost is applied before the halving, so 10 damage becomes 15 and then 7 against a
	 * defence boost. Health never goes below 0.
	 */
	public void strike(Hero2 target) {
		int damage = Stats.damage(this, target);
		if (attackBoostTime > 0) {
			damage += damage / 2;
		}
		if (target.defenseBoostTime > 0) {
			damage /= 2;
		}
		target.hp -= damage;
		if (target.hp < 0) {
			target.hp = 0;
		}
	}

	/**
	 * An actor other than the player at 0 hp goes down (state 3). A player at 0 hp while active2
	 * is set falls through and is treated as hurt. The hurt flag lasts until the next render
	 * clears it, and a knock or heavy blow turns the actor toward the attacker before knocking it
	 * back.
	 */
	public void takeHit(Hero2 attacker, boolean knock, boolean heavy) {
		if (hp <= 0 && this != DialogScreen.player) {
			setState((byte) 3);
			return;
		}
		// the hero down: the full game offers a revive (DialogScreen.update), else he falls at once as on its "no"
		if (hp <= 0 && !DialogScreen.active2) {
			world.applyItemEffect();
			return;
		}
		hurt = true;
		if (this == DialogScreen.player) {
			DialogScreen.flashTimer = 0;
		}
		if (knock || heavy) {
			facing = attacker.posX < posX ? (byte) 2 : (byte) 3;
			setState((byte) 4);
		}
	}

	/**
	 * The duration is stored in eighths, so a duration of 5 lasts 40 ticks. The effect always goes
	 * to the player, whoever casts. Skills 1 and 4 and up heal buffLevels tenths of max health,
	 * capped: with max 200 and level 3 that is +60.
	 */
	public void castSkill(byte skill) {
		queuedSkill = -1;
		buffActive = true;
		buffType = skill;
		buffTime = IconSet.durations[skill] << 3;
		Hero2 target = DialogScreen.player;
		switch (skill) {
			case 0 :
				target.speedBoostTime = buffTime;
				break;
			case 2 :
				target.attackBoostTime = buffTime;
				break;
			case 3 :
				target.defenseBoostTime = buffTime;
				break;
			default :
				target.hp += Stats.maxHp(target) * IconSet.buffLevels[skill] / 10;
				if (target.hp > Stats.maxHp(target)) {
					target.hp = Stats.maxHp(target);
				}
				break;
		}
	}

	// a shortcut key (DialogScreen.useSlotItem): a bag item on it (type 1) is eaten at once
	public boolean useBagItem(byte item) {
		// The cast means only the player, a Hero, may call this; any other actor throws a
		// ClassCastException.
		return ((Hero) this).tryUseItem(item);
	}

	// a gadget on it (type 2) is cast in the next tick, once its wait is over
	public void useGadget(byte skill) {
		// A press while the gadget is still cooling down is dropped rather than kept for later.
		if (IconSet.cooldowns[skill] <= 0) {
			queuedSkill = skill;
		}
	}

	public boolean hasBuff(int kind) {
		switch (kind) {
			case 1 :
				return attackBoostTime > 0;
			case 2 :
				return defenseBoostTime > 0;
			case 3 :
				return speedBoostTime > 0;
		}
		return false;
	}

	/**
	 * The three boosts count down once per call. Only the partner's buff timer is counted here,
	 * and reset also clears an actor's buff.
	 */
	public void updateBuffs() {
		if (attackBoostTime > 0) {
			attackBoostTime--;
		}
		if (defenseBoostTime > 0) {
			defenseBoostTime--;
		}
		if (speedBoostTime > 0) {
			speedBoostTime--;
		}
		Hero2 partner = DialogScreen.partner;
		if (partner != null && partner.buffActive && --partner.buffTime <= 0) {
			partner.buffActive = false;
		}
	}

	// idle or walking: a point of health and mana every two seconds
	public void regenerate(boolean fast) {
		// The fast rate acts on every 4th tick and the slow rate on every 16th. Each acts only
		// when the remainder is exactly 0, so the call must be made every tick for the rate to
		// hold.
		if (hp <= 0 || globalTick % (fast ? 4 : 16) != 0) {
			return;
		}
		if (hp < Stats.maxHp(this)) {
			hp++;
		}
		if (mp < Stats.maxMp(this)) {
			mp++;
		}
	}

	public void animate() {
		switch (state) {
			case 0 :
				// Idle loops three frames and walking six; the down pose counts up to 6 and holds
				// its last frame.
				idleFrame = (idleFrame + 1) % 3;
				break;
			case 1 :
			case 25 :
				walkFrame = (walkFrame + 1) % 6;
				break;
			case 3 :
				if (hurtFrame < 6) {
					hurtFrame++;
				}
				break;
			case 4 :
				// Knockback advances a frame on every second call, so it returns to idle after
				// four calls, having been pushed 4 pixels on each move.
				if (++knockTick > 1) {
					knockTick = 0;
					if (++knockFrame > 1) {
						setState((byte) 0);
					}
				}
				break;
		}
	}

	public void loadAnimation(int id) {
		animator.setFrame(id);
	}

	public int anchorX() {
		return animator.originX();
	}

	public int anchorY() {
		return animator.originY();
	}

	public int frameWidth() {
		return animator.width;
	}

	public void prepareFrame() {
		// Palette 0 on even ticks and -1 on odd ones makes a hurt actor flicker while it is drawn.
		palette = hurt && globalTick % 2 == 0 ? (byte) 0 : (byte) -1;
	}

	/**
	 * Frame ids are offsets from baseAnimation. With 410 they run: idle 410 to 412, walk 391 to
	 * 396, attack 319 to 324, and down and knockback 383 to 389. Knockback also draws by
	 * hurtFrame, not knockFrame. Clearing hurt after drawing limits the flicker to one drawn frame
	 * per hit.
	 */
	public void render() {
		switch (state) {
			case 1 :
			case 25 :
				drawFrame(baseAnimation - 19 + walkFrame);
				break;
			case 2 :
				drawFrame(baseAnimation - 91 + attackFrame);
				break;
			case 3 :
			case 4 :
				drawFrame(baseAnimation - 27 + hurtFrame);
				break;
			default :
				drawFrame(baseAnimation + idleFrame);
				break;
		}
		drawOverlay();
		hurt = false;
	}

	public void draw() {
		render();
	}

	// actors standing clear of the tall grass are drawn over the near layer again
	public void drawTop() {
		// The grid is read in 24-pixel cells here, unlike the 12-pixel cells of collision.
		if (world.renderer.getGridValue(posX / 24, posY / 24) != 30) {
			render();
		}
	}

	public void drawLate() {
		if (buffActive) {
			// A yellow ellipse, 24 by 8, under the feet marks an active buff.
			GameCanvas2.graphics.setColor(16776960);
			GameCanvas2.graphics.drawArc(Device.screenX(posX) - 12, Device.screenY(posY) - 6, 24, 8, 0, 360);
		}
	}

	// health bar over a hurt enemy
	public void drawOverlay() {
		// The bar is 24 pixels wide and sits 6 above the head; for example, hp 30 of 120 fills 6
		// pixels red over black. It shows only while the enemy is hurt but alive.
		if (faction == 2 || faction == 5) {
			if (hp > 0 && hp < Stats.maxHp(this)) {
				int x = Device.screenX(posX) - 12;
				int y = Device.screenY(posY - bodyHeight) - 6;
				GameCanvas2.graphics.setColor(0);
				GameCanvas2.graphics.fillRect(x, y, 24, 3);
				GameCanvas2.graphics.setColor(16711680);
				GameCanvas2.graphics.fillRect(x, y, 24 * hp / Stats.maxHp(this), 3);
			}
		}
	}

	/**
	 * Parts are drawn from the last to the first, so part 0 ends on top. Bits 0 to 11 of a part
	 * are the tile, and bits 12 to 14 its transform. Facing 3 draws the frame as stored, anchored
	 * at originX; every other facing mirrors it and measures the anchor from the right edge. For
	 * example, with width 40 and origin 12, the left edge lies at posX-12 facing right and at
	 * posX-28 mirrored.
	 */
	private void drawFrame(int animationId) {
		loadAnimation(animationId);
		for (int part = animator.partCount - 1; part >= 0; part--) {
			frameId = animator.partTiles[part] & 0xFFF;
			prepareFrame();
			GameCanvas2.spriteSheets[animator.partSheets[part]].getTinted(frameId, palette);
			if (facing == 3) {
				ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part],
						Device.screenX(posX - anchorX()), Device.screenY(posY - anchorY()), animator.width, animator.height,
						animator.partTiles[part] >> 12 & 7, Sprite.TRANS_NONE);
			} else {
				ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part],
						Device.screenX(posX - (frameWidth() - anchorX())), Device.screenY(posY - anchorY()), animator.width, animator.height,
						animator.partTiles[part] >> 12 & 7, Sprite.TRANS_MIRROR);
			}
		}
	}

	// the player's slot at a gather spot; other actors have none
	public int findGatherSpot(boolean ignoreWear) {
		// Always -1 here; the player's own class supplies the real spot.
		return -1;
	}
}
