/*
 * Exposes the current AdConfig and accepts one listener for load callbacks.
 */
package fi.jalriria.adconfig;

public interface AdConfigProvider {
    AdConfig getConfig();
    void setListener(AdConfigListener listener);
}
