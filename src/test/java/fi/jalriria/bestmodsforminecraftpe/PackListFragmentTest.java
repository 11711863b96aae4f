/*
 * Checks that PackListActivity lists only the mod packs, in the order the store returns them, and
 * that a submitted search narrows the list to one title. The adapter loads its rows on another
 * thread, so titles() polls the adapter's item count before it reads the rows. The search view is
 * reached by building the options menu directly.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.view.Menu;
import android.view.Window;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import fi.jalriria.appdata.PackEntity;
import fi.jalriria.play_iap.R;

import io.requery.sql.EntityDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackListFragmentTest {

    @Test
    public void listsThePacksOfOneTypeAndTheSearchFiltersThem() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        EntityDataStore<Object> store = PackTestSupport.setUp();
        List<String> mods = new ArrayList<>();
        // The expected titles come straight from the store, filtered by the mod type's ordinal, in
        // the store's own order.
        for (PackEntity pack : store.select(PackEntity.class).where(PackEntity.PACK_TYPE.eq(PackType.MOD.ordinal())).get()) {
            mods.add(pack.getTitle());
        }
        // At least two mods are needed, so that a search for the second one can be seen to drop
        // the first.
        assertTrue(mods.size() > 1);

        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class,
                PackListActivity.createIntent(context, PackType.MOD)).setup().get();
        RecyclerView list = activity.findViewById(R.id.pack_recycler_view);
        assertEquals(mods, titles(list, mods.size()));

        // The options menu is built into a MenuBuilder by calling onCreatePanelMenu directly,
        // which gives access to the search item's action view.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // The query is the first four characters of the second title, submitted at once. The
        // second title must be at least four characters long, and no other mod title may match
        // those characters.
        search.setQuery(mods.get(1).substring(0, 4), true);
        assertEquals(mods.subList(1, 2), titles(list, 1));
    }

    /** Waits for the adapter's query, which runs on its own thread, then reads the rows' titles. */
    private static List<String> titles(RecyclerView list, int count) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds in all, idling the main looper each
        // time so that results posted back can land. If the count is never reached, the loop
        // simply ends and the caller's assertion reports the mismatch.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        // The list is measured and laid out at 1080 by 4000 pixels so that view holders exist for
        // the rows. A row that is not laid out would make findViewHolderForAdapterPosition return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pack_name_text_view)).getText().toString());
        }
        return titles;
    }
}
