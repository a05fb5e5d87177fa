/*
 * Checks saving and the high-score table through the real record stores. Each test first deletes
 * the stores it reads, drives the game with Harness, then reads the records back with SaveStore.
 * ending() plays level 3 out to the name form that the table tests start from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SaveTest {

    private final SaveStore store = new SaveStore();

    @Test
    public void yesAtTheSavePromptThenContinueRestoresTheGame() {
        Harness h = new Harness().menu();
        // Starts the run with no saved game.
        store.deleteRecord("ExodusGameData");
        h.play().playToEnd();
        Hero hero = h.canvas.hero;
        // These are values no new game or level start would give, so the later asserts can only
        // pass on what was saved.
        hero.setLives(4);
        hero.setHealth(7);
        hero.setShield(2);
        hero.setSpeed(7);
        hero.setWeapon(5, 2);
        hero.setScore(1234);
        // Fire with the prompt's choice left at its first value; the next tick shows level 2's
        // intro.
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        assertEquals(2, h.canvas.screen);
        h.canvas.setWaiting(true);
        h.canvas.selection = 2;
        h.press(GameCanvas.KEY_FIRE);
        h.menu();
        // reset wipes the live values, so whatever the asserts see after Continue, menu row 1, has
        // come back from the store.
        hero.reset();
        h.canvas.selection = 1;
        h.press(GameCanvas.KEY_FIRE);
        h.tick(7);
        assertEquals(2, h.canvas.screen);
        assertEquals(2, h.canvas.stage.getLevel());
        assertEquals(4, hero.getLives());
        assertEquals(7, hero.getHealth());
        assertEquals(2, hero.getShield());
        assertEquals(7, hero.getSpeed());
        assertEquals(5, hero.getWeapon());
        assertEquals(2, hero.getWeaponCount());
        assertEquals(1234, hero.getScore());
    }

    @Test
    public void continueWithNoSaveSaysSoAndReturnsToTheMenu() {
        Harness h = new Harness().menu();
        store.deleteRecord("ExodusGameData");
        h.canvas.selection = 1;
        h.press(GameCanvas.KEY_FIRE);
        h.tick(1);
        // Screen 6 is the no-save notice; after 20 ticks it gives way to screen 1.
        assertEquals(6, h.canvas.screen);
        assertFalse(h.canvas.saveLoaded);
        h.tick(20);
        assertEquals(1, h.canvas.screen);
    }

    private Harness ending() throws Exception {
        Harness h = new Harness().menu();
        store.deleteRecord("Exodus_Name");
        store.deleteRecord("Exodus_Score");
        h.press(GameCanvas.KEY_3);
        h.play().playToEnd();
        h.canvas.hero.setLives(2);
        // Set after the level, so the ending works from 2 lives and a score of 500.
        h.canvas.hero.setScore(500);
        h.tick(2);
        // The form is made current on the phone's event thread, so shows waits for it.
        assertTrue(h.shows(h.canvas.nameForm));
        return h;
    }

    @Test
    public void aNameEnteredAtTheEndingStandsInTheTable() throws Exception {
        Harness h = ending();
        ((TextField) h.canvas.nameForm.get(0)).setString("ACE");
        h.canvas.commandAction(h.command("ok"), h.canvas.nameForm);
        assertTrue(h.shows(h.canvas));
        assertEquals("ACE", store.readString("Exodus_Name", 1));
        // 2500 is the table score the ending makes from 500 with 2 lives left, and it takes row 1.
        assertEquals(2500, store.readInts("Exodus_Score", 8, 1)[0]);
        h.tick(2);
        // The table screen, 8, follows within two ticks.
        assertEquals(8, h.canvas.screen);
    }

    @Test
    public void cancelLeavesTheTableAsItWas() throws Exception {
        Harness h = ending();
        h.canvas.commandAction(h.command("cncl"), h.canvas.nameForm);
        // 0 means Exodus_Score has no record 1, or no store at all.
        assertEquals(0, store.recordSize("Exodus_Score"));
        h.tick(2);
        assertEquals(8, h.canvas.screen);
    }

    @Test
    public void theDefaultTableTakesANewScoreAndShiftsTheLowerOnesDown() {
        GameCanvas canvas = new Harness().canvas;
        store.deleteRecord("Exodus_Name");
        store.deleteRecord("Exodus_Score");
        // On empty stores the default table is used. X at 1050 and Y at 1020 take the first two
        // rows, and the defaults PLR0 to PLR5 follow, so eight rows remain.
        canvas.addScore("X", 1050);
        canvas.addScore("Y", 1020);
        String[] names = {"X", "Y", "PLR0", "PLR1", "PLR2", "PLR3", "PLR4", "PLR5"};
        int[] scores = {1050, 1020, 1000, 1100, 1200, 1300, 1400, 1500};
        for (int i = 0; i < 8; i++) {
            // Names sit one per record, ids 1 to 8; the scores are eight ints together in record
            // 1.
            assertEquals(names[i], store.readString("Exodus_Name", i + 1));
        }
        assertTrue(java.util.Arrays.equals(scores, store.readInts("Exodus_Score", 8, 1)));
    }
}
