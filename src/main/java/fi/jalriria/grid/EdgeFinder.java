/*
 * Picks the screen edge nearest a point by comparing how close it lies, as a fraction of width and
 * height, to the nearer vertical and horizontal edges.
 */
package fi.jalriria.grid;

public class EdgeFinder {
    public enum Edge {
        TOP, BOTTOM, LEFT, RIGHT
    }

    public static Edge nearestEdge(int screenWidth, int screenHeight, int x, int y){
        float xPos = x / (float) screenWidth;
        float invXPos = -xPos + 1;

        float xEdgeCloseness = 0.5f - Math.max(xPos, invXPos);

        float yPos = y / (float) screenHeight;
        float invYPos = -yPos + 1;

        float yEdgeCloseness = 0.5f - Math.max(yPos, invYPos);

        // Example: on a 100x100 screen, (90,30) gives x closeness -0.4 and y closeness -0.2, so
        // RIGHT wins; a tie favours LEFT or RIGHT.
        if(xEdgeCloseness <= yEdgeCloseness) {
            if(xPos > invXPos) {
                return Edge.RIGHT;
            } else {
                return Edge.LEFT;
            }
        } else {
            if(yPos > invYPos) {
                return Edge.BOTTOM;
            } else {
                return Edge.TOP;
            }
        }
    }
}
