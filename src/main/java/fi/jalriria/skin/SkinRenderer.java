/*
 * Draws a flat picture of one side of a skin. CubeFace records where each body part's face lies in
 * a 64x64 skin texture, UvMapping records where that face goes in the output for each side, and
 * sizeFor takes the output size from the farthest UvMapping edge. render and renderLayers create
 * the output bitmap and pass it to renderWithLegacy. That method first upgrades a 32-pixel-high
 * texture with upgradeLegacyLayout, then has drawRegions copy the base face and its overlay for
 * each matching part, and recycles the temporary upgraded texture once drawing is done.
 */
package fi.jalriria.skin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import fi.jalriria.skinmodel.SkinPart;

/**
 * Renders a flat view of a skin as seen from one side.
 */
public class SkinRenderer {

    /**
     * Picks which entries of CubeFace and UvMapping take part in a render.
     */
    public enum Side {

        LEFT, TOP, RIGHT, BOTTOM, FRONT, BACK

    }

    /**
     * Each constant is a rectangle of the 64x64 skin texture (sourceX, sourceY, width, height)
     * holding the base layer of one part's face; drawRegions finds the overlay by shifting this
     * rectangle by the part's offsets.
     */
    public enum CubeFace {

        // Head
        HEAD_TOP(SkinPart.HEAD, Side.TOP, 8, 0, 8, 8),
        HEAD_BOTTOM(SkinPart.HEAD, Side.BOTTOM, 16, 0, 8, 8),
        HEAD_RIGHT(SkinPart.HEAD, Side.RIGHT, 0, 8, 8, 8),
        HEAD_FRONT(SkinPart.HEAD, Side.FRONT, 8, 8, 8, 8),
        HEAD_LEFT(SkinPart.HEAD, Side.LEFT, 16, 8, 8, 8),
        HEAD_BACK(SkinPart.HEAD, Side.BACK, 24, 8, 8, 8),

        // Right leg
        RIGHT_LEG_TOP(SkinPart.RIGHT_LEG, Side.TOP, 4, 16, 4, 4),
        RIGHT_LEG_BOTTOM(SkinPart.RIGHT_LEG, Side.BOTTOM, 8, 16, 4, 4),
        RIGHT_LEG_RIGHT(SkinPart.RIGHT_LEG, Side.RIGHT, 0, 20, 4, 12),
        RIGHT_LEG_FRONT(SkinPart.RIGHT_LEG, Side.FRONT, 4, 20, 4, 12),
        RIGHT_LEG_LEFT(SkinPart.RIGHT_LEG, Side.LEFT, 8, 20, 4, 12),
        RIGHT_LEG_BACK(SkinPart.RIGHT_LEG, Side.BACK, 12, 20, 4, 12),

        // Torso
        BODY_TOP(SkinPart.BODY, Side.TOP, 20, 16, 8, 4),
        BODY_BOTTOM(SkinPart.BODY, Side.BOTTOM, 28, 16, 8, 4),
        BODY_RIGHT(SkinPart.BODY, Side.RIGHT, 16, 20, 4, 12),
        BODY_FRONT(SkinPart.BODY, Side.FRONT, 20, 20, 8, 12),
        BODY_LEFT(SkinPart.BODY, Side.LEFT, 28, 20, 4, 12),
        BODY_BACK(SkinPart.BODY, Side.BACK, 32, 20, 8, 12),

        // Right arm
        RIGHT_ARM_TOP(SkinPart.RIGHT_ARM, Side.TOP, 44, 16, 4, 4),
        RIGHT_ARM_BOTTOM(SkinPart.RIGHT_ARM, Side.BOTTOM, 48, 16, 4, 4),
        RIGHT_ARM_RIGHT(SkinPart.RIGHT_ARM, Side.RIGHT, 40, 20, 4, 12),
        RIGHT_ARM_FRONT(SkinPart.RIGHT_ARM, Side.FRONT, 44, 20, 4, 12),
        RIGHT_ARM_LEFT(SkinPart.RIGHT_ARM, Side.LEFT, 48, 20, 4, 12),
        RIGHT_ARM_BACK(SkinPart.RIGHT_ARM, Side.BACK, 52, 20, 4, 12),

