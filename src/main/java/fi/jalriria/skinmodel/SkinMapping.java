/*
 * Each constant names a rectangle on a skin image and a corner to copy it to at the same size,
 * since only one width and height are stored. The getters expose the six numbers and toString
 * prints them. Sources lie in the right leg and right arm areas, and destinations lie in the left
 * leg and left arm areas.
 */
package fi.jalriria.skinmodel;

/**
 * Maps a source region of the skin to a destination position.
 */
public enum SkinMapping {
    /**
     * Arguments are source x, y, width, height, then destination x, y. LEG_RIGHT's 4x12 block at
     * (0, 20) lands at (24, 52), the corner SkinRegion gives LEFT_LEG_LEFT.
     */
    LEG_RIGHT(0, 20, 4, 12, 24, 52),
    LEG_FRONT(4, 20, 4, 12, 20, 52),
    LEG_LEFT(8, 20, 4, 12, 16, 52),
    LEG_BACK(12, 20, 4, 12, 28, 52),

    /**
     * Top and bottom blocks are 4x4 and sit one four-pixel row above the side blocks: y 16 at the
     * source, y 48 at the destination.
     */
    LEG_TOP(4, 16, 4, 4, 20, 48),
    LEG_BOTTOM(8, 16, 4, 4, 24, 48),

    ARM_RIGHT(40, 20, 4, 12, 40, 52),
    ARM_FRONT(44, 20, 4, 12, 36, 52),
    ARM_LEFT(48, 20, 4, 12, 32, 52),
    ARM_BACK(52, 20, 4, 12, 44, 52),

    ARM_TOP(44, 16, 4, 4, 36, 48),
    ARM_BOTTOM(48, 16, 4, 4, 40, 48),;


    /**
     * The position of the region to map
     */
    private int sourceX, sourceY;

    /**
     * The size of the region to map
     */
    private int sourceWidth, sourceHeight;

    /**
     * The position to move the source region to.
     */
    private int destinationX, destinationY;

    SkinMapping(int sourceX, int sourceY,
                int sourceWidth, int sourceHeight,
                int destinationX, int destinationY) {
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;

        this.destinationX = destinationX;
        this.destinationY = destinationY;
    }

    public int getSourceX() {
        return sourceX;
    }

    public int getSourceY() {
        return sourceY;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getDestinationX() {
        return destinationX;
    }

    public int getDestinationY() {
        return destinationY;
    }

    @Override
    public String toString() {
        return "SkinMapping{" +
                "sourceX=" + sourceX +
                ", sourceY=" + sourceY +
                ", sourceWidth=" + sourceWidth +
                ", sourceHeight=" + sourceHeight +
                ", destinationX=" + destinationX +
                ", destinationY=" + destinationY +
                '}';
    }
}
