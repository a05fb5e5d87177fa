/*
 * Plays levels through Harness and checks the game's rules against the state held by the canvas
 * and its sprites: moving and firing, pickup effects, death and respawn, the pause menu, level
 * ends, level keys, shots and contact. Most tests start from level(). Helpers place sprites and
 * shots by hand, then call resolveCollisions or tick so each rule shows up in one step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {

    /**
     * Each row is a key, then the x and y step it should make in units of the hero's speed; keys
     * 1, 3, 7 and 9 move on both axes.
     */
    private static final int[][] MOVES = {
        {GameCanvas.KEY_UP, 0, -1}, {GameCanvas.KEY_DOWN, 0, 1}, {GameCanvas.KEY_LEFT, -1, 0},
        {GameCanvas.KEY_RIGHT, 1, 0}, {GameCanvas.KEY_2, 0, -1}, {GameCanvas.KEY_8, 0, 1},
        {GameCanvas.KEY_4, -1, 0}, {GameCanvas.KEY_6, 1, 0}, {GameCanvas.KEY_1, -1, -1},
        {GameCanvas.KEY_3, 1, -1}, {GameCanvas.KEY_7, -1, 1}, {GameCanvas.KEY_9, 1, 1}};

    private Harness level() {
        // Ten ticks into level 1, the hero gets enough lives and safe ticks to outlast the test. x
        // 60 keeps it clear of the x < 8 fly-in and of the left edge, so one speed step shows in
        // full.
        Harness h = new Harness().menu().play();
        h.tick(10);
        h.canvas.hero.setLives(1000);
        h.canvas.hero.safeTicks = 1000;
        h.canvas.hero.x = 60;
        return h;
    }

    @Test
    public void newGameShowsTheIntroThenFireStartsTheLevel() {
        Harness h = new Harness().menu();
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        // Screen 2 is the level intro, with its image loaded; screen 3 is the level in play.
        assertEquals(2, h.canvas.screen);
        assertNotNull(h.canvas.imgLevel);
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        assertEquals(3, h.canvas.screen);
        assertFalse(h.canvas.stage.isChoosing());
    }

    @Test
    public void heroMovesInEightDirectionsFiresByItselfAndAKillScores() {
        Harness h = level();
        Hero hero = h.canvas.hero;
        for (int i = 0; i < MOVES.length; i++) {
            hero.x = 60;
            hero.y = 60;
            h.hold(MOVES[i][0]);
            // One held tick moves exactly one speed step per axis from 60, 60.
            assertEquals(60 + MOVES[i][1] * hero.getSpeed(), hero.getX());
            assertEquals(60 + MOVES[i][2] * hero.getSpeed(), hero.getY());
        }
        Slot slot = h.canvas.stage.slots[0];
        clearField(h);
        clearLanes(hero);
        // A type 13 slot sits 40 px ahead at the hero's height. The hero's shots move 16 px a
        // tick, and the test expects the kill within 4 ticks, worth 13 * 10.
        slot.reposition(13, hero.getX() + 40, hero.getY());
        int score = hero.getScore();
        h.tick(4);
        assertEquals(score + 130, hero.getScore());
    }

    @Test
    public void pickupsDoWhatTheirTypeSays() {
        Harness h = level();
        Hero hero = h.canvas.hero;
        Pickup p = h.canvas.stage.pickups[0];
        // Each row is a pickup type, then the weapon and count wanted after it. A second 4 raises
        // the count to 1, and 5 or 6 set it back to 0.
        int[][] weapons = {{4, 4, 0}, {4, 4, 1}, {5, 5, 0}, {6, 6, 0}};
        for (int i = 0; i < weapons.length; i++) {
            take(h, p, weapons[i][0]);
            assertEquals(weapons[i][1], hero.getWeapon());
            assertEquals(weapons[i][2], hero.getWeaponCount());
            // Taking a pickup consumes it.
            assertTrue(p.isInactive());
        }
        take(h, p, 7);
        // Type 7 gives a shield of 3, type 8 two more speed and type 9 one more life.
        assertEquals(3, hero.getShield());
        take(h, p, 8);
        assertEquals(hero.baseSpeed + 2, hero.getSpeed());
        int lives = hero.getLives();
        take(h, p, 9);
        assertEquals(lives + 1, hero.getLives());
        // safeTicks is zeroed before the mine, type 0, so the hero can die. The death costs the
        // life that type 9 just added.
        hero.safeTicks = 0;
        take(h, p, 0);
        assertTrue(hero.isDead());
        assertEquals(lives, hero.getLives());
        // a mine away from the hero stops its shots
        clearField(h);
        // At y 150 the mine is away from the hero at y 60. The hero's shot laid on it gets
        // released.
        p.y = 150;
        shoot(hero, p.getX(), p.getY());
        h.canvas.resolveCollisions();
        assertEquals(-1, hero.findLane(p.getRect()));
    }

    /**
     * Puts a fresh pickup of the given type on the hero and resolves at once, with no tick to move
     * anything.
     */
    private void take(Harness h, Pickup p, int type) {
        p.reset();
        p.type = type;
        p.x = h.canvas.hero.getX();
        p.y = h.canvas.hero.getY();
        p.setConsumed(false);
        h.canvas.resolveCollisions();
    }

    @Test
    public void aDeadHeroLosesOneLifeAndComesBackSafeAndWithNoneLeftTheBuyPromptShows() {
        Harness h = level();
        Hero hero = h.canvas.hero;
        // Two setDead calls in a row cost one life, taking 2 down to 1.
        hero.setLives(2);
        hero.setDead(true);
        hero.setDead(true);
        assertEquals(1, hero.getLives());
        // The respawn comes on the 21st tick after the clock was zeroed; 22 ticks leave one spare
        // for the checks.
        h.tick(Hero.RESPAWN_TICKS + 2);
        assertFalse(hero.isDead());
        assertTrue(hero.isSafe());
        assertEquals(Hero.MAX_HEALTH, hero.getHealth());
        hero.setDead(true);
        // With lives at 0 there is no respawn, and one tick brings up screenMode 1, the buy
        // prompt.
        h.tick(1);
        assertEquals(1, h.canvas.screenMode);
    }

    @Test
    public void pauseMenuResumesTurnsTheSoundAndQuitsToTheTitle() {
        Harness h = level();
        // Fire in play opens the pause menu, screen 5; fire there returns to screen 3 after a
        // tick.
        h.press(GameCanvas.KEY_FIRE);
        assertEquals(5, h.canvas.screen);
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        assertEquals(3, h.canvas.screen);
        // The right soft key pauses too. Down then fire on the next row turns the sound off, and
        // down and fire again quits to the title, screen 0.
        h.press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(5, h.canvas.screen);
        h.press(GameCanvas.KEY_DOWN);
        h.press(GameCanvas.KEY_FIRE);
        assertEquals(0, h.canvas.soundOn);
        h.press(GameCanvas.KEY_DOWN);
        h.press(GameCanvas.KEY_FIRE);
        assertEquals(0, h.canvas.screen);
        h = level();
        // A fresh game that is shown again through showNotify comes back paused.
        h.canvas.showNotify();
        assertEquals(5, h.canvas.screen);
    }

    @Test
    public void aLevelEndsWithTheSavePromptThenTheNextIntroAndAfterLevelThreeTheEnding() {
        Harness h = level().playToEnd();
        assertTrue(h.canvas.stage.isChoosing());
        Image frame = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
        // The save prompt is painted into an off-screen image. The pixel at 88, 104 must be
        // 0x505050, with alpha masked off because getRGB returns ARGB.
        h.canvas.paint(frame.getGraphics());
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 88, 104, 1, 1);
        assertEquals(0x505050, pixel[0] & 0xFFFFFF);
        // Right moves the prompt's choice to 1; fire then leads to level 2's intro.
        h.press(GameCanvas.KEY_RIGHT);
        assertEquals(1, h.canvas.saveChoice);
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        assertEquals(2, h.canvas.screen);
        assertEquals(2, h.canvas.stage.getLevel());
        // Jumping to level 3 and playing it out ends on screen 4, the ending.
        h.canvas.stage.setLevel(3);
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        h.playToEnd();
        h.tick(1);
        assertEquals(4, h.canvas.screen);
    }

    @Test
    public void levelKeysOnTheMenuStartAtLevelOneOrThree() {
        Harness h = new Harness().menu();
        // On the menu, key 3 sets level 3 at once and key 1 sets level 1. The first slot's type
        // follows: 16 at level 3, 13 at level 1.
        h.press(GameCanvas.KEY_3);
        assertEquals(3, h.canvas.stage.getLevel());
        h.play();
        assertEquals(3, h.canvas.stage.getLevel());
        assertEquals(16, h.canvas.stage.slots[0].type);
        h = new Harness().menu();
        h.press(GameCanvas.KEY_1);
        h.play();
        assertEquals(1, h.canvas.stage.getLevel());
        assertEquals(13, h.canvas.stage.slots[0].type);
    }

    @Test
    public void shotsHitPierceAndTheShieldTakesTheBlow() {
        Harness h = level();
        Hero hero = h.canvas.hero;
        Slot weak = h.canvas.stage.slots[0];
        Slot strong = h.canvas.stage.slots[1];
        clearField(h);
        hero.safeTicks = 0;
        // a plain shot stops at the first slot it hits and damages it
        weak.reposition(20, 100, 20);
        hero.setWeapon(3, 0);
        shoot(hero, weak.getX(), weak.getY());
        h.canvas.resolveCollisions();
        assertEquals(5, weak.getHealth());
        assertEquals(-1, hero.findLane(weak.getRect()));
        // type 6 goes on through a weak slot, and stops at a strong one with 8 more damage
        hero.setWeapon(6, 0);
        shoot(hero, weak.getX(), weak.getY());
        h.canvas.resolveCollisions();
        // The lane is still on over the weak slot after resolving, so it is released by hand
        // before it can hit again.
        assertTrue(hero.findLane(weak.getRect()) != -1);
        hero.releaseLane(hero.findLane(weak.getRect()));
        strong.reposition(23, 100, 100);
        shoot(hero, strong.getX(), strong.getY());
        h.canvas.resolveCollisions();
        // 9 health less the 8 extra and the shot's 4 leaves -3, and this shot is released.
        assertEquals(9 - 8 - 4, strong.getHealth());
        assertEquals(-1, hero.findLane(strong.getRect()));
        // contact: the shield takes it; without one the hero dies
        hero.x = weak.getX();
        hero.y = weak.getY();
        hero.setShield(3);
        int score = hero.getScore();
        h.canvas.resolveCollisions();
        // Contact used up the whole shield of 3, killed the type 20 slot and scored 20 * 10.
        assertFalse(hero.isDead());
        assertEquals(0, hero.getShield());
        assertTrue(weak.isDead());
        assertEquals(score + 200, hero.getScore());
        // an enemy shot takes the shield first, then health
        weak.reposition(13, 140, 140);
        hero.setShield(3);
        clearLanes(weak);
        weak.launch(1, 13, hero.getX(), hero.getY());
        h.canvas.resolveCollisions();
        // One point came off the shield, 3 to 2, and health stayed whole. With the shield at 0,
        // the next shot takes health from 10 to 9.
        assertEquals(2, hero.getShield());
        assertEquals(Hero.MAX_HEALTH, hero.getHealth());
        hero.setShield(0);
        weak.launch(1, 13, hero.getX(), hero.getY());
        h.canvas.resolveCollisions();
        assertEquals(Hero.MAX_HEALTH - 1, hero.getHealth());
    }

    // every slot gone past the hero
    private void clearField(Harness h) {
        for (int i = 0; i < h.canvas.stage.slots.length; i++) {
            h.canvas.stage.slots[i].reposition(13, -100, 0);
        }
    }

    private void clearLanes(Sprite sprite) {
        for (int i = 0; i < Sprite.LANES; i++) {
            sprite.releaseLane(i);
        }
    }

    private void shoot(Hero hero, int x, int y) {
        clearLanes(hero);
        // Same damage formula as Hero.fire, placed at x, y, with the lanes cleared first so launch
        // finds lane 0 free.
        hero.launch(hero.getWeapon() - 2 + hero.getWeaponCount(), hero.getWeapon(), x, y);
    }
}
