package fi.jalriria.skinmodel;

/**
 * A region in a skin pixmap is identified using the part and side of the part this
 * region represents.
 */
public enum SkinRegion {
    /**
     * Arguments: part, face, then left, top, width and height in skin pixels. Each part lists all
     * six faces.
     */
    HEAD_BOTTOM(SkinPart.HEAD, FaceDirection.BOTTOM, 8, 0, 8, 8),
    HEAD_TOP(SkinPart.HEAD, FaceDirection.TOP, 16, 0, 8, 8),
    HEAD_RIGHT(SkinPart.HEAD, FaceDirection.RIGHT, 0, 8, 8, 8),
    HEAD_FRONT(SkinPart.HEAD, FaceDirection.FRONT, 8, 8, 8, 8),
    HEAD_LEFT(SkinPart.HEAD, FaceDirection.LEFT, 16, 8, 8, 8),
    HEAD_BACK(SkinPart.HEAD, FaceDirection.BACK, 24, 8, 8, 8),

    BODY_BOTTOM(SkinPart.BODY, FaceDirection.BOTTOM, 20, 16, 8, 4),
    BODY_TOP(SkinPart.BODY, FaceDirection.TOP, 28, 16, 8, 4),
    BODY_RIGHT(SkinPart.BODY, FaceDirection.RIGHT, 16, 20, 4, 12),
    BODY_FRONT(SkinPart.BODY, FaceDirection.FRONT, 20, 20, 8, 12),
    BODY_BACK(SkinPart.BODY, FaceDirection.BACK, 32, 20, 8, 12),
    BODY_LEFT(SkinPart.BODY, FaceDirection.LEFT, 28, 20, 4, 12),

    RIGHT_LEG_BOTTOM(SkinPart.RIGHT_LEG, FaceDirection.BOTTOM, 4, 16, 4, 4),
    RIGHT_LEG_TOP(SkinPart.RIGHT_LEG, FaceDirection.TOP, 8, 16, 4, 4),
    RIGHT_LEG_RIGHT(SkinPart.RIGHT_LEG, FaceDirection.RIGHT, 0, 20, 4, 12),
    RIGHT_LEG_FRONT(SkinPart.RIGHT_LEG, FaceDirection.FRONT, 4, 20, 4, 12),
    RIGHT_LEG_LEFT(SkinPart.RIGHT_LEG, FaceDirection.LEFT, 8, 20, 4, 12),
    RIGHT_LEG_BACK(SkinPart.RIGHT_LEG, FaceDirection.BACK, 12, 20, 4, 12),

    RIGHT_ARM_BOTTOM(SkinPart.RIGHT_ARM, FaceDirection.BOTTOM, 44, 16, 4, 4),
    RIGHT_ARM_TOP(SkinPart.RIGHT_ARM, FaceDirection.TOP, 48, 16, 4, 4),
    RIGHT_ARM_RIGHT(SkinPart.RIGHT_ARM, FaceDirection.RIGHT, 40, 20, 4, 12),
    RIGHT_ARM_FRONT(SkinPart.RIGHT_ARM, FaceDirection.FRONT, 44, 20, 4, 12),
    RIGHT_ARM_LEFT(SkinPart.RIGHT_ARM, FaceDirection.LEFT, 48, 20, 4, 12),
    RIGHT_ARM_BACK(SkinPart.RIGHT_ARM, FaceDirection.BACK, 52, 20, 4, 12),

    LEFT_LEG_BOTTOM(SkinPart.LEFT_LEG, FaceDirection.BOTTOM, 20, 48, 4, 4),
    LEFT_LEG_TOP(SkinPart.LEFT_LEG, FaceDirection.TOP, 24, 48, 4, 4),
    LEFT_LEG_RIGHT(SkinPart.LEFT_LEG, FaceDirection.RIGHT, 16, 52, 4, 12),
    LEFT_LEG_FRONT(SkinPart.LEFT_LEG, FaceDirection.FRONT, 20, 52, 4, 12),
    LEFT_LEG_LEFT(SkinPart.LEFT_LEG, FaceDirection.LEFT, 24, 52, 4, 12),
    LEFT_LEG_BACK(SkinPart.LEFT_LEG, FaceDirection.BACK, 28, 52, 4, 12),

    LEFT_ARM_BOTTOM(SkinPart.LEFT_ARM, FaceDirection.BOTTOM, 36, 48, 4, 4),
    LEFT_ARM_TOP(SkinPart.LEFT_ARM, FaceDirection.TOP, 40, 48, 4, 4),
    LEFT_ARM_RIGHT(SkinPart.LEFT_ARM, FaceDirection.RIGHT, 32, 52, 4, 12),
    LEFT_ARM_FRONT(SkinPart.LEFT_ARM, FaceDirection.FRONT, 36, 52, 4, 12),
    LEFT_ARM_LEFT(SkinPart.LEFT_ARM, FaceDirection.LEFT, 40, 52, 4, 12),
    LEFT_ARM_BACK(SkinPart.LEFT_ARM, FaceDirection.BACK, 44, 52, 4, 12),;

    private SkinPart part;
    private FaceDirection side;
    private int x, y;
    private int width, height;

    SkinRegion(SkinPart part, FaceDirection side,
               int x, int y,
               int width, int height) {
        this.part = part;
        this.side = side;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public SkinPart getPart() {
        return part;
    }

    public FaceDirection getSide() {
        return side;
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

    /**
     * Bounds are end-exclusive: HEAD_FRONT (8, 8, 8x8) covers x and y 8 to 15. With includeOverlay, a
     * miss is retried after subtracting the part's offset, so the second copy also matches. The
     * retry passes false, so only one shift is applied: (40, 8) minus HEAD's (32, 0) gives (8, 8).
     */
    public boolean contains(int x, int y, boolean includeOverlay) {
        if (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height) {
            return true;
        } else if (includeOverlay && contains(x - part.getXOffset(), y - part.getYOffset(), false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan over all constants. Returns null if no constant pairs that part with that side.
     */
    public static SkinRegion find(SkinPart part, FaceDirection side) {
        for (SkinRegion region : SkinRegion.values()) {
            if (region.part == part && region.side == side) {
                return region;
            }
        }

        return null;
    }

    /**
     * The first hit in declaration order wins. Returns null when no rectangle covers the pixel.
     * With includeOverlay set, each region's shifted copy is tested before any later region is tried.
     */
    public static SkinRegion findAt(int x, int y, boolean includeOverlay) {
        for (SkinRegion region : SkinRegion.values()) {
            if (region.contains(x, y, includeOverlay)) {
                return region;
            }
        }

        return null;
    }
}
