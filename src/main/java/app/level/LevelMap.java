/*
 * Loads one level's data from the "md" resource pack and draws its map objects each frame with
 * images from the "mp0" pack. loadResources must run before loadLevel and render, because loading
 * reads through mdResource and every draw reads mpResource. loadLevel fills parallel per-object
 * arrays indexed by object number, a static block grid with a double-resolution collision array,
 * and a zone grid. render walks the objects from the highest index down, split at anchorIndex: a
 * back pass covers the indices above it and a front pass covers anchorIndex down to 0. The
 * animation counters, anchorIndex, gridData and the boss state are static, so every instance
 * shares them and they keep their values until overwritten.
 */
package app.level;

import engine.lib.image.ImageFilter;
import data.res.ResourcePack;
import game.DialogScreen;
import game.GameCanvas2;
import app.hero.Device;
import app.hero.Hero2;
import app.hero.SpriteSet;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.game.Sprite;

/** Map objects, collision grid and script blocks of one level, and their drawing. */
public final class LevelMap {
	/**
	 * Number of objects in the level's object entry and the length of every per-object array.
	 */
	private int objectCount;
	/**
	 * Read from the object entry; used as the clip size and the background fill size.
	 */
	public int viewWidth;
	public int viewHeight;
	/**
	 * Masked to the low 24 bits when loaded, so it holds an RGB value with no alpha byte.
	 */
	private int backgroundColor;
	private int[] offsetX; // xoffs
	private int[] offsetY; // yoffs
	private int[] flags;
	/**
	 * Packed per object: the low 10 bits are the frame index in mpResource, bits 12–14 are the
	 * transform mode, and bit 15 set hides the object from both passes.
	 */
	private int[] tileIds; // id
	/**
	 * Always set to mpResource before it is used.
	 */
	private static ResourcePack currentResource;
	/**
	 * Indices of objects whose type is not -1, in file order.
	 */
	private int[] activeIndices;
	private int activeCount;
	/**
	 * Grid cells whose block value is 30. Capacity is fixed at 30 by the constructor.
	 */
	public int[] specialIndices;
	public byte specialCount;
	/**
	 * Type byte per object. -1 means no type, and in that case no param byte follows in the file.
	 */
	public int[] types;
	private int[] params;
	/**
	 * Index of the last object with type 90 or 31, which splits the back and front passes. If
	 * there is none it stays 0, so the back pass covers indices 1 and up and the front pass covers
	 * only index 0.
	 */
	private static int anchorIndex;
	private int[] extras;
	/**
	 * Target value per zone cell, -1 where the block entry lists nothing.
	 */
	private static int[] blockTargets;
	/**
	 * Column-major block values, indexed x * gridHeight + y. -1 means no block.
	 */
	private static int[] gridData;
	private static boolean[] blocked;
	private boolean blockedInit;
	private int gridWidth;
	public int gridHeight;
	private int gridSize;
	/**
	 * Each grid cell is split into 2×2 subcells, indexed [2*x + dx][2*y + dy].
	 */
	public byte[][] collision;
	private int zoneWidth;
	private int zoneHeight;
	/**
	 * While set, each back pass raises bossTimer by one. When the timer reaches 5 the mode ends
	 * and the host's animator resumes.
	 */
	public static boolean bossMode;
	private static int bossTimer;
	private int lastX = 0;
	private int lastY = 0;

	private DialogScreen host;

	private byte tint;

	/**
	 * Spark positions indexed by bossTimer / 2. Row 0 is empty, so timer 1 draws no sparks, timers
	 * 2–3 use row 1 and timer 4 uses row 2.
	 */
	private static final int[][][] bossOffsets = {new int[0][],
			{{12, 88}, {77, 97}, {99, 89}},
			{{19, 93}, {86, 102}, {91, 93}},
			{{31, 100}, {83, 98}, {107, 110}},
			{{15, 113}, {77, 109}, {104, 110}}};
	/**
	 * Height of one background stripe, recomputed on each back pass.
	 */
	private static int rowHeight;
	private static int currentObject;
	/**
	 * Counts render calls 1..5. Every fifth call it resets and advances both gather-spot frame
	 * counters.
	 */
	private static int animTick;
	private static int animFrameA;
	private static int animFrameB;
	private static int spriteFrame;
	/**
	 * Drives the bobbing of the gather hint: one step every 3 calls.
	 */
	private static int globalTick;
	private static int hintX;
	private static int hintY;
	private static int phase;
	/**
	 * Rises until it reaches 13 on even phases and falls until it reaches -1 on odd phases, so
	 * drawIcon's bobTimer / 3 swings through 0..4.
	 */
	private static int bobTimer;
	/**
	 * bobOffset advances once every 3 calls and wraps to 0..4. It shifts exit images toward their
	 * direction.
	 */
	private static int subTick;
	private static int bobOffset;
	public static void resetBossState() { bossMode = false; bossTimer = 0; }

