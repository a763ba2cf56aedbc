/*
 * Drives the player character on top of the Hero2 base. It turns direction presses into a heading
 * and movement, and runs a per-state animation loop for idle, walk, attack combo, hurt, knockback,
 * cast, gathering, mining, fishing and level-up. It also resolves melee hits against other actors
 * and handles pickups, item and skill use, experience and room-exit tiles. processInput, animate,
 * updateAttack and render all read and advance the same state, frame and tick fields, so a state
 * change made by one is seen by the others on their next call. Much of the progress lives in
 * shared statics of DialogScreen, GameCanvas2, IconSet and Bag, and several fields here are static
 * too.
 */
package app.hero;

import engine.lib.image.ImageFilter;
import game.DialogScreen;
import game.GameCanvas2;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Hero2 supplies the position, state, movement, animator and box fields used throughout. This
 * subclass fixes the hero's sizes and faction and maps each state number to its counters in
 * animate and its sprites in render.
 */
public class Hero extends Hero2 {
    /**
     * processInput lowers this by one on every call, and findNearbyNpc reports nothing while it is
     * above zero. It is static, so it is shared by every Hero instance.
     */
    public static int interactCooldown;
    /**
     * Sideways shifts that findClearance produces and that update adds to the move. update sets
     * both to zero at the start of each step.
     */
    private byte clearanceX;
    private byte clearanceY;
    /**
     * Attack frames that close one combo segment. updateAttack stops the attack on an entry unless
     * another press was queued, and during an attack queueDirection turns the hero only on these
     * frames. The last entry, 23, is the final frame of the whole combo.
     */
    public static final int[] comboFrames = {0, 4, 8, 12, 17, 20, 23};
    /**
     * Attack frames on which strikes are tested. The index of the matching entry (0 to 5) decides
     * how takeHit's third argument is chosen in updateAttack.
     */
    private static int[] hitFrames = {1, 5, 9, 14, 17, 20};
    /**
     * Lunge distance that applyDirection reads from lungeTable for the current attack frame. Its
     * sign comes from facing.
     */
    private static byte lungeStep;
    /**
     * Search flags for findClearance. A Step flag blocks only the offset being tried; the plain
     * flag closes that side for every larger offset in the same search.
     */
    private boolean backStepBlocked = false;
    private boolean forwardStepBlocked = false;
    private boolean backBlocked = false;
    private boolean forwardBlocked = false;
    /**
     * Reused buffer for readObjectInfo results (x, y, width, height), so findClearance makes no
     * new arrays while it scans obstacles.
     */
    private int[] obstacleBox = new int[4];
    /**
     * Set when at least one strike lands during the current updateAttack call, so comboCount rises
     * once per frame even if several targets are hit.
     */
    private boolean hitThisFrame;
    /**
     * Hit counter shown by drawComboBar. It is static, so the constructor does not reset it; only
     * resetCombo or the idle timeout in updateAttack clears it.
     */
    private static int comboCount;
    /**
     * Buffer handed to getHurtBox. It is reassigned with whatever getHurtBox returns.
     */
    private int[] targetBox = new int[4];
    /**
     * Counts updateAttack calls since the last landed hit. Once it passes 40 while a combo is
     * running, comboCount is reset.
     */
    private int comboIdle;
    /**
     * Set on a landing frame so that the next drawComboBar call uses the highlighted look once,
     * then cleared there.
     */
    private boolean comboJustHit;
    private int digitWidth;
    private int digitHeight;
    /**
     * While flashing, itemFlash makes drawSprite pick the tint from usedItem's category instead of
     * from the cast skill.
     */
    private boolean itemFlash;
    private byte usedItem;
    /**
     * Frame counters for the charge, gathering, mining and fishing animations. The matching Tick
     * fields halve the speed by advancing the frame only on every second animate call.
     */
    private int chargeFrame;
    private int gatherFrame;
    private int mineFrame;
    private int fishFrame;
    private int gatherTick;
    private int mineTick;
    private int fishTick;
    /**
     * Level-up animation counters. As with gathering, the frame steps on every second call, and at
     * 8 the level-up screen opens.
     */
    private int levelUpFrame;
    private int levelUpTick;
    /**
     * Id of the drop whose refusal message was shown last. Standing on a drop the bag cannot take
     * therefore reports it once instead of on every call.
     */
    private int lastPickupId;
    /**
     * Result of the latest front scan in checkCollision. It is static and shared.
     */
    private static boolean enemyAhead;
    /**
     * Lazily built copies of the aura edge and corner images, with alpha 60. They are kept until
     * release clears them.
     */
    private Image fadedEdge;
    private Image fadedCorner;
    /**
     * Heading and countdown armed by approachGatherSpot. update starts gathering when the
     * countdown reaches zero, and the countdown stays negative once it has run out.
     */
    private static byte approachFacing;
    private static int approachTimer;
    /**
     * Animation of the alert mark drawn over the head. alertFrame advances on every third
     * processInput call, and the mark switches off at frame 5.
     */
    private int alertFrame;
    private int alertTick;
    /**
     * Tint strength passed to setTintedFrame, either 30 or 70. It keeps its last value between
     * frames, whereas tintColor is reset to -1 (no tint) for every part drawn.
     */
    int tintLevel;
    private byte tintColor;
    /**
     * Set by collectItems when a quest-kind pickup still counts toward a task. It is static.
     */
    public static boolean questUpdated;
    /**
     * Counts the 7 calls of the use flash in processInput. It also selects the overlay animation
     * (519 plus this value) and the 30/70 tint alternation.
     */
    private int flashTick;
    /**
     * Two-int buffer that computeFocus fills with the arrival point passed to loadRoom.
     * processInput and useTile both use it.
     */
    private static int[] entrancePos;

    static {
        Font.getFont(0, 0, 8);
        entrancePos = new int[2];
    }

    /**
     * Stats are reset first, then sizes, position and direction are set. facing must be assigned
     * before applyDirection, because that method reads facing to sign the lunge. Faction 1 is the
     * hero's side: updateAttack and checkCollision skip actors whose faction equals this one.
     */
    public Hero(DialogScreen screen, int startX, int startY, byte facing) {
        super(screen);
        resetStats();
        bodyWidth = 24;
        bodyHeight = 44;
        footHeight = 10;
        footWidth = 15;
        tryWarp(startX, startY);
        this.facing = facing;
        applyDirection(facing);
        faction = 1;
        attackPhase = 3;
        finishSetup();
    }

    /**
     * Clears the box buffers and the cached aura images after Hero2 releases its own state.
     * drawAura checks the images for null, so it would rebuild them on a later call.
     */
    public final void release() {
        super.release();
        obstacleBox = null;
        targetBox = null;
        fadedCorner = null;
        fadedEdge = null;
    }

    /**
     * Starting values for a new game: level 1, 30 hp, 20 mp, no gold and no experience. The
     * constructor calls this, and loadState overwrites all five fields.
     */
    public void resetStats() {
        level = 1;
        hp = 30;
        mp = 20;
        gold = 0;
        exp = 0;
    }

    /**
     * Writes the five progress numbers at fixed offsets inside the current save slot. loadState
     * reads the same offsets, so the two lists must be changed together.
     */
    public final void saveState() {
        GameCanvas2.writeInt(gold, 36932, DialogScreen.saveSlot);
        GameCanvas2.writeInt(exp, 37124, DialogScreen.saveSlot);
        GameCanvas2.writeInt(level, 37313, DialogScreen.saveSlot);
        GameCanvas2.writeInt(hp, 37364, DialogScreen.saveSlot);
        GameCanvas2.writeInt(mp, 37556, DialogScreen.saveSlot);
    }

    /**
     * The heading is reset to 2 (left) before the values are read. The level that is read is cast
     * to byte on the way in.
     */
    public final void loadState() {
        setHeading((byte) 2);
        gold = GameCanvas2.readInt(36932, DialogScreen.saveSlot);
        exp = GameCanvas2.readInt(37124, DialogScreen.saveSlot);
        level = (byte) GameCanvas2.readInt(37313, DialogScreen.saveSlot);
        hp = GameCanvas2.readInt(37364, DialogScreen.saveSlot);
        mp = GameCanvas2.readInt(37556, DialogScreen.saveSlot);
    }

