/*
 * Single-method callback that receives an AdConfig once one is loaded.
 */
package fi.jalriria.adconfig;

public interface AdConfigListener {
    void onConfigLoaded(AdConfig adConfig);
}
