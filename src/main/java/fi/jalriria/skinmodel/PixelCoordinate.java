package fi.jalriria.skinmodel;

/**
 * A texel position in the skin texture, in base-layer coordinates.
 */
public class PixelCoordinate {

    private final int x;
    private final int y;

    public PixelCoordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
