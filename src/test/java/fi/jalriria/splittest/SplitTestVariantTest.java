/*
 * Checks that SplitTestVariant places a stored group fraction among equal variant slices. With
 * "split_testing_group" at 0.3 and three variants, 0.3 falls in the first third, [0, 0.333), so
 * the variant is 0.
 */
package fi.jalriria.splittest;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import fi.jalriria.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SplitTestVariantTest {
    @Test
    public void threeVariantsSplitTheGroupsInThirds() {
        Context context = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the SplitTestVariant built on the
        // next line already reads 0.3.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("split_testing_group", 0.3f).apply();
        assertEquals(0, new SplitTestVariant(context).getVariant("THREE_WAY", 3));
    }
}