        // Left leg
        LEFT_LEG_TOP(SkinPart.LEFT_LEG, Side.TOP, 20, 48, 4, 4),
        LEFT_LEG_BOTTOM(SkinPart.LEFT_LEG, Side.BOTTOM, 24, 48, 4, 4),
        LEFT_LEG_RIGHT(SkinPart.LEFT_LEG, Side.RIGHT, 16, 52, 4, 12),
        LEFT_LEG_FRONT(SkinPart.LEFT_LEG, Side.FRONT, 20, 52, 4, 12),
        LEFT_LEG_LEFT(SkinPart.LEFT_LEG, Side.LEFT, 24, 52, 4, 12),
        LEFT_LEG_BACK(SkinPart.LEFT_LEG, Side.BACK, 28, 52, 4, 12),

        // Left arm
        LEFT_ARM_TOP(SkinPart.LEFT_ARM, Side.TOP, 36, 48, 4, 4),
        LEFT_ARM_BOTTOM(SkinPart.LEFT_ARM, Side.BOTTOM, 40, 48, 4, 4),
        LEFT_ARM_RIGHT(SkinPart.LEFT_ARM, Side.RIGHT, 32, 52, 4, 12),
        LEFT_ARM_FRONT(SkinPart.LEFT_ARM, Side.FRONT, 36, 52, 4, 12),
        LEFT_ARM_LEFT(SkinPart.LEFT_ARM, Side.LEFT, 40, 52, 4, 12),
        LEFT_ARM_BACK(SkinPart.LEFT_ARM, Side.BACK, 44, 52, 4, 12),

        ;

        private SkinPart part;

        private Side side;

        private int sourceX, sourceY;

        private int width, height;

        CubeFace(SkinPart part, Side side, int sourceX, int sourceY, int width, int height) {
            this.part = part;
            this.side = side;
            this.sourceX = sourceX;
            this.sourceY = sourceY;
            this.width = width;
            this.height = height;
        }

        public SkinPart getPart() {
            return part;
        }

        public Side getSide() {
            return side;
        }

        public int getSourceX() {
            return sourceX;
        }

        public int getSourceY() {
            return sourceY;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Scans the constants in order and returns the first with both the given part and side, or
         * null when none pairs them, a case drawRegions skips. Each of the six parts listed here
         * has exactly one constant per side, so the match is unique.
         */
        public static CubeFace find(SkinPart part, Side side) {

            for (CubeFace cubeFace : CubeFace.values()) {
                if (part == cubeFace.getPart() && side == cubeFace.getSide()) {
                    return cubeFace;
                }
            }

            return null;
        }

    }

    /**
     * Positions of each skin face in the flat rendered image, per side.
     */
    public enum UvMapping {

        // Front
        HEAD_FRONT(SkinPart.HEAD, Side.FRONT, 4, 0, 8, 8),
        /**
         * The front layout fills a 16x32 image: head across x 4 to 12 at the top, arms at x 0 and
         * 12 on either side of the body, legs side by side from y 20.
         */
        RIGHT_ARM_FRONT(SkinPart.RIGHT_ARM, Side.FRONT, 0, 8, 4, 12),
        BODY_FRONT(SkinPart.BODY, Side.FRONT, 4, 8, 8, 12),
        LEFT_ARM_FRONT(SkinPart.LEFT_ARM, Side.FRONT, 12, 8, 4, 12),
        RIGHT_LEG_FRONT(SkinPart.RIGHT_LEG, Side.FRONT, 4, 20, 4, 12),
        LEFT_LEG_FRONT(SkinPart.LEFT_LEG, Side.FRONT, 8, 20, 4, 12),