	/**
	 * activeCount starts at 0 and is only increased by loadLevel.
	 */
	public LevelMap(DialogScreen host) {
		this.activeCount = 0;
		this.specialIndices = new int[30];
		this.specialCount = 0;
		this.host = host;
	}

	/**
	 * Returns -1 when no level has been loaded yet.
	 */
	private int getType(int index) {
		if (this.types == null) {
			return -1;
		}
		return this.types[index];
	}

	/**
	 * Column-major lookup. For example, with gridHeight 10, (3, 4) reads index 34. Returns -1
	 * while no grid has been loaded.
	 */
	public final int getGridValue(int x, int y) {
		final int index = x * this.gridHeight + y;
		if (gridData == null) {
			return -1;
		}
		return gridData[index];
	}

	/**
	 * 将对象偏移和绘制区域 保存到指定结构
	 * 
	 * @param s
	 * @param index
	 */
	public final void readObjectInfo(final int[] s, final int index) {
		// s must hold at least 4 ints. It receives the map offset in s[0..1] and the frame size in
		// s[2..3].
		s[0] = this.offsetX[index];
		s[1] = this.offsetY[index];
		currentResource = mpResource;
		s[2] = currentResource.frameWidth(this.tileIds[index] & 1023);
		s[3] = currentResource.frameHeight(this.tileIds[index] & 1023);
		// For modes 4–7 the same width and height are stored again, so unlike isInView the size is
		// not swapped here.
		switch (this.tileIds[index] >> 12 & 7) {
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				s[2] = currentResource.frameWidth(this.tileIds[index] & 1023);
				s[3] = currentResource.frameHeight(this.tileIds[index] & 1023);
				break;
		}
	}

	public final void onEnter() {
	}

	public final void onExit() {
	}

	/**
	 * Sets tint from the object's type; -1 when no type applies.
	 * 
	 * @param index
	 */
	private void pickTint(final int index) {
		this.tint = -1;
		switch (this.getType(index)) {
			case 10 :
				this.tint = 7;
				return;
			case 11 :
				this.tint = 8;
				return;
			case 12 :
				this.tint = 65;
				return;
			case 13 :
				this.tint = 14;
				return;
			case 14 :
				this.tint = 15;
				return;
			case 16 :
				this.tint = 66;
				return;
			case 17 :
				this.tint = 67;
				return;
			case 21 :
				this.tint = 63;
				return;
			case 20 :
				this.tint = 62;
				return;
			case 19 :
				this.tint = 61;
				return;
			case 18 :
			// Types 18, 27 and 28 share tint 60.
			case 27 :
			case 28 :
				this.tint = 60;
				return;
			case 25 :
				this.tint = 64;
				return;
		}
	}

	/**
	 * True when slot 1 holds 1 and the current node is the last map slot. render hides types 82/27
	 * and 83/28 then.
	 */
	private static boolean isFinalStage() {
		return GameCanvas2.getSlot(1) == 1 && GameCanvas2.currentNode == GameCanvas2.mapSlots - 1;
	}

	/**
	 * Handles only type 95 and returns true for it even when draw is false. The back pass draws
	 * markers, and the main loop uses the true result to skip them. The position subtracts half
	 * the scroll, so markers shift at half the scroll rate.
	 */
	private boolean tryDrawMarker(final int offX, final int offY, final int index, final boolean draw) {
		if (this.getType(index) == 95) {
			if (draw) {
				ImageFilter.drawTransformed(
						currentResource.image,
						offX + this.offsetX[index] - DialogScreen.scrollX / 2,
						offY + this.offsetY[index] - DialogScreen.scrollY / 2, this.tileIds[index] >> 12 & 7);
			}
			return true;
		}
		return false;
	}

