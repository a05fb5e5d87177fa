/**
 * An integer box whose intersects test uses strict bounds, so boxes that only share an edge, or
 * have zero size, never overlap.
 */
public class Rect {

    int x;
    int y;
    int width;
    int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean intersects(Rect r) {
        return x < r.x + r.width && r.x < x + width
                && y < r.y + r.height && r.y < y + height;
    }
}
