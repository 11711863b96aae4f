/*
 * Shows one fixed row for each Animation constant in a RecyclerView. Each row holds a label and an
 * image that Glide loads from the URLs AdConfig supplies for the constant's file name. A click
 * maps the row's layout position back to its constant and reports it to an optional listener.
 * Until setPurchased(true) is called, looping animations are drawn half transparent, and every
 * call rebinds all rows. Image loading walks the URL list in order and moves to the next URL after
 * a failed load.
 */
package fi.jalriria.skineditorforminecraft;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.play_iap.R;

import java.util.List;

class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.AnimationViewHolder> {

    /**
     * Supplies the candidate URL list for each animation's file name when a row is bound.
     */
    private AdConfig adConfig;
    private OnAnimationSelectedListener listener;

    /**
     * This starts false, and while it is false the rows of looping animations are faded.
     */
    private boolean purchased;

    public interface OnAnimationSelectedListener {
        void onSelected(Animation animation);
    }

    /**
     * Declaration order is row order, since positions index straight into values(). Reordering or
     * adding constants changes which row maps to which animation.
     */
    public enum Animation {
        NOD(R.string.yes, "nod.gif"),
        SHAKE_HEAD(R.string.no, "shake_head.gif"),
        DAB(R.string.dab, "dab.gif", true),
        FLAP(R.string.flap, "flap.gif", true),
        FLOSS(R.string.floss, "floss.gif", true),
        ROCK(R.string.rock, "rock.gif", true),
        WAVE(R.string.wave, "wave.gif", true);

        private int labelRes;
        private String fileName;
        private boolean looping;

        /**
         * Constants built with two arguments are not looping, so NOD and SHAKE_HEAD are never
         * faded.
         */
        Animation(int labelRes, String fileName) {
            this(labelRes, fileName, false);
        }

        Animation(int labelRes, String fileName, boolean looping) {
            this.labelRes = labelRes;
            this.fileName = fileName;
            this.looping = looping;
        }

        public boolean isLooping() {
            return looping;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public AnimationAdapter(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public AnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final AnimationViewHolder holder = new AnimationViewHolder(parent);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before setListener is called are ignored.
                if(listener != null) {
                    // The position is read when the click happens because the holder is reused
                    // across positions. The rows never move, so the position shown is the one
                    // tapped, also while a rebind is pending.
                    listener.onSelected(Animation.values()[holder.getLayoutPosition()]);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(AnimationViewHolder holder, int position) {
        // For example, position 2 gives DAB, which is looping, so that row is faded unless
        // purchased is true.
        Animation animation = Animation.values()[position];
        holder.bind(animation, !purchased && animation.isLooping());
    }

    @Override
    public int getItemCount() {
        return Animation.values().length;
    }

    public void setListener(OnAnimationSelectedListener listener) {
        this.listener = listener;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
        // This rebinds every row so that each row's alpha follows the new purchased state.
        notifyDataSetChanged();
    }

    public class AnimationViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        private final ImageView image;

        public AnimationViewHolder(ViewGroup parent) {
            super(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_skin_animation, parent, false)
            );

            label = itemView.findViewById(R.id.label);
            image = itemView.findViewById(R.id.image);
        }

        /**
         * The alpha is set on every bind, both 0.5 and 1. A recycled holder may still carry the
         * faded alpha of the row it showed before.
         */
        public void bind(Animation animation, boolean faded) {
            itemView.setAlpha(faded ? 0.5f : 1f);
            // The URL list must not be empty, because loadImageAt reads index 0 right away.
            loadImage(itemView.getContext(), adConfig.getUrls(animation.getFileName()), image);
            label.setText(animation.getLabelRes());
        }

        public void loadImage(final Context context, final List<? extends Object> urls, final ImageView view) {
            loadImageAt(context, urls, view, 0);
        }

        /**
         * Unwraps ContextWrapper layers down to an Activity and reports whether that Activity is
         * destroyed. A null context, a base context that is not an Activity, and API levels below
         * JELLY_BEAN_MR1 all give false.
         */
        public boolean isContextDestroyed(Context context) {
            if (context == null) {
                return false;
            }
            if (context instanceof Activity) {
                // Activity.isDestroyed exists only from API 17, so older devices fall through to
                // false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return ((Activity) context).isDestroyed();
                }
            } else if (context instanceof ContextWrapper) {
                return isContextDestroyed(((ContextWrapper) context).getBaseContext());
            }
            return false;
        }

        // Falls back to the next URL in the list when loading fails
        public void loadImageAt(
                final Context context,
                final List<? extends Object> urls,
                final ImageView view,
                final int index
        ) {

            // Glide refuses to start a load for a destroyed Activity, so in that case the load is
            // skipped and the image is left as it was.
            if (!isContextDestroyed(context)) {
                Glide.with(context)
                        .load(Uri.parse(urls.get(index).toString()))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // With three URLs, a failure at index 0 retries at 1 and a failure
                                // at 1 retries at 2. A failure at 2 returns false, so Glide
                                // handles it as usual.
                                if (urls.size() > index + 1) {
                                    // The retry is posted to the view's queue, so the next load
                                    // starts only after this failure callback has returned.
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadImageAt(context, urls, view, index + 1);
                                        }
                                    });

                                    // Returning true marks the failure as handled, so Glide does
                                    // not pass it on to the target.
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable into the view as
                                // normal.
                                return false;
                            }
                        })
                        .into(view);
            }
        }
    }
}
