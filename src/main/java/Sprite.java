/*
 * Each sprite carries up to three shots in fixed lanes. launch fills a free lane on a tick count,
 * and moveLanes moves every lane by one speed and frees those off screen. findLane and releaseLane
 * let the canvas match a shot to a target and remove it, and draw paints the body and the shots.
 * reset returns to the values the sprite was made with, but not its health.
 */
import javax.microedition.lcdui.Graphics;

// What the hero, the enemy slots and the pickups share: the box, health, the dead flag and
// the shots in flight ("lanes"). The eight ints are the type, the ticks between its shots
// (for a pickup, between its comings), the x and y speeds, then x, y, width and height.
public class Sprite {

    static final int LANES = 3;
    static final int LANE_WIDTH = 6;
    static final int LANE_HEIGHT = 3;

    int type;
    int delay;
    int dx;
    int dy;
    int x;
    int y;
    int width;
    int height;
    int health;
    int clock;
    boolean dead;
    /**
     * Starting type and place, which reset goes back to.
     */
    final int type0;
    final int x0;
    final int y0;
    int[] laneX = new int[LANES];
    int[] laneY = new int[LANES];
    int[] laneDamage = new int[LANES];
    int[] laneType = new int[LANES];
    boolean[] laneOn = new boolean[LANES];

    public Sprite(int type, int delay, int dx, int dy, int x, int y, int width, int height) {
        this.type = type0 = type;
        this.delay = delay;
        this.dx = dx;
        this.dy = dy;
        this.x = x0 = x;
        this.y = y0 = y;
        this.width = width;
        this.height = height;
    }

    public void reset() {
        type = type0;
        x = x0;
        y = y0;
        clock = 0;
        dead = false;
        for (int i = 0; i < LANES; i++) {
            laneOn[i] = false;
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getRect() {
        return new Rect(x, y, width, height);
    }

    public int getHealth() {
        return health;
    }

    public int takeDamage(int damage) {
        health -= damage;
        return health;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    // one shot each time delay ticks have passed and a lane is free
    void launch(int damage, int type, int x, int y) {
        // clock counts calls, so with delay 4 the fourth call fires. With every lane busy clock is
        // not zeroed, and the shot goes out on the first call that finds a free lane.
        if (++clock < delay) {
            return;
        }
        for (int i = 0; i < LANES; i++) {
            if (!laneOn[i]) {
                laneOn[i] = true;
                laneX[i] = x;
                laneY[i] = y;
                laneDamage[i] = damage;
                laneType[i] = type;
                clock = 0;
                return;
            }
        }
    }

    void moveLanes(int speed) {
        for (int i = 0; i < LANES; i++) {
            // Every lane moves, on or off. A lane is freed only once it is fully off the left side
            // or past the right edge.
            laneX[i] += speed;
            if (laneX[i] < -LANE_WIDTH || laneX[i] > GameCanvas.SCREEN_WIDTH) {
                laneOn[i] = false;
            }
        }
    }

    public int findLane(Rect r) {
        for (int i = 0; i < LANES; i++) {
            // Returns the first lane, in lane order, whose on 6 by 3 box meets r; returns -1 when
            // none does.
            if (laneOn[i] && r.intersects(new Rect(laneX[i], laneY[i], LANE_WIDTH, LANE_HEIGHT))) {
                return i;
            }
        }
        return -1;
    }

    public void releaseLane(int lane) {
        laneOn[lane] = false;
    }

    public int getLaneDamage(int lane) {
        return laneDamage[lane];
    }

    public int getLaneType(int lane) {
        return laneType[lane];
    }

    void draw(Graphics g, int color, int laneColor, boolean body) {
        // Clipped to the field above the bottom bar so nothing paints over it. With body false
        // only the shots are drawn, so shots in flight stay visible while the body is hidden.
        g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.BOTTOM_BAR_Y);
        if (body) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
        g.setColor(laneColor);
        for (int i = 0; i < LANES; i++) {
            if (laneOn[i]) {
                g.fillRect(laneX[i], laneY[i], LANE_WIDTH, LANE_HEIGHT);
            }
        }
    }
}