        // Back
        HEAD_BACK(SkinPart.HEAD, Side.BACK, 4, 0, 8, 8),
        /**
         * In the back view the arms trade columns with the front (right arm at x 12, left at x 0),
         * and so do the legs (right at x 8, left at x 4).
         */
        RIGHT_ARM_BACK(SkinPart.RIGHT_ARM, Side.BACK, 12, 8, 4, 12),
        BODY_BACK(SkinPart.BODY, Side.BACK, 4, 8, 8, 12),
        LEFT_ARM_BACK(SkinPart.LEFT_ARM, Side.BACK, 0, 8, 4, 12),
        RIGHT_LEG_BACK(SkinPart.RIGHT_LEG, Side.BACK, 8, 20, 4, 12),
        LEFT_LEG_BACK(SkinPart.LEFT_LEG, Side.BACK, 4, 20, 4, 12),

        // Top
        LEFT_ARM_TOP(SkinPart.LEFT_ARM, Side.TOP, 0, 2, 4, 4),
        /**
         * The top view is 16x8, and the 4x4 arm tops sit at y 2, which centres them on the 8-pixel
         * head height on either side of the head.
         */
        HEAD_TOP(SkinPart.HEAD, Side.TOP, 4, 0, 8, 8),
        RIGHT_ARM_TOP(SkinPart.RIGHT_ARM, Side.TOP, 12, 2, 4, 4),

        // Bottom
        HEAD_BOTTOM(SkinPart.HEAD, Side.BOTTOM, 4, 0, 8, 8),
        /**
         * Bottom entries overlap: the leg bottoms at (4,2) and (8,2) lie inside the head bottom's
         * 8x8 area, and being drawn later in declaration order, they cover it there.
         */
        RIGHT_ARM_BOTTOM(SkinPart.RIGHT_ARM, Side.BOTTOM, 0, 2, 4, 4),
        RIGHT_LEG_BOTTOM(SkinPart.RIGHT_LEG, Side.BOTTOM, 4, 2, 4, 4),
        LEFT_LEG_BOTTOM(SkinPart.LEFT_LEG, Side.BOTTOM, 8, 2, 4, 4),
        LEFT_ARM_BOTTOM(SkinPart.LEFT_ARM, Side.BOTTOM, 12, 2, 4, 4),

        // Left
        HEAD_LEFT(SkinPart.HEAD, Side.LEFT, 0, 0, 8, 8),
        /**
         * Side views are 8 wide, and the 4-wide limb faces start at x 2 so they sit centred under
         * the 8-wide head.
         */
        LEFT_ARM_LEFT(SkinPart.LEFT_ARM, Side.LEFT, 2, 8, 4, 12),
        LEFT_LEG_LEFT(SkinPart.LEFT_LEG, Side.LEFT, 2, 20, 4, 12),

        // Right
        HEAD_RIGHT(SkinPart.HEAD, Side.RIGHT, 0, 0, 8, 8),
        RIGHT_ARM_RIGHT(SkinPart.RIGHT_ARM, Side.RIGHT, 2, 8, 4, 12),
        RIGHT_LEG_RIGHT(SkinPart.RIGHT_LEG, Side.RIGHT, 2, 20, 4, 12),

        ;

        private SkinPart part;

        private Side side;

        private int x, y;

        private int width, height;

        private boolean mirrored;

        /**
         * Returns the side's entries in declaration order, the same order drawRegions paints them
         * in.
         */
        public static List<UvMapping> forSide(Side side) {

            List<UvMapping> list = new ArrayList<UvMapping>();

            for (UvMapping mapping : UvMapping.values()) {
                if (mapping.side == side) {
                    list.add(mapping);
                }
            }

            return list;

        }

