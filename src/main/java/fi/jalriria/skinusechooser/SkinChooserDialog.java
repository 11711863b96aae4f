/*
 * Specializes ChooserDialog for using a skin: it supplies the title, the action string and its own
 * arguments as extras. When a chosen item returns a result, it converts that result into a bitmap
 * plus a list of SkinAction flags and passes them to the host's SkinChooserCallback, which must be
 * available through getCallback. Cancelling the chooser calls onDismissed.
 */
package fi.jalriria.skinusechooser;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import fi.jalriria.dialogchooser.ChooserDialog;
import fi.jalriria.play_iap.R;

import java.util.ArrayList;
import java.util.List;

public class SkinChooserDialog extends ChooserDialog {

    /**
     * Flags travel as int ordinals, so reordering these constants changes what existing senders
     * mean.
     */
    public enum SkinAction {
        FORCE_NEW,
        DELETE
    }

    private SkinChooserCallback callback;

    public interface SkinChooserCallback {
        void onSkinChosen(Bitmap result, List<SkinAction> flags);
        void onDismissed();
    }

    private void returnSkin(Bitmap result, List<SkinAction> flags) {
        // The dialog is dismissed before the callback runs, so the host receives the skin with the
        // dialog already closing.
        dismiss();
        getCallback(SkinChooserCallback.class).onSkinChosen(result, flags);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onChooserCancelled relies on this field, which is set only when the dialog is created.
        callback = getCallback(SkinChooserCallback.class);

        return super.onCreateDialog(savedInstanceState);
    }

    @Override protected void onChooserCancelled() {
        callback.onDismissed();
    }

    @Override protected Bundle getExtras() {
        return getArguments();
    }

    @Override protected void onItemResult(int requestCode, int resultCode, Intent data) {
        // A result without data or without a skin_bitmap extra is ignored, and no callback is
        // made.
        if (data != null && data.hasExtra("skin_bitmap")) {
            int[] flags = data.getIntArrayExtra("flags");
            List<SkinAction> actionList = new ArrayList<>();
            if (flags != null) {
                for(int ordinal: flags) {
                    // Each int is used as a SkinAction ordinal, for example [1, 0] becomes
                    // [DELETE, FORCE_NEW]; a missing flags array gives an empty list.
                    actionList.add(SkinAction.values()[ordinal]);
                }
            }
            returnSkin(data.getParcelableExtra("skin_bitmap"), actionList);
        }
    }

    public static SkinChooserDialog newInstance(Bitmap bitmap, ArrayList<String> activityToFilter) {
        SkinChooserDialog skinChooserDialog = new SkinChooserDialog();

        Bundle bundle = new Bundle();
        // These arguments double as the chooser extras through getExtras, so the keys here are
        // what the base class sees.
        bundle.putParcelable("skin_bitmap", bitmap);
        bundle.putStringArrayList("filter_activitys", activityToFilter);
        skinChooserDialog.setArguments(bundle);

        return skinChooserDialog;
    }

    @Override protected String getTitle() {
        return getString(R.string.use_skin);
    }

    @Override protected String getAction() {
        return "com.example.USE_SKIN";
    }
}
