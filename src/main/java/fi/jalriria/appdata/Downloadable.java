/*
 * Exposes a download's long identifier; Download implements it.
 */
package fi.jalriria.appdata;

public interface Downloadable {

    long getDownloadId();
}
