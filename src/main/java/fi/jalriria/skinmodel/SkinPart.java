/*
 * Each body part stores the bounding box of its area on the skin image plus the offset from its
 * second layer back to its base faces. SkinRegion.contains subtracts that offset from an overlay
 * pixel to match it to a base face.
 */
package fi.jalriria.skinmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The body parts of the Minecraft player models.
 */
public enum SkinPart {
    /**
     * Arguments: left, top, width and height of the part's area, then the offset that
     * SkinRegion.contains subtracts when includeOverlay is set.
     */
    HEAD(0, 0, 32, 16, 32, 0),
    /**
     * BODY's (0, 16) sends overlay pixel (20, 36) to (20, 20), inside BODY_FRONT.
     */
    BODY(16, 16, 24, 16, 0, 16),
    RIGHT_LEG(0, 16, 16, 16, 0, 16),
    RIGHT_ARM(40, 16, 16, 16, 0, 16),
    /**
     * A negative offset moves the point right: (0, 52) minus (-16, 0) gives (16, 52),
     * LEFT_LEG_RIGHT's corner.
     */
    LEFT_LEG(16, 48, 16, 16, -16, 0),
    LEFT_ARM(32, 48, 16, 16, 16, 0);

    private final int x, y;
    private final int width, height;
    private final int xOffset, yOffset;

    SkinPart(int x, int y, int width, int height, int xOffset, int yOffset) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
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

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    @Override
    public String toString() {
        return "SkinPart{" +
                "name=" + name() +
                ", x=" + x +
                ", y=" + y +
                ", w=" + width +
                ", h=" + height +
                ", xOffset=" + xOffset +
                ", yOffset=" + yOffset +
                '}';
    }


    /**
     * Returns a new ArrayList, so a caller may add or remove parts without changing another
     * caller's list.
     */
    public static List<SkinPart> allParts() {
        return new ArrayList<>(Arrays.asList(values()));
    }
}