    /**
     * Builds the 60-by-15 strike box beside the body for side 2 (left) or side 3 (right); any
     * other side leaves attackBox as it was. Vertically the box is centred on mid-body, since posY
     * is at the feet: with bodyHeight 44 its top is posY - 22 - 7 = posY - 29. For example, at
     * posX 100 side 2 spans x 52 to 112 and side 3 spans x 88 to 148, reaching 48 px past the
     * centre and 12 px behind it.
     */
    private void setHitbox(byte side) {
        switch (side) {
            case 2: {
                attackBox[3] = 15;
                attackBox[2] = 60;
                attackBox[0] = posX + bodyWidth / 2 - attackBox[2];
                attackBox[1] = posY - bodyHeight / 2 - attackBox[3] / 2;
                return;
            }
            case 3: {
                attackBox[3] = 15;
                attackBox[2] = 60;
                attackBox[0] = posX - bodyWidth / 2;
                attackBox[1] = posY - bodyHeight / 2 - attackBox[3] / 2;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the base move for a direction at 6 px per step: 0 up, 1 down, 2 left, 3 right. Other
     * values leave baseDx and baseDy unchanged. The lunge is then refreshed from lungeTable at the
     * current attackFrame and signed by facing, not by the argument, so a vertical heading keeps
     * the sideways lunge of the side the hero faces. lungeDy is always cleared.
     */
    public void applyDirection(byte direction) {
        switch (direction) {
            case 0: {
                baseDx = 0;
                baseDy = -6;
                break;
            }
            case 1: {
                baseDx = 0;
                baseDy = 6;
                break;
            }
            case 2: {
                baseDx = -6;
                baseDy = 0;
                break;
            }
            case 3: {
                baseDx = 6;
                baseDy = 0;
                break;
            }
            default:
                break;
        }
        lungeDy = 0;
        lungeStep = lungeTable[attackFrame];
        switch (facing) {
            case 2: {
                lungeDx = (byte) -lungeStep;
                return;
            }
            case 3: {
                lungeDx = lungeStep;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The heading takes all four directions, but facing changes only for left or right, and that
     * value is also written to game slot 8. Any queued direction is dropped, because a heading has
     * now been applied.
     */
    public void setHeading(byte heading) {
        this.heading = heading;
        switch (heading) {
            case 2:
            case 3: {
                facing = heading;
                GameCanvas2.setSlot(8, facing);
                break;
            }
            default:
                break;
        }
        applyDirection(heading);
        queuedDirection = -1;
    }

    /**
     * During an attack (state 2) the direction is stored and applied only if this call falls on a
     * combo boundary frame, so a swing does not change side mid-segment. In any other state it is
     * applied at once. setHeading then clears queuedDirection.
     */
    public final void queueDirection(byte direction) {
        this.queuedDirection = direction;
        if (state == 2) {
            if (this.queuedDirection != -1) {
                for (int i = 0; i < comboFrames.length; i++) {
                    if (attackFrame == comboFrames[i]) {
                        setHeading(this.queuedDirection);
                    }
                }
                return;
            }
        } else {
            setHeading(direction);
        }
    }

    /**
     * States 3, 5, 6, 7, 8 and 11 count as out of the fight, and the attack and collision scans
     * skip such actors. allEnemiesCleared uses a narrower set (3, 5 and 11).
     */
    public static boolean isIncapacitated(Hero2 actor) {
        switch (actor.state) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Moves the hero by one step unless the game is suspended or a dialog is open. computeMoveX
     * and computeMoveY must run before the position change, because they fill moveDx and moveDy,
     * which are added together with the clearance shift. The new position is published to slots 9
     * and 10, and then two countdowns run: delay and approachTimer.
     */
    private void update(boolean unused) {
        if (!GameCanvas2.suspended && !DialogScreen.dialogOpen) {
            blocked = false;
            setColliding(false);
            computeMoveX();
            computeMoveY();
            int slide = 0;
            clearanceY = 0;
            clearanceX = 0;
            if (blocked && slide != 0) {
                switch (heading) {
                    case 0:
                    case 1: {
                        clearanceX = (byte) findClearance();
                        clearanceY = 0;
                        break;
                    }
                    case 2:
                    case 3: {
                        clearanceX = 0;
                        clearanceY = (byte) findClearance();
                        break;
                    }
                    default:
                        break;
                }
            }
            posX += moveDx + clearanceX;
            posY += moveDy + clearanceY;
            GameCanvas2.setSlot(9, posX);
            GameCanvas2.setSlot(10, posY);
            // delay comes from setDelay. It counts down only while update runs, so a suspended
            // game or an open dialog pauses it. At zero the hero goes idle, and in autoMode the
            // world animator is finished as well.
            if (delay > 0) {
                delay--;
                if (delay == 0) {
                    setState((byte) 0);
                    if (DialogScreen.autoMode) {
                        world.finishAnimator();
                    }
                }
            }
            // The test is >= 0, so an unarmed timer stays negative: from 0, the first decrement
            // leaves -1 and nothing fires. When armed with 3, gathering starts on the third
            // update.
            if (approachTimer >= 0 && --approachTimer == 0) {
                DialogScreen.startGathering();
            }
            return;
        }
    }

    /**
     * Prepares a gather. It stores the spot from findGatherSpot in cellIndex, turns the hero away
     * from the spot's x, and arms approachTimer with (35 - distance) / 6, where 6 is the step
     * applyDirection gives. For example, a hero 11 px right of the spot faces right (3) and gets
     * (35 - 11) / 6 = 4; the 24 px from 11 to 35 is four 6-px steps. The spot row is taken from
     * gatherSpots at region × 2 + spot index.
     */
    public final void approachGatherSpot() {
        cellIndex = findGatherSpot(false);
        if (posX - Device.gatherSpots[(GameCanvas2.getSlot(1) << 1) + findGatherSpot(false)][0] > 0) {
            approachFacing = 3;
        } else {
            approachFacing = 2;
        }
        approachTimer = (35 - Math.abs(posX - Device.gatherSpots[(GameCanvas2.getSlot(1) << 1) + findGatherSpot(false)][0])) / 6;
        setHeading(approachFacing);
    }

    /**
     * Entry point for a direction press. States 21 to 24 ignore it entirely. Otherwise the
     * direction is queued, and only idle, walking (1) and state 25 go on to move: idle first
     * switches to state 1, then a single update step is taken. During an attack the press is only
     * queued.
     */
    public final void setAction(byte direction) {
        switch (state) {
            case 21:
            case 22:
            case 23:
            case 24:
                return;
            default:
                queueDirection(direction);
                if (state != 0 && state != 1 && state != 25) {
                    return;
                }
                if (state == 0) {
                    setState((byte) 1);
                }
                update(false);
                return;
        }
    }

    // Searches sideways for a free gap to slip past an obstacle; returns the shift to apply.
    private int findClearance() {
        // The four flags and the box buffer are fields that keep the previous search's values, so
        // they are cleared first. During an attack (state 2) no search is made and 0 is returned.
        forwardBlocked = false;
        backBlocked = false;
        forwardStepBlocked = false;
        backStepBlocked = false;
        for (int i = 0; i < obstacleBox.length; i++) {
            obstacleBox[i] = 0;
        }
        if (state != 2) {
            // Tries offsets of 2, 4 and so on up to 48 px on both sides, testing the back
            // (negative) side first, so at equal distance a back-side gap wins. A gap found is
            // returned capped at 6 px; a gap 20 px away still gives only a 6 px nudge per call. If
            // nothing opens within 48 px, the result is 0.
            for (int step = 2; step <= 48; step += 2) {
                backStepBlocked = false;
                forwardStepBlocked = false;
                // For a vertical heading (0 up, 1 down) the search shifts along x. For a
                // horizontal heading (2, 3) it shifts along y.
                switch (heading) {
                    case 0:
                    case 1: {
                        if (!backBlocked) {
                            // Reaching the left map edge closes the back side for all larger
                            // offsets as well.
                            if (posX - footWidth / 2 - step <= 0) {
                                backBlocked = true;
                                backStepBlocked = true;
                            }
                            if (!backStepBlocked) {
                                // Each solid scenery object is tested twice. Overlap with the
                                // shifted feet closes this side for good. Overlap only once the
                                // feet are also moved one pixel further in the heading blocks just
                                // this offset, because the gap is not yet open ahead.
                                for (int k = 0; k < world.renderer.types.length; k++) {
                                    if (isSolidObstacle(k)) {
                                        world.renderer.readObjectInfo(obstacleBox, k);
                                        if (DialogScreen.intersects(posX - footWidth / 2 - step, posY - footHeight, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            backBlocked = true;
                                            backStepBlocked = true;
                                            break;
                                        }
                                        if (DialogScreen.intersects(posX - footWidth / 2 - step, posY - footHeight + (heading == 0 ? -1 : 1), footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            backStepBlocked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!backStepBlocked) {
                                // Then the tile grid is checked. Both foot corners on the leading
                                // row (top of the feet going up, bottom going down) must be free,
                                // or the side closes. Both corners one pixel further ahead must
                                // also be free; if only that second test fails, the next offset is
                                // tried.
                                if (!isBlocked(toRow(heading == 0 ? posY - footHeight : posY), toCol(posX - footWidth / 2 - step))
                                        && !isBlocked(toRow(heading == 0 ? posY - footHeight : posY), toCol(posX + footWidth / 2 - step))) {
                                    if (!isBlocked(toRow(heading == 0 ? posY - footHeight - 1 : posY + 1), toCol(posX - footWidth / 2 - step))
                                            && !isBlocked(toRow(heading == 0 ? posY - footHeight - 1 : posY + 1), toCol(posX + footWidth / 2 - step))) {
                                        // Example: a first free gap at 4 px returns -4, and one at
                                        // 10 px returns -6.
                                        if (step > 6) {
                                            return -6;
                                        }
                                        return -step;
                                    }
                                    backStepBlocked = true;
                                } else {
                                    backBlocked = true;
                                }
                            }
                        }
                        if (!forwardBlocked) {
                            // The forward side mirrors the back search with +step and is bounded
                            // by the renderer's view width.
                            if (posX + footWidth / 2 + step >= world.renderer.viewWidth) {
                                forwardBlocked = true;
                                forwardStepBlocked = true;
                            }
                            if (!forwardStepBlocked) {
                                for (int k = 0; k < world.renderer.types.length; k++) {
                                    if (isSolidObstacle(k)) {
                                        world.renderer.readObjectInfo(obstacleBox, k);
                                        if (DialogScreen.intersects(posX - footWidth / 2 + step, posY - footHeight, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            forwardBlocked = true;
                                            forwardStepBlocked = true;
                                            break;
                                        }
                                        if (DialogScreen.intersects(posX - footWidth / 2 + step, heading == 0 ? posY - footHeight - 1 : posY - footHeight + 1, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            forwardStepBlocked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!forwardStepBlocked) {
                                if (!isBlocked(toRow(heading == 0 ? posY - footHeight : posY), toCol(posX - footWidth / 2 + step))
                                        && !isBlocked(toRow(heading == 0 ? posY - footHeight : posY), toCol(posX + footWidth / 2 + step))) {
                                    if (!isBlocked(toRow(heading == 0 ? posY - footHeight - 1 : posY + 1), toCol(posX - footWidth / 2 + step))
                                            && !isBlocked(toRow(heading == 0 ? posY - footHeight - 1 : posY + 1), toCol(posX + footWidth / 2 + step))) {
                                        if (step > 6) {
                                            return 6;
                                        }
                                        return step;
                                    }
                                    forwardStepBlocked = true;
                                    break;
                                }
                                forwardBlocked = true;
                            }
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        if (!backBlocked) {
                            // For left or right headings the back side is upward and stops once
                            // posY - step is at or above bodyHeight. The forward side is downward,
                            // up to the view height.
                            if (posY - step <= bodyHeight) {
                                backBlocked = true;
                                backStepBlocked = true;
                            }
                            if (!backStepBlocked) {
                                for (int k = 0; k < world.renderer.types.length; k++) {
                                    if (isSolidObstacle(k)) {
                                        world.renderer.readObjectInfo(obstacleBox, k);
                                        if (DialogScreen.intersects(posX - footWidth / 2, posY - footHeight - step, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            backBlocked = true;
                                            backStepBlocked = true;
                                            break;
                                        }
                                        if (DialogScreen.intersects(posX - footWidth / 2 + (heading == 2 ? -1 : 1), posY - footHeight - step, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            backStepBlocked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!backStepBlocked) {
                                // Here the grid test samples three columns (the left foot edge,
                                // the column after it, and the right edge) on both the top and
                                // bottom rows of the shifted feet. The second group repeats this
                                // with the columns moved 2 px ahead in the heading.
                                if (!isBlocked(toRow(posY - footHeight - step), toCol(posX - footWidth / 2)) && !isBlocked(toRow(posY - step), toCol(posX - footWidth / 2))
                                        && !isBlocked(toRow(posY - footHeight - step), toCol(posX - footWidth / 2) + 1) && !isBlocked(toRow(posY - step), toCol(posX - footWidth / 2) + 1)
                                        && !isBlocked(toRow(posY - footHeight - step), toCol(posX + footWidth / 2)) && !isBlocked(toRow(posY - step), toCol(posX + footWidth / 2))) {
                                    if (!isBlocked(toRow(posY - footHeight - step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)))
                                            && !isBlocked(toRow(posY - step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)))
                                            && !isBlocked(toRow(posY - footHeight - step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)) + 1)
                                            && !isBlocked(toRow(posY - step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)) + 1)
                                            && !isBlocked(toRow(posY - footHeight - step), toCol(posX + footWidth / 2 + (heading == 2 ? -2 : 2)))
                                            && !isBlocked(toRow(posY - step), toCol(posX + footWidth / 2 + (heading == 2 ? -2 : 2)))) {
                                        if (step > 6) {
                                            return -6;
                                        }
                                        return -step;
                                    }
                                    backStepBlocked = true;
                                } else {
                                    backBlocked = true;
                                }
                            }
                        }
                        if (!forwardBlocked) {
                            if (posY + step >= world.renderer.viewHeight) {
                                forwardBlocked = true;
                                forwardStepBlocked = true;
                            }
                            if (!forwardStepBlocked) {
                                for (int k = 0; k < world.renderer.types.length; k++) {
                                    if (isSolidObstacle(k)) {
                                        world.renderer.readObjectInfo(obstacleBox, k);
                                        if (DialogScreen.intersects(posX - footWidth / 2, posY - footHeight + step, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            forwardBlocked = true;
                                            forwardStepBlocked = true;
                                            break;
                                        }
                                        if (DialogScreen.intersects(posX - footWidth / 2 + (heading == 2 ? -1 : 1), posY - footHeight + step, footWidth, footHeight, obstacleBox[0], obstacleBox[1], obstacleBox[2], obstacleBox[3])) {
                                            forwardStepBlocked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!forwardStepBlocked) {
                                if (!isBlocked(toRow(posY - footHeight + step), toCol(posX - footWidth / 2)) && !isBlocked(toRow(posY + step), toCol(posX - footWidth / 2))
                                        && !isBlocked(toRow(posY - footHeight + step), toCol(posX - footWidth / 2) + 1) && !isBlocked(toRow(posY + step), toCol(posX - footWidth / 2) + 1)
                                        && !isBlocked(toRow(posY - footHeight + step), toCol(posX + footWidth / 2)) && !isBlocked(toRow(posY + step), toCol(posX + footWidth / 2))) {
                                    if (!isBlocked(toRow(posY - footHeight + step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)))
                                            && !isBlocked(toRow(posY + step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)))
                                            && !isBlocked(toRow(posY - footHeight + step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)) + 1)
                                            && !isBlocked(toRow(posY + step), toCol(posX - footWidth / 2 + (heading == 2 ? -2 : 2)) + 1)
                                            && !isBlocked(toRow(posY - footHeight + step), toCol(posX + footWidth / 2 + (heading == 2 ? -2 : 2)))
                                            && !isBlocked(toRow(posY + step), toCol(posX + footWidth / 2 + (heading == 2 ? -2 : 2)))) {
                                        if (step > 6) {
                                            return 6;
                                        }
                                        return step;
                                    }
                                    forwardStepBlocked = true;
                                    break;
                                }
                                forwardBlocked = true;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Advances the counters of the current state once per call and ends one-shot states by setting
     * state 0. Walking re-issues setAction(facing) to keep moving. The gather, mine, fish and
     * level-up states finish by rolling loot or by showing the level-up screen. Attack frames are
     * advanced in updateAttack, not here.
     */
    public void animate() {
        switch (state) {
            case 0: {
                // Idle frames advance on every second call: 8 frames with the alternate sprite
                // set, 3 otherwise.
                idleTick++;
                idleTick %= 2;
                if (idleTick == 0) {
                    idleFrame++;
                    idleFrame %= useAltSprites() ? 8 : 3;
                    return;
                }
                break;
            }
            case 1:
            case 25: {
                walkFrame++;
                walkFrame %= 6;
                // When slot 4 is not positive and the state is not 25, walking only cycles its
                // frame and takes no step.
                if (GameCanvas2.getSlot(4) <= 0 && state != 25) {
                    break;
                }
                setAction(facing);
                return;
            }
            case 3: {
                hurtFrame++;
                hurtFrame %= 7;
                return;
            }
            // Knockback moves on every call, but its frame steps only on every second call.
            // Starting from frame 0 and tick 0, knockFrame passes 1 on the fourth call and the
            // hero returns to idle.
            case 4: {
                applyKnockback();
                update(false);
                knockTick++;
                if (knockTick > 1) {
                    knockTick = 0;
                    knockFrame++;
                }
                if (knockFrame > 1) {
                    setState((byte) 0);
                }
                break;
            }
            // A cast lasts 6 frames and goes idle when the frame wraps to 0. casting is cleared
            // here only for skills with a nonzero endsWithAnimation entry other than skill 10; for
            // the rest, processInput clears it when a flash ends.
            case 20: {
                castFrame++;
                castFrame %= 6;
                if (castFrame == 0) {
                    if (IconSet.endsWithAnimation[currentSkill] != 0 && currentSkill != 10) {
                        casting = false;
                    }
                    setState((byte) 0);
                    return;
                }
                break;
            }
            // Gathering advances a frame on every second call and finishes when frame 13 is
            // reached, about 26 calls, by rolling the loot and going idle. Mining works the same
            // way, and fishing ends at 12.
            case 21: {
                gatherTick++;
                if (gatherTick > 1) {
                    gatherTick = 0;
                    gatherFrame++;
                    if (gatherFrame >= 13) {
                        gatherFrame = 0;
                        rollLoot();
                        setState((byte) 0);
                        return;
                    }
                }
                break;
            }
            case 22: {
                mineTick++;
                if (mineTick > 1) {
                    mineTick = 0;
                    mineFrame++;
                    if (mineFrame >= 13) {
                        mineFrame = 0;
                        rollLoot();
                        setState((byte) 0);
                        return;
                    }
                }
                break;
            }
            case 23: {
                fishTick++;
                if (fishTick > 1) {
                    fishTick = 0;
                    fishFrame++;
                    if (fishFrame >= 12) {
                        fishFrame = 0;
                        rollLoot();
                        setState((byte) 0);
                        return;
                    }
                }
                break;
            }
            // Level-up plays 8 frames at half speed. Only then does the level-up screen open, with
            // the world animator finished first in autoMode.
            case 24: {
                levelUpTick++;
                if (levelUpTick > 1) {
                    levelUpTick = 0;
                    levelUpFrame++;
                }
                if (levelUpFrame >= 8) {
                    levelUpFrame = 0;
                    setState((byte) 0);
                    if (DialogScreen.autoMode) {
                        world.finishAnimator();
                    }
                    DialogScreen.showLevelUp();
                    return;
                }
                break;
            }
            // State 28 loops its 6 frames until some other call sets a new state.
            case 28: {
                chargeFrame++;
                chargeFrame %= 6;
                return;
            }
            default:
                break;
        }
    }

    /**
     * A slot value packs its type in the high bits and an index in the low four. Type 2 with an
     * index equal to the skill marks a shortcut bound to that skill, for example 0x23 for skill 3.
     * Every such slot, duplicates included, gets its charge set to 0.
     */
    private void resetSkillSlots(int skill) {
        for (int i = 0; i < DialogScreen.slots.length; i++) {
            if (DialogScreen.slots[i] >> 4 == 2 && (DialogScreen.slots[i] & 0xF) == skill) {
                DialogScreen.charges[i] = 0;
            }
        }
    }

    /**
     * Counts each running cooldown down by one and resets the matching shortcut slots when it
     * reaches zero. Skill 1 is the exception: this method never counts it down, and it ends only
     * when alerted is set, at which point it becomes -1 and its slots are reset. Values of zero or
     * less are left alone.
     */
    public final void tickCooldowns() {
        for (int i = 0; i < IconSet.cooldowns.length; i++) {
            if (IconSet.cooldowns[i] > 0) {
                if (i != 1) {
                    IconSet.cooldowns[i]--;
                }
                if (i == 1 && IconSet.cooldowns[i] > 0 && alerted) {
                    IconSet.cooldowns[i] = -1;
                    resetSkillSlots(i);
                } else if (IconSet.cooldowns[i] <= 0) {
                    resetSkillSlots(i);
                }
            }
        }
    }

    /**
     * Per-call bookkeeping that runs before Hero2's input handling: level-ups, the alert and
     * use-flash timers, room and region progress, and the interaction cooldown. After
     * super.processInput, a walking hero standing on an exit tile (grid values 10 to 13) meets a
     * locked gate, is offered a level-cap unlock, or is moved into the neighbouring room.
     */
    public void processInput() {
        // Levelling is skipped in autoMode. The threshold for the next level is level² × 20, which
        // is 20 at level 1 and 500 at level 5.
        if (!DialogScreen.autoMode && exp >= level * level * 20) {
            // At level 19 or above, with paused2 off, experience is held one below the threshold
            // instead of levelling up. That exact value is what the unlock offer further down
            // tests.
            if (!DialogScreen.paused2 && level >= 19) {
                exp = level * level * 20 - 1;
            } else if (level < 70) {
                int gained = 1;
                int remaining = exp;
                int next;
                // Counts how many levels the experience covers, stopping at 70. Example: level 3
                // with 500 exp. The first level costs 180, leaving 320, which meets level 4's cost
                // of 320, so gained becomes 2. The remaining 0 is below level 5's 500, so the hero
                // reaches level 5.
                for (int lv = level; lv < 69 && (remaining -= lv * lv * 20) >= (next = lv + 1) * next * 20; lv++) {
                    gained++;
                }
                level += gained;
                hp = Stats.maxHp(this);
                mp = Stats.maxMp(this);
                // Subtracts each passed level's cost, top one first. In the example above, 320 and
                // then 180 are taken, leaving 0. hp and mp have already been refilled to the new
                // maximums, and state 24 plays the level-up animation.
                for (int i = 0; i < gained; i++) {
                    int lv = level - 1 - i;
                    exp -= lv * lv * 20;
                }
                setState((byte) 24);
            }
        }
        // The alert mark advances on every third call and switches off at frame 5, roughly 15
        // calls after it starts.
        if (alerted) {
            alertTick++;
            if (alertTick > 2) {
                alertTick = 0;
                alertFrame++;
            }
            if (alertFrame >= 5) {
                alerted = false;
            }
        }
        // In a dungeon, a pending notice is consumed and restarts the alert from frame 0.
        if (Notices.pending && Device.isDungeon()) {
            Notices.pending = false;
            alerted = true;
            alertTick = 0;
            alertFrame = 0;
        }
        // The use flash lasts 7 calls. Its end also clears casting and itemFlash, which drawSprite
        // reads to choose the flash tint.
        if (flashing) {
            flashTick++;
            if (flashTick >= 7) {
                flashTick = 0;
                flashing = false;
                casting = false;
                itemFlash = false;
            }
        }
        // a room of a field is cleared once its monsters are down: its exits open (GameCanvas2.tick)
        if (Device.isDungeon() && GameCanvas2.mapVisited[GameCanvas2.currentNode] == 1 && allEnemiesCleared()) {
            GameCanvas2.mapVisited[GameCanvas2.currentNode] = 2;
        }
        // the last room of the newest region's field cleared and its messages read: the world map opens the next region
        if (Device.isDungeon() && GameCanvas2.currentNode == GameCanvas2.mapSlots - 1 && GameCanvas2.mapVisited[GameCanvas2.currentNode] == 2
                && GameCanvas2.getSlot(1) == GameCanvas2.getSlot(7) - 1 && GameCanvas2.getSlot(7) < 15 && GameCanvas2.mode == 0) {
            world.openNextRegion();
        }
        // This keeps decreasing below zero; findNearbyNpc only checks whether it is positive.
        interactCooldown--;
        super.processInput();
        // Exit tiles are acted on only while walking, and the 24-px grid cell under posX and posY
        // decides which tile applies.
        if (state == 1) {
            int gateClosed;
            switch (world.renderer.getGridValue(posX / 24, posY / 24)) {
                case 10:
                case 11:
                case 12:
                case 13: {
                    // In region 2, unless active2 is set, an exit tile opens menu 4 and switches
                    // the world to state 63 instead of leaving the room.
                    gateClosed = GameCanvas2.getSlot(1) == 2 && !DialogScreen.active2 ? 1 : 0;
                    break;
                }
                default:
                    gateClosed = 0;
                    break;
            }
            if (gateClosed != 0) {
                DialogScreen.setMenuIndex(4);
                world.setState(63);
            } else {
                int offerUnlock;
                switch (world.renderer.getGridValue(posX / 24, posY / 24)) {
                    case 10:
                    case 11:
                    case 12:
                    case 13: {
                        System.out.println("cue_UL_Level==================" + DialogScreen.enabled);
                        // The unlock question is offered only when all of these hold: the dungeon
                        // room is cleared, the level is 19 or more with paused2 off, the option is
                        // enabled, and experience is held exactly one below the threshold by the
                        // cap above.
                        offerUnlock = allEnemiesCleared() && Device.isDungeon() && !DialogScreen.paused2 && level >= 19
                                && DialogScreen.enabled && exp == level * level * 20 - 1 ? 1 : 0;
                        break;
                    }
                    default:
                        offerUnlock = 0;
                        break;
                }
                if (offerUnlock != 0) {
                    GameCanvas2.menuChoice = 1;
                    // Shows a two-choice dialog with menuChoice preset to 1, then switches the
                    // world to state 66.
                    GameCanvas2.showDialog(120, 140, 0, "\u8981\u89e3\u9664\u5927\u96c4\u7684#\u7b49\u7ea7\u9650\u5236#\u5417\uff1f", 2, false, 11);
                    world.setState(66);
                } else {
                    // Otherwise each exit tile loads its neighbouring room: tile 10 loads room 0,
                    // 11 loads 1, 12 loads 2 and 13 loads 3. computeFocus first fills entrancePos
                    // using the side value paired with each tile (1, 0, 3 and 2).
                    switch (world.renderer.getGridValue(posX / 24, posY / 24)) {
                        case 10: {
                            world.renderer.computeFocus((byte) 1, entrancePos);
                            DialogScreen.loadRoom((byte) 0, entrancePos[0], entrancePos[1]);
                            break;
                        }
                        case 11: {
                            world.renderer.computeFocus((byte) 0, entrancePos);
                            DialogScreen.loadRoom((byte) 1, entrancePos[0], entrancePos[1]);
                            break;
                        }
                        case 12: {
                            world.renderer.computeFocus((byte) 3, entrancePos);
                            DialogScreen.loadRoom((byte) 2, entrancePos[0], entrancePos[1]);
                            break;
                        }
                        case 13: {
                            world.renderer.computeFocus((byte) 2, entrancePos);
                            DialogScreen.loadRoom((byte) 3, entrancePos[0], entrancePos[1]);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            // Outside dungeons and without a purchase, leaving tile 10 clears the onEntrance flag.
            if (!Device.isDungeon() && !GameCanvas2.hasPurchase() && DialogScreen.onEntrance && world.renderer.getGridValue(posX / 24, posY / 24) != 10) {
                DialogScreen.onEntrance = false;
            }
        }
    }

    /**
     * True only in a dungeon, when bag item 0 is owned, and when the game is neither suspended nor
     * showing a dialog. animate and render use it to switch the idle and walk sprite sets.
     */
    public static boolean useAltSprites() {
        if (!GameCanvas2.suspended && !DialogScreen.dialogOpen) {
            if (!Bag.has((byte) 0)) {
                return false;
            }
            if (Device.isDungeon()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Turns a finished gather (21), mine (22) or fish (23) into bag items. A roll from random(0,
     * 99) and the region in game slot 1 pick the item id, and a task that needs one of the
     * region's ids overrides the roll. The tool used then takes wear, the amount scales with that
     * tool's level, and Bag.checkAdd decides what is added and which message is shown.
     */
    private void rollLoot() {
        byte loot = -1;
        int roll = GameCanvas2.random(0, 99);
        int amount = 0;
        switch (state) {
            case 21: {
                switch (GameCanvas2.getSlot(1)) {
                    case 1:
                    case 2:
                    case 3: {
                        // Rolls under 10 give nothing. Otherwise one of three ids is picked at
                        // random for the region band (1-3, 4-6, 7-9 or 10-14).
                        if (roll >= 10) {
                            loot = (byte) GameCanvas2.random(17, 19);
                            // Task override: for each of the four task ids, the first of the three
                            // ids that the task needs is taken. The break leaves only the inner
                            // loop, so a later task that needs something replaces an earlier
                            // task's pick.
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 3; j++) {
                                    if (Inventory.needsItem((byte) (j + 17), Inventory.taskIds[i], i > 0, false)) {
                                        loot = (byte) (j + 17);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        if (roll >= 10) {
                            loot = (byte) GameCanvas2.random(20, 22);
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 3; j++) {
                                    if (Inventory.needsItem((byte) (j + 20), Inventory.taskIds[i], i > 0, false)) {
                                        loot = (byte) (j + 20);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 7:
                    case 8:
                    case 9: {
                        if (roll >= 10) {
                            loot = (byte) GameCanvas2.random(23, 25);
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 3; j++) {
                                    if (Inventory.needsItem((byte) (j + 23), Inventory.taskIds[i], i > 0, false)) {
                                        loot = (byte) (j + 23);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        if (roll >= 10) {
                            loot = (byte) GameCanvas2.random(26, 28);
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 3; j++) {
                                    if (Inventory.needsItem((byte) (j + 26), Inventory.taskIds[i], i > 0, false)) {
                                        loot = (byte) (j + 26);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 22: {
                // Mining: under 10 gives nothing, 10-39 gives 29, 40-69 gives 30, and 70 or more
                // gives the region band's id, from 31 to 34.
                if (roll >= 10) {
                    if (roll < 40) {
                        loot = 29;
                        break;
                    }
                    if (roll < 70) {
                        loot = 30;
                        break;
                    }
                    switch (GameCanvas2.getSlot(1)) {
                        case 1:
                        case 2:
                        case 3: {
                            loot = 31;
                            break;
                        }
                        case 4:
                        case 5:
                        case 6: {
                            loot = 32;
                            break;
                        }
                        case 7:
                        case 8:
                        case 9: {
                            loot = 33;
                            break;
                        }
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14: {
                            loot = 34;
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 23: {
                switch (GameCanvas2.getSlot(1)) {
                    case 1:
                    case 2:
                    case 3: {
                        // Fishing splits the roll into fifths. 0-19, 20-39, 40-59 and 60-79 give
                        // the band's four ids, while 80 or more leaves loot at -1 unless a task
                        // override applies.
                        switch (roll / 20) {
                            case 0: {
                                loot = 35;
                                break;
                            }
                            case 1: {
                                loot = 36;
                                break;
                            }
                            case 2: {
                                loot = 37;
                                break;
                            }
                            case 3: {
                                loot = 38;
                                break;
                            }
                            default:
                                break;
                        }
                        // In the first band, while quest 9 is not in state 1, the third id is
                        // forced before the task override runs.
                        if (Inventory.stateOf(9, true) != 1) {
                            loot = 37;
                        }
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++) {
                                if (Inventory.needsItem((byte) (j + 35), Inventory.taskIds[i], i > 0, false)) {
                                    loot = (byte) (j + 35);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        switch (roll / 20) {
                            case 0: {
                                loot = 39;
                                break;
                            }
                            case 1: {
                                loot = 40;
                                break;
                            }
                            case 2: {
                                loot = 41;
                                break;
                            }
                            case 3: {
                                loot = 42;
                                break;
                            }
                            default:
                                break;
                        }
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++) {
                                if (Inventory.needsItem((byte) (j + 39), Inventory.taskIds[i], i > 0, false)) {
                                    loot = (byte) (j + 39);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 7:
                    case 8:
                    case 9: {
                        switch (roll / 20) {
                            case 0: {
                                loot = 43;
                                break;
                            }
                            case 1: {
                                loot = 44;
                                break;
                            }
                            case 2: {
                                loot = 45;
                                break;
                            }
                            case 3: {
                                loot = 46;
                                break;
                            }
                            default:
                                break;
                        }
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++) {
                                if (Inventory.needsItem((byte) (j + 43), Inventory.taskIds[i], i > 0, false)) {
                                    loot = (byte) (j + 43);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        switch (roll / 20) {
                            case 0: {
                                loot = 47;
                                break;
                            }
                            case 1: {
                                loot = 48;
                                break;
                            }
                            case 2: {
                                loot = 49;
                                break;
                            }
                            case 3: {
                                loot = 50;
                                break;
                            }
                            default:
                                break;
                        }
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++) {
                                if (Inventory.needsItem((byte) (j + 47), Inventory.taskIds[i], i > 0, false)) {
                                    loot = (byte) (j + 47);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        DialogScreen.clearMessage();
        // The tool of the finished action takes wear whether or not anything was found: index 0
        // for gathering, 2 for mining and 1 for fishing. getLevel uses the same indices below.
        switch (state) {
            case 21: {
                DialogScreen.wearTool((byte) 0);
                break;
            }
            case 22: {
                DialogScreen.wearTool((byte) 2);
                break;
            }
            case 23: {
                DialogScreen.wearTool((byte) 1);
                break;
            }
            default:
                break;
        }
        if (loot >= 0) {
            // The amount is random between the tool's level and level + 2, so a level-1 tool gives
            // roughly 1 to 3. An item in any other category gets amount 0.
            switch (HerbTable.categoryOf(loot)) {
                case 6: {
                    amount = GameCanvas2.random(DialogScreen.getLevel((byte) 0), 2 + DialogScreen.getLevel((byte) 0));
                    break;
                }
                case 7: {
                    amount = GameCanvas2.random(DialogScreen.getLevel((byte) 2), 2 + DialogScreen.getLevel((byte) 2));
                    break;
                }
                case 8:
                case 9:
                case 10:
                case 11: {
                    amount = GameCanvas2.random(DialogScreen.getLevel((byte) 1), 2 + DialogScreen.getLevel((byte) 1));
                    break;
                }
                default:
                    break;
            }
            // A checkAdd result of -1 means the items fit: they are added, and message 5 names
            // them. -2 and -3 only report the refusal. Any other code still adds the items and
            // reports that code.
            switch (Bag.lastResult = Bag.checkAdd(loot, amount)) {
                case -3:
                case -2: {
                    DialogScreen.showResultMessage((byte) 1, (int) Bag.lastResult, 1);
                    break;
                }
                case -1: {
                    Bag.add(loot, amount);
                    DialogScreen.showResultMessage((byte) 5, (int) loot, amount);
                    break;
                }
                default: {
                    Bag.add(loot, amount);
                    DialogScreen.showResultMessage((byte) 1, (int) Bag.lastResult, 1);
                    break;
                }
            }
        } else {
            DialogScreen.showResultMessage((byte) 6, -1, 1);
        }
        DialogScreen.flushMessage();
    }

    /**
     * Looks for one of the room's two resource spots under the hero. It returns -1 outside
     * dungeons, in rooms not yet cleared (mapVisited not 2), or while suspended or in a dialog.
     * When the hero is within 3 px vertically and 20 px horizontally of a spot and owns the
     * matching tool, it returns that spot's index, 0 or 1. It returns 4 when that tool has no uses
     * left (unless ignoreWear is set) and 5 on every other path.
     */
    public final int findGatherSpot(boolean ignoreWear) {
        if (!GameCanvas2.suspended && !DialogScreen.dialogOpen) {
            if (!Device.isDungeon()) {
                return -1;
            }
            if (GameCanvas2.mapVisited[GameCanvas2.currentNode] != 2) {
                return -1;
            }
            int slot = -1;
            for (int i = 0; i < 2; i++) {
                // mapFlags holds two bits per spot for the current node, and 0 means no spot.
                // Example: flags 0b1101 put a kind-1 spot at index 0 and a kind-3 spot at index 1.
                // Spot coordinates come from gatherSpots at region × 2 + index.
                if ((GameCanvas2.mapFlags[GameCanvas2.currentNode] >> i * 2 & 3) != 0
                        && Math.abs(posY - Device.gatherSpots[(GameCanvas2.getSlot(1) << 1) + i][1]) <= 3
                        && Math.abs(posX - Device.gatherSpots[(GameCanvas2.getSlot(1) << 1) + i][0]) <= 20) {
                    slot = i;
                    break;
                }
            }
            // The kind of the chosen spot selects the tool that is checked: kind 1 uses tool 0,
            // kind 2 uses tool 2, and kind 3 uses tool 1. A getLevel result of 0 means the tool is
            // not owned.
            switch (GameCanvas2.mapFlags[GameCanvas2.currentNode] >> slot * 2 & 3) {
                case 1: {
                    if (DialogScreen.getLevel((byte) 0) != 0) {
                        if (DialogScreen.getUsesLeft((byte) 0) <= 0 && !ignoreWear) {
                            return 4;
                        }
                        return slot;
                    }
                    break;
                }
                case 2: {
                    if (DialogScreen.getLevel((byte) 2) != 0) {
                        if (DialogScreen.getUsesLeft((byte) 2) <= 0 && !ignoreWear) {
                            return 4;
                        }
                        return slot;
                    }
                    break;
                }
                case 3: {
                    if (DialogScreen.getLevel((byte) 1) != 0) {
                        if (DialogScreen.getUsesLeft((byte) 1) <= 0 && !ignoreWear) {
                            return 4;
                        }
                        return slot;
                    }
                    break;
                }
                default:
                    break;
            }
            return 5;
        }
        return -1;
    }

    /**
     * Uses the same exit-tile-to-room mapping as the last branch of processInput, but without the
     * gate or unlock checks.
     */
    public final void useTile() {
        switch (world.renderer.getGridValue(posX / 24, posY / 24)) {
            case 10: {
                world.renderer.computeFocus((byte) 1, entrancePos);
                DialogScreen.loadRoom((byte) 0, entrancePos[0], entrancePos[1]);
                return;
            }
            case 11: {
                world.renderer.computeFocus((byte) 0, entrancePos);
                DialogScreen.loadRoom((byte) 1, entrancePos[0], entrancePos[1]);
                return;
            }
            case 12: {
                world.renderer.computeFocus((byte) 3, entrancePos);
                DialogScreen.loadRoom((byte) 2, entrancePos[0], entrancePos[1]);
                return;
            }
            case 13: {
                world.renderer.computeFocus((byte) 2, entrancePos);
                DialogScreen.loadRoom((byte) 3, entrancePos[0], entrancePos[1]);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the alert mark above the head, then the body sprite for the state, where each state
     * maps to a base animation id plus its frame counter, then Hero2's overlay. While flashing,
     * overlay animation 519 plus flashTick is drawn on top with the hero's palette, using the
     * transform argument 0 that right-facing parts use.
     */
    public void render() {
        if (alerted) {
            switch (alertFrame) {
                case 0: {
                    GameCanvas2.spriteSheets[8].getImage(37);
                    break;
                }
                default: {
                    // Frame 0 shows image 37. Later frames blink image 38 by alternating the tint
                    // argument between 0 and -1.
                    GameCanvas2.spriteSheets[8].getTinted(38, (byte) (alertFrame % 2 == 0 ? 0 : -1));
                    break;
                }
            }
            // Anchor 33 is BOTTOM|HCENTER, so the mark sits centred with its bottom at posY - 10.
            GameCanvas2.graphics.drawImage(GameCanvas2.spriteSheets[8].image, Device.screenX(posX), Device.screenY(posY - 10), 33);
        }
        switch (state) {
            case 0: {
                // The alternate set starts idle at 413 and walk at 397 instead of 410 and 391,
                // matching the frame counts animate uses.
                drawSprite((useAltSprites() ? 413 : 410) + idleFrame);
                break;
            }
            case 1:
            case 25: {
                drawSprite((useAltSprites() ? 397 : 391) + walkFrame);
                break;
            }
            case 2: {
                drawSprite(319 + attackFrame);
                break;
            }
            case 3: {
                drawSprite(383 + hurtFrame);
                break;
            }
            case 4: {
                drawSprite(343 + knockFrame);
                break;
            }
            case 20: {
                drawSprite(421 + castFrame);
                break;
            }
            case 21: {
                drawSprite(358 + gatherFrame);
                break;
            }
            case 22: {
                drawSprite(345 + mineFrame);
                break;
            }
            case 23: {
                drawSprite(371 + fishFrame);
                break;
            }
            case 24: {
                drawSprite(403 + levelUpFrame);
                break;
            }
            case 28: {
                // The charge state reuses the animation ids from 383 onward, the same base as
                // hurt, with its own 6-frame counter.
                drawSprite(383 + chargeFrame);
                break;
            }
            default:
                break;
        }
        drawOverlay();
        hurt = false; // drawn once after the hit (the blink is flashTimer's); as Hero2.render
        if (flashing) {
            loadAnimation(519 + flashTick);
            frameId = 0;
            for (int part = animator.partCount - 1; part >= 0; part--) {
                frameId = animator.partTiles[part] & 0xFFF;
                prepareFrame();
                GameCanvas2.spriteSheets[animator.partSheets[part]].getTinted(frameId, palette);
                ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part],
                        Device.screenX(posX - anchorX()), Device.screenY(posY - anchorY()), animator.width, animator.height,
                        animator.partTiles[part] >> 12 & 7, 0);
            }
        }
    }

    /**
     * Steps the melee combo, moves the hero with the lunge and resolves hits. Each call in state 2
     * advances attackFrame, and reaching a combo boundary ends the attack unless comboQueued was
     * set, in which case the flag is consumed and the next segment plays. Example: from frame 3
     * the next frame is 4, a boundary. With no queued press the frame drops to 0 and the hero goes
     * idle; with one, it continues through 5 to 8.
     */
    public final void updateAttack() {
        if (state == 2) {
            attackFrame++;
            int i = 1;
            while (i < comboFrames.length) {
                if (attackFrame != comboFrames[i]) {
                    i++;
                    continue;
                }
                if (comboQueued) {
                    comboQueued = false;
                } else {
                    attackFrame = 0;
                }
                break;
            }
            // Past frame 23 the combo is over and attackPhase restarts at 0.
            if (attackFrame > comboFrames[comboFrames.length - 1]) {
                attackFrame = 0;
                attackPhase = 0;
            }
            // applyDirection must run after the frame change so that the lunge comes from
            // lungeTable at the new frame before update moves the hero.
            applyDirection(facing);
            update(false);
            if (attackFrame == 0) {
                setState((byte) 0);
            }
            // Screen shake on frames 17 to 19 (4, then -4, then 2). Frame 17 is a boundary, so it
            // shakes only when a queued press carried the combo past it.
            switch (attackFrame) {
                case 17: {
                    DialogScreen.setShake(4);
                    break;
                }
                case 18: {
                    DialogScreen.setShake(-4);
                    break;
                }
                case 19: {
                    DialogScreen.setShake(2);
                    break;
                }
                default:
                    break;
            }
        }
        // Hit scan: each actor of another faction that is not faction 4 and not incapacitated is
        // tested, but only on hit frames. A hit needs the strike box to overlap its hurt box, feet
        // less than 10 px apart vertically, and resists returning false for the computed damage.
        if (DialogScreen.actors != null) {
            for (int i = 0; i < DialogScreen.actorCount; i++) {
                if (DialogScreen.actors[i].faction != faction && DialogScreen.actors[i].faction != 4 && !isIncapacitated(DialogScreen.actors[i])) {
                    for (int j = 0; j < hitFrames.length; j++) {
                        if (attackFrame == hitFrames[j]) {
                            Hero2 target = DialogScreen.actors[i];
                            setHitbox(facing);
                            targetBox = target.getHurtBox(targetBox);
                            boolean hit;
                            if (DialogScreen.intersects(attackBox[0], attackBox[1], attackBox[2], attackBox[3], targetBox[0], targetBox[1], targetBox[2], targetBox[3])
                                    && Math.abs(posY - target.posY) < 10 && !target.resists(Stats.damage(this, target))) {
                                strike(target);
                                hit = true;
                            } else {
                                hit = false;
                            }
                            if (hit) {
                                // Hit-frame entries 0 and 1 pass false as takeHit's third
                                // argument, entries 2 to 4 pass a 50% roll, and entry 5 (frame 20)
                                // passes true. The second argument is always a 50% roll.
                                switch (j) {
                                    case 0:
                                    case 1: {
                                        DialogScreen.actors[i].takeHit(this, DialogScreen.rollChance(50), false);
                                        break;
                                    }
                                    case 2:
                                    case 3:
                                    case 4: {
                                        DialogScreen.actors[i].takeHit(this, DialogScreen.rollChance(50), DialogScreen.rollChance(50));
                                        break;
                                    }
                                    case 5: {
                                        DialogScreen.actors[i].takeHit(this, DialogScreen.rollChance(50), true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                Hero2 victim = DialogScreen.actors[i];
                                if (!hitThisFrame) {
                                    hitThisFrame = true;
                                    comboCount++;
                                    comboJustHit = true;
                                }
                                world.registerHit(victim);
                            }
                        }
                    }
                }
            }
            // After more than 40 calls without a landed hit, the combo counter resets.
            if (hitThisFrame) {
                hitThisFrame = false;
                comboIdle = 0;
            } else {
                comboIdle++;
            }
            if (comboIdle > 40 && comboCount > 0) {
                comboCount = 0;
            }
        }
        // pendingRedraw is set on every call, whether or not the hero is attacking.
        DialogScreen.pendingRedraw = true;
    }

    /**
     * Draws each part of the animation, last part first, choosing a tint colour per part. The
     * damage blink is on for 2 of every 4 ticks while flashTimer is below flashLength, and sets
     * colour 4 at level 30. A running flash then overrides the colour by cast skill (2, 3 or 7) or
     * by the used item's category (2 or 3), and alternates level 30 and 70 by flashTick parity.
     * The plain image is drawn first, and when a colour was chosen the tinted frame is drawn over
     * it.
     */
    private void drawSprite(int animationId) {
        loadAnimation(animationId);
        frameId = 0;
        for (int part = animator.partCount - 1; part >= 0; part--) {
            frameId = animator.partTiles[part] & 0xFFF;
            prepareFrame();
            tintColor = -1;
            if (DialogScreen.flashTimer < DialogScreen.flashLength && DialogScreen.flashTimer % 4 < 2) {
                tintColor = 4;
                tintLevel = 30;
            }
            if (flashing) {
                if (casting) {
                    switch (currentSkill) {
                        case 2: {
                            tintColor = 4;
                            break;
                        }
                        case 3: {
                            tintColor = 5;
                            break;
                        }
                        case 7: {
                            tintColor = 3;
                            break;
                        }
                        default:
                            break;
                    }
                } else if (itemFlash) {
                    switch (HerbTable.categoryOf(usedItem)) {
                        case 2: {
                            tintColor = 1;
                            break;
                        }
                        case 3: {
                            tintColor = 2;
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (flashTick % 2 == 0) {
                    tintLevel = 30;
                } else {
                    tintLevel = 70;
                }
            }
            GameCanvas2.spriteSheets[animator.partSheets[part]].getTinted(frameId, palette);
            // Facing right (3) draws from posX - anchorX with a last argument of 0. Other facings
            // pass 2 and measure the anchor from the frame's far side (frameWidth - anchorX), so
            // the flipped sprite keeps the same foot point.
            if (facing == 3) {
                ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part], Device.screenX(posX - anchorX()), Device.screenY(posY - anchorY()), animator.width, animator.height, animator.partTiles[part] >> 12 & 7, 0);
                if (tintColor >= 0) {
                    GameCanvas2.spriteSheets[animator.partSheets[part]].setTintedFrame(frameId, tintColor, tintLevel);
                    ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part], Device.screenX(posX - anchorX()), Device.screenY(posY - anchorY()), animator.width, animator.height, animator.partTiles[part] >> 12 & 7, 0);
                }
            } else if (animator.partSheets[part] == 5 && frameId == 66) {
                ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part], Device.screenX(posX - (frameWidth() - anchorX())), Device.screenY(posY - anchorY()), animator.width, animator.height, animator.partTiles[part] >> 12 & 7, 2, true);
                if (tintColor >= 0) {
                    GameCanvas2.spriteSheets[animator.partSheets[part]].setTintedFrame(frameId, tintColor, tintLevel);
                    ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part], Device.screenX(posX - (frameWidth() - anchorX())), Device.screenY(posY - anchorY()), animator.width, animator.height, animator.partTiles[part] >> 12 & 7, 2, true);
                }
            } else {
                ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part], Device.screenX(posX - (frameWidth() - anchorX())), Device.screenY(posY - anchorY()), animator.width, animator.height, animator.partTiles[part] >> 12 & 7, 2);
                if (tintColor >= 0) {
                    GameCanvas2.spriteSheets[animator.partSheets[part]].setTintedFrame(frameId, tintColor, tintLevel);
                    ImageFilter.drawRegion(GameCanvas2.spriteSheets[animator.partSheets[part]].image, animator.partX[part], animator.partY[part], Device.screenX(posX - (frameWidth() - anchorX())), Device.screenY(posY - anchorY()), animator.width, animator.height, animator.partTiles[part] >> 12 & 7, 2);
                }
            }
        }
    }

    /**
     * update counts this value down and sets the idle state when it reaches zero. A value of 0 or
     * less means no countdown runs.
     */
    public final void setDelay(int ticks) {
        delay = ticks;
    }

    /**
     * Frames a 320×240 screen with one edge strip and one corner piece. Copies of the edge meet at
     * the middle of each side (x 160 and y 120), and the corner is placed in all four screen
     * corners. Anchors are MIDP Graphics flags: 20 is TOP|LEFT, 24 is TOP|RIGHT, 36 is BOTTOM|LEFT
     * and 40 is BOTTOM|RIGHT.
     */
    private static void drawFrame(Image edge, Image corner) {
        GameCanvas2.graphics.drawImage(edge, 160, 240, 36);
        GameCanvas2.drawMirrored(edge, 160, 240, 40);
        GameCanvas2.drawFlippedVertical(edge, 160, 0, 20);
        GameCanvas2.drawTransformed(edge, 160 - edge.getWidth(), 0, 20, 3);
        GameCanvas2.drawTransformed(edge, 0, 120, 20, 5);
        GameCanvas2.drawTransformed(edge, 0, 120 - edge.getWidth(), 20, 7);
        GameCanvas2.drawTransformed(edge, 320 - edge.getHeight(), 120 - edge.getWidth(), 20, 6);
        GameCanvas2.drawTransformed(edge, 320 - edge.getHeight(), 120, 20, 4);
        GameCanvas2.graphics.drawImage(corner, 0, 0, 20);
        GameCanvas2.drawMirrored(corner, 320, 0, 24);
        GameCanvas2.drawFlippedVertical(corner, 0, 240, 36);
        GameCanvas2.drawTransformed(corner, 320 - corner.getWidth(), 240 - corner.getHeight(), 20, 3);
    }

    /**
     * Draws the screen-edge aura in dungeons while auraType is not -1. Frame 0 draws the
     * full-strength frame and then the faded one over it, frames 1 and 2 draw only the faded one,
     * and later frames draw no frame at all. The centre image (anchor 3, HCENTER|VCENTER) rises 1
     * px per frame from y 120.
     */
    public final void drawAura() {
        if (!Device.isDungeon()) {
            return;
        }
        if (auraType == -1) {
            return;
        }
        if (fadedEdge == null || fadedCorner == null) {
            // Built once with alpha 60 and cached, so the faded copies are not recreated on every
            // call.
            fadedEdge = ImageFilter.withAlpha(GameCanvas2.espSprite.getImage(6), 60);
            fadedCorner = ImageFilter.withAlpha(GameCanvas2.espSprite.getImage(7), 60);
        }
        switch (auraFrame) {
            case 0: {
                drawFrame(GameCanvas2.espSprite.getImage(6), GameCanvas2.espSprite.getImage(7));
            }
            // falls through: the faded frame is drawn on top of the full one
            case 1:
            case 2: {
                drawFrame(fadedEdge, fadedCorner);
                break;
            }
            default:
                break;
        }
        GameCanvas2.graphics.drawImage(GameCanvas2.espSprite.getImage(5), 160, 120 - 1 * auraFrame, 3);
    }

    /**
     * Runs the aura through frames 0 to 8, then turns it off by setting auraType to -1.
     */
    public final void advanceAura() {
        if (auraType == -1) {
            return;
        }
        auraFrame++;
        if (auraFrame > 8) {
            auraFrame = 0;
            auraType = -1;
        }
    }

    /**
     * Turns the hero toward a close enemy. If no enemy is in the strike box ahead, the box on the
     * other side is checked, and the hero turns on the first enemy found there. An enemy here is
     * an actor of another faction that is not faction 4 and not incapacitated, with feet less than
     * 10 px apart vertically. Nothing happens when actors is null.
     */
    public final void checkCollision() {
        if (DialogScreen.actors == null) {
            return;
        }
        enemyAhead = false;
        for (int i = 0; i < DialogScreen.actorCount; i++) {
            if (DialogScreen.actors[i].faction != faction && DialogScreen.actors[i].faction != 4 && !isIncapacitated(DialogScreen.actors[i])) {
                setHitbox(facing);
                targetBox = DialogScreen.actors[i].getHurtBox(targetBox);
                if (DialogScreen.intersects(attackBox[0], attackBox[1], attackBox[2], attackBox[3], targetBox[0], targetBox[1], targetBox[2], targetBox[3]) && Math.abs(posY - DialogScreen.actors[i].posY) < 10) {
                    enemyAhead = true;
                    break;
                }
            }
        }
        if (enemyAhead) {
            return;
        }
        // Nothing in front: turn around if an enemy is behind.
        for (int i = 0; i < DialogScreen.actorCount; i++) {
            if (DialogScreen.actors[i].faction != faction && DialogScreen.actors[i].faction != 4 && !isIncapacitated(DialogScreen.actors[i])) {
                setHitbox(facing == 2 ? (byte) 3 : (byte) 2);
                targetBox = DialogScreen.actors[i].getHurtBox(targetBox);
                if (DialogScreen.intersects(attackBox[0], attackBox[1], attackBox[2], attackBox[3], targetBox[0], targetBox[1], targetBox[2], targetBox[3]) && Math.abs(posY - DialogScreen.actors[i].posY) < 10) {
                    setHeading(facing == 2 ? (byte) 3 : (byte) 2);
                    return;
                }
            }
        }
    }

    /**
     * Clears both the counter and the idle timer, so drawComboBar stays hidden until three new
     * hits land.
     */
    public final void resetCombo() {
        comboIdle = 0;
        comboCount = 0;
    }

    /**
     * Shows the hit count in dungeons from three hits up, right-aligned so its digits end at x 266
     * and drawn at y 60. Each digit image is a strip of ten digits, so one digit is width / 10
     * wide. On the call after a landing frame it uses the highlighted image pair once; otherwise
     * it uses the normal pair, with digits spaced 1 px tighter and vertically centred on image 4.
     */
    public final void drawComboBar() {
        if (!Device.isDungeon()) {
            return;
        }
        if (comboCount < 3) {
            return;
        }
        if (comboJustHit) {
            GameCanvas2.drawRegion(GameCanvas2.espSprite.getImage(4), 266, 60, GameCanvas2.espSprite.getImage(4).getWidth() / 2, 0, 320, 240);
            digitWidth = GameCanvas2.espSprite.getImage(9).getWidth() / 10;
            digitHeight = GameCanvas2.espSprite.getImage(9).getHeight();
            DialogScreen.drawNumber(GameCanvas2.espSprite.getImage(9), comboCount, 266 - world.countDigits(comboCount, true) * digitWidth, 60, digitWidth, 0, false);
            comboJustHit = false;
            return;
        }
        GameCanvas2.drawRegion(GameCanvas2.espSprite.getImage(4), 266, 60, 0, 0, GameCanvas2.espSprite.getImage(4).getWidth() / 2, 240);
        digitWidth = GameCanvas2.espSprite.getImage(10).getWidth() / 10;
        digitHeight = GameCanvas2.espSprite.getImage(10).getHeight();
        DialogScreen.drawNumber(GameCanvas2.espSprite.getImage(10), comboCount, 266 - world.countDigits(comboCount, true) * (digitWidth - 1), 60 + (GameCanvas2.espSprite.getImage(4).getHeight() - digitHeight) / 2, digitWidth, -2, false);
    }

    /**
     * Consumes one of the item and applies it: ids 1 to 4 heal 50, 100, 200 or 300 hp, and ids 5
     * to 8 restore 25, 50, 100 or 150 mp, both capped at the Stats maximum. Any other id is still
     * removed, with no effect.
     */
    public final void applyBonus(byte item) {
        Bag.remove(item, 1);
        switch (item) {
            case 1: {
                addHealth(50);
                return;
            }
            case 2: {
                addHealth(100);
                return;
            }
            case 3: {
                addHealth(200);
                return;
            }
            case 4: {
                addHealth(300);
                return;
            }
            case 5: {
                addMana(25);
                return;
            }
            case 6: {
                addMana(50);
                return;
            }
            case 7: {
                addMana(100);
                return;
            }
            case 8: {
                addMana(150);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uses a bag item only when the hero is free. It is refused during a flash, in states 2, 3, 5,
     * 20 to 24 or 25, and when none of the item is owned. On success the flash starts with
     * itemFlash set, so drawSprite tints by the item's category; the effect is then applied and a
     * sound plays.
     */
    public final boolean tryUseItem(byte item) {
        if (flashing) {
            return false;
        }
        switch (state) {
            case 2:
            case 3:
            case 5:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                return false;
            }
            default: {
                if (Bag.count(item) <= 0) {
                    return false;
                }
                // the shortcut slot used starts its wait; from the bag no slot is used
                if (DialogScreen.lastUsedSlot >= 0) {
                    DialogScreen.charges[DialogScreen.lastUsedSlot] = 0;
                }
                usedItem = item;
                itemFlash = true;
                startFlash();
                applyBonus(item);
                GameCanvas2.playSound(16, false);
                return true;
            }
        }
    }

    /**
     * Raises mp and clamps it to Stats.maxMp. addHealth below does the same for hp.
     */
    private void addMana(int amount) {
        mp += amount;
        if (mp > Stats.maxMp(this)) {
            mp = Stats.maxMp(this);
        }
    }

    private void addHealth(int amount) {
        hp += amount;
        if (hp > Stats.maxHp(this)) {
            hp = Stats.maxHp(this);
        }
    }

    /**
     * Takes a tenth of the current level's threshold, rounded down, and does not let experience
     * drop below zero. At level 5 that is 500 / 10 = 50.
     */
    public final void loseExp() {
        exp -= level * level * 20 / 10;
        if (exp < 0) {
            exp = 0;
        }
    }

    /**
     * Ignored in cheatMode and at the level-70 cap. The level-up itself happens in processInput.
     */
    public final void gainExp(int amount) {
        if (DialogScreen.cheatMode) {
            return;
        }
        if (level == 70) {
            return;
        }
        exp += amount;
    }

    /**
     * True when every actor of faction 5 or 2 is in state 3, 5 or 11. With no such actors the
     * result is true.
     */
    private boolean allEnemiesCleared() {
        boolean cleared = true;
        for (int i = 0; i < DialogScreen.actorCount; i++) {
            if (DialogScreen.actors[i].faction == 5 || DialogScreen.actors[i].faction == 2) {
                switch (DialogScreen.actors[i].state) {
                    case 3:
                    case 5:
                    case 11:
                        break;
                    default: {
                        cleared = false;
                        break;
                    }
                }
            }
        }
        return cleared;
    }

    /**
     * Quest item wanted in region 13 or 14 once that region's stage step is 4: 67 in region 13 and
     * 72 in region 14. With checkProgress, the id is returned only while quest 67 (or 70 in region
     * 14) is in state 2 and not complete; otherwise the result is -1.
     */
    public static int pickItemId(boolean checkProgress) {
        switch (GameCanvas2.getSlot(1)) {
            case 13: {
                if (Inventory.stage13Step == 4) {
                    if (checkProgress) {
                        if (Inventory.stateOf(67, true) == 2 && !Inventory.isComplete(67, true)) {
                            return 67;
                        }
                        break;
                    }
                    return 67;
                }
                break;
            }
            case 14: {
                if (Inventory.stage14Step == 4) {
                    if (checkProgress) {
                        if (Inventory.stateOf(70, true) == 2 && !Inventory.isComplete(70, true)) {
                            return 72;
                        }
                        break;
                    }
                    return 72;
                }
                break;
            }
            default:
                break;
        }
        return -1;
    }

    /**
     * Picks up at most one drop per call: the first whose box overlaps the feet and whose state is
     * 0. Quest-kind drops (kind 1) are taken only in the last room, once it is cleared, and only
     * when finalRoom is set. The item is handled first; if the bag refuses it, the refusal is
     * reported once per drop and the gold is left as well. When both parts are taken, the drop
     * moves to state 1.
     */
    public final void collectItems(boolean finalRoom) {
        if (!Device.isDungeon()) {
            return;
        }
        int i = 0;
        while (i < DialogScreen.dropCount) {
            if (DialogScreen.drops[i].kind == 1 && (GameCanvas2.currentNode != GameCanvas2.mapSlots - 1 || GameCanvas2.mapVisited[GameCanvas2.currentNode] != 2 || !finalRoom)
                    || !DialogScreen.intersects(DialogScreen.drops[i].x - DialogScreen.drops[i].width / 2, DialogScreen.drops[i].y - DialogScreen.drops[i].height,
                    DialogScreen.drops[i].width, DialogScreen.drops[i].height, posX - footWidth / 2, posY - footHeight, footWidth, footHeight)
                    || DialogScreen.drops[i].state != 0) {
                i++;
                continue;
            }
            DialogScreen.clearMessage();
            if (DialogScreen.drops[i].itemId >= 0) {
                // A result of -1 means the item fits. questUpdated records whether this quest-kind
                // pickup counts for a task: either the first task id is open and findQuest finds
                // it, or there is no task and pickItemId(true) has an id. After the add it is
                // cleared again if the first task is still open and pickItemId(false) has nothing.
                switch (Bag.lastResult = Bag.checkAdd(DialogScreen.drops[i].itemId, 1)) {
                    case -1: {
                        questUpdated = false;
                        if (DialogScreen.drops[i].kind == 1 && DialogScreen.drops[i].itemId > -1) {
                            if (Inventory.taskIds[0] > -1) {
                                if (!Inventory.isComplete((int) Inventory.taskIds[0], false) && Inventory.findQuest(Inventory.taskIds[0]) >= 0) {
                                    questUpdated = true;
                                }
                            } else if (pickItemId(true) >= 0) {
                                questUpdated = true;
                            }
                        }
                        Bag.add(DialogScreen.drops[i].itemId, 1);
                        DialogScreen.showResultMessage((byte) 3, (int) DialogScreen.drops[i].itemId, 1);
                        // Setting the item id to -1 marks the item as taken, so a later call on
                        // the same drop only collects the gold.
                        DialogScreen.drops[i].itemId = -1;
                        if (questUpdated && !Inventory.isComplete((int) Inventory.taskIds[0], false) && pickItemId(false) < 0) {
                            questUpdated = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                Bag.lastResult = -1;
            }
            if (Bag.lastResult != -1) {
                if (lastPickupId != DialogScreen.drops[i].id) {
                    lastPickupId = DialogScreen.drops[i].id;
                    DialogScreen.showResultMessage((byte) 1, (int) Bag.lastResult, 1);
                    DialogScreen.flushMessage();
                }
                return;
            }
            if (DialogScreen.drops[i].kind == 1) {
                DialogScreen.questItemPickedUp = true;
            }
            if (DialogScreen.drops[i].gold > 0) {
                DialogScreen.showResultMessage((byte) 2, -1, DialogScreen.drops[i].gold);
                gold += DialogScreen.drops[i].gold;
                DialogScreen.drops[i].gold = -1;
            }
            DialogScreen.flushMessage();
            // With an item id of 0 or less and gold of 0 or less, the drop switches to state 1.
            // Otherwise the loop still stops, leaving any other drops for later calls.
            if (DialogScreen.drops[i].gold <= 0 && DialogScreen.drops[i].itemId <= 0) {
                DialogScreen.drops[i].setState((byte) 1);
                return;
            }
            break;
        }
    }

    /**
     * Returns the interact type of the first faction-3 actor the hero touches, or -1. Nothing is
     * found while interactCooldown is positive, or unless the state is idle (0) or walking (1).
     * Type 1 compares body boxes, with the other actor's box moved 10 px left. Other types compare
     * foot boxes, with type 5's box moved 10 px down, and require that the hero does not face away
     * from the actor.
     */
    public final byte findNearbyNpc() {
        if (interactCooldown > 0) {
            return -1;
        }
        if (state == 0 || state == 1) {
            for (int i = 0; i < DialogScreen.actorCount; i++) {
                if (DialogScreen.actors[i].faction == 3) {
                    int n = i;
                    boolean touching;
                    if (n < DialogScreen.actorCount && DialogScreen.actors[n].faction == 3) {
                        switch (DialogScreen.actors[n].interactType) {
                            case 1: {
                                touching = DialogScreen.intersects(posX - bodyWidth / 2, posY - bodyHeight, bodyWidth, bodyHeight,
                                        DialogScreen.actors[n].posX - DialogScreen.actors[n].getBodyWidth() / 2 - 10,
                                        DialogScreen.actors[n].posY - DialogScreen.actors[n].getBodyHeight(),
                                        DialogScreen.actors[n].getBodyWidth(), DialogScreen.actors[n].getBodyHeight());
                                break;
                            }
                            default: {
                                if (DialogScreen.intersects(posX - footWidth / 2, posY - footHeight, footWidth, footHeight,
                                        DialogScreen.actors[n].posX - DialogScreen.actors[n].footWidth / 2,
                                        DialogScreen.actors[n].posY - DialogScreen.actors[n].footHeight + (DialogScreen.actors[n].interactType == 5 ? 10 : 0),
                                        DialogScreen.actors[n].footWidth, DialogScreen.actors[n].footHeight)) {
                                    // only counts when facing the other actor
                                    touching = !(posX > DialogScreen.actors[n].posX && facing == 3 || posX < DialogScreen.actors[n].posX && facing == 2);
                                    break;
                                }
                                touching = false;
                                break;
                            }
                        }
                    } else {
                        touching = false;
                    }
                    if (touching) {
                        // Type 3 counts in a dungeon only at node 5. Anywhere else in a dungeon,
                        // touching it ends the search with -1, and later actors are not looked at.
                        if (DialogScreen.actors[i].interactType == 3 && Device.isDungeon()) {
                            if (GameCanvas2.currentNode == 5) {
                                return DialogScreen.actors[i].interactType;
                            }
                            return -1;
                        }
                        return DialogScreen.actors[i].interactType;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Hero2's tryAttack runs only when findNearbyNpc reports an actor or forceAttack is set.
     */
    public void tryAttack() {
        if (findNearbyNpc() >= 0 || forceAttack) {
            super.tryAttack();
        }
    }

    /**
     * Casts a skill only while the partner's controlMode is 1. Unless the skill already held in
     * currentSkill is instant, a cast in progress on either side blocks it. A running cooldown
     * also blocks it, and nothing happens while isReadyToAdvance is true or a transition is
     * active. Outside cheatMode, mp must cover manaCost, which is then deducted.
     */
    public void castSkill(byte skill) {
        if (DialogScreen.partner.controlMode != 1) {
            return;
        }
        if (!IconSet.instant[this.currentSkill]) {
            if (casting) {
                return;
            }
            if (DialogScreen.partner.casting) {
                return;
            }
        }
        if (IconSet.cooldowns[skill] > 0) {
            return;
        }
        if (!DialogScreen.isReadyToAdvance() && !DialogScreen.transitionActive) {
            if (!DialogScreen.cheatMode) {
                if (mp < IconSet.manaCost[skill]) {
                    return;
                }
                mp -= IconSet.manaCost[skill];
            }
            GameCanvas2.playSound(15, false);
            // Zeroes the charge of the last-used shortcut slot, as tryUseItem does. The partner is
            // told to cast the same skill, and the cooldown is set to eight times its base; a base
            // of 5 gives 40 calls of tickCooldowns.
            DialogScreen.charges[DialogScreen.lastUsedSlot] = 0;
            casting = true;
            queuedSkill = -1;
            this.currentSkill = skill;
            DialogScreen.partner.castSkill(skill);
            setState((byte) 20);
            IconSet.cooldowns[this.currentSkill] = IconSet.cooldownBase[this.currentSkill] << 3;
            return;
        }
    }

    /**
     * Restarts the 7-call flash that processInput times and that render and drawSprite draw.
     */
    public final void startFlash() {
        flashing = true;
        flashTick = 0;
    }
}