	/**
	 * Called with foreground false for the back layer (solid fill, markers, stripes, objects above
	 * anchorIndex, gather spots) and with foreground true for objects at anchorIndex and below.
	 * The shared counters advance on every call that passes the first check, in either pass.
	 */
	public final void render(int offX, final int offY, final boolean foreground) {
		// In this state the back pass only fills a solid colour and centres overlayImage (anchor 3
		// is HCENTER|VCENTER). The front pass draws nothing, and no counter advances.
		if (GameCanvas2.keepCache || DialogScreen.canInteract) {
			if (!foreground) {
				GameCanvas2.fillScreen(15855048);
				GameCanvas2.graphics.drawImage(GameCanvas2.overlayImage, 160, 120, 3);
			}
			return;
		}
		// Boss time is counted only in the back pass. Timers 1–4 are drawn, and at 5 the mode
		// ends.
		if (bossMode && !foreground && ++bossTimer >= 5) { bossMode = false; host.resumeAnimator(); }
		if (++animTick > 4) {
			animTick = 0;
			++animFrameA;
			++animFrameB;
		}
		++globalTick;
		if (++subTick > 2) {
			subTick = 0;
			++bobOffset;
		}
		bobOffset %= 5;
		if (phase % 2 == 0) { if (++bobTimer > 12) { ++phase; } }
		else { if (--bobTimer < 0) { ++phase; } }
		// A pending screen flash skips all drawing, but the counters above have already advanced.
		if (DialogScreen.screenFlashColor != -1) {
			return;
		}
		// Clips to the level's view. The clip is reset to the full 320×240 screen at the end.
		GameCanvas2.graphics.setClip(Device.screenX(0), Device.screenY(0), this.viewWidth, this.viewHeight);
		if (!foreground) {
			int i = 0;
			int leftX = 0;
			GameCanvas2.graphics.setColor(this.backgroundColor);
			GameCanvas2.graphics.fillRect(Device.screenX(leftX), Device.screenY(0), this.viewWidth, this.viewHeight);
			currentObject = 0;
			// Visits the back-pass range from the highest index down. Every visible object is
			// tinted, but tryDrawMarker draws only type 95 here.
			for (i = this.objectCount - 1; i >= anchorIndex + 1; --i) {
				currentObject = this.tileIds[i] & 1023;
				if (this.tileIds[i] >> 15 != 1) {
					currentResource = mpResource;
					if (this.isInView(i, currentObject, leftX, 0)) {
						this.pickTint(i);
						applyEffect(currentObject, this.tint);
						this.tryDrawMarker(leftX, 0, i, true);
					}
				}
			}
		}
		if (!foreground) {
			// For example, viewHeight 240, a stripe top of 120 and 4 colours give rows of 30. Each
			// fill runs to the screen bottom from its own top, so each later stripe covers the
			// lower part of the one before, leaving bands.
			rowHeight = (viewHeight - Device.stripeTop[GameCanvas2.getSlot(
					1)]) / Device.stripeColors[GameCanvas2.getSlot(1)].length;
			final int backY = Device.screenY(Device.stripeTop[GameCanvas2.getSlot(1)]);
			int stripe = 0;
			while (stripe < Device.stripeColors[GameCanvas2.getSlot(1)].length) {
				GameCanvas2.graphics.setColor(Device.stripeColors[GameCanvas2.getSlot(1)][stripe]);
				GameCanvas2.graphics.fillRect(0, backY + rowHeight * stripe, 320, 240);
				++stripe;
			}
		}
		int i = 0;
		int leftX = 0;
		int topY = 0;
		currentObject = 0;
		// The front pass runs anchorIndex..0. The back pass runs objectCount-1..anchorIndex+1.
		for (i = foreground ? anchorIndex : (this.objectCount - 1); i >= (foreground ? 0 : (anchorIndex
				+ 1)); --i) {
			currentObject = this.tileIds[i] & 1023;
			if (this.tileIds[i] >> 15 != 1) {
				currentResource = mpResource;
				if (this.isInView(i, currentObject, leftX, topY)) {
					this.pickTint(i);
					applyEffect(currentObject, this.tint);
					// Markers were already drawn by the first loop, so they are only detected
					// here.
					if (!this.tryDrawMarker(leftX, topY, i, false)) {
						// Types 91–94 are drawn only while the matching mapReachable entry 0–3 is
						// true.
						if (!(this.getType(i) == 91 && !GameCanvas2.mapReachable[0] ? true
								: this.getType(i) == 92 && !GameCanvas2.mapReachable[1] ? true : this.getType(i) == 93
										&& !GameCanvas2.mapReachable[2] ? true
										: this.getType(i) == 94 && !GameCanvas2.mapReachable[3] ? true : false)) {
							// Types 80/29, 81/30, 82/27 and 83/28 are hidden while their direction
							// 0–3 is reachable. The last two pairs are also hidden on the final
							// stage.
							if ((this.getType(i) == 80 || this.getType(i) == 29) && GameCanvas2.mapReachable[0]
									|| (this.getType(i) == 81 || this.getType(i) == 30) && GameCanvas2.mapReachable[1]
									|| (this.getType(i) == 82 || this.getType(i) == 27) && (GameCanvas2.mapReachable[2] || isFinalStage())
									|| (this.getType(i) == 83 || this.getType(i) == 28) && (GameCanvas2.mapReachable[3] || isFinalStage())) {
								// not drawn while the way is open
							} else {
								boolean exitDrawn = false;
								// Types 84–87 are exits for directions 0–3. Each is drawn only
								// when reachable: the icon if the node's visited status is 1,
								// otherwise its image shifted by bobOffset (84 up, 85 down, 86
								// left, 87 right). exitDrawn is set even when nothing is drawn, so
								// the default draw never handles an exit.
								switch (this.getType(i)) {
									case 84 :
										// When the guide is shown, type 84 draws frame 37 if the
										// player's body overlaps a 20-pixel strip at the object's
										// foot, otherwise frame 38. Anchor 33 is HCENTER|BOTTOM.
										if (SpriteSet.showGuide && !Device.useSideSlots()) {
											int upWidth = currentResource.image.getWidth();
											int upHeight = currentResource.image.getHeight();
											int guideCenterX = leftX + this.offsetX[i] + upWidth / 2;
											int guideFootY = topY + this.offsetY[i] + upHeight;
											if (DialogScreen.intersects(guideCenterX - upWidth / 2, guideFootY - 20, upWidth, 20, DialogScreen.player.posX
													- DialogScreen.player.bodyWidth / 2, DialogScreen.player.posY - DialogScreen.player.bodyHeight,
													DialogScreen.player.bodyWidth, DialogScreen.player.bodyHeight)) {
												GameCanvas2.graphics.drawImage(GameCanvas2.spriteSheets[8].getImage(37), Device.screenX(guideCenterX), Device.screenY(guideFootY
																- 10), 33);
											} else {
												GameCanvas2.graphics.drawImage(GameCanvas2.spriteSheets[8].getImage(38), Device.screenX(guideCenterX), Device.screenY(guideFootY
																- 10), 33);
											}
											exitDrawn = true;
											break;
										}
										if (GameCanvas2.mapReachable[0]) {
											// The icon is lifted 20 pixels when slot 1 holds 9.
											final int iconY = topY - (9 == GameCanvas2.getSlot(
													1) ? 20 : 0);
											if (GameCanvas2.mapVisited[GameCanvas2.currentNode] == 1) {
												this.drawIcon(leftX, iconY, i);
											} else {
												ImageFilter.drawTransformed(currentResource.image,
														Device.screenX(leftX + this.offsetX[i]), Device.screenY(iconY + this.offsetY[i]) - bobOffset,
														this.tileIds[i] >> 12 & 7);
											}
										}
										exitDrawn = true;
										break;
									case 85 :
										if (GameCanvas2.mapReachable[1]) {
											if (GameCanvas2.mapVisited[GameCanvas2.currentNode] == 1) {
												this.drawIcon(leftX, topY, i);
											} else {
												ImageFilter.drawTransformed(currentResource.image,  Device.screenX(leftX + this.offsetX[i]), Device.screenY(topY + this.offsetY[i]) + bobOffset,
														 this.tileIds[i] >> 12 & 7);
											}
										}
										exitDrawn = true;
										break;
									case 86 :
										if (GameCanvas2.mapReachable[2]) {
											if (GameCanvas2.mapVisited[GameCanvas2.currentNode] == 1) {
												this.drawIcon(leftX, topY, i);
											} else {
												ImageFilter.drawTransformed(currentResource.image, Device.screenX(leftX + this.offsetX[i]) - bobOffset, 
														Device.screenY(topY + this.offsetY[i]), this.tileIds[i] >> 12 & 7);
											}
										}
										exitDrawn = true;
										break;
									case 87 :
										if (GameCanvas2.mapReachable[3]) {
											if (GameCanvas2.mapVisited[GameCanvas2.currentNode] == 1) {
												this.drawIcon(leftX, topY, i);
											} else {
												ImageFilter.drawTransformed(currentResource.image, Device.screenX(leftX + this.offsetX[i]) + bobOffset,
														Device.screenY(topY + this.offsetY[i]), this.tileIds[i] >> 12 & 7);
											}
										}
										exitDrawn = true;
										break;
								}
								if (!exitDrawn) {
									boolean handled = false;
									// In boss mode, type 96 is moved 5 pixels left, plus one more
									// on even timer values to shake. Like markers, it uses half
									// the scroll.
									if (this.getType(i) == 96 && bossMode) {
										int dummyX = leftX + this.offsetX[i] - 5 + (bossTimer % 2 == 0 ? -1 : 0);
										int dummyY = topY + this.offsetY[i];
										int drawX = dummyX - DialogScreen.scrollX / 2;
										int drawY = dummyY - DialogScreen.scrollY / 2;
										ImageFilter.drawTransformed(currentResource.image, drawX, drawY, this.tileIds[i] >> 12 & 7);
										if (bossTimer > 0) {
											// For example, timer 3 reads row 1 and draws three
											// sparks at those offsets from the object.
											for (int p = 0; p < bossOffsets[bossTimer / 2].length; p++) {
												GameCanvas2.graphics.drawImage(GameCanvas2.espSprite.getImage(15),
													drawX + bossOffsets[bossTimer / 2][p][0],
													drawY + bossOffsets[bossTimer / 2][p][1],
													20);
											}
										}
										// Each timer value 0–4 draws its own overlay and sets
										// handled, so the plain draw below is skipped.
										switch (bossTimer) {
											case 0:
												GameCanvas2.graphics.drawImage(GameCanvas2.espSprite.getImage(12), drawX + 81, drawY + 1, 20);
												handled = true; break;
											case 1:
												GameCanvas2.graphics.drawImage(GameCanvas2.espSprite.getImage(13), drawX + 90, drawY - 10, 20);
												handled = true; break;
											case 2:
												GameCanvas2.drawSprite(GameCanvas2.espSprite.getImage(12), drawX + 9, drawY + 18, 20);
												GameCanvas2.graphics.drawImage(GameCanvas2.espSprite.getImage(14), drawX + 111, drawY - 23, 20);
												handled = true; break;
											case 3:
												GameCanvas2.drawSprite(GameCanvas2.espSprite.getImage(13), drawX - 17, drawY - 1, 20);
												handled = true; break;
											case 4:
												GameCanvas2.drawSprite(GameCanvas2.espSprite.getImage(14), drawX - 41, drawY - 16, 20);
												handled = true; break;
										}
									}
									// Default path for every remaining visible object: its frame
									// at screen coordinates with its transform mode.
									if (!handled) {
										ImageFilter.drawTransformed(currentResource.image, Device.screenX(leftX + this.offsetX[i]), Device.screenY(topY + this.offsetY[i]),
										this.tileIds[i] >> 12 & 7);
									}
								}
							}
						}
					}
				}
			}
		}
		if (!foreground) {
			// Gather spots are drawn only with side slots. Side 0 reads bits 0–1 of mapFlags and
			// side 1 reads bits 2–3; for example, flags 0b1001 give side 0 flag 1 and side 1 flag
			// 2. Flag 0 draws nothing.
			for (int side = 0; side < 2; ++side) {
				final int index = side;
				int offY1 = 0;
				if (Device.useSideSlots()) {
					int flag = GameCanvas2.mapFlags[GameCanvas2.currentNode] >> index * 2 & 3;
					final int status = GameCanvas2.mapVisited[GameCanvas2.currentNode];
					int dir;
					switch (flag) {
						case 1 :
							int frameOffset0 = 0;
							if (status == 2 && DialogScreen.getLevel(
									(byte) 0) != 0) {
								// The frame animates only when visited status is 2 and the
								// matching level is non-zero. Side 0 uses animFrameA, side 1 uses
								// animFrameB, taken modulo 5.
								frameOffset0 = (index == 0 ? animFrameA : animFrameB) % 5;
							}
							spriteFrame = 230 + frameOffset0;
							dir = 0;
							break;
						case 2 :
							int frameOffset2 = 0;
							if (status == 2 && DialogScreen.getLevel(
									(byte) 2) != 0) {
								frameOffset2 = (index == 0 ? animFrameA : animFrameB) % 5;
							}
							spriteFrame = 225 + frameOffset2;
							dir = 2;
							break;
						case 3 :
							int frameOffset3 = 0;
							if (status == 2 && DialogScreen.getLevel(
									(byte) 1) != 0) {
								frameOffset3 = (index == 0 ? animFrameA : animFrameB) % 5;
							}
							spriteFrame = 235 + frameOffset3;
							dir = 1;
							break;
						default :
							continue;
					}
					
					Hero2.animator.setFrame(spriteFrame);
					int icon = 0;
					// Draws the animator's parts from last to first, placed so that the animator
					// origin lands on the gather spot. Spots are stored two per slot-1 value: slot
					// 3, side 1 reads row 7.
					for (int part = Hero2.animator.partCount - 1; part >= 0; --part) {
						icon = Hero2.animator.partTiles[part] & 4095;
						GameCanvas2.spriteSheets[Hero2.animator.partSheets[part]].getImage(icon);
						ImageFilter.drawRegion(GameCanvas2.spriteSheets[Hero2.animator.partSheets[part]].image, Hero2.animator.partX[part],
								Hero2.animator.partY[part], Device.screenX(
										Device.gatherSpots[(GameCanvas2.getSlot(
												1) << 1) + index][0] - Hero2.animator.originX()),
								Device.screenY(offY1 + Device.gatherSpots[(GameCanvas2.getSlot(
										1) << 1) + index][1] - Hero2.animator.originY()), Hero2.animator.width,
								Hero2.animator.height, Hero2.animator.partTiles[part] >> 12 & 7, Sprite.TRANS_NONE);
					}
					// Marks the spot the player is at. With t = globalTick / 3 % 6, the hint's
					// offset runs 0, -1, -2, -2, -1, 0, one cycle every 18 calls.
					if (DialogScreen.player.findGatherSpot(true) == index) {
						hintX = Device.screenX(
								Device.gatherSpots[(GameCanvas2.getSlot(1) << 1) + index][0]);
						hintY = Device.screenY(
								Device.gatherSpots[(GameCanvas2.getSlot(1) << 1) + index][1])
								- 40 + (globalTick / 3 % 6 < 3 ? -(globalTick / 3 % 6) : globalTick / 3 % 6 - 5);
						GameCanvas2.graphics.drawImage(GameCanvas2.hfSprite.getImage(
								9), hintX, hintY, 3);
						GameCanvas2.graphics.drawImage( GameCanvas2.hdSprite.getImage(dir), hintX, hintY
										- 1, 3);
					}
				}
			}
		}
		// Restores the full-screen clip for later drawing.
		GameCanvas2.graphics.setClip(0, 0, 320, 240);
	}

