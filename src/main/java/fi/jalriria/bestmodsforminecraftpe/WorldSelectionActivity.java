/*
 * Lets the user pick a world folder from a grid and hands its path back to the caller as an
 * activity result, or leave to import a map pack or to create a world in Minecraft. The grid's
 * column count and card width come from the screen width. The empty view replaces the grid when
 * the adapter has no worlds, and each choice is logged to Firebase Analytics as a
 * world_selection_event.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.minecraft.MinecraftIntents;
import fi.jalriria.play_iap.R;

import java.io.File;

public class WorldSelectionActivity extends AdActivity {

    private RecyclerView worldsRecyclerView;
    private LinearLayout emptyWorldsView;
    private Button importWorldButton;
    private Button createWorldButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_selection);

        worldsRecyclerView = findViewById(R.id.level_selection_recycler_view);
        worldsRecyclerView.setHasFixedSize(true);

        emptyWorldsView = findViewById(R.id.empty_worlds_view);
        importWorldButton = findViewById(R.id.import_world_button);
        importWorldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import leads to the map pack list and closes this screen without setting a
                // result.
                logSelectionEvent("import_world");
                startActivity(PackListActivity.createIntent(WorldSelectionActivity.this, PackType.MAP));
                finish();
            }
        });
        createWorldButton = findViewById(R.id.create_world_button);
        createWorldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logSelectionEvent("create_world");
                // Create only launches Minecraft; this activity stays open.
                startActivity(MinecraftIntents.getLaunchIntent(WorldSelectionActivity.this));
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float dp = metrics.density;
        // The width is converted from pixels to dp, for example 1080 px at density 2.625 gives 411
        // dp.
        final int screenWidth = (int) (metrics.widthPixels / dp);
        // minimum card width in dp
        final int cardWidth = 128;
        // Integer division drops the remainder, so 411 dp gives 3 columns; a screen narrower than
        // 128 dp gives 0 and the next division throws ArithmeticException.
        final int numberOfColumns = screenWidth / cardWidth;
        // The leftover width is shared among the columns: 411 / 3 gives 137 dp per card, which is
        // 359 px at density 2.625 after truncation.
        final int cardWidthDp = screenWidth / numberOfColumns;
        final int cardWidthPx = (int) (cardWidthDp * dp);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns);
        worldsRecyclerView.setLayoutManager(gridLayoutManager);
        WorldListAdapter worldListAdapter = new WorldListAdapter(new WorldListAdapter.WorldSelectionListener() {
            @Override
            public void onWorldSelected(File file) {
                logSelectionEvent("select_world");

                Intent intent = new Intent();
                // The caller receives the absolute folder path under "SELECTED_WORLD_FOLDER"
                // together with RESULT_OK.
                intent.putExtra("SELECTED_WORLD_FOLDER", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }, cardWidthPx);
        worldsRecyclerView.setAdapter(worldListAdapter);

        // The count is read once during onCreate, so the choice between grid and empty view is not
        // revisited later.
        boolean hasItems = worldListAdapter.getItemCount() != 0;

        if (hasItems) {
            worldsRecyclerView.setVisibility(View.VISIBLE);
            emptyWorldsView.setVisibility(View.GONE);
        } else {
            worldsRecyclerView.setVisibility(View.GONE);
            emptyWorldsView.setVisibility(View.VISIBLE);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WorldSelectionActivity.class);
    }

    /**
     * Logs a "world_selection_event" with the given event_type.
     */
    private void logSelectionEvent(String eventType) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("event_type", eventType);
        firebaseAnalytics.logEvent("world_selection_event", bundle);
    }
}
