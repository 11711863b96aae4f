/*
 * Runs a wardrobe screen where a spinner picks a skin collection, one horizontal list picks a part
 * group and another picks an item, while a libgdx WardrobeScreen previews the outfit on the model
 * built from skinBitmap. A change to the spinner or the part list goes through refreshEditor,
 * which pushes the group and collection into armorAdapter and gives the screen a fresh ItemLoader.
 * Item selection is kept in step both ways: a tap in the list moves the screen's target, and the
 * screen's onSelected highlights the list. The apply action checks availability, applies the armor
 * and returns the base pixmap as a bitmap under "skin_bitmap".
 */
package fi.jalriria.wardrobe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidInventoryApplication;
import com.badlogic.gdx.graphics.Texture;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.ValueHolder;
import fi.jalriria.armoradapters.ArmorAdapter;
import fi.jalriria.armoradapters.ArmorCategory;
import fi.jalriria.armoradapters.ArmorPartAdapter;
import fi.jalriria.armoradapters.SkinCollectionAdapter;
import fi.jalriria.bitmap.BitmapUtils;
import fi.jalriria.billing.ItemType;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.inventorydata.InventoryItemEntity;
import fi.jalriria.play_iap.R;
import fi.jalriria.skinbasechooser.SkinChooserFragment;
import fi.jalriria.skindata.Skin;
import fi.jalriria.skindata.SkinAvailability;
import fi.jalriria.skindata.SkinCollection;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinPurchaseIntents;
import fi.jalriria.skinmodel.FileNames;
import fi.jalriria.skinmodel.SkinPartGroup;

import java.io.FileNotFoundException;

/**
 * A wardrobe for a Minecraft skin. The user can select a part (head, leg, armor etc)
 * and a category from which to choose a skin. Selected skin is then added to the preview model.
 */
public class WardrobeActivity extends AndroidInventoryApplication implements SkinChooserFragment.Listener {

    /**
     * Holds the placeholder view faded out in onReady and editorHolder, which receives the libgdx
     * view.
     */
    private FrameLayout editorRoot;
    private FrameLayout editorHolder;
    private RecyclerView armorRecycler, partRecycler;
    private ArmorPartAdapter partAdapter;
    private ArmorAdapter armorAdapter;
    private SkinCollectionAdapter skinCollectionAdapter;
    /**
     * Built later in onCreate than the listeners that use it, which is fine because those
     * listeners only run after onCreate has returned.
     */
    private WardrobeScreen editorController;
    private Spinner categorySpinner;

    /**
     * The skin bitmap shown in the editor.
     */
    private Bitmap skinBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, but only used below when there is no saved state to restore.
        Intent intent = getIntent();

        setContentView(R.layout.activity_wardrobe);

        editorRoot = findViewById(R.id.editor_root);
        editorHolder = editorRoot.findViewById(R.id.editor_holder);

