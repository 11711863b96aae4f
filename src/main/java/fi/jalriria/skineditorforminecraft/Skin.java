package fi.jalriria.skineditorforminecraft;

/**
 * The skin being edited: a texture of ARGB texels addressed from the top-left corner.
 */
public interface Skin {

    boolean isEmpty();

    int getWidth();

    int getHeight();

    int getPixel(int x, int y);

    void setPixel(int x, int y, int color);
}
