/*
 * Loads an image into a Picasso Target from a list of candidate sources, moving on to the next
 * source each time a load fails. Each attempt wraps the caller's target and an internal target in
 * a FallbackCallback, and the internal target starts the next attempt on failure. An optional
 * ValueHolder, such as a view's tag, keeps the current callback so that a new load for the same
 * holder first cancels the earlier request.
 */
package fi.jalriria.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.ValueHolder;

import java.util.List;

public class ImageLoader {
    private static final String TAG = "ContentValues";

    public static void loadWithFallbacks(final Picasso picasso, final List<? extends Object> urls, final Target target, final View view) {
        loadWithFallbacks(picasso, urls, target, view != null ? new ViewTagHolder(view) : null);
    }

    /**
     * Stores the callback in the view's tag. That tag must hold only such callbacks or null,
     * because loadFallback casts it to Target.
     */
    public static class ViewTagHolder implements ValueHolder {
        private final View view;

        public ViewTagHolder(View view) {
            this.view = view;
        }

        @Override
        public Object getValue() {
            return view.getTag();
        }

        @Override
        public void setValue(Object value) {
            view.setTag(value);
        }
    }

    public static void loadWithFallbacks(final Picasso picasso, final List<? extends Object> urls, final Target target, final ValueHolder valueHolder) {
        loadFallback(picasso, urls, target, valueHolder, 0);
    }

    /**
     * Only logs when index is past the end; for an empty list this also means no earlier request
     * is cancelled.
     */
    private static void loadFallback(final Picasso picasso, final List<? extends Object> urls, final Target target, final ValueHolder valueHolder, final int index) {
        if (urls.size() > index) {
            // Any object is accepted, and its toString is handed to Picasso as the path to load.
            final String label = urls.get(index).toString();
            Log.d(TAG, String.format("fallback %d/%d (%s)", index, urls.size(), label));
            if (valueHolder != null) {
                final Target oldCallback = (Target) valueHolder.getValue();
                if (oldCallback != null) {
                    picasso.cancelRequest(oldCallback);
                }
            }
            if (urls.size() > index) {
                // The caller's target comes first, so it receives every event, including failures
                // of earlier sources, before the next attempt starts.
                final Target callback = new FallbackCallback(target, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Log.d(TAG, "onBitmapLoaded "+label);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // Example with two sources: the first fails, the caller's target gets
                        // onBitmapFailed, and index 1 is tried. If that also fails, index 2 is out
                        // of bounds and loading stops.
                        loadFallback(picasso, urls, target, valueHolder, index + 1);
                        Log.e(TAG, "onBitmapFailed "+label, e);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.d(TAG, "onPrepareLoad "+label);
                    }
                });
                if (valueHolder != null) {
                    valueHolder.setValue(callback);
                }
                picasso.load(label).into(callback);
            } else {
                Log.d(TAG, "out of fallbacks "+index+"/"+urls.size());

            }
        } else {
            Log.d(TAG, String.format("Index %d out of bounds (%d)", index, urls.size()));
        }
    }

    /**
     * Forwards each event to every wrapped target, in the order they were passed to the
     * constructor.
     */
    public static class FallbackCallback implements Target {

        private Target[] targets;

        public FallbackCallback(Target... targets) {
            this.targets = targets;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            for(Target target : targets) {
                target.onBitmapLoaded(bitmap, from);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            for(Target target : targets) {
                target.onBitmapFailed(e, errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            for(Target target : targets) {
                target.onPrepareLoad(placeHolderDrawable);
            }
        }
    }
}
