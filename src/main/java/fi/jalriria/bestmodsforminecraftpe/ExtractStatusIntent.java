/*
 * Builds an Intent with the extract-status-updated action and the install id in the "install_id"
 * extra; forInstall only reads the id from an Install first.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Intent;

import fi.jalriria.appdata.Install;

public class ExtractStatusIntent {

    public static Intent forInstall(Install install) {
        return forInstallId(install.getId());
    }

    public static Intent forInstallId(int installId) {
        Intent intent = new Intent("fi.jalriria.intent.action.ACTION_EXTRACT_STATUS_UPDATED");
        intent.putExtra("install_id", installId);
        return intent;
    }
}
