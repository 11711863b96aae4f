/*
 * Screen for looking up a player's skin by name and using it. SkinSearchController runs the fetch
 * and calls onSkinLoaded, which stores the skin url, renders a front preview and shows the use
 * button. Pressing that button loads the image from the url again; when the screen was started for
 * a result it returns url and bitmap to the caller, otherwise it opens SkinChooserDialog, whose
 * onSkinChosen saves the skin to the collection and moves to the list screen. The skin url and the
 * controller's fetch state survive recreation through the saved instance state.
 */
package fi.jalriria.skinstealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SkinListActivity;
import fi.jalriria.skincollection.SkinListFragment;
import fi.jalriria.skin.LegacySkinConverter;
import fi.jalriria.skin.SkinRenderer;
import fi.jalriria.skinusechooser.SkinChooserDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkinStealActivity extends AdActivity implements SkinSearchController.Listener, SkinChooserDialog.SkinChooserCallback {

    private EditText usernameEdit;
    private ImageView searchIcon;
    private ViewGroup loadingWrapper;
    private ViewGroup searchWrapper;
    private ImageView previewImage;
    private Button useSkinButton;
    /**
     * Url of the last loaded skin; the use button reloads from it, so it only has a value after
     * onSkinLoaded or a restore.
     */
    private String skinUrl;
    private SkinSearchController searchController;
    /**
     * True when the screen was started for a result, which makes the use button return the skin
     * instead of opening the chooser dialog.
     */
    private boolean calledForResult;
    private LinearLayout actionButtons;
    // Picasso holds its targets weakly; this keeps the use button's target until its load ends.
    private Target useSkinTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin_steal);

        searchController = new SkinSearchController();
        searchController.attach(this, findViewById(R.id.search_view), savedInstanceState);

        if (savedInstanceState != null) {
            skinUrl = savedInstanceState.getString("skin_url", null);
        }

        calledForResult = getCallingActivity() != null;

        actionButtons = findViewById(R.id.skin_action_buttons);
        usernameEdit = findViewById(R.id.username_edit_text);
        searchIcon = findViewById(R.id.search_icon_image_view);
        loadingWrapper = findViewById(R.id.loading_wrapper_layout);
        searchWrapper = findViewById(R.id.search_wrapper_layout);
        previewImage = findViewById(R.id.skin_preview_image_view);
        useSkinButton = findViewById(R.id.use_skin_button);

        if (calledForResult) {
            useSkinButton.setCompoundDrawables(null, null, null, null);
        }

        // The listener is attached between ON_START and ON_STOP, while the fetch work's observer is
        // active, so a result restored after recreation reaches the preview.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void attachListener() {
                searchController.setListener(SkinStealActivity.this);
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void detachListener() {
                searchController.setListener(null);
            }
        });

        useSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the image from skinUrl, because the activity keeps only the rendered
                // preview and not the skin bitmap.
                Picasso.get().load(skinUrl).into(useSkinTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (calledForResult) {
                            Intent intent = new Intent();
                            intent.putExtra("skin_url", skinUrl);
                            // Bitmap is Parcelable, so it travels in the result intent alongside
                            // the url.
                            intent.putExtra("skin_bitmap", bitmap);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // Picasso returns the raw download, so it is upgraded here just as the
                            // controller upgrades its own copy; the list passed to the dialog
                            // holds one activity class name.
                            SkinChooserDialog.newInstance(LegacySkinConverter.upgrade(bitmap),
                                    new ArrayList<String>(Arrays.asList(new String[]{"fi.jalriria.skincollection.DeleteSkinActivity"})))
                                    .showDialog(SkinStealActivity.this);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // A failed load only shows a toast; the button stays visible for another
                        // try.
                        Toast.makeText(SkinStealActivity.this, R.string.failed_try_again, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("skin_url", skinUrl);
        searchController.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SkinStealActivity.class);
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onSkinChosen(Bitmap usedBitmap, List<SkinChooserDialog.SkinAction> actions) {
        // Saves through the activity's data store and opens the collection; finishing removes this
        // screen from the back stack.
        SkinListFragment.saveSkinBitmap(this, getDataStore(), usedBitmap);
        startActivity(SkinListActivity.createIntent(this));
        finish();
    }


    @Override
    public void onSkinLoaded(String username, String skinUrl, Bitmap skinBitmap) {
        this.skinUrl = skinUrl;
        // Only the front view is rendered, and filtering is off so the small texture scales up
        // with sharp pixels.
        Bitmap front = SkinRenderer.render(skinBitmap, SkinRenderer.Side.FRONT);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), front);
        bitmapDrawable.setFilterBitmap(false);

        previewImage.setImageDrawable(bitmapDrawable);

        useSkinButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSkinCleared() {
        // Hides the button while a new search runs, so it can't act on the previous skin's url.
        useSkinButton.setVisibility(View.GONE);
    }
}
