/*
 * Receives favorite and options clicks for a list row, identified by its position.
 */
package fi.jalriria.bestmodsforminecraftpe;

public interface PackActionListener {
    void onFavoriteClick(int position);
    void onOptionsClick(int position);
}
