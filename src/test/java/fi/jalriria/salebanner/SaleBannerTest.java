/*
 * Checks that the SALE_AD banner provider follows the saved AdConfig. It cannot show a banner
 * while the config has no sale, and once a config with a running sale is saved, it can show one
 * and renders the sale percent into its title.
 */
package fi.jalriria.salebanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.app.App;
import fi.jalriria.play_iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SaleBannerTest {
    @Test
    public void aSaleFromTheConfigIsShownWhileItRuns() {
        App app = (App) RuntimeEnvironment.getApplication();
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        AdProvider banner = activity.getProvider(AdConfig.AdType.SALE_AD);
        // The default config has no SALE section, so the banner must refuse.
        assertFalse(banner.canShow(activity, AdConfig.ConfigKey.BANNER));

        // A deep copy, so adding SALE leaves the live config object unchanged until save.
        JsonObject config = app.getConfig().getData().getAsJsonObject().deepCopy();
        // A window running from 2000 to 2999 contains the current time, so the sale counts as
        // running.
        config.add("SALE", JsonParser.parseString("{\"SALES\": {\"coins_1200\": {\"startTime\": \"2000-01-01T00:00:00\","
                + " \"endTime\": \"2999-01-01T00:00:00\", \"salePercent\": 30, \"variationPostfix\": \"_sale\"}}}"));
        // The same provider instance must see the saved config without being recreated.
        AdConfig.save(app, new AdConfig(config));

        assertTrue(banner.canShow(activity, AdConfig.ConfigKey.BANNER));
        FrameLayout container = new FrameLayout(activity);
        banner.createView(activity, container, true);
        // salePercent 30 is formatted through sale_percent_off, so the title equals that string
        // with 30 filled in.
        assertEquals(activity.getString(R.string.sale_percent_off, 30),
                ((TextView) container.findViewById(R.id.sale_title_text_view)).getText().toString());
    }
}
