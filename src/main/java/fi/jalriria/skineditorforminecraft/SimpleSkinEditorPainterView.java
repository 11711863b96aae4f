/*
 * Draws the skin's faces for one side and turns touches into tool applications on skin pixels.
 * With no part selected it lays out every visible part by UvMapping; with a part selected it
 * enlarges that part's single face. updateMatrices fits the layout, padded by 4 units, into the
 * view, keeps the inverse for mapping touches, and derives pixelSize, the on-screen diagonal of
 * one skin pixel that sets the drag thresholds. A drag paints interpolated points, a quick tap
 * selects a part or paints, and taps in the outer tenth of the view switch sides. editorState must
 * be set before drawing or painting.
 */
package fi.jalriria.skineditorforminecraft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.jalriria.skin.RenderedImage;
import fi.jalriria.skin.SkinRenderer.CubeFace;
import fi.jalriria.skin.SkinRenderer.Side;
import fi.jalriria.skin.SkinRenderer.UvMapping;
import fi.jalriria.skinmodel.PixelCoordinate;
import fi.jalriria.skinmodel.SkinEditorView;
import fi.jalriria.skinmodel.SkinPart;

public class SimpleSkinEditorPainterView extends View implements SkinEditorView {
    private SkinEditorView.Listener listener;
    private Paint paint;
    /**
     * Maps layout units, one skin pixel each, to view coordinates; inverseMatrix undoes this for
     * touches.
     */
    private Matrix viewMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private RectF pixelBounds = new RectF();
    /**
     * Screen length of one skin pixel's diagonal, recomputed on every layout change.
     */
    private float pixelSize = 0;
    private Side side = Side.FRONT;
    /**
     * Filters both drawing and painting in the overview; it starts as all parts.
     */
    private List<SkinPart> visibleParts;
    /**
     * Null means the overview of all parts on the current side.
     */
    private SkinPart part = null;
    private EditorState editorState;
    private float rotation = 0;

    public SimpleSkinEditorPainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public SimpleSkinEditorPainterView(Context context) {
        super(context);
        this.initialize();
    }

