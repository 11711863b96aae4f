/*
 * Draws the UV regions of one skin side as filled rectangles and lets the user toggle each region
 * by tapping it. onSizeChanged scales the regions' bounds into view coordinates, and nothing is
 * drawn or hit until it has run, because regionBounds starts empty. A tap counts only when the
 * finger goes down and up inside the same region without leaving it. Each toggle updates
 * selectedRegions, notifies the listener and redraws. Selected regions are drawn opaque, and
 * unselected ones are drawn in the same colour at alpha 150.
 */
package fi.jalriria.skinpartselectionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fi.jalriria.skin.SkinRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SkinPartSelectionView extends View {

    /**
     * Set to FRONT in init and not changed anywhere in this view.
     */
    private SkinRenderer.Side viewSide;

    private Paint unselectedPaint;
    private Paint selectedPaint;

    /**
     * Maps each region to its rectangle on screen. It is filled in onSizeChanged, and as a HashMap
     * its draw and hit-test order is unspecified.
     */
    private Map<SkinRenderer.UvMapping, Rect> regionBounds;
    /**
     * This starts as every region of the side, so all regions begin selected. The same list is
     * handed to the listener and returned by getVisibleRegions.
     */
    private List<SkinRenderer.UvMapping> selectedRegions;

    /**
     * Holds the region under the last ACTION_DOWN, and is cleared once the finger moves onto
     * anything else.
     */
    private SkinRenderer.UvMapping pressedRegion;

    private int spacing = 2;
    private OnRegionsChangedListener changeListener;
    /**
     * The fraction of each scaled region's width and height removed as a margin, half on each
     * side.
     */
    private float insetRatio = 0.1f;

    public SkinPartSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        viewSide = SkinRenderer.Side.FRONT;

        regionBounds = new HashMap<>();

        selectedRegions = SkinRenderer.UvMapping.forSide(viewSide);

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(0xffff00ff);

        unselectedPaint = new Paint();
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(0xffff00ff);
        // With alpha 150 of 255, unselected regions look lighter than selected ones.
        unselectedPaint.setAlpha(150);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each size change refills the map from the side's regions before scaling them.
        for (SkinRenderer.UvMapping region : SkinRenderer.UvMapping.forSide(viewSide)) {
            regionBounds.put(region, region.getBounds());
        }

        // The union of all region bounds gives the overall extent in texture units. Union copies
        // the first rectangle into the empty starting Rect.
        Rect extent = new Rect();
        for (Rect bounds : regionBounds.values()) {
            extent.union(bounds);
        }

        // This is one scale that fits the whole extent in the view. A 16×8 extent in a 320×240
        // view gives min(20, 30) = 20.
        float scale = Math.min(w / (float) extent.width(), h / (float) extent.height());
        // For that example, offsetX is round((320 − 320) × 0.5) = 0 and offsetY is round((240 −
        // 160) × 0.5) = 40.
        float offsetX = Math.round((w - extent.width() * scale) * 0.5f);
        // Half of the slack goes left and half above, which centres the drawing.
        float offsetY = Math.round((h - extent.height() * scale) * 0.5f);

        // Moves the extent's top-left corner to 0,0 so that scaled positions start from the
        // offsets.
        int shiftX = -extent.left;
        int shiftY = -extent.top;
        extent.offset(shiftX, shiftY);
        for (Rect bounds : regionBounds.values()) {
            bounds.offset(shiftX, shiftY);

            // Truncating to int can leave a gap of up to one pixel between neighbouring regions.
            int newLeft = (int) (bounds.left * scale + offsetX);
            int newTop = (int) (bounds.top * scale + offsetY);

            float scaledWidth = bounds.width() * scale;
            float scaledHeight = bounds.height() * scale;
            bounds.set(
                    newLeft,
                    newTop,
                    (int) scaledWidth + newLeft,
                    (int) scaledHeight + newTop
            );

            // Apply inset
            float insetX = scaledWidth * insetRatio / 2f;
            float insetY = scaledHeight * insetRatio / 2f;
            // Compound assignment truncates after adding. With insetRatio 0.1 and a scaled width
            // of 80, insetX is 4, so 4 pixels come off each side.
            bounds.left += insetX;
            bounds.right -= insetX;
            bounds.top += insetY;
            bounds.bottom -= insetY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Iterator<Map.Entry<SkinRenderer.UvMapping, Rect>> iterator = regionBounds.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<SkinRenderer.UvMapping, Rect> entry = iterator.next();

            // Selection is decided by list membership, so each draw searches selectedRegions once
            // per region.
            canvas.drawRect(entry.getValue(), selectedRegions.contains(entry.getKey()) ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        SkinRenderer.UvMapping currentRegion = findRegionAt((int) event.getX(), (int) event.getY());

        // A press inside a region claims the gesture. A press outside any region falls through to
        // the default handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (currentRegion != null) {
                pressedRegion = currentRegion;

                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Leaving the pressed region cancels the tap. Coming back does not restore it, since
            // pressedRegion is set only on ACTION_DOWN.
            if (pressedRegion != null && !pressedRegion.equals(currentRegion)) {
                pressedRegion = null;
                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

            if (pressedRegion != null && pressedRegion.equals(currentRegion)) {
                // This toggles the region: a selected region is removed and an unselected one is
                // added.
                if (selectedRegions.contains(currentRegion)) {
                    selectedRegions.remove(currentRegion);
                } else {
                    selectedRegions.add(currentRegion);
                }
                if (changeListener != null) {
                    // The listener receives the live selection list, not a snapshot.
                    changeListener.onRegionsChanged(selectedRegions);
                }

                invalidate();
                return true;
            }
        }

        // Other actions, and events that did not change state, go to the default handling.
        return super.onTouchEvent(event);
    }

    private SkinRenderer.UvMapping findRegionAt(int x, int y) {
        Iterator<Map.Entry<SkinRenderer.UvMapping, Rect>> iterator = regionBounds.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<SkinRenderer.UvMapping, Rect> entry = iterator.next();

            // Returns the first region in map order that contains the point. It returns null when
            // no region does, including before the first layout.
            if (entry.getValue().contains(x, y)) {
                return entry.getKey();
            }
        }

        return null;
    }

    public void setChangeListener(OnRegionsChangedListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnRegionsChangedListener {
        void onRegionsChanged(List<SkinRenderer.UvMapping> regions);
    }

    public List<SkinRenderer.UvMapping> getVisibleRegions() {
        // Returns selectedRegions, the same list that taps toggle.
        return selectedRegions;
    }
}
