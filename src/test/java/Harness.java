/*
 * tick runs the canvas's game task directly on the test thread, so the state after each call is
 * exact. press, hold, menu and play build the key sequences the tests share. shows, ended and
 * command read what the phone and the MIDlet are showing.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts Exodus in MicroEmulator inside the test's JVM, as a phone starts it, then stops its
// timer and drives the canvas tick by tick with the phone's keys
public class Harness {

    Exodus exodus;
    GameCanvas canvas;

    Harness() {
        Headless.main(new String[] {"--appclassloader", "system", "Exodus"});
        exodus = (Exodus) MIDletBridge.getCurrentMIDlet();
        canvas = exodus.canvas;
        // Stopped so that only tick advances the game.
        canvas.stopTimers();
    }

    void tick(int n) {
        GameTickTask task = new GameTickTask(canvas);
        for (int i = 0; i < n; i++) {
            task.run();
        }
    }

    void press(int key) {
        canvas.keyPressed(key);
        // Unlike hold, no tick runs between key down and key up.
        canvas.keyReleased(key);
    }

    // a key held down over one tick
    void hold(int key) {
        canvas.keyPressed(key);
        tick(1);
        canvas.keyReleased(key);
    }

    // the phone makes a screen current on its own event thread
    boolean shows(Displayable d) throws InterruptedException {
        // Polls up to 100 times, 10 ms apart, about a second in all.
        for (int i = 0; i < 100 && Display.getDisplay(exodus).getCurrent() != d; i++) {
            Thread.sleep(10);
        }
        return Display.getDisplay(exodus).getCurrent() == d;
    }

    boolean ended() {
        // Once Exodus has ended, the emulator no longer holds it as the current MIDlet.
        return MIDletBridge.getCurrentMIDlet() != exodus;
    }

    Harness menu() {
        tick(60);
        return this;
    }

    // menu row 0, the level intro, then fire starts the level
    Harness play() {
        press(GameCanvas.KEY_FIRE);
        tick(1);
        press(GameCanvas.KEY_FIRE);
        tick(1);
        return this;
    }

    // plays on, with lives to spare, until the level's end shows its save prompt
    Harness playToEnd() {
        canvas.hero.setLives(1000);
        // Stops after 5000 ticks, when the screen leaves 3 (the level in play), or once isChoosing
        // holds and waitTicks has passed 5.
        for (int i = 0; i < 5000 && canvas.screen == 3
                && !(canvas.stage.isChoosing() && canvas.waitTicks > 5); i++) {
            tick(1);
        }
        return this;
    }

    Command command(String name) throws Exception {
        // Reads a private Command field by its name, such as ok or cncl.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Command) f.get(canvas);
    }
}
