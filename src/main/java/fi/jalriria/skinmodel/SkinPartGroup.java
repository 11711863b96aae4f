/*
 * Groups the body parts one outfit choice covers, and ARMOR holds all six. getParts returns the
 * fixed-size Arrays.asList list itself, so add or remove throws and set changes the group for
 * every caller.
 */
package fi.jalriria.skinmodel;

import java.util.Arrays;
import java.util.List;

/**
 * All skin parts belong to an armor type here.
 */
public enum SkinPartGroup {
    ARMOR(SkinPart.HEAD, SkinPart.BODY, SkinPart.LEFT_ARM, SkinPart.RIGHT_ARM, SkinPart.LEFT_LEG, SkinPart.RIGHT_LEG),
    HEAD(SkinPart.HEAD),
    ARMS(SkinPart.LEFT_ARM, SkinPart.RIGHT_ARM),
    LEGS(SkinPart.LEFT_LEG, SkinPart.RIGHT_LEG);
    private List<SkinPart> parts;

    SkinPartGroup(SkinPart... parts) {
        this.parts = Arrays.asList(parts);
    }

    public List<SkinPart> getParts() {
        return parts;
    }

}
