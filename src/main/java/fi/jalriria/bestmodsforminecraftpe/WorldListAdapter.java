/*
 * Lists the Minecraft worlds found under external storage, showing each world's level name and
 * icon, and reports the tapped world's folder to a listener. The list is built once in the
 * constructor, and nothing in this adapter refreshes it. Each holder shows a spinning placeholder
 * and loads world_icon.jpeg with Picasso into a Target kept in the icon view's tag. When the
 * bitmap arrives, the holder tints its item from the image's vibrant palette swatch.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Circle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.fileio.FileUtils;
import fi.jalriria.play_iap.R;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WorldListAdapter extends RecyclerView.Adapter<WorldListAdapter.WorldViewHolder> {
    /**
     * Pairs each world's level name with its folder, in the order listFiles returned them, which
     * is not specified.
     */
    private List<Map.Entry<String, File>> worlds;
    private final WorldSelectionListener listener;
    private final int itemWidth;

    public WorldListAdapter(WorldSelectionListener selectionListener, int itemWidth) {
        this.listener = selectionListener;
        this.itemWidth = itemWidth;
        this.worlds = new ArrayList<>();

        File mcWorldPath = new File(Environment.getExternalStorageDirectory(),
                "/games/com.mojang/minecraftWorlds/");
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] worldFiles = mcWorldPath.listFiles();
        if (worldFiles != null) {
            for (File worldFile : worldFiles) {
                File levelNameFile = new File(worldFile, "levelname.txt");
                // An entry whose levelname.txt cannot be read is skipped, so folders without that
                // file never appear.
                try {
                    final String levelName = FileUtils.readFile(levelNameFile);
                    worlds.add(new AbstractMap.SimpleEntry<>(levelName, worldFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public WorldViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        ViewGroup worldView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.view_world, viewGroup, false);
        worldView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        WorldViewHolder holder = new WorldViewHolder(worldView);
        // The icon height is the item width divided by 1.765625; for example, a width of 565 px
        // gives 320 px.
        holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(
                itemWidth, (int) (itemWidth / 1.765625f)));
        return holder;
    }

    @Override
    public void onBindViewHolder(WorldListAdapter.WorldViewHolder viewHolder, int position) {
        final Map.Entry<String, File> world = worlds.get(position);
        viewHolder.setWorld(world.getKey(), world.getValue());
        // Attach a click listener to the entire item view
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onWorldSelected(world.getValue());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return worlds.size();
    }

    public interface WorldSelectionListener {
        void onWorldSelected(File worldPath);
    }

    public static class WorldViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private Circle loadingDrawable;

        public WorldViewHolder(View itemView) {
            super(itemView);
            // Each holder owns one Circle placeholder, which is restarted on every bind and
            // stopped only when a bitmap loads.
            this.loadingDrawable = new Circle();
            this.iconView = itemView.findViewById(R.id.world_icon_image_view);
            this.nameView = itemView.findViewById(R.id.level_name_text_view);
        }

        public void setWorld(String levelName, File worldPath) {
            this.nameView.setText(levelName);
            iconView.setImageDrawable(this.loadingDrawable);
            loadingDrawable.start();
            final Picasso picasso = Picasso.get();
            // The previous request's Target is kept in the tag. Cancelling it stops an old load
            // from overwriting the icon after the holder is rebound to another world.
            Target oldTarget = (Target) iconView.getTag();
            if(oldTarget != null) {
                picasso.cancelRequest(oldTarget);
            }
            Target newTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    WorldViewHolder.this.loadingDrawable.stop();
                    WorldViewHolder.this.iconView.setImageBitmap(bitmap);
                    // Palette generation runs asynchronously. Colors change only when a vibrant
                    // swatch exists; otherwise the item keeps its current colors.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch mostSaturated = palette.getVibrantSwatch();
                            if(mostSaturated != null) {
                                itemView.setBackgroundColor(mostSaturated.getRgb());
                                nameView.setTextColor(mostSaturated.getTitleTextColor());
                            }
                        }
                    });
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {

                }
            };
            iconView.setTag(newTarget);
            picasso.load(new File(worldPath, "world_icon.jpeg"))
                    .into(newTarget);
        }
    }
}
