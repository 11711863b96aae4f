/*
 * Builds the start screen: a list whose rows are the pack types in enum order, followed by a skins
 * row and a wardrobe row, each opening its activity. Menu creation, menu handling and activity
 * results go first to RootActivityCompat and fall back to the base class when it reports them
 * unhandled. onCreate also sets up its paywall and starts the consent flow, whose state is saved
 * with the instance state.
 */
package fi.jalriria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.bestmodsforminecraftpe.PackListActivity;
import fi.jalriria.consent_dialog.ConsentManager;
import fi.jalriria.bestmodsforminecraftpe.PackType;
import fi.jalriria.play_iap.R;
import fi.jalriria.root_activity.RootActivityCompat;
import fi.jalriria.skincollection.SavingSkinWardrobeActivity;
import fi.jalriria.skincollection.SkinListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one row per pack type (opens its pack list), a row for the skins and one for the
 * wardrobe started without a skin (it asks for a base skin first), with
 * the root menu, activity results and start-up paywall of RootActivityCompat.
 */
public class HomeActivity extends AdActivity {
    private final RootActivityCompat root = new RootActivityCompat();
    private ConsentManager consent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Titles are added in PackType.values() order so a row position is also the index into
        // types.
        final PackType[] types = PackType.values();
        List<String> titles = new ArrayList<>();
        for (PackType type : types) {
            titles.add(getString(type.getTitleResId()));
        }
        titles.add(getString(R.string.home_skins));
        titles.add(getString(R.string.dress_in_wardrobe));
        ListView list = findViewById(R.id.home_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With N pack types, rows 0 to N-1 open pack lists, row N the skin list and row
                // N+1 the wardrobe; with 3 types, row 4 is the wardrobe.
                startActivity(position < types.length
                        ? PackListActivity.createIntent(HomeActivity.this, types[position])
                        : position == types.length ? SkinListActivity.createIntent(HomeActivity.this)
                        : SavingSkinWardrobeActivity.createIntent(HomeActivity.this));
            }
        });
        root.setupPaywall(this, savedInstanceState);
        // Created after the paywall setup with the terms and privacy URLs from resources; start
        // receives savedInstanceState, matching the state written in onSaveInstanceState.
        consent = new ConsentManager(getString(R.string.terms_of_service_url), getString(R.string.privacy_policy_url));
        consent.start(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // consent is set in onCreate, which runs before this is called.
        consent.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        root.createOptionsMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Falls back to the base class only when the root menu does not handle the item.
        return root.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!root.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
