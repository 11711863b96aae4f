/*
 * Shows skins in a ViewPager of grid pages. When the user has any local skins they fill the first
 * page, and each collection with at least 20 skins gets a page after it. Tapping a selectable skin
 * either hands its image URIs back to a calling SkinListActivity, or loads its bitmap and opens
 * SkinChooserDialog. onSkinChosen then deletes the local row, overwrites the file or saves a new
 * one, and refreshes the pager. Tapping a skin that is not selectable starts a purchase, and a
 * successful result reopens the chooser. skinUri and purchasingSkinPosition carry state across
 * these asynchronous steps and survive recreation through the saved instance state.
 */
package fi.jalriria.skincollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.ads.AdFragment;
import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;
import fi.jalriria.skin2.SkinStorage;
import fi.jalriria.skindata.LocalSkin;
import fi.jalriria.skindata.LocalSkinEntity;
import fi.jalriria.skindata.Skin;
import fi.jalriria.skindata.SkinAvailability;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinEntity;
import fi.jalriria.skindata.SkinPurchaseIntents;
import fi.jalriria.skinusechooser.SkinChooserDialog;
import fi.jalriria.skinview.SkinViewHolder;

import io.requery.sql.EntityDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SkinListFragment extends AdFragment
        implements AlertDialogFragment.AlertDialogListener, SkinChooserDialog.SkinChooserCallback {

    /**
     * The three request codes only need to differ from each other, since onActivityResult picks
     * its branch by matching them.
     */
    private static final int REQUEST_CODE_SKIN_EDITOR = 7392;
    private static final int REQUEST_CODE_BUY_PRO = 7998;
    private static final int REQUEST_CODE_PURCHASE_SKIN = 7395;

    private SkinPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * String form of the first image URI of the skin last passed to showSkinUseChooser;
     * onSkinChosen parses it, so the chooser must have been opened through that method first.
     */
    private String skinUri;

    /**
     * Adapter position of the skin whose purchase is in progress; restored as -1 when the saved
     * state lacks the key.
     */
    private int purchasingSkinPosition;

    private FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_skin_list, container, false);

        fab = rootView.findViewById(R.id.create_skin_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a user without premium (isAdsEnabled() returns the premium flag) who has 3 or
                // more local skins, the premium purchase screen opens and the editor is not started.
                if (!isAdsEnabled() && getDatabase().count(LocalSkin.class)
                        .get().value() >= 3) {
                    String premiumSkuId = getAdConfig().getPremiumSkuId();
                    Intent purchaseIntent = IntentFactoryHolder.getIntentFactory()
                            .createPurchaseIntent(requireContext(), premiumSkuId);
                    startActivityForResult(purchaseIntent, REQUEST_CODE_BUY_PRO);
                    return;
                }
                startSkinEditor();
            }
        });

        // Restored before setupPager so that results arriving after recreation still find the
        // pending URI and position.
        if (savedInstanceState != null) {
            skinUri = savedInstanceState.getString("skin_uri", null);
            purchasingSkinPosition = savedInstanceState.getInt("purchasing_skin_position", -1);
        }

        viewPager = rootView.findViewById(R.id.categories_view_pager);
        setupPager();

        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        return rootView;
    }

    protected void startSkinEditor() {
        startActivityForResult(SavingSkinEditActivity.createIntent(getContext()), REQUEST_CODE_SKIN_EDITOR);
    }

    /**
     * A fresh adapter queries the database in its constructor, so this reloads both the collection
     * list and the local-skin flag.
     */
    private void setupPager() {
        pagerAdapter = new SkinPagerAdapter(getDatabase());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("skin_uri", skinUri);
        outState.putInt("purchasing_skin_position", purchasingSkinPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * When the local page already exists, reattaching the same adapter makes the ViewPager rebuild
     * its pages, and each new page re-queries its own adapter. Otherwise a new adapter is built so
     * a newly created first local skin adds page 0, and the pager moves there.
     */
    public void refreshPager() {
        if (pagerAdapter.hasLocalSkin) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            setupPager();
            viewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BUY_PRO) {
            // A cancelled or failed premium purchase shows a dialog whose positive button, handled
            // in onPositiveClicked, offers the purchase again.
            if (resultCode != Activity.RESULT_OK) {
                AlertDialogFragment.newInstance(getString(R.string.sorry),
                        getString(R.string.sorry_free_users_can_only_create_3_skins_at_a_time),
                        getString(R.string.subscribe), null, getString(R.string.cancel))
                        .showFromFragment(this);
            }
        } else if (requestCode == REQUEST_CODE_SKIN_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPager();
            }
        } else if (requestCode == REQUEST_CODE_PURCHASE_SKIN) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the adapter of the current primary page, which is the page
                // purchasingSkinPosition indexes as long as the user stayed on it.
                BaseSkinAdapter adapter = (BaseSkinAdapter) pagerAdapter.getCurrentRecyclerView().getAdapter();
                showSkinUseChooser(purchasingSkinPosition);
                // Re-querying lets the adapter reflect the skin that was just bought.
                adapter.queryAsync();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public class SkinPagerAdapter extends PagerAdapter {

        private final EntityDataStore<Object> skinRepository;

        /**
         * When true, page 0 holds local skins and every collection index is shifted by one.
         */
        private boolean hasLocalSkin;

        private List<SkinCollectionEntity> skinCollections;

        private RecyclerView currentRecyclerView;

        public SkinPagerAdapter(EntityDataStore<Object> skinRepository) {
            this.skinRepository = skinRepository;
            loadSkinCollections();
        }

        public void loadSkinCollections() {
            // Only collections with SKIN_COUNT of at least 20 get a page.
            skinCollections = skinRepository.select(SkinCollectionEntity.class).where(
                    SkinCollectionEntity.SKIN_COUNT.gte(
                            20)).get()
                    .toList();

            // Only needs to know whether any row exists, so it fetches at most the first one
            // instead of counting.
            hasLocalSkin = skinRepository.select(LocalSkin.class).get().firstOrNull() != null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the visible page's RecyclerView for showSkinUseChooser and onActivityResult;
            // it stays null until the pager calls this for the first time.
            currentRecyclerView = (RecyclerView) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // For example, 3 qualifying collections plus local skins give 4 pages, and without
            // local skins 3.
            return skinCollections.size() + (hasLocalSkin ? 1 : 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();

            RecyclerView recyclerView = new RecyclerView(context);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            // Columns of roughly 64dp each, stretched to fill the screen width
            int screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            // Example: widthPixels 1080 at density 2.625 gives screenWidth 411 dp and 411/64 = 6
            // columns. Integer division gives 411/6 = 68, times 2.625 is 178.5, truncated to 178
            // px per column.
            int columns = screenWidth / 64;
            int colWidth = (int) (screenWidth / columns * displayMetrics.density);

            recyclerView.setLayoutManager(new GridLayoutManager(context, columns));

            // Position 0 is the local page only when hasLocalSkin is set; otherwise it is the
            // first collection.
            boolean localSkins = position == 0;
            final BaseSkinAdapter adapter;
            if (hasLocalSkin && localSkins) {
                adapter = new LocalSkinAdapter(colWidth, skinRepository);
            } else {
                SkinCollectionEntity collection = skinCollections.get(position - (hasLocalSkin ? 1 : 0));
                adapter = new SkinAdapter(getAdConfig(), colWidth, skinRepository,
                        new SkinAdapter.SkinFilter() {
                            @Override
                            public boolean accept(Skin skin) {
                                // With prices disabled every skin passes; otherwise
                                // SkinAvailability decides using the ad manager.
                                return !arePricesEnabled() || SkinAvailability.isSkinAvailable(getAdManager(), skin);
                            }
                        }, collection);

            }

            adapter.setSelectionListener(new SkinViewHolder.SkinClickListener() {
                @Override
                public void onSkinClicked(int position) {
                    // A selectable skin goes back to the caller only when the activity was started
                    // for a result and is a SkinListActivity; otherwise the chooser opens for it.
                    if (adapter.isSelectable(position)) {
                        List<Uri> uris = adapter.getImageUrls(position);
                        if (getActivity() != null && getActivity().getCallingActivity() != null && getActivity() instanceof SkinListActivity) {
                            ((SkinListActivity) getActivity()).returnSkins(uris);
                        } else {
                            showSkinUseChooser(position);
                        }
                    } else {
                        // Only collection skins start a purchase; an unselectable item in the
                        // local adapter is ignored.
                        if (adapter instanceof SkinAdapter) {
                            SkinEntity skin = ((SkinAdapter) adapter).getSkin(position);

                            // Prompt for purchase
                            purchasingSkinPosition = position;
                            Intent purchaseIntent = SkinPurchaseIntents.createSkinPurchaseIntent(getContext(), skin);
                            startActivityForResult(purchaseIntent, REQUEST_CODE_PURCHASE_SKIN);
                        }
                    }
                }
            });

            recyclerView.setAdapter(adapter);
            // The view is attached before the asynchronous query starts.
            container.addView(recyclerView);
            adapter.queryAsync();

            // The RecyclerView itself is the page key, which is why isViewFromObject compares the
            // view with it directly.
            return recyclerView;
        }

        public RecyclerView getCurrentRecyclerView() {
            return currentRecyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Mirrors the page layout used in instantiateItem: local title first when present,
            // then collection titles shifted by one.
            if (hasLocalSkin && position == 0) {
                return SkinListFragment.this.getString(R.string.your_skins);
            }
            return skinCollections.get(position - (hasLocalSkin ? 1 : 0)).getTitle();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * A LocalSkin row with the file's absolute path is added only when PNG compression reports
     * success. An IOException is only printed and leaves no row.
     */
    public static void saveSkinBitmap(Context context, EntityDataStore<Object> skinData, Bitmap bitmap) {
        // The file is created when the stream opens, so if compress returns false it stays on disk
        // with no row pointing to it.
        File potentialLocalSkinFile = SkinStorage.createSkinFile(context);
        try (FileOutputStream out = new FileOutputStream(potentialLocalSkinFile)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                LocalSkin localSkin = new LocalSkinEntity();
                localSkin.setPath(potentialLocalSkinFile.getAbsolutePath());
                skinData.insert(localSkin);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositiveClicked() {
        // Reached from the dialog shown after a failed premium purchase; it uses startActivity, so
        // its outcome never reaches onActivityResult.
        String premiumSkuId = getAdConfig().getPremiumSkuId();
        Intent purchaseIntent = IntentFactoryHolder.getIntentFactory()
                .createPurchaseIntent(requireContext(), premiumSkuId);
        startActivity(purchaseIntent);
    }

    @Override
    public void onNegativeClicked() { }

    @Override
    public void onNeutralClicked() { }

    @Override
    public void onDismissed() { }

    @Override
    public void onSkinChosen(Bitmap bitmap, List<SkinChooserDialog.SkinAction> skinActions) {
        Uri uri = Uri.parse(skinUri);
        boolean isFileUri = uri.getScheme().equals("file");
        // A file URI with DELETE removes only the database rows whose path matches; the file
        // itself is not touched here.
        if (isFileUri && skinActions.contains(SkinChooserDialog.SkinAction.DELETE)) {
            getDatabase().delete(LocalSkinEntity.class).where(
                    LocalSkinEntity.PATH.eq(uri.getPath())).get().value();
        } else if ((isFileUri && !skinActions.contains(SkinChooserDialog.SkinAction.FORCE_NEW))) {
            // Overwrite the file
            try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Picasso has cached the old bitmap under this URI, and the updated image shows only
            // after this invalidation.
            Picasso.get().invalidate(uri);
        } else {
            // Save as a new file
            saveSkinBitmap(getContext(), getDatabase(), bitmap);
        }

        // Refreshing makes the local page appear or reload after any of the three actions.
        refreshPager();
    }

    private void showSkinUseChooser(int position) {
        List<Uri> uris = ((BaseSkinAdapter) pagerAdapter.getCurrentRecyclerView().getAdapter()).getImageUrls(position);
        // The first URI is recorded even if the bitmap ends up loaded from a later entry of the
        // list.
        skinUri = uris.get(0).toString();

        ImageLoader.loadWithFallbacks(Picasso.get(), uris, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The chooser opens only after a successful load; the empty callbacks mean a
                // failed load does nothing visible.
                SkinChooserDialog.newInstance(bitmap, null)
                        .addChooser(SkinListFragment.this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }
        }, viewPager); // the view's tag keeps the weakly held target alive
    }

    public static Fragment newInstance() {
        return new SkinListFragment();
    }
}