        /**
         * The output size is the largest right edge and bottom edge among the side's entries; for
         * FRONT the right edges give max(12, 4, 12, 16, 8, 12) = 16 and the bottom edges max(8,
         * 20, 20, 20, 32, 32) = 32, so the image is 16x32.
         */
        public static RenderedImage sizeFor(Side side) {

            int spanX = 0;
            int spanY = 0;

            for (UvMapping mapping : UvMapping.values()) {
                if (mapping.getSide() == side) {
                    spanX = Math.max(spanX, mapping.getX() + mapping.getWidth());
                    spanY = Math.max(spanY, mapping.getY() + mapping.getHeight());
                }
            }


            return new RenderedImage(spanX, spanY);
        }

        /**
         * Constants declared with six arguments get mirrored set to false.
         */
        UvMapping(SkinPart part, Side side, int x, int y, int width, int height) {
            this(part, side, x, y, width, height, false);
        }

        UvMapping(SkinPart part, Side side, int x, int y, int width, int height, boolean mirrored) {
            this.part = part;
            this.side = side;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.mirrored = mirrored;
        }

        public SkinPart getPart() {
            return part;
        }

        public Side getSide() {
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
         * Right and bottom are exclusive edges, so HEAD_FRONT gives Rect(4, 0, 12, 8).
         */
        public Rect getBounds() {
            return new Rect(x, y, x + width, y + height);
        }

    }

