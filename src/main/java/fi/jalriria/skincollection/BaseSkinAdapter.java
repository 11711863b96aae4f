/*
 * Base for requery-backed RecyclerView adapters that show skin thumbnails. Each row gets a
 * SkinViewHolder sized by itemWidth and is bound with the image URIs and the selectability that a
 * subclass gives for that position. Clicks from all holders go through one forwarding listener to
 * the listener set with setSelectionListener.
 */
package fi.jalriria.skincollection;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fi.jalriria.skinview.SkinViewHolder;

import io.requery.android.QueryRecyclerAdapter;

import java.util.List;

abstract class BaseSkinAdapter<T> extends QueryRecyclerAdapter<T, RecyclerView.ViewHolder> {
    private SkinViewHolder.SkinClickListener listener;
    /**
     * Holders keep this fixed forwarder, so a listener set or replaced later still reaches holders
     * that already exist. With no listener set, clicks are dropped.
     */
    private SkinViewHolder.SkinClickListener forwardingListener = new SkinViewHolder.SkinClickListener() {
        @Override
        public void onSkinClicked(int position) {
            if(listener != null) {
                listener.onSkinClicked(position);
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSkinViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T skin, RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createSkinViewHolder.
        SkinViewHolder skinViewHolder = (SkinViewHolder) holder;
        bindItem(skin, skinViewHolder, position);
    }

    private final int itemWidth;
    public BaseSkinAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public SkinViewHolder createSkinViewHolder(ViewGroup parent, int viewType) {
        SkinViewHolder holder = SkinViewHolder.create(parent, itemWidth);
        holder.setListener(forwardingListener);
        return holder;
    }

    public void bindItem(T item, SkinViewHolder holder, int position) {
        // The image URLs and selectability are looked up by position, not from the bound item.
        holder.bind(getImageUrls(position), isSelectable(position), position);
    }

    public void setSelectionListener(SkinViewHolder.SkinClickListener listener) {
        this.listener = listener;
    }

    abstract public List<Uri> getImageUrls(int position);

    abstract public boolean isSelectable(int position);
}