	/*
	 * Draws the bobbing icon at an object's position.
	 */
	private void drawIcon(final int offX, final int offY, final int index) {
		// Anchor 20 is TOP|LEFT. bobTimer / 3 moves the icon down 0..4 pixels.
		GameCanvas2.graphics.drawImage(GameCanvas2.hfSprite.getImage(
				40), Device.screenX(offX + this.offsetX[index]), Device.screenY(offY + this.offsetY[index]) + bobTimer / 3, 20);
	}
	private boolean isInView(final int index, final int imageId, final int xoff, final int yoff) {
		/*
		 * 是否在显示范围内
		 */
		long ret = 0L;
		// Tests the object's box, in map coordinates, against a 320×240 window at the scroll
		// position. Type 95 always counts as in view.
		final int gid = imageId;
		final int tx0 = xoff + this.offsetX[index];
		final int ty0 = yoff + this.offsetY[index];
		final int tw = currentResource.frameWidth(gid);
		final int th = currentResource.frameHeight(gid);

		int mode = this.tileIds[index] >> 12 & 7;
		ret = mode;

		int tx;
		int ty;
		int tw2;
		int th2;
		if (this.getType(index) == 95) {
			return true;
		}
		// Modes 4–7 are the MIDP sprite transforms with a 90 or 270 degree rotation, so width and
		// height are swapped. The mode is masked to 0–7, so false means only that the box misses
		// the window.
		switch ((int) ret) {
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				tx = tx0;
				ty = ty0;
				tw2 = th;
				th2 = tw;
				if (DialogScreen.intersects(tx, ty, tw2, th2, DialogScreen.scrollX, DialogScreen.scrollY,
						320, 240)) {
					return true;
				}
				break;

			case 0 :
			case 1 :
			case 2 :
			case 3 :
				tx = tx0;
				ty = ty0;
				tw2 = tw;
				th2 = th;
				if (DialogScreen.intersects(tx, ty, tw2, th2, DialogScreen.scrollX, DialogScreen.scrollY,
						320, 240)) {
					return true;
				}
				break;
		}
		return false;
	}

