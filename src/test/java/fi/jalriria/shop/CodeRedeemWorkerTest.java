/*
 * Drives the shop's code box end to end. An item purchase the user cannot afford opens the shop
 * dialog, and a code typed into its box is submitted. The queued redeem work is then released and
 * run synchronously, and the inventory and the dialog's coin label are checked. Redeeming the same
 * code again must leave the count alone and show the not-found hint.
 */
package fi.jalriria.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.PicassoProvider;

import fi.jalriria.app.App;
import fi.jalriria.billing.ItemType;
import fi.jalriria.play_iap.R;
import fi.jalriria.purchase.PurchaseItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shop's code box: "FREECOINS" is configured in adconfig.json (GENERAL.CODE_REWARDS, by its
 * MD5) for 100 coins, once per device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CodeRedeemWorkerTest {

    /**
     * Types the code and presses the search icon to submit it. It then marks the constraints of
     * every enqueued job as met so the worker runs, and finally drains the main looper so the
     * dialog's views update.
     */
    private void redeem(View dialog, String code) throws Exception {
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText(code);
        dialog.findViewById(R.id.search_icon_image_view).performClick();
        // The redeem waits for a network; the test says it is there.
        Context context = ApplicationProvider.getApplicationContext();
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConfiguredCodeGivesItsCoinsOnce() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        // With the synchronous executor, a job runs inside setAllConstraintsMet, so its work is
        // done by the time redeem returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Robolectric does not start the manifest's providers; the shop's banners load with Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Short of coins, the item purchase opens the shop.
        PurchaseItemActivity activity = Robolectric.buildActivity(PurchaseItemActivity.class,
                PurchaseItemActivity.createIntent(app, ItemType.SKIN_PACK.ordinal(), 3, 1, "Heroes", 50))
                .setup().get();
        activity.findViewById(R.id.buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shop is looked up by its fragment tag; the idle above lets the fragment transaction
        // run first.
        DialogFragment shop = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shop-fragment");
        View dialog = shop.getDialog().findViewById(R.id.scroll_wrapper);

        redeem(dialog, "FREECOINS");

        // The exact 100 holds only because a fresh test application starts with no coins.
        assertEquals(100, app.getInventory().getGenericCount());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.coins)).getText().toString());

        redeem(dialog, "FREECOINS");

        assertEquals(100, app.getInventory().getGenericCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.not_found_hint).getVisibility());
    }
}
