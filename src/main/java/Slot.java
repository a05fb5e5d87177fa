/*
 * Each followCenter tick moves the slot's shots left. Then, while the slot is alive and on the
 * field, it moves left and steers towards the hero's y. Health comes from the type, and reposition
 * lets Stage reuse one Slot for each new enemy.
 */
import javax.microedition.lcdui.Graphics;

// an enemy: it flies in from the right, steers towards the hero and shoots at it
public class Slot extends Sprite {

    static final int SHOT_SPEED = -6;

    public Slot(int type, int delay, int dx, int dy, int x, int y, int width, int height) {
        super(type, delay, dx, dy, x, y, width, height);
        reset();
    }

    public void reset() {
        super.reset();
        // Type 20 gives 6 health, type 23 gives 9 and type 13 gives -1.
        health = type - 14;
    }

    public void reposition(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
        health = type - 14;
        dead = false;
        clock = 0;
    }

    public void followCenter(int hx, int hy) {
        moveLanes(SHOT_SPEED);
        if (dead || isInactive()) {
            return;
        }
        x -= dx;
        int d = hy - (y + height / 2);
        // The step is capped at dy / 4 either way, so with dy 8 and the hero 30 below, the slot
        // moves 2.
        y += Math.max(-dy / 4, Math.min(dy / 4, d));
        // one shot in flight at a time
        if (hx < x && Math.abs(d) < height && !laneOn[0]) {
            // launch takes the first free lane, lane 0 here, and only counts the slot's clock on
            // ticks that pass this check.
            launch(1, type, x - LANE_WIDTH, y + height / 2 - 1);
        }
    }

    public int getValue() {
        // Type 13 is worth 130 and type 20 is worth 200.
        return type * 10;
    }

    // gone once it has left the field
    public boolean isInactive() {
        return x + width < 0;
    }

    public void draw(Graphics g) {
        draw(g, 0xFF4000, 0xFF80FF, !dead && !isInactive());
    }
}
