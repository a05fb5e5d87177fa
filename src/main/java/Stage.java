/*
 * Runs a level's enemies and pickups over a fixed set of Slot and Pickup objects. build places
 * every slot and counts it against the level's total. follow, once per tick, recycles dead or gone
 * slots until the total has come, and moves or brings in pickups. isChoosing reports the level's
 * end, and draw paints the field with a star background that scrolls with the tick count.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Stage {

    // the enemies that come in each level, levels 1 to 3
    static final int[] ENEMIES = {0, 24, 32, 40};
    /**
     * An arriving pickup takes one of these types, picked by index with GameCanvas.randomInt over
     * the table's length.
     */
    static final int[] PICKUP_TYPES = {0, 4, 5, 6, 7, 8, 9};
    static Image imgStageIcon;

    private int level;
    Slot[] slots;
    Pickup[] pickups;
    private int total;
    private int spawned;
    private int scroll;

    public Stage(int level, String name, Slot[] slots, Pickup[] pickups) {
        this.level = level;
        this.slots = slots;
        this.pickups = pickups;
        try {
            imgStageIcon = Image.createImage("/stage.png");
        } catch (Exception e) {
        }
    }

    // a new game at level 1
    public void reset() {
        level = 1;
        total = 0;
        spawned = 0;
        scroll = 0;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void build(int level) {
        total = ENEMIES[level];
        spawned = 0;
        for (int i = 0; i < slots.length; i++) {
            // Slots start 40 px apart from 10 px inside the right edge, and each counts as
            // spawned. With 24 to come and three slots, 21 are left for follow.
            bring(slots[i], GameCanvas.SCREEN_WIDTH - 10 + i * 40);
        }
        for (int i = 0; i < pickups.length; i++) {
            pickups[i].reset();
        }
    }

    private void bring(Slot slot, int x) {
        // The slot keeps its type; y comes from GameCanvas.randomInt with the field height less
        // the slot's height as its bound.
        slot.reposition(slot.type, x, GameCanvas.randomInt(GameCanvas.BOTTOM_BAR_Y - slot.height));
        spawned++;
    }

    public void follow(int x, int y) {
        scroll++;
        for (int i = 0; i < slots.length; i++) {
            // A dead or departed slot is reused at the right edge as long as fewer than total have
            // come.
            if (spawned < total && (slots[i].isDead() || slots[i].isInactive())) {
                bring(slots[i], GameCanvas.SCREEN_WIDTH - 10);
            }
        }
        boolean brought = false;
        for (int i = 0; i < pickups.length; i++) {
            Pickup p = pickups[i];
            if (!p.isInactive()) {
                p.x -= p.dx;
            } else if (!brought && scroll % p.delay == 0) {
                p.type = PICKUP_TYPES[GameCanvas.randomInt(PICKUP_TYPES.length)];
                p.x = p.x0;
                p.y = GameCanvas.randomInt(GameCanvas.BOTTOM_BAR_Y - p.height);
                p.consumed = false;
                brought = true;
            }
        }
    }

    // the level ends when all its enemies have come and gone
    public boolean isChoosing() {
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].isDead() && !slots[i].isInactive()) {
                return false;
            }
        }
        // With no slot left on the field, the level ends only once every one of total has been
        // brought in.
        return spawned >= total;
    }

    public void draw(Graphics g) {
        g.setColor(0x000040);
        g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.BOTTOM_BAR_Y);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 12; i++) {
            // Stars move at three speeds set by i % 3. Java's % keeps the sign, so a negative sx
            // wraps by adding the width: i 0 at scroll 5 gives -5, drawn at SCREEN_WIDTH - 5.
            int sx = (i * 53 - scroll * (1 + i % 3)) % GameCanvas.SCREEN_WIDTH;
            g.fillRect(sx < 0 ? sx + GameCanvas.SCREEN_WIDTH : sx, i * 15, 1, 1);
        }
    }
}
