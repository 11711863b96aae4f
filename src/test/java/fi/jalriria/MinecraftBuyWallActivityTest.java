/*
 * Builds the buy-wall activity from its own intent factory under Robolectric and checks that it
 * hosts a BuyWallFragment, shows the premium title, keeps the offers covered while no subscription
 * details arrive, and finishes when cancel is clicked.
 */
package fi.jalriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import fi.jalriria.app.App;
import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MinecraftBuyWallActivityTest {

    @Test
    public void theWallShowsItsOffersAndCancelCloses() {
        // setup() drives the activity through create, start and resume, so the fragment and its
        // views exist before the lookups below.
        MinecraftBuyWallActivity activity = Robolectric.buildActivity(MinecraftBuyWallActivity.class,
                MinecraftBuyWallActivity.createIntent(ApplicationProvider.getApplicationContext())).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BuyWallFragment);
        assertEquals(activity.getString(R.string.go_premium_and_remove_ads),
                ((android.widget.TextView) activity.findViewById(R.id.perks_title)).getText().toString());
        // Unpaid store: no subscription details arrive, so the offers stay behind the overlay.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        // Checked before the click, so the later isFinishing result can only come from the cancel
        // button.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel).performClick();

        assertTrue(activity.isFinishing());
    }
}
