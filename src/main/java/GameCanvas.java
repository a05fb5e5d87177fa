/*
 * Drives a phone game's screens, input, collision rules, drawing, saves and high scores from one
 * full-screen canvas. GameTickTask, started by startTimers, runs every TICK_PERIOD ms and reads
 * and writes the shared fields here (screen, previousScreen, firstFrame, waitTicks, selection,
 * scrollTicks, saveChoice, gameOver, screenMode and the key flags). keyPressed changes those
 * fields, the tick advances each screen's state, and paint draws whatever screen and screenMode
 * currently hold. startGame must run before any key, tick or paint, because hero, stage, slots,
 * pickups and every image are only created there.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas
        implements CommandListener {

    /**
     * Destination and message prefixes used by GameTickTask when a prompt screen sends an SMS
     * through sendSms.
     */
    public String number = "5550100";
    public String code_restore = "RESTORE_CODE";
    public String code_score = "SCORE_CODE";
    public String code_addnum = "UPGRADE_CODE";

    // 0: game screens, 1: buy-life prompt, 3: upgrade prompt, 4: score upload prompt
    public int screenMode = 0;
    /**
     * Set while the star or hash key is held; the tick task polls them to confirm (star) or cancel
     * (hash) the prompt screens chosen by screenMode.
     */
    boolean fire_key_down = false;
    boolean fx_key_down = false;
    /**
     * Counts presses of the 0 key; keyPressed opens the upgrade prompt on an odd count.
     */
    public int keyPresses = 0;

    static final int SCREEN_WIDTH = 176;
    static final int SCREEN_HEIGHT = 208;
    static final int BOTTOM_BAR_Y = 178;
    /**
     * Timer period in milliseconds; every countdown in ticks is a multiple of this, so 150 ticks
     * is about 10.5 seconds.
     */
    static final int TICK_PERIOD = 70;
    static final int MAX_SLOTS = 8;
    static final int MAX_PICKUPS = 3;
    static final int MAX_SCORES = 8;

    /**
     * Shared by randomInt and by the tick task's random shield value.
     */
    static Random rng = new Random();

    private Timer timer;
    private TimerTask tickTask;
    private Image imgLogo;
    Image imgEnd;
    private Image imgMenuSheet;
    private Image imgCursor;
    private Image imgSubMenu;
    private Image imgTitle3;
    Image imgTitle;
    private Image imgHelp;
    private Image imgAbout;
    private Image[] imgOptionRows;
    Image imgLevel;
    private Image imgSave;
    private Image imgOnOff;
    private Image imgOnOffMain;
    int soundOn;
    /**
     * Horizontal slide of each of the six main menu rows, 0 to 28; the tick task grows the
     * selected row's value and shrinks the rest, and paint shifts each row by it.
     */
    int[] slideOffsets = new int[6];
    // 0 logo, 1 main menu, 2 level intro, 3 game, 4 ending, 5 pause menu,
    // 6 loading a save, 7 help, 8 high scores, 9 about
    int screen;
    /**
     * Screen to return to when the pause screen (5) counts down; only setScreen and
     * setWaiting(true) record it.
     */
    int previousScreen;
    /**
     * Per-screen countdown in ticks; -1 on the pause screen means wait for a key rather than count
     * down.
     */
    int waitTicks;
    int selection;
    /**
     * Also doubles as the checkpoint save answer on the game screen: -1 means no answer yet, 0
     * means save, 1 means skip.
     */
    int scrollTicks;
    int saveChoice;
    int introTicks;
    boolean saveLoaded;
    /**
     * True right after a screen change; paint draws nothing and the tick task runs that screen's
     * one-time setup on its next run, then clears it.
     */
    boolean firstFrame;
    /**
     * Set when the ending screen starts and cleared by commandAction when the name form closes;
     * while set the ending screen waits.
     */
    boolean gameOver;
    /**
     * Movement and fire intents latched by keyPressed and cleared on any key release; updateGame
     * applies them once per tick.
     */
    private boolean actUp;
    private boolean actDown;
    private boolean actLeft;
    private boolean actRight;
    private boolean actFire;
    Exodus midlet;
    Hero hero;
    Stage stage;
    private Slot[] slots;
    MusicPlayer menuMusic;
    MusicPlayer gameMusic;
    private Pickup[] pickups;
    private String[] scoreNames;
    private int[] scoreValues;
    private TextField inputTxt;
    private Command ok;
    private Command cncl;
    Form nameForm;

    /**
     * Key codes: digits and star/hash are their character values, and the negative values are the
     * device's direction, fire and soft keys, which differ between handsets.
     */
    static final byte KEY_0 = 48;
    static final byte KEY_1 = 49;
    static final byte KEY_2 = 50;
    static final byte KEY_3 = 51;
    static final byte KEY_4 = 52;
    static final byte KEY_5 = 53;
    static final byte KEY_6 = 54;
    static final byte KEY_7 = 55;
    static final byte KEY_8 = 56;
    static final byte KEY_9 = 57;
    static final byte KEY_STAR = 42;
    static final byte KEY_HASH = 35;
    static final byte KEY_UP = -1;
    static final byte KEY_DOWN = -2;
    static final byte KEY_LEFT = -3;
    static final byte KEY_RIGHT = -4;
    static final byte KEY_FIRE = -5;
    static final byte KEY_SOFT_LEFT = -6;
    static final byte KEY_SOFT_RIGHT = -7;

    public GameCanvas() {

        // Full screen mode makes the soft keys arrive as key codes instead of being taken by
        // commands.
        setFullScreenMode(true);
        timer = null;
        tickTask = null;
        imgLogo = null;
        imgEnd = null;
        imgMenuSheet = null;
        imgCursor = null;
        imgSubMenu = null;
        imgTitle3 = null;
        imgTitle = null;
        imgAbout = null;
        imgHelp = null;
        imgOptionRows = null;
        soundOn = 1;
        screen = 0;
        previousScreen = 0;
        waitTicks = 20;
        selection = 0;
        scrollTicks = 0;
        saveChoice = 0;
        introTicks = 0;
        saveLoaded = false;
        firstFrame = true;
        gameOver = false;
        actUp = false;
        actDown = false;
        actLeft = false;
        actRight = false;
        actFire = false;
        midlet = null;
        hero = null;
        stage = null;
        slots = null;
        pickups = null;
        scoreNames = new String[MAX_SCORES];
        scoreValues = new int[MAX_SCORES];
        // The name entry form allows at most five characters; this canvas listens for its OK and
        // Cancel commands.
        inputTxt = new TextField("Name", null, 5, TextField.ANY);
        ok = new Command("OK", Command.OK, 1);
        cncl = new Command("Cancel", Command.CANCEL, 2);
        nameForm = new Form("");
        nameForm.append(inputTxt);
        nameForm.addCommand(ok);
        nameForm.addCommand(cncl);
        nameForm.setCommandListener(this);
    }

    public void startGame(Exodus midlet) {
        this.midlet = midlet;
        // Any failed image load skips every load after it in the block, leaving those images null.
        try {
            imgLogo = Image.createImage("/logo.png");
            imgTitle = Image.createImage("/title.png");
            imgMenuSheet = Image.createImage("/menu&item.png");
            imgCursor = Image.createImage("/cursor.png");
            imgSubMenu = Image.createImage("/subMenu.png");
            imgTitle3 = Image.createImage("/title3.png");
            imgHelp = Image.createImage("/help.png");
            imgAbout = Image.createImage("/about.png");
            imgSave = Image.createImage("/save.png");
            imgOnOff = Image.createImage("/onoff.png");
            imgOnOffMain = Image.createImage("/onoffmain.png");

            // Cuts the option sheet into six 117 by 24 rows stacked top to bottom, row i starting
            // at y = i * 24, so row 5 starts at y = 120.
            Image imgOptionSheet = Image.createImage("/option.png");
            imgOptionRows = new Image[6];
            for (int i = 0; i < 6; i++) {
                imgOptionRows[i] = Image.createImage(imgOptionSheet, 0,
                        i * 24, 117, 24, 0);
            }
            // Only the six row images are kept after slicing.
            imgOptionSheet = null;

        } catch (Exception e) {
        }

        hero = new Hero(1, 1,
                5, 5, -30, 89, 22, 16);
        pickups = new Pickup[MAX_PICKUPS];
        for (int i = 0; i < pickups.length; i++) {
            pickups[i] = new Pickup(0, 80, 5, 5, 171, 89, 10, 10);
        }
        // Each slot gets arguments that vary with its index: 15 + i and (i * 30) + 3, so slot 7
        // gets 22 and 213.
        slots = new Slot[MAX_SLOTS];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(15 + i,
                    1, 4, 4, 166, (i * 30) + 3, 22, 16);
        }
        // The stage holds the same slot and pickup arrays, so changes made here through slots[i]
        // or pickups[i] are seen by it.
        stage = new Stage(1, "", slots, pickups);
    }

    public void resumeGame() {
        resetRound();
    }

    public void stopTimers() {
        try {
            // Any exception is ignored, including a NullPointerException when startTimers never
            // ran.
            tickTask.cancel();
            timer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when opening, sending and closing all succeed; if Connector.open throws,
     * the connection stays null and the method returns false.
     */
    public boolean sendSms(String number2, String msg) {
        MessageConnection messageconnection = null;
        boolean flag = true;
        try {
            String s2 = "sms://" + number2;
            messageconnection = (MessageConnection) Connector.open(s2);
            TextMessage textmessage = (TextMessage) messageconnection.newMessage("text");
            textmessage.setAddress(s2);
            textmessage.setPayloadText(msg);
            messageconnection.send(textmessage);

        } catch (Throwable throwable) {
            flag = false;
        }
        if (messageconnection != null) {
            try {
                messageconnection.close();
                return flag;
            } catch (Exception _ex) {
                return false;
            }
        }
        return false;
    }

    public void startTimers() {

        // scheduleAtFixedRate tries to keep the 70 ms rate even if a tick runs late, so a slow
        // tick can be followed by catch-up runs.
        timer = new Timer();
        tickTask = new GameTickTask(this);
        this.timer.scheduleAtFixedRate(tickTask,
                TICK_PERIOD, TICK_PERIOD);
    }

    /**
     * Returns everything to the logo screen with fresh stage, hero, slot and pickup state; game
     * music is closed but menu music is left as is.
     */
    public void resetRound() {

        if (gameMusic != null) {
            gameMusic.close();
            gameMusic = null;
        }
        screen = 0;
        previousScreen = 0;
        waitTicks = 50;
        firstFrame = true;
        saveLoaded = false;
        gameOver = false;
        scrollTicks = 0;
        saveChoice = 0;
        selection = 0;

        actUp = false;
        actDown = false;
        actLeft = false;
        actRight = false;
        actFire = false;
        stage.reset();
        hero.reset();
        for (int i = 0; i < slots.length; i++) {
            slots[i].reset();
        }
        for (int i = 0; i < pickups.length; i++) {
            pickups[i].reset();
        }
        // Goes through setWaitTicks(0), so waitTicks ends at 0 rather than 50; the logo screen's
        // first tick then sets its own 40-tick wait.
        setWaiting(false);
    }

    /**
     * The pause screen is screen 5, so paused means showing that screen.
     */
    public boolean isWaiting() {

        return screen == 5;
    }

    /**
     * Pausing only happens when not already paused, so previousScreen is never overwritten with 5.
     * Unpausing sets waitTicks to 0; on the next tick the pause case decrements it to -1, which is
     * at most 0, so screen goes back to previousScreen without setScreen and the game resumes
     * where it stopped.
     */
    public void setWaiting(boolean onOff) {

        if (onOff && !isWaiting()) {
            // -1 keeps the pause screen until a key calls setWaiting(false).
            waitTicks = -1;
            previousScreen = screen;
            screen = 5;
            selection = 0;
        } else if (!onOff) {
            setWaitTicks(0);
        }
    }

    /**
     * Stored as an absolute value, so -5 becomes 5; this keeps callers from setting the -1
     * wait-for-key marker by accident.
     */
    public void setWaitTicks(int wait) {

        waitTicks = Math.abs(wait);
    }

    /**
     * Setting firstFrame makes paint skip drawing and the tick task run the new screen's setup
     * before anything is shown.
     */
    public void setScreen(int newScreen) {

        previousScreen = screen;
        screen = newScreen;
        firstFrame = true;
    }

    public int getPreviousScreen() {

        return previousScreen;
    }

    /**
     * One game step: apply the held input, resolve all hits, update the hero, then have the slots
     * and stage follow the hero's centre.
     */
    public void updateGame() {

        if (actUp) {
            hero.moveUp();
        }
        if (actDown) {
            hero.moveDown();
        }
        if (actLeft) {
            hero.moveLeft();
        }
        if (actRight) {
            hero.moveRight();
        }
        if (actFire) {
            hero.fire();
        }

        // Collisions are checked before hero.update, so they use the positions from before this
        // tick's update.
        resolveCollisions();
        hero.update();
        // Centre of the hero's box; at x 10 with width 22 this gives hx = 21.
        int hx = hero.getX() + hero.getWidth() / 2;
        int hy = hero.getY() + hero.getHeight() / 2;
        for (int i = 0; i < slots.length; i++) {
            slots[i].followCenter(hx, hy);
        }
        stage.follow(hx, hy);
    }

    /**
     * Three passes in a fixed order: hero lanes against slots, hero against pickups, then slot
     * bodies and slot lanes against the hero; the last pass returns as soon as the hero is dead.
     */
    public void resolveCollisions() {

        int lane = -1;

        // hero's lanes against the slots
        for (int i = 0; i < slots.length; i++) {
            // Dead or inactive slots neither block lanes nor take damage.
            if (slots[i].isDead() || slots[i].isInactive()) {
                continue;
            }
            lane = hero.findLane(slots[i].getRect());
            if (lane != -1) {
                // lane type 6 passes through slots with more than 8 health
                if (hero.getLaneType(lane) != 6) {
                    // Any other lane type is used up on the first slot it reaches; a type 6 lane
                    // is only used up by a slot with more than 8 health, which also takes 8 extra
                    // damage, so weaker slots let it continue to later slots.
                    hero.releaseLane(lane);
                } else if (slots[i].getHealth() > 8) {
                    hero.releaseLane(lane);
                    slots[i].takeDamage(8);
                }
                // The lane's own damage is always applied after the extra damage above, and a slot
                // brought to 0 or less scores its value and is marked dead.
                int healthLeft = slots[i].takeDamage(hero.getLaneDamage(lane));
                if (healthLeft <= 0) {
                    hero.addPoints(slots[i].getValue());
                    slots[i].setDead(true);
                }
            }
        }

        // hero against pickups; type 0 is deadly and also blocks the hero's lanes
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i].isInactive()) {
                continue;
            }

            // Only pickups touching the hero's box are applied; each used pickup is marked
            // consumed except type 0, which stays.
            if (pickups[i].getRect().intersects(hero.getRect())) {
                if (pickups[i].getType() == 0) {
                    if (!hero.isSafe()) {
                        hero.setDead(true);
                    }
                } else if (pickups[i].getType() == 8) {
                    // Based on baseSpeed, so repeated type 8 pickups always set the same speed
                    // instead of stacking.
                    hero.setSpeed(hero.baseSpeed + 2);
                    pickups[i].setConsumed(true);
                } else if (pickups[i].getType() == 9) {
                    hero.setLives(hero.getLives() + 1);
                    pickups[i].setConsumed(true);
                } else if (pickups[i].getType() == 7) {
                    hero.setShield(hero.getShield() + 3);
                    pickups[i].setConsumed(true);
                } else {
                    // A pickup of the weapon already held raises the count by one; a different
                    // weapon replaces it with a count of 0.
                    int count = hero.getWeaponCount();
                    if (hero.getWeapon() == pickups[i].getType()) {
                        count++;
                    } else {
                        count = 0;
                    }
                    hero.setWeapon(pickups[i].getType(), count);
                    pickups[i].setConsumed(true);
                }
            } else if (pickups[i].getType() == 0) {
                // A type 0 pickup that is not touching the hero still stops the first hero lane
                // that reaches it.
                int mineLane = hero.findLane(pickups[i].getRect());
                if (mineLane != -1) {
                    hero.releaseLane(mineLane);
                }
            }
        }

        // slots and their lanes against the hero
        if (!hero.isSafe()) {
            for (int i = 0; i < slots.length; i++) {
                if (!slots[i].isDead() && slots[i].getRect().intersects(hero.getRect())) {
                    // Touching a slot with a shield spends the whole shield as damage to that slot
                    // and sets it to 0; without a shield the hero dies.
                    if (hero.getShield() > 0) {
                        if (slots[i].takeDamage(hero.getShield()) <= 0) {
                            hero.addPoints(slots[i].getValue());
                            slots[i].setDead(true);
                        }
                        hero.setShield(0);
                    } else {
                        hero.setDead(true);
                    }
                    if (hero.isDead()) {
                        return;
                    }
                }
                // Lane hits come off the shield first; only with no shield do they reach health,
                // and health at 0 or below means death. The lane is released after hitting either
                // way.
                lane = slots[i].findLane(hero.getRect());
                if (lane != -1) {
                    if (hero.getShield() > 0) {
                        hero.setShield(hero.getShield() - slots[i].getLaneDamage(lane));
                    } else if (hero.takeDamage(
                            slots[i].getLaneDamage(lane)) <= 0) {
                        hero.setDead(true);
                    }
                    slots[i].releaseLane(lane);
                    if (hero.isDead()) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returning to the foreground during play opens the pause menu instead of resuming straight
     * away.
     */
    protected void showNotify() {
        if (screen == 3) {
            setWaiting(true);
        }
        if (menuMusic != null && soundOn == 1) {
            menuMusic.play();
        }
    }

    protected void hideNotify() {
        if (menuMusic != null && soundOn == 1) {
            menuMusic.pause();
        }
    }

    /**
     * Returns 0 to range - 1; a negative remainder is made positive, so -7 % 5 = -2 becomes 2. A
     * range of 0 throws ArithmeticException.
     */
    public static int randomInt(int range) {

        int pos = rng.nextInt() % range;
        if (pos < 0) {
            pos = -pos;
        }
        return pos;
    }

    /**
     * Handles the name form shown by the ending screen. OK with a non-negative score records it,
     * and both commands show the canvas again and clear gameOver, which lets the ending screen
     * move on to the high score table.
     */
    public void commandAction(Command c, Displayable d) {

        if (c == ok) {
            if (hero.getScore() >= 0) {
                addScore(inputTxt.getString(), hero.getScore());
                midlet.show(this);
                if (gameOver) {
                    gameOver = false;
                }
            }
        } else if (c == cncl) {

            midlet.show(this);
            if (gameOver) {
                gameOver = false;
            }
        }

    }

    /**
     * Screen-driven key handling: star and hash only set flags for the prompt screens, help and
     * about return to the menu on any key, and the switch below handles each key for the current
     * screen.
     */
    protected void keyPressed(int keyCode) {

        if (keyCode == KEY_STAR) {
            fire_key_down = true;
        }
        if (keyCode == KEY_HASH) {
            fx_key_down = true;
        }
        if (screen == 7 || screen == 9) {
            setScreen(1);
            return;
        }

        switch (keyCode) {
            // Right soft key: quit from the menu, pause in play unless the save prompt is up,
            // choose a pause menu entry, or go back to the logo from other screens.
            case KEY_SOFT_RIGHT:
                if (screen == 1) {
                    midlet.quit();
                } else if (screen == 3) {
                    if (!stage.isChoosing()) {
                        setWaiting(true);
                    }
                } else if (screen == 5) {
                    // On the pause menu the entries are 0 resume, 1 restart and anything else
                    // quit.
                    if (selection == 0) {
                        setWaiting(false);
                    } else if (selection == 1) {
                        resetRound();
                    } else {
                        midlet.quit();
                    }
                } else if (screen == 4) {
                    gameMusic.close();
                    gameMusic = null;
                    resetRound();
                } else if (screen == 8) {
                    resetRound();
                    if (menuMusic == null) {
                        menuMusic = new MusicPlayer("/mainMenu.mid");
                    }
                    if (soundOn == 1) {
                        menuMusic.play();
                    }
                    setScreen(1);
                } else {
                    resetRound();
                }
                break;
            case KEY_SOFT_LEFT:
            // Left soft key, fire and 5 act as select or confirm.
            case KEY_FIRE:
            case KEY_5:
                if (screen == 0) {
                    if (menuMusic == null) {
                        menuMusic = new MusicPlayer("/mainMenu.mid");
                    }
                    if (soundOn == 1) {
                        menuMusic.play();
                    }
                    setScreen(1);
                } else if (screen == 1) {
                    switch (selection) {
                        case 0:
                            // Starting a new game closes the menu music before the game music is
                            // created.
                            menuMusic.close();
                            menuMusic = null;
                            System.gc();

                            if (gameMusic == null) {
                                gameMusic = new MusicPlayer("/bg0.mid");
                            }
                            if (soundOn == 1) {
                                gameMusic.play();
                            }

                            setScreen(2);
                            break;
                        case 1:
                            setScreen(6);
                            break;
                        case 2:
                            setScreen(7);
                            break;
                        case 3:
                            setScreen(9);
                            break;
                        case 4:
                            if (soundOn == 0) {
                                menuMusic.play();
                                soundOn = 1;
                            } else {
                                menuMusic.pause();
                                soundOn = 0;
                            }
                            break;
                        case 5:
                            midlet.quit();
                            break;
                        default:
                            break;
                    }
                } else if (screen == 2) {
                    imgLevel = null;
                    System.gc();
                    setScreen(3);
                } else if (screen == 3) {
                    if (stage.isChoosing() && waitTicks > 5) {
                        // On the save prompt, confirming copies the highlighted choice into
                        // scrollTicks, which the tick task reads as the answer.
                        scrollTicks = saveChoice;
                    } else {
                        setWaiting(true);
                    }
                } else if (screen == 5) {
                    if (selection == 0) {
                        setWaiting(false);
                    } else if (selection == 1) {
                        if (soundOn == 0) {
                            gameMusic.play();
                            soundOn = 1;
                        } else {
                            gameMusic.pause();
                            soundOn = 0;
                        }
                    } else {
                        gameMusic.close();
                        gameMusic = null;
                        resetRound();
                    }
                } else if (screen == 4) {
                    gameMusic.close();
                    gameMusic = null;
                    resetRound();
                } else if (screen == 8) {
                    resetRound();
                    if (menuMusic == null) {
                        menuMusic = new MusicPlayer("/mainMenu.mid");
                    }
                    if (soundOn == 1) {
                        menuMusic.play();
                    }
                    setScreen(1);
                }
                break;
            case KEY_RIGHT:
            case KEY_6:
                if (screen == 3) {
                    if (stage.isChoosing() && waitTicks > 5) {
                        saveChoice = 1;
                    } else {
                        setActions(false, false, false, true, false);
                    }
                }
                break;
            case KEY_LEFT:
            case KEY_4:
                if (screen == 3) {
                    if (stage.isChoosing() && waitTicks > 5) {
                        saveChoice = 0;
                    } else {
                        setActions(false, false, true, false, false);
                    }
                }
                break;
            case KEY_DOWN:
            case KEY_8:
                if (screen == 1) {
                    // Menu selection wraps around 0 to 5, and each move puts the idle countdown
                    // back at 120 ticks so the menu doesn't fall back to the logo while in use.
                    selection++;
                    if (selection > 5) {
                        selection = 0;
                    }
                    waitTicks = 120;
                } else if (screen == 0) {
                    if (menuMusic == null) {
                        menuMusic = new MusicPlayer("/mainMenu.mid");
                    }
                    if (soundOn == 1) {
                        menuMusic.play();
                    }
                    setScreen(1);
                } else if (screen == 3) {
                    if (stage.isChoosing() && waitTicks > 5) {
                        saveChoice = 1;
                    } else {
                        setActions(false, true, false, false, false);
                    }
                } else if (screen == 5 && !stage.isChoosing()) {
                    // Pause selection wraps around 0 to 2.
                    selection++;
                    if (selection > 2) {
                        selection = 0;
                    }
                }
                break;
            case KEY_UP:
            case KEY_2:
                if (screen == 1) {
                    selection--;
                    if (selection < 0) {
                        selection = 5;
                    }
                    waitTicks = 120;
                } else if (screen == 0) {
                    if (menuMusic == null) {
                        menuMusic = new MusicPlayer("/mainMenu.mid");
                        if (soundOn == 1) {
                            menuMusic.play();
                        }
                    }
                    setScreen(1);
                } else if (screen == 3) {
                    if (stage.isChoosing() && waitTicks > 5) {
                        saveChoice = 0;
                    } else {
                        setActions(true, false, false, false, false);
                    }
                } else if (screen == 5 && !stage.isChoosing()) {
                    selection--;
                    if (selection < 0) {
                        selection = 2;
                    }
                }
                break;
            case KEY_0:
                // With weapon 3, 4 or 5, the first press opens the upgrade prompt (screenMode 3)
                // and resets the count, so the next press opens it again.
                keyPresses++;
                if (hero.getWeapon() > 2 && keyPresses % 2 == 1 && hero.getWeapon() < 6) {
                    screenMode = 3;
                    keyPresses = 0;
                }
                System.out.println("743973954395473937933475934753498=" + hero.getWeapon());
                break;
            case KEY_1:
                if (screen == 1) {
                    // From the main menu, 1 and 3 move every slot to a new random position (y from
                    // 20 to 187) and set level 1 or 3; all other screens only get the diagonal
                    // move.
                    for (int i = 0; i < slots.length; i++) {
                        slots[i].reposition(13 + i, 166, randomInt(168) + 20);
                    }
                    stage.setLevel(1);
                }
                setActions(true, false, true, false, false);
                break;
            case KEY_3:
                if (screen == 1) {
                    for (int i = 0; i < slots.length; i++) {
                        slots[i].reposition(16 + i, 166, randomInt(168) + 20);
                    }
                    stage.setLevel(3);
                }
                setActions(true, false, false, true, false);
                break;
            case KEY_7:
                setActions(false, true, true, false, false);
                break;
            case KEY_9:
                setActions(false, true, false, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Any key release clears all five intents, so a move lasts only while a key is held and
     * releasing one key also stops a second held one.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == KEY_STAR) {
            fire_key_down = false;
        }
        if (keyCode == KEY_HASH) {
            fx_key_down = false;
        }
        setActions(false, false, false, false, false);
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    public void setActions(boolean up, boolean down,
            boolean left, boolean right,
            boolean fire) {

        this.actUp = up;
        this.actDown = down;
        this.actLeft = left;
        this.actRight = right;
        this.actFire = fire;
    }

    /**
     * screenMode picks between the normal screens (0) and the three SMS prompts (1 buy life, 3
     * upgrade, 4 score upload); other values draw nothing.
     */
    public void paint(Graphics g) {

        switch (screenMode) {
            case 0:
                switch (screen) {
                    case 1: {
                        // Each screen draws nothing until the tick task has run its first-frame
                        // setup.
                        if (firstFrame) {
                            return;
                        }
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xA6CAF0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.drawImage(imgTitle, 0, 0, 0);
                        g.drawImage(imgTitle3, 13, 10, 0);

                        for (int m = 0; m < 6; m++) {
                            // Rows are 25 px apart starting at y 59, and each starts 30 px to the
                            // left of its slide offset, so a fully slid row (28) sits at x -2.
                            g.drawImage(imgOptionRows[m], slideOffsets[m] - 30, 59 + 25 * m, 0);
                        }
                        // sound on/off indicator beside the fifth menu row
                        g.setClip(58 + slideOffsets[4], 166, 13, 13);
                        // The indicator image holds both states side by side in 13 px frames; with
                        // sound on it sits at the clip's left edge, and with sound off it is moved
                        // 13 px left so the other frame shows.
                        g.drawImage(imgOnOffMain, 58 + slideOffsets[4] - 13 + 13 * soundOn, 166, 0);
                        break;
                    }
                    case 2:
                        if (firstFrame) {
                            return;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.drawImage(imgLevel, 0, 0, 0);
                        break;

                    case 3: {
                        if (firstFrame) {
                            return;
                        }
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        stage.draw(g);
                        hero.draw(g);
                        for (int i = 0; i < pickups.length; i++) {
                            if (!pickups[i].isInactive()) {
                                drawIcon(g, pickups[i].getType(), pickups[i].getX(), pickups[i].getY(), pickups[i].getWidth(), pickups[i].getHeight());
                            }
                        }
                        for (int i = 0; i < slots.length; i++) {
                            slots[i].draw(g);
                        }

                        // bottom panel: health, shield, score, lives and weapon
                        g.setClip(0, BOTTOM_BAR_Y, SCREEN_WIDTH, 30);
                        g.drawImage(imgMenuSheet, 0, BOTTOM_BAR_Y - 14,
                                Graphics.TOP | Graphics.LEFT);

                        int barX = 4 + 32;
                        int barY = BOTTOM_BAR_Y + 8;
                        int pixelsPerHealth = 6;
                        g.setColor(0xFF0000);
                        // Health bar is 6 px per point, so health 5 draws 30 px; the shield bar
                        // below it is 3 px per point.
                        g.fillRect(barX, barY, hero.getHealth() * pixelsPerHealth, 4);

                        if (hero.getShield() > 0) {
                            int pixelsPerShield = 3;
                            g.setColor(0xFF);
                            g.fillRect(barX, barY + 10, hero.getShield() * pixelsPerShield, 4);
                        }
                        g.setColor(0x80);
                        g.drawString(String.valueOf(hero.getScore()), 127, 181, Graphics.TOP | Graphics.LEFT);
                        g.drawString(String.valueOf(hero.getLives()), 127, 193, Graphics.TOP | Graphics.LEFT);

                        // No weapon icon or count is drawn for weapon 3.
                        if (hero.getWeapon() != 3) {
                            int x1 = 66;
                            int y1 = 186;
                            drawIcon(g, hero.getWeapon(), x1, y1, 12, 14);
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            g.setColor(0xff0000);
                            g.drawString(String.valueOf(hero.getWeaponCount()), x1 + 15, y1 + 1, Graphics.TOP | Graphics.LEFT);
                        }

                        // checkpoint save prompt with the cursor on the current choice
                        if (stage.isChoosing() && waitTicks > 5 && stage.getLevel() + 1 <= 3) {
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            g.drawImage(imgSave, (getWidth() - imgSave.getWidth()) / 2, (getHeight() - imgSave.getHeight()) / 2,
                                    0);
                            g.drawImage(imgCursor, (getWidth() - imgSave.getWidth()) / 2 + 20 + 40 * saveChoice, (getHeight() - imgSave.getHeight()) / 2 + 66, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    case 4:
                        if (firstFrame) {
                            return;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xFFFFFF);
                        // With no lives left the end image is centred, otherwise drawn at the top
                        // left.
                        if (hero.getLives() <= 0) {
                            g.drawImage(imgEnd, (SCREEN_WIDTH - imgEnd.getWidth()) / 2,
                                    (SCREEN_HEIGHT - imgEnd.getHeight()) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(imgEnd, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                        break;

                    case 5:
                        if (firstFrame) {
                            return;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        drawPauseMenu(g, selection, 40, 80);
                        break;

                    case 6:
                        if (firstFrame) {
                            return;
                        }
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        if (!saveLoaded) {
                            // Shows one message when no save could be loaded and another while a
                            // loaded save is starting.
                            drawCenteredText(g, "没有数据", 150);
                        } else {
                            drawCenteredText(g, "加载中..", 150);
                        }
                        break;

                    case 7:
                        if (firstFrame) {
                            return;
                        }
                        scrollTicks = 10;
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xFFFFFF);
                        g.drawImage(imgHelp, 0, 0, 0);
                        break;

                    case 8: {
                        if (firstFrame) {
                            return;
                        }
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        int x = 32;
                        int y = 10;
                        // header and title cut from the sub menu image
                        g.setClip(x, y, 112, 40);
                        g.drawImage(imgSubMenu, x, y, Graphics.TOP | Graphics.LEFT);
                        g.setClip(x + 13, y + 12, 56, 7);
                        g.drawImage(imgSubMenu, x - 46, y - 65, Graphics.TOP | Graphics.LEFT);
                        y += 40;
                        g.setColor(0x00FF00);
                        for (int i = 0; i < MAX_SCORES; i++) {
                            g.setClip(x, y, 112, 18);
                            // Each row shows image rows 40 to 57 behind its entry, and the footer
                            // shows image rows 60 to 67.
                            g.drawImage(imgSubMenu, x, y - 40, Graphics.TOP | Graphics.LEFT);
                            g.drawString((i + 1) + ".  " + scoreNames[i], x + 25, y + 5, Graphics.TOP | Graphics.LEFT);
                            g.drawString(String.valueOf(scoreValues[i]), x + 75, y + 5, Graphics.TOP | Graphics.LEFT);
                            y += 18;
                        }
                        g.setClip(x, y, 112, 8);
                        g.drawImage(imgSubMenu, x, y - 60, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 9:
                        if (firstFrame) {
                            return;
                        }
                        scrollTicks = 10;
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0xFFFFFF);
                        g.drawImage(imgAbout, 0, 0, 0);
                        break;

                    default:
                        if (firstFrame) {
                            return;
                        }
                        g.setColor(0xA6CAF0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.drawImage(imgLogo, (SCREEN_WIDTH - imgLogo.getWidth()) / 2, (SCREEN_HEIGHT - imgLogo.getHeight()) / 2,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                }
                break;
            case 1:
                // The three prompt screens share the layout: white background and black text
                // starting at y 60, with star to confirm and hash to cancel.
                g.setColor(0xffffff);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0x0);
                g.drawString("购买生命请发短信", 0, 60, 0);
                g.drawString("资费：1元，?确认？", 0, 80, 0);
                g.drawString("*键确认，#键取消", 0, 100, 0);
                break;
            case 3:
                g.setColor(0xffffff);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0x0);
                g.drawString("更新你的武器和护甲去", 0, 60, 0);
                g.drawString("战胜邪恶的入侵者吧！", 0, 80, 0);
                g.drawString("资费：1元，?确认？", 0, 100, 0);
                g.drawString("*键确认，#键取消", 0, 120, 0);
                break;
            case 4:
                g.setColor(0xffffff);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0x0);
                g.drawString("积分上传请发短信", 0, 60, 0);
                g.drawString("资费：1元，?确认？", 0, 80, 0);
                g.drawString("*键确认，#键取消", 0, 100, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame of a sprite sheet by clipping to the icon box and shifting the sheet so that
     * frame lands in it; types 4 to 7 are 12 px apart, and 8 and 9 are at 53 and 70. Unlisted
     * types draw nothing but still leave the clip set.
     */
    public void drawIcon(Graphics g, int type, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        switch (type) {
            case 0:
                g.drawImage(Stage.imgStageIcon, x - 62, y - 37, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(imgMenuSheet, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(imgMenuSheet, x - 12, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.drawImage(imgMenuSheet, x - 24, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawImage(imgMenuSheet, x - 36, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                g.drawImage(imgMenuSheet, x - 53, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                g.drawImage(imgMenuSheet, x - 70, y, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Centres a button 7 px wider than the text on each side; text 40 px wide gives x = (176 - 40)
     * / 2 - 7 = 61 and width 54.
     */
    public void drawCenteredText(Graphics g, String s, int y) {
        int w = Font.getDefaultFont().stringWidth(s);
        drawButton(g, s, (SCREEN_WIDTH - w) / 2 - 7, y, w + 14, 0xFF, 0x80, 0xFFFFFF);
    }

    public void drawButton(Graphics g, String s, int x, int y, int w, int outerColor, int innerColor, int textColor) {
        int textWidth = Font.getDefaultFont().stringWidth(s);
        drawRoundBox(g, x, y, w, 25, 21, 20, 3, outerColor, innerColor);
        g.setColor(textColor);
        // The text is centred in the given width and placed 8 px below the top of the 25 px box.
        g.drawString(s, x + (w - textWidth) / 2, y + 8, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a filled rounded border: the outer box in outerColor, then the inner box in
     * innerColor, inset by border on all four sides, so width 54 with border 3 leaves a 48 px
     * inner box.
     */
    public void drawRoundBox(Graphics g, int x, int y, int width, int height,
            int outerArc, int innerArc, int border, int outerColor, int innerColor) {

        g.setColor(outerColor);
        g.fillRoundRect(x, y, width, height, outerArc, outerArc);
        g.setColor(innerColor);
        g.fillRoundRect(x + border, y + border, width - border - border, height - border - border, innerArc, innerArc);
    }

    public void drawLabel(Graphics g, String l, int x, int y) {
    }

    /**
     * Draws the pause panel centred horizontally at the given y, with the cursor stepping 21 px
     * per row.
     */
    public void drawPauseMenu(Graphics g, int row, int y, int x) {
        int center = (SCREEN_WIDTH - imgSubMenu.getWidth()) / 2;

        g.drawImage(imgSubMenu, center, y, 0);
        g.drawImage(imgCursor, center + 26, y + row * 21 + 37, Graphics.TOP | Graphics.LEFT);
        g.setClip(center + 78, y + 58, 11, 11);
        // The on/off image has both states in 12 px frames, shown through an 11 px clip and moved
        // 12 px left when sound is off.
        g.drawImage(imgOnOff, center + 78 - 12 + 12 * soundOn, y + 58, 0);
    }

    /**
     * Writes eight ints in a fixed order; loadGame reads them back by the same indices, so both
     * methods must change together.
     */
    public void saveGame() {

        int[] save = new int[8];
        save[0] = stage.getLevel();
        save[1] = hero.getLives();
        save[2] = hero.getHealth();
        save[3] = hero.getShield();
        save[4] = hero.getSpeed();
        save[5] = hero.getWeapon();
        save[6] = hero.getWeaponCount();
        save[7] = hero.getScore();

        SaveStore ss = new SaveStore();
        ss.writeInts("ExodusGameData", save, 1);
    }

    public boolean loadGame() {

        SaveStore ss = new SaveStore();
        // A missing or empty record means there is no save, and nothing is changed.
        if (ss.recordSize("ExodusGameData") <= 0) {
            return false;
        }
        int[] save = ss.readInts("ExodusGameData", 8, 1);
        stage.setLevel(save[0]);
        hero.setLives(save[1]);
        hero.setHealth(save[2]);
        hero.setShield(save[3]);
        hero.setSpeed(save[4]);
        hero.setWeapon(save[5], save[6]);
        hero.setScore(save[7]);
        return true;
    }

    /**
     * Fills the eight-entry table from storage, using defaults PLR0 to PLR7 with values 1000 to
     * 1700 wherever a read fails.
     */
    public void loadScores() {

        SaveStore ss = new SaveStore();
        for (int i = 0; i < MAX_SCORES; i++) {
            try {
                // Each name is read on its own, so one failed name only resets that entry's name
                // and value.
                scoreNames[i] = ss.readString("Exodus_Name", i + 1).trim();
            } catch (Exception e1) {
                scoreNames[i] = "PLR" + i;
                scoreValues[i] = 1000 + i * 100;
            }
        }

        try {
            // A failed value read resets every name and value, including names that were read
            // successfully.
            scoreValues = ss.readInts("Exodus_Score",
                    scoreValues.length, 1);
        } catch (Exception e2) {
            for (int i = 0; i < MAX_SCORES; i++) {
                scoreNames[i] = "PLR" + i;
                scoreValues[i] = 1000 + i * 100;
            }
        }
    }

    /**
     * Reloads the table, inserts the entry, then rewrites both records completely; a score that
     * beats no entry still rewrites the table unchanged.
     */
    public void addScore(String name, int score) {

        SaveStore ss = new SaveStore();
        loadScores();
        // insert at the first lower entry and shift the rest down
        for (int i = 0; i < MAX_SCORES; i++) {
            // Inserted before the first entry with a lower value, and the last entry is dropped;
            // with values 900, 800, 700, a score of 850 goes to index 1 and 800 moves to index 2.
            if (score > scoreValues[i]) {
                for (int j = MAX_SCORES - 1; j > i; j--) {
                    scoreNames[j] = scoreNames[j - 1];
                    scoreValues[j] = scoreValues[j - 1];
                }
                scoreNames[i] = name;
                scoreValues[i] = score;
                break;
            }
        }
        // Both records are deleted first so the writes below start from empty records.
        ss.deleteRecord("Exodus_Name");
        ss.deleteRecord("Exodus_Score");
        for (int i = 0; i < MAX_SCORES; i++) {
            ss.writeString("Exodus_Name", scoreNames[i].trim(), i + 1);
        }
        ss.writeInts("Exodus_Score", scoreValues, 1);
    }
}
