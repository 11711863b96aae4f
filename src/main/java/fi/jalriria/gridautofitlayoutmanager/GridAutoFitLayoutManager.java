/*
 * Grid layout manager that sets its span count by dividing the available space by a fixed column
 * width, so the number of columns follows the RecyclerView's size. The width is converted from dp
 * once, in the constructor. Each layout pass recomputes the spans when the column width or the
 * view width has changed, then hands off to GridLayoutManager.
 */
package fi.jalriria.gridautofitlayoutmanager;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutoFitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean columnWidthChanged = true;
    private boolean widthChanged = true;
    private int lastWidth;

    public GridAutoFitLayoutManager(Context context, int columnWidthDp) {
        super(context, 1);
        setColumnWidth(toPixels(context, columnWidthDp));
    }

    /**
     * A width of zero or less falls back to 200 dp, and the pixel value is truncated; for example,
     * 150 dp at density 2.0 gives 300 px.
     */
    private int toPixels(Context context, int columnWidthDp) {
        if (columnWidthDp <= 0)
            return (int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    200.0f,
                    context.getResources().getDisplayMetrics()));
        else
            return (int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    columnWidthDp,
                    context.getResources().getDisplayMetrics()));
    }

    private void setColumnWidth(int newColumnWidth) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();

        if (width != lastWidth) {
            widthChanged = true;
            lastWidth = width;
        }

        // Example: a width of 1080 px with no padding and 300 px columns gives 1080 / 300 = 3
        // spans. Before the first measure the width is 0, and the non-positive total is raised to
        // 1 span by Math.max.
        if ((columnWidthChanged && columnWidth > 0 && width > 0 && height > 0) || widthChanged) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = width - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = height - getPaddingTop() - getPaddingBottom();
            }
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            columnWidthChanged = false;
            widthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
