package fi.jalriria.skin;

/**
 * Pixel size of a flat render of one side of a skin (see SkinRenderer.UvMapping.sizeFor).
 */
public class RenderedImage {

    private final int width;
    private final int height;

    public RenderedImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