	private static void applyEffect(final int id, final byte tint) {
		// render calls this just before each draw that reads currentResource.image.
		currentResource = mpResource;
		currentResource.getTinted(id, tint);
	}

	public final void loadLevel() {
		// Reads three entries in order: objects by slot 2, the grid by slot 2, then zones by slot
		// 1. An exception at any step stops the load, and the fields already replaced stay
		// replaced.
		try {
			this.specialCount = 0;
			this.blockedInit = false;

			// 加载地图object;
			DataInputStream dis = mdResource.openEntry(
					Device.objectFileIds[GameCanvas2.getSlot(2)]);
			// Header: object count, width and height as unsigned shorts, then an int colour. Each
			// object: unsigned-short tile, unsigned-byte flags, signed-byte type, a param byte
			// only when the type is not -1, then signed-short x and y.
			this.objectCount = dis.readUnsignedShort();
			this.viewWidth = dis.readUnsignedShort();
			this.viewHeight = dis.readUnsignedShort();
			this.backgroundColor = dis.readInt() & 16777215;
			this.tileIds = new int[this.objectCount];
			this.flags = new int[this.objectCount];
			this.types = new int[this.objectCount];
			this.offsetX = new int[this.objectCount];
			this.offsetY = new int[this.objectCount];
			this.params = new int[this.objectCount];
			anchorIndex = 0;
			int temp;
			for (int cnt = 0; cnt < this.objectCount; ++cnt) {
				this.tileIds[cnt] = dis.readUnsignedShort();
				this.flags[cnt] = dis.readUnsignedByte();
				this.types[cnt] = dis.readByte();
				// If several objects have type 90 or 31, the last one wins.
				if (this.types[cnt] == 90 || this.types[cnt] == 31) {
					anchorIndex = cnt;
				}
				this.params[cnt] = -1;
				if (this.types[cnt] != -1) {
					this.params[cnt] = dis.readByte();
					++this.activeCount;
				}
				this.offsetX[cnt] = dis.readShort();
				this.offsetY[cnt] = dis.readShort();
			}
			dis.close();
			int activeIdx = 0;
			// The second pass collects the typed object indices into an array sized by
			// activeCount.
			this.activeIndices = new int[this.activeCount];
			for (int cnt = 0; cnt < this.objectCount; ++cnt) {
				if (this.getType(cnt) != -1) {
					this.activeIndices[activeIdx] = cnt;
					++activeIdx;
				}
			}
			// 加载地图 地图方块(地形)
			if ((temp = (dis = mdResource.openEntry(Device.gridFileIds[GameCanvas2.getSlot(2)])).readByte()) > 0) {// 地图阻挡块

				this.gridWidth = dis.readUnsignedShort();
				this.gridHeight = dis.readUnsignedShort();
				this.gridSize = this.gridWidth * this.gridHeight;
				gridData = new int[this.gridSize];
				this.collision = new byte[this.gridWidth << 1][this.gridHeight << 1];
				for (int i = 0; i < gridData.length; i++) {
					gridData[i] = -1; // 没阻挡
				}
				// Entry count, then for each entry an unsigned-short cell index and a signed byte
				// value.
				temp = dis.readUnsignedShort();
				for (int i = 0; i < temp; i++) {// 地图阻挡块列表
					final int cell = dis.readUnsignedShort();
					gridData[cell] = dis.readByte();
					// Here c = cell / gridHeight and r = cell % gridHeight. For example, with
					// gridHeight 10, cell 23 covers subcells x 4–5, y 6–7. Value 1 fills all four.
					// Values 2 and 3 fill the lower-x and higher-x pair, and 4 and 5 the lower-y
					// and higher-y pair. Values 6–9 fill three, leaving out (2c+1,2r+1),
					// (2c+1,2r), (2c,2r+1) and (2c,2r) in that order. Values 10–13 fill all four
					// with marks 6–9. Any other value marks nothing.
					switch (gridData[cell]) {
						case 0 :
							break;
						case 1 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 1;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 1;
							break;
						case 2 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 1;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 1;
							break;
						case 3 :
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 1;
							break;
						case 4 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 1;
							break;
						case 5 :
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 1;
							break;
						case 6 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 1;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 1;
							break;
						case 7 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 1;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 1;
							break;
						case 8 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 1;
							break;
						case 9 :
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 1;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 1;
							break;
						case 10 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 6;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 6;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 6;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 6;
							break;
						case 11 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 7;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 7;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 7;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 7;
							break;
						case 12 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 8;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 8;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 8;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 8;
							break;
						case 13 :
							this.collision[cell / this.gridHeight << 1][cell % this.gridHeight << 1] = 9;
							this.collision[cell / this.gridHeight << 1][(cell % this.gridHeight << 1)
									+ 1] = 9;
							this.collision[(cell / this.gridHeight << 1) + 1][cell % this.gridHeight
									<< 1] = 9;
							this.collision[(cell / this.gridHeight << 1) + 1][(cell % this.gridHeight
									<< 1) + 1] = 9;
							break;
					}
					// Cells with value 30 are also listed in specialIndices. specialCount is reset
					// at the start of the load.
					if (gridData[cell] == 30) {
						this.specialIndices[this.specialCount] = cell;
						++this.specialCount;
					}
				}
			}
			dis.close();
			// 加载地图 阻挡块(脚本)
			if (!(Device.blockFileIds == null || Device.blockFileIds.length <= 0 || Device.blockFileIds[GameCanvas2.getSlot(1)] < 0)) {
				dis = mdResource.openEntry(Device.blockFileIds[GameCanvas2.getSlot(1)]);
				byte counts = dis.readByte();
				this.zoneWidth = 0;
				this.zoneHeight = 0;
				// The previous zone arrays are dropped and stay null when the count byte is not
				// positive.
				blockTargets = null;
				blocked = null;
				this.extras = null;
				if (counts > 0) {
					this.zoneWidth = dis.readUnsignedShort();
					this.zoneHeight = dis.readUnsignedShort();
					blockTargets = new int[this.zoneWidth * this.zoneHeight];
					blocked = new boolean[this.zoneWidth * this.zoneHeight];
					this.extras = new int[this.zoneWidth * this.zoneHeight];
					// Every cell starts with target -1 and blocked true. The listed entries then
					// set a target and an extra byte per cell.
					for (int triggerScriptIdx = 0; triggerScriptIdx < blockTargets.length; triggerScriptIdx++)
						blockTargets[triggerScriptIdx] = -1;
					for (int triggerScriptIdx = 0; triggerScriptIdx < blocked.length; triggerScriptIdx++) {
						blocked[triggerScriptIdx] = true;
						if (!this.blockedInit) {
							this.blockedInit = true;
						}
					}
					final int entryCount = dis.readUnsignedShort();
					for (int entry = 0; entry < entryCount; entry++) {
						final int cell = dis.readUnsignedShort();
						blockTargets[cell] = dis.readUnsignedShort();
						this.extras[cell] = dis.readUnsignedByte();
					}
				}
			}
			dis.close();
			mdResource.close();
		} catch (final Exception ex) {
			// the error text is built but not shown
			final StringBuffer sb = new StringBuffer();
			sb.append(ex.getMessage()).append(" Script.pub[X.Pub_var_Map_ID]").append(
					GameCanvas2.getSlot(1));
		}
	}