    private void initialize() {
        this.visibleParts = SkinPart.allParts();

        this.paint = new Paint();
        this.paint.setDither(false);
        this.paint.setFilterBitmap(false);
        this.paint.setColor(Color.BLACK);
        this.paint.setStrokeWidth(0.1f);

        this.updateMatrices();
    }

    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateMatrices();
    }

    /**
     * Example: an 8x8 face becomes the rect (-4,-4,12,12), 16 units wide; in an 800x1200 view
     * CENTER scales it uniformly by min(800/16, 1200/16) = 50, so one pixel maps to 50x50 and
     * pixelSize is about 70.7.
     */
    private void updateMatrices() {
        CubeFace face = null;
        if (this.part != null) {
            face = CubeFace.find(this.part, this.side);
        }

        RectF rect = null;
        if (this.part != null) {
            rect = new RectF(0, 0, face.getWidth(), face.getHeight());
        } else {
            RenderedImage size = UvMapping.sizeFor(this.side);
            rect = new RectF(0, 0, size.getWidth(), size.getHeight());
        }

        // A negative inset grows the rect by 4 units on each side, leaving a margin around the
        // drawing.
        rect.inset(-4,-4);

        // update view matrix
        this.viewMatrix.setRectToRect(new RectF(rect), new RectF(0,0,getWidth(),getHeight()), Matrix.ScaleToFit.CENTER);
        this.viewMatrix.postRotate(this.rotation, getWidth()/2, getHeight()/2);
        // update inverse matrix
        this.viewMatrix.invert(this.inverseMatrix);

        // update pixel size
        pixelBounds.set(0,0,1,1);
        // Mapping the unit square gives the screen size of one skin pixel after scaling and
        // rotation.
        this.viewMatrix.mapRect(pixelBounds);
        Log.d("SimpleSkinEditorView", "pixelSize: "+pixelBounds.width()+", "+pixelBounds.height());

        pixelSize = (float) Math.sqrt(Math.pow(pixelBounds.width(), 2) + Math.pow(pixelBounds.height(), 2));
    }

    /**
     * Cuts a face-sized region from the skin bitmap at the face's source position; when inner is
     * true the part's x and y offsets are added to read the overlay layer instead of the base.
     */
    public Bitmap createPartBitmap(CubeFace face, boolean inner) {
        Matrix scale = new Matrix();

        // Mirror the texture horizontally for the bottom side
        if (face.getSide() == Side.BOTTOM) {
            scale.preScale(-1.0f, 1.0f);
        }

        int x = face.getSourceX() + (inner ? face.getPart().getXOffset() : 0);
        int y = face.getSourceY() + (inner ? face.getPart().getYOffset() : 0);
        return Bitmap.createBitmap(((BitmapSkin)this.editorState.getSkin()).getBitmap(), x, y, face.getWidth(), face.getHeight(), scale, false);
    }

    public void drawPart(Canvas canvas, CubeFace face, float offsetX, float offsetY) {
        final Skin skin = this.editorState.getSkin();
        // With no skin or an empty one the bitmaps are skipped, but the grid is still drawn.
        if (skin != null && !skin.isEmpty()) {
            // Draw the base layer
            canvas.drawBitmap(this.createPartBitmap(face, false), offsetX, offsetY, this.paint);
            // Draw the offset layer, dimmed unless it is active
            paint.setAlpha(this.editorState.isOverlayActive() ? 255 : 25);
            canvas.drawBitmap(this.createPartBitmap(face, true), offsetX, offsetY, this.paint);
            // Restoring full alpha keeps the grid lines and the next part's base layer opaque.
            paint.setAlpha(255);
        }

        // Draw pixel separators
        if (this.editorState.isGridVisible()) {
            // Looping up to and including the width draws width + 1 lines, covering both outer
            // edges; coordinates are layout units, so the 0.1 stroke scales with the matrix.
            for (int x=0;x<=face.getWidth();++x) {
                canvas.drawLine(
                        offsetX + x, offsetY,
                        offsetX + x, offsetY + face.getHeight(),
                        paint
                );
            }
            for (int y=0;y<=face.getHeight();++y) {
                canvas.drawLine(
                        offsetX, offsetY + y,
                        offsetX + face.getWidth(), offsetY + y,
                        paint
                );
            }
        }
    }

    /**
     * NaN marks that no gesture is in progress; distances computed from NaN are NaN, and
     * comparisons with them are false.
     */
    float touchDownX = Float.NaN;
    float touchDownY = Float.NaN;
    long touchDownTime = 0;
    float lastX = Float.NaN;
    float lastY= Float.NaN;

    /**
     * Example: with pixelSize 70.7 the preferred step is about 17.7; a 50-unit move gives 50/17.7
     * = 2.8, truncated to 2 steps of 0.5, so points are painted at fractions 0, 0.5 and 1. The
     * step count is held between 1 and 10.
     */
    private void dragTo(float x, float y) {
        float xDelta = x - lastX;
        float yDelta = y - lastY;

        Log.d("SimpleSkinEditorView", "xDelta "+xDelta+" yDelta "+yDelta);

        float dist = (float) Math.sqrt(Math.pow(xDelta, 2) + Math.pow(yDelta, 2));
        float preferredStepSize = pixelSize / 4;
        Log.d("SimpleSkinEditorView", "preferredStepSize is "+preferredStepSize);
        int stepCount = (int) Math.min(10, Math.max(dist / preferredStepSize, 1));
        Log.d("SimpleSkinEditorView", "there's "+stepCount+" steps");

        float stepSize = 1f / stepCount;
        Log.d("SimpleSkinEditorView", "stepSize "+stepSize);

        // Paint from last to now.
        for (int i=0;i<=stepCount;++i) {
            float step = i * stepSize;
            Log.d("SimpleSkinEditorView", "i "+i+", percent "+step);
            // Both endpoints are included, so the previous end point is painted again at the start
            // of each segment.
            paintAt(lastX + xDelta * step, lastY + yDelta * step);
        }

        lastX = x;
        lastY = y;
    }

    /**
     * Taps within a tenth of the width or height from an edge switch sides; the horizontal strips
     * are checked first, so corners count as left or right. The method returns true for any tap in
     * a strip, even when the side stays the same, as for a top-strip tap while on TOP.
     */
    private boolean handleEdgeTouch(MotionEvent event) {
        List<Side> sides = Arrays.asList(
                Side.LEFT, Side.FRONT, Side.RIGHT, Side.BACK
        );
        // horizontal edge checks
        if (event.getX() < getWidth() / 10) {
            if (this.side == Side.TOP) {
                this.setSide(Side.LEFT);
            } else if (this.side == Side.BOTTOM) {
                this.setSide(Side.RIGHT);
            } else {
                // A left-edge tap steps forward in the ring, for example from FRONT (index 1) to
                // RIGHT (index 2).
                int nextSide = (sides.indexOf(this.side) + 1) % sides.size();
                this.setSide(sides.get(nextSide));
            }
            return true;
        }
        if (event.getX() > getWidth() - (getWidth()/10)) {
            if (this.side == Side.TOP) {
                this.setSide(Side.RIGHT);
            } else if (this.side == Side.BOTTOM) {
                this.setSide(Side.LEFT);
            } else {
                int nextSide = (sides.indexOf(this.side) - 1);
                // A right-edge tap steps backward; from LEFT, index -1 wraps to 3, which is BACK.
                if (nextSide < 0) {
                    nextSide = sides.size()-1;
                }
                this.setSide(sides.get(
                        nextSide % sides.size()
                ));
            }
            return true;
        }

        // vertical edge checks
        if (event.getY() < getHeight() / 10) {
            if (this.side == Side.BOTTOM) {
                this.setSide(Side.FRONT);
            } else if (sides.contains(this.side)){
                this.setSide(Side.TOP);
            }
            return true;
        }
        if (event.getY() > getHeight() - (getHeight()/10)) {
            if (this.side == Side.TOP) {
                this.setSide(Side.FRONT);
            } else if (sides.contains(this.side)){
                this.setSide(Side.BOTTOM);
            }
            return true;
        }
        return false;
    }

    /**
     * Paint at given coordinates (screen coordinates)
     */
    private void paintAt(float x, float y) {
        float point[] = new float[2];
        point[0] = x;
        point[1] = y;
        // Map screen coordinates to layout coordinates
        inverseMatrix.mapPoints(point);

        // Each face is mapped to its rectangle in layout units; in part mode that is a single rect
        // at the origin, matching where onDraw puts the enlarged face.
        Map<CubeFace, RectF> slots = new HashMap<>();
        if (this.part != null) {
            // Generate single mapping
            CubeFace partSlot = CubeFace.find(this.part, this.side);
            slots.put(partSlot, new RectF(0,0,partSlot.getWidth(),partSlot.getHeight()));
        } else {
            // Generate mappings for full plane
            for (UvMapping visual : UvMapping.forSide(this.side)) {
                if (this.visibleParts.contains(visual.getPart())) {
                    slots.put(CubeFace.find(visual.getPart(), visual.getSide()), new RectF(visual.getBounds()));
                }
            }
        }


        // Every rect that contains the point gets painted, so overlapping rects would each receive
        // the tool.
        for (Map.Entry<CubeFace, RectF> entry : slots.entrySet()) {

            if (entry.getValue().contains(point[0], point[1])) {
                // Match
                float faceX = point[0] - entry.getValue().left;
                // BOTTOM faces are drawn mirrored (createPartBitmap), so the tap is mirrored too.
                if (entry.getKey().getSide() == Side.BOTTOM) {
                    // Example: on a face 8 wide, a tap at faceX 2.7 becomes 8 - 1 - 2 = 5.
                    faceX = entry.getKey().getWidth() - 1 - (int) faceX;
                }
                float offsetX = entry.getKey().getSourceX() + faceX;
                float offsetY = entry.getKey().getSourceY() + (point[1] - entry.getValue().top);
                // Coordinates outside the skin bitmap are dropped; those inside are truncated to
                // whole pixels.
                if (offsetX >= 0
                        && offsetY >= 0
                        && offsetX < this.editorState.getSkin().getWidth()
                        && offsetY < this.editorState.getSkin().getHeight()) {
                    this.editorState.applyTool(new PixelCoordinate(
                            (int)offsetX,
                            (int)offsetY
                    ));
                    postInvalidate();
                }

                Log.d("SimpleSkinEditorView", entry.getKey().name()+" - match "+(offsetX)+", "+(offsetY));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Before ACTION_DOWN the stored start is NaN, so moved is false for the down event itself.
        double downDist = Math.sqrt(Math.pow(touchDownX - event.getX(), 2) + Math.pow(touchDownY - event.getY(), 2));
        long touchTime = System.currentTimeMillis() - touchDownTime;

        // Movement under a quarter of a screen pixel counts as a tap, not a drag.
        boolean moved = downDist >= pixelSize / 4;

        // We check for primary pointer (0)
        if (event.getActionIndex() == 0) {
            Log.d("SimpleSkinEditorView", "onTouchEvent");
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchDownX = lastX = event.getX();
                touchDownY = lastY = event.getY();
                touchDownTime = System.currentTimeMillis();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (moved) {
                    dragTo(event.getX(), event.getY());
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // A drag that ends beyond the threshold paints its final segment; a short press of
                // 250 ms or less counts as a tap.
                if (moved) {
                    dragTo(event.getX(), event.getY());
                } else if (touchTime <= 250) {
                    // Toggle part select
                    if (this.part == null) {
                        float point[] = new float[2];
                        point[0] = event.getX();
                        point[1] = event.getY();
                        // Map screen coordinates to layout coordinates
                        inverseMatrix.mapPoints(point);
                        // match side points
                        for (UvMapping visual : UvMapping.forSide(this.side)) {
                            // The first layout rect containing the tap selects its part; returning
                            // here also skips the edge check and the field reset below.
                            if (new RectF(visual.getBounds()).contains(point[0], point[1])) {
                                Log.d("SimpleSkinEditorView", visual.name() + " - match");
                                // setPart tells the listener.
                                this.setPart(visual.getPart());
                                return true;
                            }
                        }
                    } else {
                        paintAt(event.getX(), event.getY());
                    }
                    // The edge check runs after the tap is handled, and the listener hears the
                    // side whenever the tap lands in a strip.
                    if (handleEdgeTouch(event)) {
                        if (this.listener != null) {
                            this.listener.onSideChanged(this.side);
                        }
                    }

                }
                // Reset paint fields
                touchDownX = Float.NaN;
                touchDownY = Float.NaN;
                lastX = Float.NaN;
                lastY = Float.NaN;
                this.postInvalidate();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Transform the canvas to have right coordinates in translated point of view
        canvas.save();
        // Concatenating the view matrix lets every draw call below use layout units.
        canvas.concat(this.viewMatrix);

        if (this.part != null) {
            Log.d("SimpleSkinEditorView", "drawing part "+this.part+" "+this.side);
            drawPart(canvas, CubeFace.find(part, side), 0, 0);
        } else {
            for (UvMapping visual : UvMapping.forSide(side)) {
                RectF bounds = new RectF(visual.getBounds());
                if (this.visibleParts.contains(visual.getPart())) {
                    drawPart(canvas, CubeFace.find(visual.getPart(), visual.getSide()), bounds.left, bounds.top);
                }
            }
        }

        // Get back to normal space
        canvas.restore();
    }

    public Side getSide() {
        return this.side;
    }

    @Override
    public void setSide(Side side) {
        this.side = side;
        this.updateMatrices();
        this.postInvalidate();
    }

    public SkinPart getPart() {
        return part;
    }

    public boolean dismissPart() {
        if (part != null) {
            setPart(null);
            return true;
        }
        return false;
    }

    @Override
    public void setPart(SkinPart part) {
        // Part changes are detected by reference; onPartChanged fires only on change, but the
        // select or deselect callback fires on every call.
        boolean changed = this.part != part;
        this.part = part;
        if (changed && listener != null) {
            // Invoke callback
            this.listener.onPartChanged(this.part);
        }
        if (part == null && listener != null) {
            this.listener.onPartDeselected();
        } else if (part != null && listener != null) {
            this.listener.onPartSelected();
        }
        // The fitted rectangle depends on the part, so the matrices and pixelSize are recomputed.
        this.updateMatrices();
        this.postInvalidate();
    }

    @Override
    public void setVisibleParts(List<SkinPart> visibleParts) {
        // The overview layout depends only on the side, so a redraw alone is enough here.
        this.visibleParts = visibleParts;
        this.postInvalidate();
    }

    @Override
    public void setSkinEditorListener(SkinEditorView.Listener listener) {
        this.listener = listener;
    }

}