    /**
     * The bitmap matches sizeFor exactly, for example 16x32 for FRONT and 16x8 for TOP.
     */
    public static Bitmap createSkinBitmap(Side side) {
        RenderedImage image = UvMapping.sizeFor(side);
        return Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Passing null for parts draws every part, and {true, true} draws both the base and the
     * overlay layer.
     */
    public static Bitmap render(Bitmap skinTexture, Side side) {
        return renderLayers(skinTexture, side, null, new boolean[]{true, true});
    }

    /**
     * layers[0] turns on the base layer and layers[1] the overlay, so the array needs at least two
     * elements once any face is drawn; a non-null parts list limits drawing to the parts it
     * contains.
     */
    public static Bitmap renderLayers(Bitmap skinTexture, Side side, List<SkinPart> parts, boolean[] layers) {

        Bitmap texture = createSkinBitmap(side);

        return renderWithLegacy(texture, skinTexture, side, parts, layers);
    }

    /**
     * Draws into the given texture and returns that same bitmap. A skin counts as legacy only by
     * its height of 32; its upgraded 64x64 copy is used for drawing and then recycled.
     */
    public static Bitmap renderWithLegacy(Bitmap texture, Bitmap skinTexture, Side side, List<SkinPart> parts, boolean[] layers) {
        boolean legacy = skinTexture.getHeight() == 32;

        if (legacy) {
            skinTexture = upgradeLegacyLayout(skinTexture);
        }

        Bitmap target = drawRegions(texture, skinTexture, side, parts, layers);

        if (legacy) {
            // At this point skinTexture refers to the upgraded copy rather than the caller's
            // argument, so only the temporary is recycled.
            skinTexture.recycle();
        }

        return target;
    }

    private static Bitmap drawRegions(Bitmap texture, Bitmap skinTexture, Side side, List<SkinPart> parts, boolean[] layers) {
        Canvas canvas = new Canvas(texture);

        Matrix transform = new Matrix();

        // Entries are visited in declaration order, so a later face covers an earlier one wherever
        // they overlap in the output.
        for (UvMapping uv : UvMapping.values()) {
            if (uv.getSide() == side) {
                SkinPart part = uv.getPart();
                if (parts == null || parts.contains(part)) {
                    CubeFace cube = CubeFace.find(part, uv.getSide());
                    if (cube == null) {
                        continue;
                    }

                    // Base layer
                    if (layers[0]) {
                        // The face is drawn at the CubeFace's size; UvMapping width and height
                        // only decide the output size in sizeFor, and in every entry they equal
                        // the CubeFace sizes.
                        Bitmap baseFace = Bitmap.createBitmap(skinTexture, cube.getSourceX(), cube.getSourceY(), cube.getWidth(), cube.getHeight());
                        // The matrix is reset for each face so translations do not add up across
                        // faces.
                        transform.reset();
                        transform.postTranslate(uv.getX(), uv.getY());
                        canvas.drawBitmap(baseFace, transform, null);
                    }

                    // Overlay layer
                    if (layers[1]) {
                        // The overlay comes from the same face rectangle moved by the part's
                        // offsets and is drawn after the base at the same spot, so with a null
                        // paint it blends over the base wherever it is not fully transparent.
                        Bitmap overlayFace = Bitmap.createBitmap(skinTexture, cube.getSourceX() + part.getXOffset(), cube.getSourceY() + part.getYOffset(), cube.getWidth(), cube.getHeight());
                        transform.reset();
                        transform.postTranslate(uv.getX(), uv.getY());
                        canvas.drawBitmap(overlayFace, transform, null);
                    }

                }
            }
        }

        return texture;
    }

    public static Bitmap upgradeLegacyLayout(Bitmap skinTexture) {
        // The new bitmap keeps the legacy config; drawing the 64x32 input at the origin fills the
        // top half, and the loop below fills only the two 16x16 areas named by LegacyMapping in
        // the bottom half.
        Bitmap skinUpgrade = Bitmap.createBitmap(64, 64, skinTexture.getConfig());
        Canvas upgradeCanvas = new Canvas(skinUpgrade);
        upgradeCanvas.drawBitmap(skinTexture, 0, 0, null);

        Bitmap layerData;
        Matrix mirrorTransform = new Matrix();

        // Each legacy limb strip is split into four slices, each mirrored into the new left limb area
        for (LegacyMapping map : LegacyMapping.values()) {
            // With a 16-wide strip the slice is 4, so each strip is cut into a 4x4 grid of blocks,
            // where i picks the column and y steps through 0, 4, 8 and 12.
            int slice = map.getSourceWidth() / 4;
            for (int i = 0; i < 4; i++) {
                // Slices are copied in square blocks. Below the top block (the top and bottom
                // faces), the outer and inner sides (slices 0 and 2) trade places, so the mirrored
                // limb's outer side shows the old outer side.
                for (int y = 0; y < map.getSourceHeight(); y += slice) {
                    // For LEG at i = 0, y = 4, to is 2 - 0 = 2, so the block at (0, 20) is flipped
                    // and drawn at (16 + 8, 48 + 4) = (24, 52); at y = 0 to stays i, so for i = 1
                    // the block at (4, 16) lands at (20, 48), the LEFT_LEG_TOP position.
                    int to = y == 0 || i % 2 == 1 ? i : 2 - i;
                    mirrorTransform.reset();
                    layerData = Bitmap.createBitmap(skinTexture, map.getSourceX() + i * slice, map.getSourceY() + y, slice, slice);
                    // Flipping about the block's center (2, 2 for a 4x4 block) keeps the flipped
                    // pixels inside 0 to slice, so the following translate alone places them. The
                    // half uses integer division, and the size is even in the table.
                    mirrorTransform.preScale(-1.0f, 1.0f, slice / 2, slice / 2);
                    mirrorTransform.postTranslate(map.getDestinationX() + (to * slice), map.getDestinationY() + y);
                    upgradeCanvas.drawBitmap(layerData, mirrorTransform, null);
                }
            }
        }

        return skinUpgrade;
    }

    /**
     * Each constant names a 16x16 limb strip of the legacy texture (legs at x 0, arms at x 40,
     * both at y 16) and the top-left corner of the area it is mirrored into: (16, 48) for the leg
     * and (32, 48) for the arm, matching the LEFT_LEG and LEFT_ARM rectangles in CubeFace.
     */
    private enum LegacyMapping {

        LEG(0, 16, 16, 16, 16, 48),
        ARM(40, 16, 16, 16, 32, 48);

        private int sourceX, sourceY;

        private int sourceWidth, sourceHeight;

        private int destinationX, destinationY;

        LegacyMapping(int sourceX, int sourceY, int sourceWidth, int sourceHeight, int destinationX, int destinationY) {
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


}
