/*
 * Groups pack types and records for each whether playing it first asks for a world, which only
 * RESOURCE and SCHEMATIC do.
 */
package fi.jalriria.bestmodsforminecraftpe;

public enum PackCategory {
    RESOURCE(true),
    SCHEMATIC(true),
    MAP,
    SKIN;

    private boolean usesWorld;

    PackCategory() {
        this(false);
    }

    PackCategory(boolean usesWorld) {
        this.usesWorld = usesWorld;
    }

    public boolean getUsesWorld() {
        return usesWorld;
    }
}
