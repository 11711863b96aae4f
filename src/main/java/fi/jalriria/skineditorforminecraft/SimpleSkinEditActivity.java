/*
 * Simple editor screen built on SkinEditActivity: it creates a SimpleSkinEditorPainterView bound
 * to its own EditorState and wraps the given bitmap directly in a BitmapSkin. It redraws the view
 * when the editor refreshes or the bitmap changes. When an advanced tool is requested it shows a
 * confirm dialog and sets awaitingConfirm, which diverts the next dialog callback. Confirming
 * opens the complex editor on the current bitmap, and any other button only clears the flag. Back
 * first dismisses a selected part before closing.
 */
package fi.jalriria.skineditorforminecraft;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.badlogic.gdx.backends.android.ComplexSkinEditActivity;

import fi.jalriria.dialogs.ChoiceDialog;
import fi.jalriria.play_iap.R;
import fi.jalriria.skinmodel.SkinEditorView;

public class SimpleSkinEditActivity extends SkinEditActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SimpleSkinEditActivity.class);
    }

    public static Intent createIntentWithBitmap(Context context, Bitmap skin){
        Intent intent = createIntent(context);
        if (skin != null) {
            intent.putExtra("skin_bitmap", skin);
        }
        return intent;
    }

    /**
     * Created with the activity and handed to the painter view in createEditorView, so view and
     * activity share one state.
     */
    private EditorState editorState = new EditorState();
    private SimpleSkinEditorPainterView painterView;

    @Override
    public EditorState getEditorState() {
        return this.editorState;
    }

    @Override
    public SkinEditorView getEditorView() {
        return this.painterView;
    }

    @Override
    public View createEditorView() {
        painterView = new SimpleSkinEditorPainterView(this);
        painterView.setEditorState(editorState);
        editorState.setListener(editorStateListener);
        return painterView;
    }

    @Override
    public void createSkin(Bitmap skinBitmap,final Callback<Skin> callback) {
        // The callback runs synchronously before createSkin returns.
        callback.onResult(new BitmapSkin(skinBitmap));
    }

    @Override
    void refreshEditor() {
        super.refreshEditor();
        // postInvalidate only queues a redraw, so this works from any thread.
        painterView.postInvalidate();
    }

    @Override
    public void onEditorUpdated() {
        super.onEditorUpdated();
    }

    @Override
    public void onEditorReset() {

    }

    @Override
    protected void onSkinBitmapChanged(Bitmap skinBitmap) {
        super.onSkinBitmapChanged(skinBitmap);
        // painterView stays null until createEditorView runs, so an earlier bitmap change skips
        // the redraw.
        if (painterView != null) {
            painterView.postInvalidate();
        }
    }

    /**
     * True only while the switch-editor confirm dialog is open; it routes that dialog's buttons
     * away from the superclass handlers.
     */
    boolean awaitingConfirm = false;

    @Override
    public void onNeutralClick(boolean[] checked) {
        if (awaitingConfirm) {
            awaitingConfirm = false;
        } else {
            super.onNeutralClick(checked);
        }
    }

    @Override
    public void onNegativeClick(boolean[] checked) {
        if (awaitingConfirm) {
            awaitingConfirm = false;
        } else {
            super.onNegativeClick(checked);
        }
    }

    @Override
    public void onPositiveClick(boolean[] checked) {
        if (awaitingConfirm) {
            // The cast needs the skin to be a BitmapSkin, which createSkin always produces here.
            startActivityForResult(ComplexSkinEditActivity.createIntent(this,
                    ((BitmapSkin)editorState.getSkin()).getBitmap()), 45345);
            awaitingConfirm = false;
        } else {
            super.onPositiveClick(checked);
        }
    }

    @Override
    public void onAdvancedToolRequested(String toolName) {
        ChoiceDialog confirmDialog = ChoiceDialog.newInstance(R.string.switch_editor_title,
                R.string.switch_editor_message, R.string.switch_editor_confirm);
        confirmDialog.showIn(this);
        // Set after showing, so the next dialog button press is treated as the answer to this
        // confirm.
        awaitingConfirm = true;
    }

    @Override
    public void onBackPressed() {
        // dismissPart returns true when it cleared a selected part, which brings back the overview
        // instead of leaving.
        if (!painterView.dismissPart()) {
            // Nothing to dismiss, so close the activity
            super.onBackPressed();
        }
    }
}
