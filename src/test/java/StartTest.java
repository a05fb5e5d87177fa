/*
 * Drives the game canvas through a Harness, a fresh one per test: menu() moves it from the logo
 * screen 0 to the menu screen 1, then key presses and ticks are fed in and the canvas's public
 * fields and the ended flag are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheLogoThenTheMenuWithItsMusic() {
        Harness h = new Harness();
        assertEquals(0, h.canvas.screen);
        h.menu();
        assertEquals(1, h.canvas.screen);
        assertNotNull(h.canvas.menuMusic);
    }

    @Test
    public void menuKeysMoveTheSelectionAndTheMenuFallsBackToTheLogo() {
        Harness h = new Harness().menu();
        h.press(GameCanvas.KEY_DOWN);
        // The arrow key and digit 8 both move down, so two presses from the top row give selection
        // 2.
        h.press(GameCanvas.KEY_8);
        assertEquals(2, h.canvas.selection);
        h.tick(4);
        assertEquals(28, h.canvas.slideOffsets[2]);
        h.press(GameCanvas.KEY_UP);
        h.press(GameCanvas.KEY_2);
        h.press(GameCanvas.KEY_2);
        // From row 2, three upward moves land on 5, so moving up past row 0 wraps to the last of
        // six rows.
        assertEquals(5, h.canvas.selection);
        h.tick(10);
        // Once row 2 is no longer selected, its slide offset returns to 0.
        assertEquals(0, h.canvas.slideOffsets[2]);
        h.tick(120);
        // Left idle long enough, the menu drops back to the logo screen.
        assertEquals(0, h.canvas.screen);
    }

    @Test
    public void helpAndAboutOpenAndAnyKeyReturns() {
        Harness h = new Harness().menu();
        h.canvas.selection = 2;
        h.press(GameCanvas.KEY_FIRE);
        assertEquals(7, h.canvas.screen);
        h.press(GameCanvas.KEY_9);
        assertEquals(1, h.canvas.screen);
        h.canvas.selection = 3;
        // Digit 5 confirms like fire, and row 3 opens screen 9.
        h.press(GameCanvas.KEY_5);
        assertEquals(9, h.canvas.screen);
        h.press(GameCanvas.KEY_UP);
        assertEquals(1, h.canvas.screen);
    }

    @Test
    public void soundRowTurnsTheMusicOffAndOn() {
        Harness h = new Harness().menu();
        h.canvas.selection = 4;
        h.press(GameCanvas.KEY_FIRE);
        assertEquals(0, h.canvas.soundOn);
        h.press(GameCanvas.KEY_FIRE);
        assertEquals(1, h.canvas.soundOn);
    }

    @Test
    public void exitRowAndRightSoftKeyEndTheMidlet() {
        Harness h = new Harness().menu();
        h.canvas.selection = 5;
        h.press(GameCanvas.KEY_FIRE);
        assertTrue(h.ended());
        h = new Harness().menu();
        assertFalse(h.ended());
        h.press(GameCanvas.KEY_SOFT_RIGHT);
        assertTrue(h.ended());
    }
}
