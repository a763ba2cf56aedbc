/*
 * Draws the startup screens, one frame per call: a logo sequence in drawLogo, then, in draw,
 * chosen by GameCanvas2's current scene, the scene-5 load screen with an intro animation and
 * progress bar, the scene-4 sound prompt and the scene-1 shrinking-squares transition.
 * startLoading opens scene 5's pack and switches it to the progress bar, which calls
 * updateProgress; that starts LoadTask threads one at a time and queues scene 4 once loadPercent
 * reaches 120. The static state field links the parts: drawLogo sets it, runLoad loads only while
 * it is at least -1, and the end of loading sets it to -100. release frees what the previous scene
 * loaded.
 */
package game;

import data.res.ResourcePack;
import engine.core.display.LoadTask;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadScreen {
    /**
     * Static, so the canvas of the most recently constructed LoadScreen is the one runLoad calls
     * loadStep on.
     */
    private static GameCanvas2 game;
    
    // Resource loading
    private static ResourcePack loader = null;
    /**
     * Loaded on the first frame of the sound prompt and dropped by release when that scene is
     * left; if loading fails it stays null and the next frame tries again.
     */
    private Image soundImage = null;
    
    // Load state
    public static int state = 0;
    
    /**
     * Frame counter within a scene-5 stage: negative values are blank frames, 0 to 21 are
     * animation frames and 22 to 36 are the display phase.
     */
    private int step = 0;
    /**
     * In scene 5, 0 plays the intro animation and any other value shows the progress bar; in scene
     * 1 it is the frame count that shrinks the squares.
     */
    private int stage = 0;
    /**
     * Counts scene-5 frames so the loading text cycles through one, two and three dots.
     */
    private static int tick = 0;
    
    // Animation data
    private int[] frameTableA = {0x5a0031, 0x230065, 0x1c0020, 0x410050};
    /**
     * Both tables pack a y offset in the high 16 bits and an x offset in the low 16 bits, added to
     * the origin (98, 42); for example 0x5a0031 places sprite 0 at (147, 132).
     */
    private int[] frameTableB = {0x520034, 0x25005f, 0x230024, 0x410049};
    // Frame mask
    private int[] frameMasks = {0x058001, 0x058003, 0x05b013, 
            0x053033, 0x053037, 0x05303f, 0x0930ff, 0x0fffff};
    // Anchor points
    private int[] anchorPoints = {0x3a0039, 0x3c003c, 0x4e003d, 0x2a0049, 0x260048};
    // Nibble table of tints
    private int paletteSeed = 0x3210;
    
    // Constructor
    public LoadScreen(GameCanvas2 gc) {
        // Only sets the shared static canvas; the instance fields keep their declared starting
        // values.
        game = gc;
    }
    
    // Start loading
    public final void startLoading() {
        // Only scene 5 does anything: it selects the progress-bar stage, opens the "load" pack and
        // primes the counters.
        switch (GameCanvas2.currentScene) {
            default:
                break;
            case 5: // Loading scene
                step = 0;
                stage = 1;
                try {
                    loader = new ResourcePack("load", 8, 5);
                    loader.load();
                } catch (Exception e) {
                }
                // Gives two blank frames first, because draw only increments a negative step and
                // returns.
                step = -2;
                // With no load pending, updateProgress moves -1 on to 4, so the first even value,
                // 4, starts the first load thread.
                loadPercent = -1;
                break;
        }
    }
    
    // Draw method
    public final void draw() {
        switch (GameCanvas2.currentScene) {
            default:
                break;
            case 1: // Pixel transition
                int finished = 1;
                
                GameCanvas2.fillScreen(0xffffff);
                GameCanvas2.graphics.setColor(0);
                
                for(int i = 0; i < 8; i++) {
                    for(int j = 0; j < 4; j++) {
                        // Each 16-pixel cell of the 8 by 4 grid shrinks by one pixel per frame,
                        // and cells further right and down last longer; the size is capped at 16
                        // and centred in its cell. At stage 10, cell (0,0) gets size 9, drawn 3
                        // pixels in; the last cell, (7,3), goes negative at stage 30, so that
                        // frame queues scene 0.
                        int size = i + j + 16 - stage + 3;
                        if(size < 0) {
                            continue;
                        }
                        if(size > 16) size = 16;
                        
                        GameCanvas2.graphics.fillRect(i * 16 + ((16 - size) >> 1), j * 16 + ((16 - size) >> 1), size, size);
                        finished = 0;
                    }
                }
                stage++;
                
                if(finished != 0) {
                    GameCanvas2.queueScene(0);
                }
                break;
                
            case 4: // Sound enable prompt
                Graphics g2 = GameCanvas2.graphics;
                GameCanvas2.fillScreen(0);
                
                // Selection
                switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                    // Key -7 turns sound off and -6, -5, 103 and 53 turn it on; both queue scene
                    // 0, but this frame still draws the prompt.
                    case -7: // No
                        GameCanvas2.soundIndex = 0;
                        GameCanvas2.setSoundLevel(0);
                        GameCanvas2.queueScene(0);
                        break;
                        
                    case -6: // Yes
                    case -5:
                    case 103:
                    case 53:
                        GameCanvas2.soundIndex = 1;
                        GameCanvas2.setSoundLevel(1);
                        GameCanvas2.queueScene(0);
                        break;
                        
                    default:
                        break;
                }
                
                if (soundImage == null) {
                    try {
                        ResourcePack res = new ResourcePack("load", 8, 0);
                        res.load();
                        soundImage = res.getImage(7);
                        res.close();
                        System.gc();
                    } catch (Exception e) {
                        // The error text is built but not used, and soundImage stays null for the
                        // next frame to retry.
                        new StringBuffer().append("err @ create sound pic : ").append(e.getMessage()).toString();
                    }
                }
                
                g2.drawImage(soundImage, 160, 120, Graphics.HCENTER | Graphics.BOTTOM);
                g2.setColor(0xffffff);
                // The prompt asks whether to enable sound, with the yes label at the bottom left
                // and the no label at the bottom right.
                g2.drawString("开启声音？", 160, 125, Graphics.TOP | Graphics.HCENTER);
                g2.setColor(0xffffff);
                g2.drawString("是", 0, 237, Graphics.BOTTOM | Graphics.LEFT);
                g2.drawString("否", 320, 237, Graphics.BOTTOM | Graphics.RIGHT);
                break;
                
            case 5: // Game load animation
                Graphics g = GameCanvas2.graphics;
                GameCanvas2.fillScreen(0);
                
                // Negative step values, set by startLoading, give plain black frames without the
                // loading text.
                if(step < 0) {
                    step++;
                    break;
                }
                
                if(stage == 0) {
                    GameCanvas2.fillScreen(0);
                    
                    if(step < 22) {
                        // Animation phase
                        for(int i = 0; i < 4; i++) {
                            // frameMasks[step / 3] changes every 3 frames across its 8 entries:
                            // bits 0 to 3 pick which sprites are drawn, bit i+4 picks tinted image
                            // 0 or 1, bit i+8 picks table B over table A, and bits 12+2i and 13+2i
                            // select a tint nibble. For 0x058001 only sprite 0 is drawn, with
                            // image 0, table A and tint 0 plus tintOffset.
                            if(((frameMasks[step / 3] >> i) & 1) == 0) {
                                continue;
                            }
                            
                            // paletteSeed 0x3210 holds k in nibble k, so a selector s yields s;
                            // the byte cast keeps only the low 8 bits of s plus tintOffset.
                            loader.getTinted((frameMasks[step / 3] >> (i + 4)) & 1, 
                                    (byte)(((paletteSeed >> (((frameMasks[step / 3] >> (((i << 1) + 12)) & 3) << 2)) & 0xf) + GameCanvas2.tintOffset )));
                            
                            int pos = (((frameMasks[step / 3] >> (i + 8)) & 1) == 0 ? frameTableA[i] : frameTableB[i]);
                            
                            g.drawImage(loader.image, 
                                    98 + ((pos) & 0xffff), 
                                    42 + (pos >> 16) & 0xffff, 
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        // Display phase
                        loader.getImage(2);
                        // Image 2 is drawn from step 22 onward at anchorPoints[0]; at exactly step
                        // 22 the white fill then covers it, giving a one-frame flash.
                        g.drawImage(loader.image, 
                                98 + ((anchorPoints[0]) & 0xffff), 
                                42 + ((anchorPoints[0] >> 16) & 0xffff), 
                                Graphics.HCENTER | Graphics.VCENTER);
                        
                        if(step <= 22) {
                            GameCanvas2.fillScreen(0xffffff);
                        }
                        
                        if(step > 22) {
                            // The image alternates every 3 steps between 5 and 6, placed at
                            // anchorPoints[3] or [4]; at step 23, 23 / 3 = 7 is odd, so image 6 is
                            // used.
                            int frame = ((((step / 3) % 2 == 0) ? 5 : 6));
                            loader.getImage(frame);
                            g.drawImage(loader.image, 
                                    98 + ((anchorPoints[frame - 2]) & 0xffff), 
                                    42 + ((anchorPoints[frame - 2] >> 16) & 0xffff), 
                                    Graphics.HCENTER | Graphics.VCENTER);
                            
                            // Images 3 and 4 are drawn after the alternating image, so they appear
                            // on top of it.
                            loader.getImage(3);
                            g.drawImage(loader.image, 
                                    98 + ((anchorPoints[1]) & 0xffff), 
                                    42 + ((anchorPoints[1] >> 16) & 0xffff), 
                                    Graphics.HCENTER | Graphics.VCENTER);
                            
                            loader.getImage(4);
                            g.drawImage(loader.image, 
                                    98 + ((anchorPoints[2]) & 0xffff), 
                                    42 + ((anchorPoints[2] >> 16) & 0xffff), 
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    
                    step++;
                    // The display phase therefore spans steps 22 to 36, 15 frames, before the
                    // progress bar replaces it.
                    if(step > 36) { // 22+14
                        step = 0;
                        stage = 1;
                    }
                    
                } else { // stage > 0
                    // 画进度条
                    // 1. 总体
                    GameCanvas2.graphics.setColor(0x092329);
                    // The dark track is 100 by 4 pixels at (110, 176), framed by a border one
                    // pixel outside it.
                    GameCanvas2.graphics.fillRect(110, 176, 100, 4);
                    // Outer border
                    GameCanvas2.graphics.setColor(0x044b74);
                    GameCanvas2.graphics.drawRect(109, 175, 102, 6);

                    // Progress fill (percentage based on loadPercent)
                    GameCanvas2.graphics.setColor(0x2ec9c2);
                    // The bar width in pixels is loadPercent clamped to 1..100, since progress *
                    // 100 / 100 equals progress; loadPercent 45 fills 45 pixels, and any value
                    // from 100 up shows a full bar.
                    int progress = loadPercent > 0 ? loadPercent : 1;
                    if (progress > 100) progress = 100;
                    GameCanvas2.graphics.fillRect(110, 176, progress * 100 / 100, 5);
                    GameCanvas2.graphics.setColor(0x13808d);
                    GameCanvas2.graphics.fillRect(110, 176 + 3, progress * 100 / 100, 2);
                    
                    // Called once per progress-bar frame, so loading advances at the frame rate.
                    updateProgress();
                }
                
                // The text is drawn after both stages, on top of the animation or the bar; it
                // reads "Loading".
                tick++;
                g.setColor(0xffffff); // White
                g.drawString("载入中" + (((tick % 3 == 0) ? "." : ((tick % 3 == 1) ? ".." : "..."))), 124, 120, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public final void release() {
        // Frees what the scene just left had loaded: the sound image for scene 4 or the load pack
        // for scene 5; other scenes free nothing.
        switch (GameCanvas2.previousScene) {
            case 4:
                soundImage = null;
                break;
                
            case 5:
                loader.close();
                loader = null;
                System.gc();
                break;
        }
    }

    /**
     * Fills the whole 320 by 240 screen, centres a paused message raised by half of offsetY, and
     * puts a continue-game label at the lower left.
     */
    public static void drawPaused() {
        GameCanvas2.graphics.setColor(0);
        GameCanvas2.graphics.fillRect(0, 0, 320, 240);
        
        GameCanvas2.graphics.setColor(0xffffff);
        GameCanvas2.graphics.drawString("游戏暂停中...", 160, 120 - GameCanvas2.offsetY / 2, Graphics.HCENTER | Graphics.TOP);

        GameCanvas2.graphics.setColor(0x0fffff);
        GameCanvas2.graphics.drawString("继续游戏", 6, 218, Graphics.TOP | Graphics.LEFT);
    }

    // Loading thread related
    private static int loadTarget = 0;
    /**
     * False from the start of a load thread until resetLoad; while it is false, updateProgress
     * holds loadPercent on its odd value.
     */
    private static boolean loadFinished = true;
    /**
     * A new LoadTask is created for each step, and resetLoad drops the reference.
     */
    private static LoadTask loadTask;
    private static int loadPercent = 0;
    /**
     * Both logo images are kept across drawLogo frames and released when the logo sequence ends.
     */
    private static Image loadLogo;
    private static Image loadLogoWhite;
    
    /**
     * Records the percent that runLoad passes to loadStep, marks a load as pending, then starts a
     * new thread running a fresh LoadTask; it synchronizes on the class like resetLoad and
     * runLoad.
     */
    private static synchronized void startLoadThread(int percent) {
        loadTarget = percent;
        loadFinished = false;
        loadTask = new LoadTask();
        new Thread(loadTask).start();
    }
    
    /**
     * Marks the pending load as done so updateProgress can move on, and sets loadTarget to -1.
     */
    public static synchronized void resetLoad() {
        loadFinished = true;
        loadTarget = -1;
        loadTask = null;
    }
    
    /**
     * Runs one load step for the recorded target while state is at least -1; once updateProgress
     * sets state to -100 it does nothing, and errors are swallowed.
     */
    public static final synchronized void runLoad() {
        if (state >= -1) {
            try {
                game.loadStep(loadTarget);
            } catch (Exception e) {
                new StringBuffer().append("loading err in loadByThread!!!").append(e.getMessage()).toString();
            }
        }
    }
    
    /**
     * An even loadPercent starts a load thread targeting that value and then steps to an odd
     * value; an odd value returns early until loadFinished is true, then steps to the next even
     * value. In Java -1 % 2 is -1, so the start value -1 counts as odd, giving -1, 4, 9, ..., 119,
     * 124; 124 still starts one thread before scene 4 is queued and state is set to -100. On
     * frames where GameCanvas2.loadProgress is odd, nothing moves.
     */
    private static void updateProgress() {
        // loadPercent climbs by 5 until it reaches 120
        if (GameCanvas2.loadProgress % 2 == 0) {
            try {
                if (loadPercent % 2 == 0) {
                    startLoadThread(loadPercent);
                } else if (!loadFinished) {
                    return;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (loadPercent >= 120) {
            GameCanvas2.queueScene(4);
            state = -100;
        }

        if (GameCanvas2.loadProgress % 2 == 0) {
            loadPercent += 5;
        }
    }

    /**
     * Each call shows the logo on an orange background, and later states paint over it with the
     * logo on white, timed by counting down GameCanvas2.loadProgress and counting up logoFrames.
     */
    public static void drawLogo() {
        try {
            if (loadLogo == null) {
                // On the first call only, both fields receive image 0 of the "logo" pack.
                ResourcePack res = new ResourcePack("logo", 0, 0);
                loadLogo = res.getImage(0);
                loadLogoWhite = res.getImage(0);
                res.load();
            }
            
            GameCanvas2.graphics.setClip(0, 0, 320, 240);
            GameCanvas2.fillScreen(0xff9100);
            GameCanvas2.graphics.drawImage(loadLogo, 160, 120, 
                        Graphics.HCENTER | Graphics.VCENTER);
                
            // The states run 0, 10, 1, 20, 2: 0 sets a countdown of 25, 10 counts it down to -1
            // over 26 frames, 1 counts a new 5 down over 6 white frames, 20 shows one white frame,
            // and 2 waits for logoFrames to reach 10.
            switch (state) {
                default:
                    break;
                case 0:
                    GameCanvas2.loadProgress = 25;
                    state = 10;
                    break;
                case 1:
                    GameCanvas2.fillScreen(0xffffff);
                    GameCanvas2.graphics.drawImage(loadLogoWhite, 
                            160, 
                            120, 
                            Graphics.HCENTER | Graphics.VCENTER);
                    GameCanvas2.loadProgress--;
                    if (GameCanvas2.loadProgress < 0) {
                        state = 20;
                    }
                    break;
                case 2:
                    GameCanvas2.fillScreen(0xffffff);
                    GameCanvas2.graphics.drawImage(loadLogoWhite, 
                            160, 
                            120, 
                            Graphics.HCENTER | Graphics.VCENTER);
                    GameCanvas2.logoFrames++;
                    if (GameCanvas2.logoFrames == 10) {
                        // Frees the logo images, then sets state to -1, the lowest value runLoad
                        // still accepts, as scene 5 is queued.
                        loadLogo = null;
                        loadLogoWhite = null;
                        System.gc();

                        GameCanvas2.queueScene(5);
                        state = -1;
                    }
                    break;
                case 10:
                    GameCanvas2.loadProgress--;
                    if (GameCanvas2.loadProgress < 0) {
                        GameCanvas2.loadProgress = 5;
                        state = 1;
                    }
                    break;
                case 20:
                    GameCanvas2.fillScreen(0xffffff);
                    GameCanvas2.graphics.drawImage(loadLogoWhite, 
                            160, 
                            120, 
                            Graphics.HCENTER | Graphics.VCENTER);
                    state = 2;
                    break;
            }
        } catch (Exception e) {
            // The message is built but not used and state is left unchanged, so the next call
            // repeats the same step.
            new StringBuffer().append("Loading Err @ ").append(state).toString();
        }
    }
}
