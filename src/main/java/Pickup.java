/**
 * A collectible that starts consumed and so off the field; Stage unconsumes and places it, and it
 * counts as inactive once consumed again or fully past the left edge.
 */
public class Pickup extends Sprite {

    boolean consumed;

    public Pickup(int type, int delay, int dx, int dy, int x, int y, int width, int height) {
        super(type, delay, dx, dy, x, y, width, height);
        reset();
    }

    // off the field until the stage brings it in
    public void reset() {
        super.reset();
        consumed = true;
    }

    public int getType() {
        return type;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public boolean isInactive() {
        return consumed || x + width < 0;
    }
}
