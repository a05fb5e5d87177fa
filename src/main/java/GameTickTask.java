/*
 * Advances the game once per timer tick on the timer's thread, working directly on the shared
 * fields of GameCanvas. Each run first handles the SMS prompt selected by screenMode, polling the
 * star and hash flags that keyPressed sets, and then runs the current screen's logic. Each screen
 * runs one-time setup on its first tick after a change (firstFrame), then counts waitTicks down or
 * waits for input, and moves on through setScreen. Every run ends with a repaint, so paint always
 * shows the state this tick left.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

class GameTickTask
        extends TimerTask {

    /**
     * The canvas whose fields this task reads and changes; it is fixed at construction.
     */
    private final GameCanvas canvas;

    GameTickTask(GameCanvas c) {
        this.canvas = c;
    }

    public void run() {

        // Once the ending has started with lives left, the score upload prompt is selected on
        // every tick until gameOver is cleared.
        if (canvas.gameOver && canvas.hero.getLives() != 0) {
            canvas.screenMode = 4;
        }
        // weapon upgrade prompt
        if (canvas.screenMode == 3) {
            // Star sends the upgrade SMS; success or failure both end on the pause screen, and
            // only success changes the weapon and shield.
            if (canvas.fire_key_down) {
                if (canvas.sendSms(canvas.number,
                        canvas.code_addnum + "goodluck")) {
                    // The weapon number goes up by one with a count of 3, and the shield is set to
                    // a random 0 to 5, because the absolute value of a remainder by 6 is below 6.
                    canvas.hero.setWeapon(canvas.hero.getWeapon() + 1, 3);
                    int shieldHealth = Math.abs(GameCanvas.rng.nextInt() % 6);
                    canvas.hero.setShield(shieldHealth);
                    canvas.setWaiting(true);
                    // Set directly as well, because setWaiting(true) does nothing when the game is
                    // already paused.
                    canvas.screen = 5;
                    canvas.screenMode = 0;
                    canvas.fire_key_down = false;
                } else {
                    canvas.setWaiting(true);
                    canvas.screen = 5;
                    canvas.screenMode = 0;
                }
            }
            // Hash cancels back to the pause screen without sending anything.
            if (canvas.fx_key_down) {
                canvas.setWaiting(true);
                canvas.screen = 5;
                canvas.screenMode = 0;
            }
        }
        // buy a life prompt
        if (canvas.screenMode == 1) {
            // Star sends the buy-life SMS and adds a life on success; if sending fails, or if hash
            // is pressed, the application quits.
            if (canvas.fire_key_down) {
                if (canvas.sendSms(canvas.number,
                        canvas.code_restore + "goodluck")) {
                    canvas.hero.setLives(canvas.hero.getLives() + 1);
                    System.out.println("432534254325435=" + canvas.hero.hits);
                    canvas.setWaiting(true);
                    canvas.screenMode = 0;
                    canvas.screen = 5;
                    canvas.fire_key_down = false;
                } else {
                    canvas.midlet.quit();
                }
            }
            if (canvas.fx_key_down) {
                canvas.midlet.quit();
                canvas.fx_key_down = false;
            }
        }
        // score upload prompt
        if (canvas.screenMode == 4) {
            if (canvas.fire_key_down) {
                // The upload message is code_score followed by the hero's playerId and the fixed
                // suffix i0i0.
                if (canvas.sendSms(canvas.number,
                        canvas.code_score + canvas.hero.playerId + "i" + "0"
                        + "i" + "0")) {
                    canvas.screenMode = 0;
                    // Goes to the level intro by direct assignment, so firstFrame is not set again
                    // by this change.
                    canvas.screen = 2;
                    canvas.fire_key_down = false;
                } else {
                    canvas.midlet.quit();
                }
            }
            if (canvas.fx_key_down) {
                canvas.midlet.quit();
                canvas.fx_key_down = false;
            }
        }

        switch (canvas.screen) {
            case 1:
                // slide the selected menu row out and the others back
                if (canvas.slideOffsets[canvas.selection] < 28) {
                    canvas.slideOffsets[canvas.selection] += 7;
                    if (canvas.slideOffsets[canvas.selection] > 28) {
                        canvas.slideOffsets[canvas.selection] = 28;
                    }
                }

                for (int i = 0; i < 6; i++) {
                    if (i != canvas.selection && canvas.slideOffsets[i] > 0) {
                        canvas.slideOffsets[i] -= 4;
                        if (canvas.slideOffsets[i] < 0) {
                            canvas.slideOffsets[i] = 0;
                        }
                    }
                }

                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.saveLoaded = false;
                    canvas.scrollTicks = 0;
                    canvas.saveChoice = 0;
                    canvas.introTicks = 10;
                    canvas.selection = 0;
                    // Idle countdown for the menu: after 150 ticks without a menu move the screen
                    // goes back to the logo.
                    canvas.waitTicks = 150;
                } else if (canvas.waitTicks > 0) {
                    canvas.waitTicks--;
                } else {
                    canvas.waitTicks = 0;
                    canvas.setScreen(0);
                }
                break;

            case 2:
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.saveLoaded = false;
                    canvas.scrollTicks = 5;
                    canvas.introTicks = 85;
                    canvas.selection = 0;

                    // The level image is loaded only when none is held; the intro then waits for a
                    // confirm key, which clears the image and starts play.
                    try {
                        switch (canvas.stage.getLevel()) {
                            case 1:
                                if (canvas.imgLevel == null) {
                                    canvas.imgLevel = Image.createImage("/level1.png");
                                }
                                break;
                            case 2:
                                if (canvas.imgLevel == null) {
                                    canvas.imgLevel = Image.createImage("/level2.png");
                                }
                                break;
                            case 3:
                                if (canvas.imgLevel == null) {
                                    canvas.imgLevel = Image.createImage("/level3.png");
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
                break;

            case 3:
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.saveLoaded = false;
                    canvas.scrollTicks = -1;
                    canvas.saveChoice = 0;
                    canvas.introTicks = 0;
                    // Countdown of 10 ticks before play starts on a new level.
                    canvas.waitTicks = 10;
                    canvas.selection = 0;
                    // load in level data and reposition slots
                    canvas.stage.build(canvas.stage.getLevel());
                    canvas.hero.startLevel();
                } else if (canvas.stage.isChoosing() && canvas.waitTicks <= 0) {
                    canvas.waitTicks = 80;
                } else if (canvas.stage.isChoosing()
                        && canvas.waitTicks > 5) {
                    // scrollTicks holds the save choice once one was made
                    if (canvas.stage.getLevel() + 1 > 3) {
                        // After level 3 there is no next level, so the ending screen follows
                        // without asking.
                        canvas.setScreen(4);
                    } else if (canvas.scrollTicks != -1) {
                        canvas.stage.setLevel(canvas.stage.getLevel() + 1);
                        if (canvas.scrollTicks == 0) {
                            canvas.saveGame();
                        }
                        canvas.setScreen(2);
                    }
                } else if (canvas.waitTicks > 0) {
                    canvas.waitTicks--;
                } else if (canvas.hero.getLives() <= 0) {
                    canvas.screenMode = 1;
                    System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                } else {
                    canvas.updateGame();
                }
                break;

            case 4:
                // First ending tick: shows the name form in place of the canvas, adds 1000 points
                // per remaining life (2 lives give 2000), and picks the game over or ending image
                // by whether any lives remain.
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.gameOver = true;
                    canvas.midlet.show(canvas.nameForm);
                    canvas.saveLoaded = false;
                    canvas.scrollTicks = 180;
                    canvas.waitTicks = 320;
                    canvas.hero.addPoints(canvas.hero.getLives() * 1000);
                    try {
                        if (canvas.hero.getLives() <= 0) {
                            canvas.imgEnd = Image.createImage("/gameover.png");
                        } else {
                            canvas.imgEnd = Image.createImage("/ending.png");
                        }
                    } catch (Exception e) {
                    }
                } else if (!canvas.gameOver) {
                    // Once the name form has cleared gameOver, the title image is reloaded if it
                    // was dropped and the high score table follows.
                    try {
                        if (canvas.imgTitle == null) {
                            canvas.imgTitle = Image.createImage("/title.png");
                        }
                    } catch (Exception e) {
                    }
                    canvas.setScreen(8);
                }
                break;

            case 5:
                // countdown for the pause menu, -1 waits for a key
                if (canvas.waitTicks != -1 && --canvas.waitTicks <= 0) {
                    canvas.waitTicks = 0;
                    // Direct assignment, so returning from pause doesn't set firstFrame or rerun
                    // the game screen's level setup.
                    canvas.screen = canvas.previousScreen;
                }
                break;

            case 6:
                // Loads the save once and waits 20 ticks to show the no-data message, or 5 ticks
                // when a save was loaded.
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.saveLoaded = canvas.loadGame();
                    if (!canvas.saveLoaded) {
                        canvas.waitTicks = 20;
                    } else {
                        canvas.waitTicks = 5;
                    }
                } else if (--canvas.waitTicks > 0) {
                    break;
                } else if (canvas.saveLoaded) {
                    canvas.menuMusic.close();
                    canvas.menuMusic = null;
                    System.gc();

                    if (canvas.gameMusic == null) {
                        canvas.gameMusic = new MusicPlayer("/bg0.mid");
                    }
                    if (canvas.soundOn == 1) {
                        canvas.gameMusic.play();
                    }
                    canvas.setScreen(2);
                } else {
                    canvas.setScreen(1);
                }
                break;

            case 7:
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.waitTicks = 0;
                }
                break;

            case 8:
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.loadScores();
                }
                break;

            default:
                // Logo screen: waits 40 ticks, then starts the menu music if it is not already
                // created and switches to the main menu.
                if (canvas.firstFrame) {
                    canvas.firstFrame = false;
                    canvas.scrollTicks = 0;
                    canvas.saveChoice = 0;
                    canvas.introTicks = 20;
                    canvas.waitTicks = 40;
                } else if (canvas.waitTicks > 0) {
                    canvas.waitTicks--;
                } else {
                    canvas.waitTicks = 0;
                    if (canvas.menuMusic == null) {
                        canvas.menuMusic = new MusicPlayer("/mainMenu.mid");
                    }
                    if (canvas.soundOn == 1) {
                        canvas.menuMusic.play();
                    }
                    canvas.setScreen(1);
                }
                break;
        }
        // Asks for a repaint after every tick, whether or not anything changed.
        canvas.repaint();
    }
}
