package fi.jalriria.skineditorforminecraft;

/**
 * One texel's state before an edit: its position in base coordinates, the layer it was on (0 for
 * the base, 1 for the overlay) and the colour it had, which undo writes back.
 */
public class PixelChange {

    private final int x;
    private final int y;
    private final int layer;
    private final int color;

    public PixelChange(int x, int y, int layer, int color) {
        this.x = x;
        this.y = y;
        this.layer = layer;
        this.color = color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLayer() {
        return layer;
    }

    public int getColor() {
        return color;
    }
}
