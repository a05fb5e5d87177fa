/*
 * Runs the game as a MIDlet. The first start builds the canvas and starts a game. Every start
 * shows the canvas and runs its timers, and a pause or destroy stops them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Exodus extends MIDlet {

    GameCanvas canvas;

    protected void startApp() {
        // The canvas is made only once, so a resume after pauseApp keeps the game where it was.
        if (canvas == null) {
            canvas = new GameCanvas();
            canvas.startGame(this);
            canvas.resumeGame();
        }
        show(canvas);
        canvas.startTimers();
    }

    protected void pauseApp() {
        canvas.stopTimers();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stopTimers();
    }

    public void quit() {
        // The timers stop before notifyDestroyed tells the phone the MIDlet is done.
        destroyApp(true);
        notifyDestroyed();
    }

    public void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }
}
