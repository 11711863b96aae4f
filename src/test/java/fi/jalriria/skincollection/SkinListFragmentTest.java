/*
 * Checks the skin list screen backed by the app's data store. Local skins saved directly appear on
 * the first page. The create button opens the editor with two skins, but with three it opens a
 * purchase whose cancellation offers a subscription. A skin's use chooser lists its actions in
 * order, and its Copy and Delete actions change the number of stored local skins.
 */
package fi.jalriria.skincollection;

import static fi.jalriria.skincollection.SkinTestSupport.answerWith;
import static fi.jalriria.skincollection.SkinTestSupport.clickRow;
import static fi.jalriria.skincollection.SkinTestSupport.layOut;
import static fi.jalriria.skincollection.SkinTestSupport.nextStarted;
import static fi.jalriria.skincollection.SkinTestSupport.rowTitles;
import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static fi.jalriria.skincollection.SkinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import fi.jalriria.app.App;
import fi.jalriria.play_iap.R;
import fi.jalriria.skindata.LocalSkin;

import io.requery.sql.EntityDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SkinListFragmentTest {
    private App app;
    private EntityDataStore<Object> store;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        store = app.getDataStore();
        SkinTestSupport.startPicasso();
    }

    /**
     * Saves through the fragment's own static save method, so the skins land in the store without
     * any screen.
     */
    private void addLocalSkins(int count) {
        for (int i = 0; i < count; i++) {
            SkinListFragment.saveSkinBitmap(app, store, skin(64, 64, 0xFF884422));
        }
    }

    private int localSkins() {
        return store.count(LocalSkin.class).get().value();
    }

    /** Opens the list and waits until the first page's grid shows the given number of skins. */
    private SkinListActivity openList(final int skinsOnFirstPage) throws Exception {
        final SkinListActivity activity = Robolectric.buildActivity(SkinListActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.categories_view_pager);
        // Loading finishes on other threads, so each check lays out the pager so that its current
        // page and grid exist. It then asks whether that grid holds the expected count; the wait
        // fails if it never does.
        waitUntil(() -> {
            layOut(pager);
            RecyclerView grid = ((SkinListFragment.SkinPagerAdapter) pager.getAdapter()).getCurrentRecyclerView();
            return grid != null && grid.getAdapter().getItemCount() == skinsOnFirstPage;
        });
        return activity;
    }

    /** Taps the first skin of the current page and returns the rows of the use chooser it opens. */
    private RecyclerView openUseChooser(SkinListActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.categories_view_pager);
        RecyclerView grid = ((SkinListFragment.SkinPagerAdapter) pager.getAdapter()).getCurrentRecyclerView();
        // The grid is laid out so its first row has a view holder to click.
        layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chooser may appear only later, so the test waits for it to be showing rather than
        // idling once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.items);
    }

    @Test
    public void listShowsYourSkinsAndFreeUsersKeepOnlyThree() throws Exception {
        addLocalSkins(2);
        SkinListActivity activity = openList(2);
        ViewPager pager = activity.findViewById(R.id.categories_view_pager);
        assertEquals("Your skins", pager.getAdapter().getPageTitle(0).toString());

        // With two skins the create button starts the editor; cancelling its result leaves the
        // store unchanged.
        activity.findViewById(R.id.create_skin_button).performClick();
        Intent editor = nextStarted(activity);
        assertEquals(SavingSkinEditActivity.class.getName(), editor.getComponent().getClassName());
        shadowOf(activity).receiveResult(editor, Activity.RESULT_CANCELED, null);

        // A third skin reaches the free limit, so the same button now starts a purchase activity
        // instead of the editor.
        addLocalSkins(1);
        activity.findViewById(R.id.create_skin_button).performClick();
        Intent purchase = nextStarted(activity);
        assertNotEquals(SavingSkinEditActivity.class.getName(), purchase.getComponent().getClassName());

        // Backing out of the purchase explains the limit and offers to subscribe.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The explanation is an AlertDialog inside a dialog fragment found by its tag; the idle
        // above lets that fragment show.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("alert-dialog-fragment")).getDialog();
        assertEquals("Subscribe", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void useChooserListsTheSkinActionsAndCopyAddsASecondSkin() throws Exception {
        addLocalSkins(1);
        SkinListActivity activity = openList(1);
        RecyclerView items = openUseChooser(activity);
        // In "order"; "Use in game" stays hidden while the game is not installed.
        assertEquals(Arrays.asList("Edit", "Wardrobe", "Copy", "Delete", "Export to gallery", "Print", "Upload to your account"),
                rowTitles(items));

        clickRow(items, "Copy");
        // answerWith runs CopySkinActivity with the request intent the row started and passes its
        // result back to the list.
        answerWith(activity, CopySkinActivity.class);

        // The one saved skin plus its copy makes two rows.
        assertEquals(2, localSkins());
    }

    @Test
    public void deleteRemovesTheSkin() throws Exception {
        addLocalSkins(1);
        SkinListActivity activity = openList(1);

        clickRow(openUseChooser(activity), "Delete");
        // DeleteSkinActivity runs with the request for the only skin and removes its row.
        answerWith(activity, DeleteSkinActivity.class);

        assertEquals(0, localSkins());
    }
}
