/*
 * Drives the wardrobe screen on a skin filled with BASE. It picks the knights collection, the head
 * part and that part's second armor, then applies. It checks that only the head's outer layer took
 * the armor's pixels, and that the result was saved over the one local skin. The 3D view draws
 * only when asked, so every wait goes through frames(), which requests a frame and idles until its
 * condition holds. EditorsRun and SkinsRun supply the setup, the opening of screens and the
 * handing back of results.
 */
package fi.jalriria.app;

import static fi.jalriria.skincollection.SkinTestSupport.skin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;

import fi.jalriria.armoradapters.ArmorCategory;
import fi.jalriria.armoradapters.SkinCollectionAdapter;
import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SkinListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** The wardrobe job from the launcher: a skin of the list, use chooser, "Wardrobe". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WardrobeRun {
    /**
     * Color of the base skin. Pixels that no head armor covers must keep it.
     */
    static final int BASE = 0xFF8D5524;

    @BeforeClass
    public static void standIn() throws Exception {
        Launcher.pointAtStandIn();
    }

    /** The stand-in device draws a frame when asked; this asks until done. */
    static void frames(BooleanSupplier done) throws Exception {
        // At most 300 tries, and a timeout returns silently, so the next step is what fails.
        // Gdx.graphics can still be null before the 3D view starts, so a frame is requested only
        // once it exists.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            if (Gdx.graphics != null) Gdx.graphics.requestRendering();
            Launcher.idle();
        }
    }

    @Test
    public void wardrobe() throws Exception {
        SkinListActivity list = EditorsRun.skins(skin(64, 64, BASE));
        SkinsRun.useChooserRow(list, 1, "Wardrobe");
        Activity wardrobe = EditorsRun.open(list); // WardrobeActivity on our skin

        // The collection "knights" (served by the stand-in as knights_<n>.png), the head parts, its second skin.
        Spinner collections = wardrobe.findViewById(R.id.category_spinner);
        SkinCollectionAdapter adapter = (SkinCollectionAdapter) collections.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Selects by path. If several collections match, the last one wins; if none does, the
            // selection stays unchanged.
            if ("knights".equals(adapter.getSkinCollection(i).getPath())) collections.setSelection(i);
        }
        RecyclerView parts = wardrobe.findViewById(R.id.part_selection_recycler_view);
        RecyclerView armors = wardrobe.findViewById(R.id.armor_selection_view);
        // The parts list is indexed by ArmorCategory ordinal, so HEAD's ordinal is its row.
        frames(() -> parts.findViewHolderForAdapterPosition(ArmorCategory.HEAD.ordinal()) != null);
        parts.findViewHolderForAdapterPosition(ArmorCategory.HEAD.ordinal()).itemView.performClick();
        // Waits until armor 1's image has loaded as a bitmap, not only until its row exists.
        frames(() -> armors.findViewHolderForAdapterPosition(1) != null && ((ImageView) armors.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.armor_image_view)).getDrawable() instanceof BitmapDrawable);
        armors.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The counter sits in an array so the lambda can change it. The post-decrement makes the
        // check true on its 41st call, so 40 frames are drawn.
        int[] more = {40};
        frames(() -> more[0]-- == 0);                    // the 3D row turns to it and loads its texture

        shadowOf(wardrobe).clickMenuItem(R.id.apply);
        frames(wardrobe::isFinishing);
        // Read before handBackAll hands the result to the list, which saves it.
        Bitmap dressed = shadowOf(wardrobe).getResultIntent().getParcelableExtra("skin_bitmap");
        EditorsRun.handBackAll();

        // The file expected to back the armor at position 1, read from the working directory.
        Bitmap armor = BitmapFactory.decodeFile("stubs/content/knights_1.png");
        // The list's only saved skin, loaded as a bitmap.
        Bitmap saved = EditorsRun.file(EditorsRun.saved().get(0));
        Launcher.report("wardrobe", "knights, HEAD, skin #1 (its (40,8)=" + Integer.toHexString(armor.getPixel(40, 8)) + ") -> result "
                + shadowOf(wardrobe).getResultCode() + EditorsRun.pixels(dressed, 40, 8, 12, 12, 20, 40) + "; saved over our local skin, " + EditorsRun.saved().size() + " in all" + EditorsRun.pixels(saved, 40, 8));
        assertEquals(Activity.RESULT_OK, shadowOf(wardrobe).getResultCode());
        assertEquals(armor.getPixel(40, 8), dressed.getPixel(40, 8)); // the head's outer layer comes from the armor
        assertEquals(BASE, dressed.getPixel(12, 12));                  // the head stays
        assertEquals(BASE, dressed.getPixel(20, 40));                  // the body's outer layer is no head part
        assertEquals(armor.getPixel(40, 8), saved.getPixel(40, 8));
        assertEquals(1, EditorsRun.saved().size());
    }
}