        categorySpinner = findViewById(R.id.category_spinner);
        categorySpinner.setBackgroundResource(R.drawable.category_spinner_background);
        // Lists collections that either are not owner-only or have a SKIN_PACK inventory row whose
        // item id equals the collection id, and that hold at least 20 skins. The left join keeps
        // collections without an inventory row, where InventoryItemEntity.ID is null. So an
        // owner-only pack that is not owned, or a pack with 19 skins, is left out.
        skinCollectionAdapter = new SkinCollectionAdapter(
                getAdConfig(),
                getDataStore().select(SkinCollectionEntity.class)
                        .leftJoin(InventoryItemEntity.class)
                        .on(InventoryItemEntity.ITEM_TYPE.eq(ItemType.SKIN_PACK.ordinal())
                                .and(InventoryItemEntity.ITEM_ID
                                        .eq(SkinCollectionEntity.ID)))
                        .where(SkinCollectionEntity.SHOW_ONLY_OWNED.eq(false)
                                .or(InventoryItemEntity.ID.notNull()))
                        .and(SkinCollectionEntity.SKIN_COUNT.gte(20))
                        .get()
                .toList()
        );
        categorySpinner.setAdapter(skinCollectionAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the list and the screen go back to item 0 before the refresh, because an
                // index from the old collection would point at a different skin in the new one.
                armorAdapter.setSelectedIndex(0);
                editorController.setTargetPosition(0);

                skinCollectionAdapter.setSelectedPosition(position);
                skinCollectionAdapter.notifyDataSetChanged();

                // Rebuilds the slots and the item source with the collection just selected.
                refreshEditor();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        partRecycler = findViewById(R.id.part_selection_recycler_view);
        // The part and item lists scroll sideways and show dividers between items.
        LinearLayoutManager partRecyclerLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        DividerItemDecoration partRecyclerDecoration = new DividerItemDecoration(this, partRecyclerLayoutManager.getOrientation());
        partRecycler.addItemDecoration(partRecyclerDecoration);
        partRecycler.setLayoutManager(partRecyclerLayoutManager);

        partAdapter = new ArmorPartAdapter();
        partRecycler.setAdapter(partAdapter);
        partAdapter.setListener(new ArmorPartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is used as an index into ArmorCategory.values(), so the
                // adapter's rows must follow the enum's order. A position past the enum's end
                // throws.
                partAdapter.setSelectedPart(ArmorCategory.values()[position]);
                partAdapter.notifyDataSetChanged();

                refreshEditor();
            }
        });

        armorRecycler = findViewById(R.id.armor_selection_view);
        LinearLayoutManager armorRecyclerLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        DividerItemDecoration armorRecyclerDecoration = new DividerItemDecoration(this, armorRecyclerLayoutManager.getOrientation());
        armorRecycler.addItemDecoration(armorRecyclerDecoration);
        armorRecycler.setLayoutManager(armorRecyclerLayoutManager);

        armorAdapter = new ArmorAdapter(getDataStore(),
                getInventory(),
                getAdConfig(),
                getResources().getDimensionPixelSize(R.dimen.armor_item_width));
        // The adapter is tied to this activity's lifecycle.
        armorAdapter.observeLifecycle(this);
        armorRecycler.setAdapter(armorAdapter);
        armorAdapter.setListener(new ArmorAdapter.SkinSelectionListener() {
            @Override
            public void onSkinSelected(int index) {
                // Highlights the tapped item and moves the 3D model's target to it. This is the
                // list-to-screen half of the two-way sync.
                armorAdapter.setSelectedIndex(index);
                armorAdapter.notifyDataSetChanged();
                editorController.setTargetPosition(index);
            }
        });

        // Each call builds a new texture. getSkinTexture reads whatever skinBitmap holds at call
        // time, and getBackgroundTexture decodes the background resource again every time. On
        // FileNotFoundException the stack trace is printed and null is returned.
        editorController = new WardrobeScreen(new WardrobeScreen.TexturePair() {
            @Override
            public Texture getSkinTexture() {
                try {
                    return BitmapUtils.bitmapToTexture(WardrobeActivity.this, skinBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public Texture getBackgroundTexture() {
                try {
                    return BitmapUtils.bitmapToTexture(WardrobeActivity.this,
                            BitmapFactory.decodeResource(getResources(), R.drawable.background));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }
        });
        // Both callbacks touch views, so each one posts its work with runOnUiThread.
        editorController.setListener(new WardrobeScreen.SelectionListener() {
            @Override
            public void onSelected(final int index) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // findViewHolderForAdapterPosition gives null for a row that has no bound
                        // view, for example one scrolled off screen.
                        if (armorRecycler.findViewHolderForAdapterPosition(index) == null) {
                            // The item has no view yet, so scroll to it.
                            armorRecycler.scrollToPosition(index);
                        }

                        // This is the screen-to-list half of the sync: the item chosen on the
                        // model becomes the highlighted row.
                        armorAdapter.setSelectedIndex(index);
                        armorAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View placeholder = editorRoot.findViewById(R.id.editor_placeholder);
                        if (editorRoot != null) {
                            // Fades the placeholder out over 300 ms.
                            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                            fadeOut.setDuration(300);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Removed only when the fade has ended, so the animation stays
                                    // visible and editorHolder's libgdx view is left showing.
                                    editorRoot.removeView(placeholder);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            placeholder.startAnimation(fadeOut);
                        }
                    }
                });
            }
        });

        // Saved state takes priority over the intent extra, so a recreated activity keeps the
        // bitmap it had rather than the one it was started with.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("skin_bitmap")) {
                skinBitmap = savedInstanceState.getParcelable("skin_bitmap");
                showEditor();
            }
        } else if (intent.hasExtra("skin_bitmap")) {
            // Start with the provided bitmap.
            skinBitmap = intent.getParcelableExtra("skin_bitmap");
            showEditor();
        } else {
            // Ask user to choose an initial bitmap to load.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the bitmap at its stored pixel size instead of scaling it for
            // screen density, which keeps the skin coordinates valid.
            options.inScaled = false;
            // The default skin is loaded before the dialog, so onDefaultSkinChosen only has to
            // show the editor.
            skinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.steve, options);
            // The dialog reports back through onDefaultSkinChosen or onSkinPicked.
            SkinChooserFragment.newInstance().showDialog(this);
        }

        // Runs on every path, so the slots and the item source are set even before the editor view
        // exists.
        refreshEditor();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same "skin_bitmap" key as the start intent and the result intent.
        outState.putParcelable("skin_bitmap", skinBitmap);
        super.onSaveInstanceState(outState);
    }

    /**
     * From the current selections, build a list of possible items to equip.
     */
    private void refreshEditor() {
        ArmorCategory selectedCategory = partAdapter.getSelectedPart();
        // The tapped part category decides which body parts the outfit covers.
        SkinPartGroup group = selectedCategory.getArmorType();
        SkinCollection collection = selectedCollection();

        // The adapter is updated first, because the ItemLoader below reads its count and skins.
        armorAdapter.setSlots(group);
        armorAdapter.setSkinCollection(collection);

        editorController.setOutfit(group);
        // A new ItemLoader is made on each refresh, holding the current collection and the shared
        // armorAdapter.
        editorController.setSource(new ItemLoader(collection, armorAdapter));
    }

    private SkinCollection selectedCollection() {
        // Reads the spinner's current position and maps it to a collection through the adapter.
        int selectedIndex = categorySpinner.getSelectedItemPosition();
        return skinCollectionAdapter.getSkinCollection(selectedIndex);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WardrobeActivity.class);
    }

    public static Intent createIntent(Context context, Bitmap initialSkinBitmap) {
        Intent intent = createIntent(context);
        // A null bitmap leaves the extra off, so onCreate takes the default path and shows the
        // chooser.
        if (initialSkinBitmap != null) {
            intent.putExtra("skin_bitmap", initialSkinBitmap);
        }
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wardrobe_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.apply) {
            // The check and applySelectedArmor run inside Gdx.app.postRunnable. Only building the result and
            // finishing go back to the UI thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Read on the libgdx thread, inside the runnable posted above.
                    Skin selectedSkin = armorAdapter.getSelectedSkin();

                    // isPremiumUser() short-circuits: when it is true, availability is not checked.
                    if (isPremiumUser() || SkinAvailability.isSkinAvailable(getInventory(), selectedSkin)) {
                        // The armor is applied before the pixmap is read on the UI thread, so the
                        // returned bitmap includes it.
                        editorController.applySelectedArmor();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent returnIntent = new Intent();
                                // The edited base pixmap is converted back to an Android bitmap
                                // for the caller.
                                returnIntent.putExtra("skin_bitmap",
                                        BitmapUtils.pixmapToBitmap(editorController.getBasePixmap()));
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        });
                    } else {
                        // Otherwise the purchase screen for the selected skin opens and the
                        // wardrobe stays open.
                        startActivity(SkinPurchaseIntents.createSkinPurchaseIntent(
                                WardrobeActivity.this,
                                selectedSkin));
                    }
                }
            });

            // Returns right away; the result and finish come later from the posted work.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDefaultSkinChosen() {
        // Shows the editor with the default bitmap already loaded in onCreate.
        showEditor();
    }

    @Override
    public void onSkinPicked(Bitmap chosen) {
        // skinBitmap is replaced first, because getSkinTexture reads the field when it is called.
        skinBitmap = chosen;

        editorController.releaseModelTexture();

        showEditor();
    }

    /**
     * Create the libgdx view for the editor
     * and put it on the editor's root layout.
     */
    private void showEditor() {
        // Called from the restore and intent paths in onCreate and from both chooser callbacks, so
        // it can run more than once.
        if (editorHolder.getChildCount() == 0) {
            AndroidApplicationConfiguration libgdxConfig = new AndroidApplicationConfiguration();
            View gdxView = initializeForView(editorController, libgdxConfig);
            // The holder lies below editorRoot's other children, such as the placeholder faded
            // out in onReady, and the check above keeps it to one libgdx view.
            editorHolder.addView(gdxView);
        }
    }

    /**
     * Load armor for the editor.
     */
    public class ItemLoader implements WardrobeScreen.ArmorSource {
        /**
         * Set once through the constructor; refreshEditor creates a new loader instead of calling
         * setData.
         */
        private SkinCollection collection;
        private ArmorAdapter adapter;

        public ItemLoader(SkinCollection collection, ArmorAdapter adapter) {
            setData(collection, adapter);
        }

        public void setData(SkinCollection collection, ArmorAdapter adapter) {
            this.collection = collection;
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // The screen sees the same number of items as the list.
            return adapter.getItemCount();
        }

        @Override
        public WardrobeScreen.CancelHandle loadArmor(final int index, final ValueHolder holder, final WardrobeScreen.LoadCallback callback) {
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // The texture is built and delivered inside Gdx.app.postRunnable, not on the UI thread where
                    // Picasso calls back.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If this throws FileNotFoundException, the trace is printed and
                                // the callback gets neither onLoaded nor onCancelled.
                                Texture texture = BitmapUtils.bitmapToTexture(WardrobeActivity.this, bitmap);
                                callback.onLoaded(texture);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Failures are reported as onCancelled, also through Gdx.app.postRunnable.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCancelled();
                        }
                    });
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // The shared Picasso instance is also captured by the cancel handle, so the cancel
            // goes to the same instance.
            final Picasso picasso = Picasso.get();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is read on the UI thread, where refreshEditor changes it.
                    Skin skin = adapter.getSkin(index);

                    if (skin != null) {
                        // Passes false when getInventory() is null, otherwise whether the skin is available.
                        callback.onLoadingChanged(getInventory() == null ?
                                false :
                                SkinAvailability.isSkinAvailable(getInventory(), skin));
                        // The file name is the collection's path plus the position, e.g. "pack_3.png".
                        // getAdConfig().getUrls maps it to the URLs passed on.
                        ImageLoader.loadWithFallbacks(picasso,
                                getAdConfig().getUrls(
                                        FileNames.fileName(collection.getPath(), skin.getPosition())
                                ),
                                target,
                                holder);
                    }
                }
            });

            // Cancelling posts to the UI thread and cancels through the same target object the
            // load used.
            return new WardrobeScreen.CancelHandle() {
                @Override
                public void cancel() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            picasso.cancelRequest(target);
                        }
                    });
                }
            };
        }
    }
}
