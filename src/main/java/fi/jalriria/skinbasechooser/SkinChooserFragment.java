/*
 * Passes a bitmap returned by the chosen item to the host activity's Listener, and treats
 * cancelling the chooser as choosing the default skin. The arguments bundle holds a list of
 * package names under "filter_activitys" and is handed to the base class as its extras.
 * newInstance builds this bundle, with an empty list in the no-argument form.
 */
package fi.jalriria.skinbasechooser;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import fi.jalriria.dialogchooser.ChooserDialog;
import fi.jalriria.play_iap.R;

import java.util.ArrayList;

/**
 * Chooser dialog for the "fi.jalriria.PICK_SKIN" action. The host activity must implement
 * Listener; this is checked on show, on dialog creation and when a skin is returned.
 */
public class SkinChooserFragment extends ChooserDialog {
    /**
     * Set from the host in onCreateDialog. onChooserCancelled relies on it, so it stays null until
     * the dialog has been created.
     */
    private Listener listener;

    private void returnSkin(Bitmap bitmap) {
        FragmentActivity activity = getActivity();
        checkActivity(activity);
        // The host is read fresh from getActivity here instead of from the field.
        Listener listener = (Listener) activity;
        // close the chooser before handing the skin to the activity
        dismissAllowingStateLoss();
        listener.onSkinPicked(bitmap);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        checkActivity(activity);
        this.listener = (Listener) activity;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.choose_skin);
    }

    @Override
    protected void onChooserCancelled() {
        // Cancelling counts as picking the default skin, not as aborting.
        listener.onDefaultSkinChosen();
    }

    @Override
    protected Bundle getExtras() {
        // The arguments set in newInstance, filter list included, serve as the extras.
        return getArguments();
    }

    /**
     * A missing "skin_bitmap" extra is passed on as null.
     */
    @Override
    protected void onItemResult(int requestCode, int resultCode, Intent data) {
        // The result intent is read directly, so data must not be null when this is called.
        returnSkin(data.getParcelableExtra("skin_bitmap"));
    }

    private void checkActivity(Object activity) {
        if (!(activity instanceof Listener)) {
            throw new RuntimeException("Activity " + activity.getClass().getSimpleName() + " not instance of " + Listener.class.getSimpleName());
        }
    }

    public static SkinChooserFragment newInstance() {
        // An empty list is stored, so no package names are filtered.
        return newInstance(new ArrayList<String>());
    }

    public static SkinChooserFragment newInstance(ArrayList<String> filterActivitiesPkgNames) {
        SkinChooserFragment fragment = new SkinChooserFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("filter_activitys", filterActivitiesPkgNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showDialog(AppCompatActivity activity) {
        // Checking here makes a wrong host fail as soon as show is called, not later when the
        // dialog is built or a result comes back.
        checkActivity(activity);
        super.showDialog(activity);
    }

    @Override
    protected String getAction() {
        return "fi.jalriria.PICK_SKIN";
    }

    public interface Listener {
        void onSkinPicked(Bitmap bitmap);

        void onDefaultSkinChosen();
    }
}
