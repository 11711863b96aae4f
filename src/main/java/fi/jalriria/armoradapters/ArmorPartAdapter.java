/*
 * Shows one row for each ArmorCategory constant in enum order, with its title, its icon and a
 * highlight when it equals the selected part, which defaults to ARMOR. Each holder stores the
 * position it was last bound to. A tap passes that position through the inner clickListener to
 * whatever listener was set, and is dropped when none is. Changing the selection does not redraw
 * any rows, so the new highlight shows only once rows are bound again.
 */
package fi.jalriria.armoradapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fi.jalriria.play_iap.R;

public class ArmorPartAdapter extends RecyclerView.Adapter<ArmorPartAdapter.PartViewHolder> {

    /**
     * Outside listener; it may stay null, in which case taps are ignored.
     */
    private ItemClickListener listener;
    private ArmorCategory selectedPart = ArmorCategory.ARMOR;
    /**
     * Forwarding wrapper that every holder calls, so setListener works whether it is called before
     * or after holders exist, and taps always reach the latest listener.
     */
    private ItemClickListener clickListener = new ItemClickListener(){

        @Override
        public void onItemClick(int position) {
            if(listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    @Override
    public ArmorPartAdapter.PartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPartViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(ArmorPartAdapter.PartViewHolder partViewHolder, int position) {
        bindPartViewHolder(partViewHolder, position);
    }

    public ArmorPartAdapter.PartViewHolder createPartViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        return new PartViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_part, viewGroup, false));
    }

    public void bindPartViewHolder(ArmorPartAdapter.PartViewHolder partViewHolder, int position) {
        // The position is used directly as an enum index, so it must be below
        // ArmorCategory.values().length, which getItemCount keeps true.
        ArmorCategory category = ArmorCategory.values()[position];
        partViewHolder.bind(position, category.getTitleRes(), category.getIconRes(), category == selectedPart);
    }

    @Override
    public int getItemCount() {
        return ArmorCategory.values().length;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class PartViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bind and read by the click listener, so a tap reports the row the holder
         * currently shows, not the one it was first bound to.
         */
        private int position;

        private TextView titleView;
        private ImageView iconView;

        public PartViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.title);
            iconView = v.findViewById(R.id.icon);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }

        public void bind(int position, int titleRes, int iconRes, boolean isSelected) {
            this.position = position;

            titleView.setText(titleRes);

            Context context = itemView.getContext();

            Resources res = context.getResources();

            Drawable drawable = context.getResources().getDrawable(iconRes);
            // Only bitmap drawables get filtering, anti-aliasing and dithering turned off; other
            // drawable kinds keep their defaults.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) drawable;
                bmp.setFilterBitmap(false);
                bmp.setAntiAlias(false);
                bmp.setDither(false);
            }
            iconView.setImageDrawable(drawable);
            // The background is set on every bind, so a recycled holder that showed the selected
            // row loses its highlight when it is reused for another row.
            itemView.setBackgroundColor(res.getColor(isSelected ? R.color.colorSelected : R.color.colorPrimary));
        }
    }

    public ArmorCategory getSelectedPart() {
        return selectedPart;
    }

    public void setSelectedPart(ArmorCategory selectedPart) {
        // Only stores the value; rows already on screen keep their old highlight until they are
        // bound again.
        this.selectedPart = selectedPart;
    }
}