	static {
		int[] palette1 = {5959935, 8716287, 13107199};
		int[] palette2 = {4296247, 5481545, 8896865, 10015091};
		// Scratch buffer for computeFocus's readObjectInfo calls, shared by all instances.
		tmpPos = new int[4];
	}
	private static int[] tmpPos;
	/**
	 * Finds the first object, in index order, of exit type 84 + kind and writes a point offset
	 * from its position into res[0..1]. For example, kind 2 with an object at (100, 50) gives
	 * (160, 65). If the neighbouring map id (+4, -4, +1 or -1) is in the last map slot, res
	 * becomes (288, 240). With no matching object, res is left as it was.
	 */
	public final void computeFocus(final byte kind, final int[] res) {
		for (int i = 0; i < this.types.length; i++)
			switch (this.getType(i)) {
				case 84 :
					if (kind == 0) {
						this.readObjectInfo(tmpPos, i);
						res[0] = tmpPos[0] + 15;
						res[1] = tmpPos[1] + 30;
						if (GameCanvas2.indexOfLevel(
								GameCanvas2.mapIds[GameCanvas2.currentNode] + 4) == GameCanvas2.mapSlots - 1) {
							res[0] = 288;
							res[1] = 240;
						}
						return;
					}
					break;
				case 85 :
					if (kind == 1) {
						this.readObjectInfo(tmpPos, i);
						res[0] = tmpPos[0] + 15;
						res[1] = tmpPos[1] - 10;
						if (GameCanvas2.indexOfLevel(
								GameCanvas2.mapIds[GameCanvas2.currentNode] - 4) == GameCanvas2.mapSlots - 1) {
							res[0] = 288;
							res[1] = 240;
						}
						return;
					}
					break;
				case 86 :
					if (kind == 2) {
						this.readObjectInfo(tmpPos, i);
						res[0] = tmpPos[0] + 60;
						res[1] = tmpPos[1] + 15;
						if (GameCanvas2.indexOfLevel(
								GameCanvas2.mapIds[GameCanvas2.currentNode] + 1) == GameCanvas2.mapSlots - 1) {
							res[0] = 288;
							res[1] = 240;
						}
						return;
					}
					break;
				case 87 :
					if (kind == 3) {
						this.readObjectInfo(tmpPos, i);
						res[0] = tmpPos[0] - 20;
						res[1] = tmpPos[1] + 15;
						if (GameCanvas2.indexOfLevel(
								GameCanvas2.mapIds[GameCanvas2.currentNode] - 1) == GameCanvas2.mapSlots - 1) {
							res[0] = 288;
							res[1] = 240;
						}
						return;
					}
					break;

				default :
					continue;
			}
	}

	/**
	 * mdResource supplies the level data entries; mpResource supplies object frames and images.
	 */
	private static ResourcePack mdResource;
	public static ResourcePack mpResource;

	/**
	 * Each pack is created only once and closed right after creation. Later calls keep the
	 * existing packs.
	 */
	public static void loadResources() throws IOException {
		if (mdResource == null) {
			mdResource = new ResourcePack("md", 30, 2);
			mdResource.close();
		}
		if (mpResource == null) {
			mpResource = new ResourcePack("mp0", 94, 47);
			mpResource.close();
		}
	}

	/**
	 * Closes the image pack but keeps the reference, so a later loadResources does not create it
	 * again.
	 */
	public static void releaseResources() {
		if (mpResource != null) {
			mpResource.close();
		}
	}
}
