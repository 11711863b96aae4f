/*
 * Drives WardrobeActivity under Robolectric with libGDX drawing its 3D rows. A ConfigServer serves
 * twenty 64 x 64 armor images for the "knights" collection from a temporary folder. The tests pick
 * a part category and an armor item, press apply and read single pixels of the returned skin
 * bitmap. Frames are drawn only when requested, so every wait goes through frames, which requests
 * rendering and idles the main looper until a condition holds. The last test checks that drawing
 * leaves libGDX's shared Vector3 axis constants unchanged.
 */
package fi.jalriria.wardrobe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import fi.jalriria.app.App;
import fi.jalriria.armoradapters.ArmorCategory;
import fi.jalriria.play_iap.R;
import fi.jalriria.skincollection.SavingSkinWardrobeActivity;
import fi.jalriria.skindata.LocalSkinEntity;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WardrobeActivityTest {
    /**
     * Each image is filled with a single colour, so one pixel shows where a part of the result
     * came from: BASE is the skin being dressed, ARMOR the free images 0 to 17 and PRICED images
     * 18 and 19.
     */
    private static final int BASE = 0xFF8D5524, ARMOR = 0xFF00C853, PRICED = 0xFFD50000;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric does not start the manifest's providers; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The seeded free collection "knights": its skins are served as knights_<position>.png; its
        // last two, leg parts of 25 coins each, look different.
        BufferedImage armor = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // The same BufferedImage is repainted in full on each pass before it is written, so no
        // colour carries over from an earlier position.
        for (int position = 0; position < 20; position++) {
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) armor.setRGB(x, y, position < 18 ? ARMOR : PRICED);
            ImageIO.write(armor, "png", new File(folder.getRoot(), "knights_" + position + ".png"));
        }
        server = new ConfigServer(folder.getRoot()).start(0);
        // The property is set only after start, since it needs the address the server actually
        // uses.
        System.setProperty("adconfig.root_url", server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("adconfig.root_url");
        server.stop();
    }

    /** Lets the display ask for frames (the stand-in device draws only when asked) until done. */
    private static void frames(BooleanSupplier done) throws InterruptedException {
        // A wait stops after 500 rounds of about 10 ms plus idling without failing itself, so a
        // condition that never holds shows up in the next assertion. Until libGDX has created
        // Gdx.graphics, a round only idles the looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (Gdx.graphics != null) Gdx.graphics.requestRendering();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void frames(int count) throws InterruptedException {
        // The count sits in an array because the lambda cannot change a local variable. The
        // condition is checked before each round. With count 3, the checks see 3, 2 and 1, run
        // three rounds, and stop at the fourth check, which sees 0.
        int[] left = {count};
        frames(() -> left[0]-- == 0);
    }

    private static boolean showsImage(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // This holds only when the holder at that position exists and its armor image has a
        // BitmapDrawable, meaning a bitmap has been set rather than no drawable or another type.
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.armor_image_view)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void headPartsChosenFromACollectionAreAppliedAndTheDressedSkinIsSaved() throws Exception {
        Bitmap base = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        base.eraseColor(BASE);
        SavingSkinWardrobeActivity saver = Robolectric.buildActivity(SavingSkinWardrobeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SavingSkinWardrobeActivity.class)
                        .putExtra("skin_bitmap", base)).setup().get();
        // The saving activity starts the wardrobe for a result, and Robolectric only records that
        // request, so its intent is taken to build the wardrobe below.
        Intent wardrobeIntent = shadowOf(saver).getNextStartedActivityForResult().intent;

        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class, wardrobeIntent).setup().get();
        RecyclerView parts = wardrobe.findViewById(R.id.part_selection_recycler_view);
        RecyclerView armors = wardrobe.findViewById(R.id.armor_selection_view);
        // The part cell must exist before it can be clicked; selecting HEAD then loads that
        // category's armors into the lower row.
        frames(() -> parts.findViewHolderForAdapterPosition(ArmorCategory.HEAD.ordinal()) != null);
        parts.findViewHolderForAdapterPosition(ArmorCategory.HEAD.ordinal()).itemView.performClick();
        frames(() -> showsImage(armors, 0));
        // The 3D row loads the same image; a few more frames hand it to the model.
        frames(30);

        shadowOf(wardrobe).clickMenuItem(R.id.apply);
        // Apply ends by finishing the wardrobe, so waiting for isFinishing waits for the result to
        // be set.
        frames(wardrobe::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(wardrobe).getResultCode());
        Intent result = shadowOf(wardrobe).getResultIntent();
        Bitmap dressed = result.getParcelableExtra("skin_bitmap");
        assertEquals(ARMOR, dressed.getPixel(40, 8));  // the head's outer layer comes from the armor
        assertEquals(BASE, dressed.getPixel(12, 12));  // the head itself stays
        assertEquals(BASE, dressed.getPixel(20, 40));  // the body's outer layer is no head part

        // Passing the wardrobe's result back to the saver makes it store the dressed skin. Exactly
        // one saved entity is expected, and its file must show the armor pixel too.
        shadowOf(saver).receiveResult(wardrobeIntent, Activity.RESULT_OK, result);
        List<LocalSkinEntity> saved = saver.getDataStore().select(LocalSkinEntity.class).get().toList();
        assertEquals(1, saved.size());
        assertEquals(ARMOR, BitmapFactory.decodeFile(saved.get(0).getPath()).getPixel(40, 8));
    }

    @Test
    public void anotherCollectionTurnsTheRowBackToItsFirstItemSoApplyChecksWhatItApplies() throws Exception {
        Bitmap base = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        base.eraseColor(BASE);
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WardrobeActivity.class).putExtra("skin_bitmap", base)).setup().get();
        RecyclerView parts = wardrobe.findViewById(R.id.part_selection_recycler_view);
        RecyclerView armors = wardrobe.findViewById(R.id.armor_selection_view);
        frames(() -> parts.findViewHolderForAdapterPosition(ArmorCategory.LEGS.ordinal()) != null);
        parts.findViewHolderForAdapterPosition(ArmorCategory.LEGS.ordinal()).itemView.performClick();
        // Knights' legs: skins 0-11, then the priced 18 and 19 at positions 12 and 13.
        frames(() -> armors.getAdapter().getItemCount() == 14);
        // Scrolling first makes the holder at position 12 exist, so it can be clicked.
        armors.scrollToPosition(12);
        frames(() -> armors.findViewHolderForAdapterPosition(12) != null);
        // Position 12 is the first priced item (skin 18), whose PRICED colour would show in the
        // result if it were applied.
        armors.findViewHolderForAdapterPosition(12).itemView.performClick();
        frames(30); // the 3D row turns to it

        // Robots, then Knights again.
        Spinner collections = wardrobe.findViewById(R.id.category_spinner);
        collections.setSelection(1);
        frames(30);
        // Switching to collection 1 and back to 0 reloads the knights row, which is expected to
        // start again at its first, free item.
        collections.setSelection(0);
        frames(() -> showsImage(armors, 0));
        frames(30);

        shadowOf(wardrobe).clickMenuItem(R.id.apply);
        frames(wardrobe::isFinishing);
        Bitmap dressed = shadowOf(wardrobe).getResultIntent().getParcelableExtra("skin_bitmap");
        // ARMOR rather than PRICED shows that apply used the reset first item, not the priced item
        // selected before the switch.
        assertEquals(ARMOR, dressed.getPixel(4, 40)); // the right leg's outer layer comes from the free first item
    }

    @Test
    public void drawingTheArmorRowLeavesLibgdxsSharedAxesAlone() throws Exception {
        Bitmap base = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The base bitmap is left as created, all transparent, since this test reads only the axis
        // constants.
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WardrobeActivity.class).putExtra("skin_bitmap", base)).setup().get();
        RecyclerView armors = wardrobe.findViewById(R.id.armor_selection_view);
        frames(() -> showsImage(armors, 0));
        frames(30); // the 3D row draws its loaded armors beside the model

        // Vector3.X and Vector3.Y are shared static vector objects whose fields can be changed.
        // Equality with fresh unit vectors shows the armor row's drawing did not modify them in
        // place.
        assertEquals(new Vector3(1, 0, 0), Vector3.X);
        assertEquals(new Vector3(0, 1, 0), Vector3.Y);
    }
}
