import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts Exodus in MicroEmulator inside the test's JVM and drives its canvas tick by tick
public class Harness {

    Exodus exodus;
    GameCanvas canvas;

    Harness() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "Exodus"});
        exodus = (Exodus) MIDletBridge.getCurrentMIDlet();
        canvas = exodus.canvas;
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
        canvas.keyReleased(key);
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != exodus;
    }
}
