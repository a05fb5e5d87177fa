/*
 * Checks the paid prompts against MicroEmulator's SMS Connection, whose setPaid flag the paid test
 * turns on. Star answers a prompt and hash declines it. Unpaid or declined, the life and upload
 * prompts end the MIDlet, while the upgrade prompt returns to the pause menu. When paid, a life or
 * the next weapon is given.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {

    @After
    public void unpaid() {
        // Put back after every test, so a paid test cannot leave the next one paid.
        Connection.setPaid(false);
    }

    private Harness livesGone() {
        Harness h = new Harness().menu().play();
        h.tick(10);
        // Lives drop to 0 while the hero is alive; one tick brings up screenMode 1, the buy-a-life
        // prompt.
        h.canvas.hero.setLives(0);
        h.tick(1);
        assertEquals(1, h.canvas.screenMode);
        return h;
    }

    private Harness upgradePrompt() {
        Harness h = new Harness().menu().play();
        // Key 0 in play opens the upgrade prompt, screenMode 3.
        h.press(GameCanvas.KEY_0);
        assertEquals(3, h.canvas.screenMode);
        return h;
    }

    @Test
    public void buyingALifeUnpaidOrDecliningEndsTheMidlet() {
        Harness h = livesGone();
        h.hold(GameCanvas.KEY_STAR);
        assertTrue(h.ended());
        h = livesGone();
        h.hold(GameCanvas.KEY_HASH);
        assertTrue(h.ended());
    }

    @Test
    public void theUpgradeUnpaidOrDeclinedReturnsToThePauseMenu() {
        Harness h = upgradePrompt();
        h.hold(GameCanvas.KEY_STAR);
        assertEquals(0, h.canvas.screenMode);
        assertEquals(5, h.canvas.screen);
        assertEquals(3, h.canvas.hero.getWeapon());
        assertFalse(h.ended());
        h = upgradePrompt();
        h.hold(GameCanvas.KEY_HASH);
        assertEquals(5, h.canvas.screen);
    }

    @Test
    public void afterTheEndingTheUploadPromptShowsAndUnpaidEndsTheMidlet() {
        Harness h = new Harness().menu();
        h.press(GameCanvas.KEY_3);
        h.play().playToEnd();
        // Three ticks after level 3 ends, screenMode 4, the upload prompt, shows.
        h.tick(3);
        assertEquals(4, h.canvas.screenMode);
        h.hold(GameCanvas.KEY_STAR);
        assertTrue(h.ended());
    }

    @Test
    public void paidPurchasesGiveALifeAndTheNextWeapon() {
        Connection.setPaid(true);
        Harness h = livesGone();
        h.hold(GameCanvas.KEY_STAR);
        // The bought life makes 1, and play resumes at the pause menu.
        assertEquals(1, h.canvas.hero.getLives());
        assertEquals(5, h.canvas.screen);
        assertFalse(h.ended());
        h = upgradePrompt();
        h.hold(GameCanvas.KEY_STAR);
        // The upgrade moves weapon 3 up to 4, with count 3.
        assertEquals(4, h.canvas.hero.getWeapon());
        assertEquals(3, h.canvas.hero.getWeaponCount());
    }
}
