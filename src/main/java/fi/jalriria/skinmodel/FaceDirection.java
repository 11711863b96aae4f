/*
 * Each face direction stores its outward unit axis as float x, y, z: TOP is +y, RIGHT +x, FRONT
 * +z, and each opposite face only flips the sign.
 */
package fi.jalriria.skinmodel;

/**
 * The directions the skin faces. (Top, bottom, right etc.).
 */
public enum FaceDirection {
    TOP(0,1,0),
    BOTTOM(0,-1,0),
    RIGHT(1,0,0),
    FRONT(0,0,1),
    LEFT(-1,0,0),
    BACK(0,0,-1);

    private float x;
    private float y;
    private float z;

    FaceDirection(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
