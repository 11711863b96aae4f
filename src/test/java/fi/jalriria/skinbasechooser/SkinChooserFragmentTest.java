/*
 * Checks the base-skin chooser dialog from a host activity that records the listener callbacks.
 * Its rows appear in a fixed order, and the default entry starts the Steve picker, whose 64x64
 * result reaches the host. Cancelling the dialog reports the default skin choice instead.
 */
package fi.jalriria.skinbasechooser;

import static fi.jalriria.skincollection.SkinTestSupport.answerWith;
import static fi.jalriria.skincollection.SkinTestSupport.clickRow;
import static fi.jalriria.skincollection.SkinTestSupport.rowTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.play_iap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SkinChooserFragmentTest {

    /** A screen that asks for a base skin, as the wardrobe does. */
    public static class Host extends InventoryActivity implements SkinChooserFragment.Listener {
        /**
         * Set by the listener callbacks so the tests can read what the chooser reported.
         */
        Bitmap picked;
        boolean defaultChosen;

        @Override
        public void onSkinPicked(Bitmap bitmap) {
            picked = bitmap;
        }

        @Override
        public void onDefaultSkinChosen() {
            defaultChosen = true;
        }
    }

    private Host host;
    private Dialog dialog;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        SkinChooserFragment.newInstance().showDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the chooser's, because the idle above commits the fragment and
        // shows it.
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDefaultEntryReturnsTheDefaultSkin() {
        RecyclerView items = dialog.findViewById(R.id.items);
        assertEquals(Arrays.asList("Gallery", "Random skin", "Default skin", "Your skins", "Skin by player name"),
                rowTitles(items));

        clickRow(items, "Default skin");
        // answerWith runs the activity the row started for a result and hands its result back, so
        // picked is set through onSkinPicked.
        answerWith(host, SteveSkinPickActivity.class);

        assertEquals(64, host.picked.getWidth());
        assertEquals(64, host.picked.getHeight());
    }

    @Test
    public void cancellingTheChooserGivesTheDefaultSkin() {
        // No picker runs after the cancel; the listener is told to use the default skin.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.defaultChosen);
    }
}
