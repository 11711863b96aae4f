/*
 * Lists the four armor categories, each pairing a title string, an icon drawable and a
 * SkinPartGroup.
 */
package fi.jalriria.armoradapters;

import fi.jalriria.play_iap.R;
import fi.jalriria.skinmodel.SkinPartGroup;

import java.util.Arrays;
import java.util.List;

public enum ArmorCategory {
    ARMOR(R.string.armor, R.drawable.armor, SkinPartGroup.ARMOR),
    HEAD(R.string.head, R.drawable.head, SkinPartGroup.HEAD),
    ARMS(R.string.arms, R.drawable.arm, SkinPartGroup.ARMS),
    LEGS(R.string.legs, R.drawable.leg, SkinPartGroup.LEGS);

    private int titleRes;
    private int iconRes;
    private SkinPartGroup armorType;

    ArmorCategory(int titleRes, int iconRes, SkinPartGroup armorType) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.armorType = armorType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public static List<ArmorCategory> all() {
        // values() returns a fresh array on each call, and Arrays.asList wraps it as a fixed-size
        // list, so callers cannot add or remove entries.
        return Arrays.asList(ArmorCategory.values());
    }

    public SkinPartGroup getArmorType() {
        return armorType;
    }
}
