/*
 * Checks MinecraftLauncherActivity both ways. When the package manager resolves no launcher
 * activity for the game's package, it opens the package's Play Store page and finishes. Once a
 * launcher activity is registered, it starts that component instead.
 */
package fi.jalriria.minecraft;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinecraftLauncherActivityTest {

    @Test
    public void opensTheGameOrItsStorePageWhenMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No game package is installed yet, so the next started activity should be the store link.
        MinecraftLauncherActivity activity = Robolectric.buildActivity(MinecraftLauncherActivity.class).setup().get();
        assertEquals("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // Registering the component together with a MAIN/LAUNCHER filter lets the shadow package
        // manager resolve a launch intent for the package.
        packageManager.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(game, filter);
        // A new activity is needed so its startup logic runs again with the game now resolvable.
        activity = Robolectric.buildActivity(MinecraftLauncherActivity.class).setup().get();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
