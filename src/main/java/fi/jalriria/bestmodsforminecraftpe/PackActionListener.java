package fi.jalriria.bestmodsforminecraftpe;

/**
 * Both callbacks take a list position, not a pack id.
 */
public interface PackActionListener {
    void onItemClick(int position);
    void onFavoriteToggle(int position);
}
