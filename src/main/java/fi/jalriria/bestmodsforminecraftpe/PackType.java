package fi.jalriria.bestmodsforminecraftpe;

import fi.jalriria.play_iap.R;

/**
 * Ordinals are stored in fragment arguments and read from a pack's type, so reordering
 * constants changes which type they resolve to.
 */
public enum PackType {
    MOD(PackCategory.RESOURCE, R.string.mods_title),
    TEXTURE(PackCategory.RESOURCE, R.string.textures_title),
    SCHEMATIC(PackCategory.SCHEMATIC, R.string.buildings_title),
    MAP(PackCategory.MAP, R.string.maps_title),
    SKIN_PACK(PackCategory.SKIN, R.string.skin_packs_title),
    SEED(PackCategory.MAP, R.string.seeds_title);

    private PackCategory category;
    private int titleResId;

    PackType(PackCategory category, int titleResId) {
        this.category = category;
        this.titleResId = titleResId;
    }



    public PackCategory getCategory() {
        return category;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
