/*
 * RecyclerView holder that shows a skin's rendered front view, a lock overlay for unselectable
 * skins and a spinner while loading. create sizes each cell to the front render's aspect ratio.
 * bindWithCallback resets the cell for reuse, then hands a Picasso target to ImageLoader, which
 * renders and dims the bitmap when it arrives. Clicks report the position stored by the latest
 * bind to the listener.
 */
package fi.jalriria.skinview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Circle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.play_iap.R;
import fi.jalriria.skin.RenderedImage;
import fi.jalriria.skin.SkinRenderer;

import java.util.List;

public class SkinViewHolder extends RecyclerView.ViewHolder {

    public interface SkinClickListener {
        void onSkinClicked(int position);
    }

    private final View lockView;
    private final ImageView skinImage;
    private Circle loadingDrawable;
    private SkinClickListener listener;
    /**
     * Set on every bind and read at click time, so a recycled holder reports its current position.
     */
    private int position;

    public SkinViewHolder(RelativeLayout itemView) {
        super(itemView);
        lockView = itemView.findViewById(R.id.lock);
        skinImage = itemView.findViewById(R.id.skin);
        // The listener field is checked when the click happens, so clicks before setListener are
        // ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkinClicked(position);
                }
            }
        });

        // One spinner per holder, reused across binds and only recoloured here.
        loadingDrawable = new Circle();
        loadingDrawable.setColor(skinImage.getContext().getResources().getColor(R.color.colorAccent));
        skinImage.setImageDrawable(loadingDrawable);
    }


    public void setSkinDrawable(Drawable drawableSrc) {
        skinImage.setImageDrawable(drawableSrc);
    }

    public void bind(List<?> keys, final boolean selectable, int position) {
        bindWithCallback(keys, selectable, position, null);
    }

    public void bindWithCallback(List<?> keys, final boolean selectable, int position, Target callback) {
        this.position = position;

        // The lock overlay is shown exactly when the skin is not selectable.
        lockView.setVisibility(selectable ? View.GONE : View.VISIBLE);
        // Restarting the spinner and showing it clears the image left from the previous bind while
        // the new one loads.
        loadingDrawable.start();
        skinImage.setImageDrawable(loadingDrawable);

        Target imageLoadCallback = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loadingDrawable.stop();
                // Only the front side of the skin texture is drawn into the cell.
                Bitmap frontBitmap = SkinRenderer.render(bitmap, SkinRenderer.Side.FRONT);
                BitmapDrawable drawable = new BitmapDrawable(skinImage.getContext().getResources(), frontBitmap);
                // Disabling filtering keeps the low-resolution skin pixels sharp when the drawable
                // is scaled up.
                drawable.setFilterBitmap(false);
                // Unselectable skins are drawn at 100 of 255 opacity so they look faded behind the
                // lock.
                int alpha = selectable ? 255 : 100;
                drawable.setAlpha(alpha);

                skinImage.setImageDrawable(drawable);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            // Left empty, so on failure this target does not stop the spinner.
            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }
        };

        // With a caller target, both targets are wrapped into one FallbackCallback; without one,
        // only the rendering target is used.
        if (callback != null) {
            imageLoadCallback = new ImageLoader.FallbackCallback(imageLoadCallback, callback);
        }

        ImageLoader.loadWithFallbacks(Picasso.get(), keys, imageLoadCallback, skinImage);
    }

    public void setListener(SkinClickListener listener) {
        this.listener = listener;
    }

    public static SkinViewHolder create(ViewGroup parent, int width) {
        Context context = parent.getContext();
        RelativeLayout layout = (RelativeLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_skin, parent, false);
        // The cell height follows the front render's shape: a size 16 wide and 32 high gives a
        // ratio of 2.0, so a width of 200 gives a height of 400, with any fraction truncated.
        RenderedImage frontSize = SkinRenderer.UvMapping.sizeFor(SkinRenderer.Side.FRONT);
        double ratio = frontSize.getHeight() / (double) frontSize.getWidth();
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, (int) (width * ratio));
        int smallMargin = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        layout.setPadding(smallMargin, smallMargin, smallMargin, smallMargin);
        layout.setLayoutParams(layoutParams);

        return new SkinViewHolder(layout);
    }
}
