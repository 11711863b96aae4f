/*
 * Lays out each skin part from a skin bitmap in the launching intent as an unfolded "card" of its
 * faces on one printable page, then hands the page to the system print flow. onCreate pairs
 * consecutive SkinPart values into rows and sizes each card with measureCard. It fits the page to
 * a portrait ratio of about 1.414 height to width with fitPrintSize, then paints each card with
 * drawCard, which places single faces through drawFace. The sizes from measureCard and the
 * positions used by drawCard must agree, because the page is sized from the first and painted by
 * the second. print enlarges the finished page and closes the activity once the print flow calls
 * back.
 */
package fi.jalriria.skinprinter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import fi.jalriria.play_iap.R;
import fi.jalriria.skinmodel.FaceDirection;
import fi.jalriria.skinmodel.SkinPart;
import fi.jalriria.skinmodel.SkinRegion;

public class SkinPrinterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Width in pixels of the outline strips drawn beside side faces; it is counted into each
        // card's width and height.
        int padding = 2;

        Intent intent = getIntent();
        Bitmap bitmap = intent.getParcelableExtra("skin_bitmap");
        int maxWidth = 0;
        int sumHeight = 0;
        // Parts are paired in declaration order, parts[i] on the left and parts[i + 1] on the
        // right, so the enum's count must be even; this loop finds the widest row and the sum of
        // the row heights.
        SkinPart[] parts = SkinPart.values();

        Point[] sizes = new Point[parts.length / 2];
        for (int i = 0; i < parts.length; i+=2) {
            SkinPart partLeft = parts[i];
            SkinPart partRight = parts[i + 1];
            Rect cardLeft = measureCard(partLeft, padding);
            Rect cardRight = measureCard(partRight, padding);
            int cardWidth = cardLeft.width() + cardRight.width();
            // A row is as tall as its taller card; the shorter card is centred vertically when
            // drawn.
            int cardHeight = Math.max(cardLeft.height(), cardRight.height());
            sizes[i / 2] = new Point(cardWidth, cardHeight);
            maxWidth = Math.max(cardWidth, maxWidth);
            sumHeight += cardHeight;
        }

        double multiplier = 1.2;
        // Reserves 20% of the content height as a gap, e.g. sumHeight 100 gives (int) 120.0 - 100
        // = 20; the width gets the same 20% margin before fitting.
        int itemSpacing = (int) (sumHeight * multiplier) - sumHeight;
        // page aspect ratio, height / width
        Point pageSize = fitPrintSize((int) (maxWidth * multiplier), sumHeight + itemSpacing, 1.414285714285714);

        // This is the extra height fitPrintSize added beyond the content and the reserve, split
        // evenly per row; it is 0 when fitting widened the page instead, and the rows then sit
        // flush.
        int pageHeightSpacing = (pageSize.y - sumHeight - itemSpacing);
        int heightBetweenItems = pageHeightSpacing / (parts.length / 2);

        // A new ARGB_8888 bitmap starts fully transparent; only face areas are filled white later.
        Bitmap printBitmap = Bitmap.createBitmap(pageSize.x, pageSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(printBitmap);
        Paint paint = new Paint();

        int shiftY = 0;
        for (int i = 0; i < parts.length; i+=2) {
            SkinPart partLeft = parts[i];
            SkinPart partRight = parts[i + 1];
            Rect cardLeft = measureCard(partLeft, padding);
            Rect cardRight = measureCard(partRight, padding);
            int cardWidth = cardLeft.width() + cardRight.width();
            // Splitting the leftover width into thirds gives equal gaps left of, between and right
            // of the two cards; e.g. a 300-wide page with cards totalling 240 puts the left card
            // at x 20 and the right card at 40 plus the left card's width.
            int screenSpaceLeft = pageSize.x - cardWidth;
            int screenSpacing = screenSpaceLeft / 3;
            Log.d("SkinPrinterActivity", screenSpaceLeft + " " +screenSpacing);
            int cardHeight = Math.max(cardLeft.height(), cardRight.height());

            // Half the per-row gap goes above the row here; the other half is added below it after
            // drawing.
            shiftY+= heightBetweenItems / 2;
            // The y offsets centre each card in its row: a 10-tall card in a 16-tall row starts 3
            // pixels lower.
            drawCard(padding, canvas, bitmap, screenSpacing,
                    shiftY + (cardHeight - cardLeft.height()) / 2, paint, partLeft);
            drawCard(padding, canvas, bitmap, (screenSpacing * 2 + cardLeft.width()),
                    shiftY + (cardHeight - cardRight.height()) / 2, paint, partRight);

            shiftY+= cardHeight + heightBetweenItems / 2;
        }

        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        print(printHelper, printBitmap);
    }

    /**
     * Edge of a face on which drawFace draws an outline strip of padding thickness.
     */
    public enum PrintSide {
        LEFT(-1, 0),
        TOP(0, -1),
        RIGHT(1, 0),
        BOTTOM(0, 1);

        private int dx;
        private int dy;

        PrintSide(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }
    }
    /**
     * Which edges get outline strips for each side face; only the left face, the leftmost in a
     * card, gets a LEFT strip.
     */
    public enum FaceSides {
        LEFT(FaceDirection.LEFT, PrintSide.LEFT, PrintSide.TOP, PrintSide.BOTTOM),
        RIGHT(FaceDirection.RIGHT, PrintSide.TOP, PrintSide.BOTTOM),
        BACK(FaceDirection.BACK, PrintSide.TOP, PrintSide.BOTTOM);

        private FaceDirection face;
        private PrintSide[] sides;

        FaceSides(FaceDirection face, PrintSide... sides) {
            this.face = face;
            this.sides = sides;
        }

        public PrintSide[] getSides() {
            return sides;
        }

        /**
         * Linear lookup; null means the face has no entry (front, top, bottom), which drawFace
         * treats as drawing no outline.
         */
        public static FaceSides forFace(FaceDirection face) {
            for (FaceSides sides : values()) {
                if (sides.face == face) {
                    return sides;
                }
            }
            return null;
        }
    }
    private void print(PrintHelper printHelper, Bitmap bitmap) {
        // Each page pixel becomes a 10×10 block; filter false keeps the texture pixels hard-edged
        // instead of blurred.
        int scale = 10;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale, false);
        printHelper.printBitmap("Skin Print", scaledBitmap, new PrintHelper.OnPrintFinishCallback() {
            @Override
            public void onFinish() {
                // Reports RESULT_OK and closes the activity once the print helper calls back.
                SkinPrinterActivity.this.setResult(RESULT_OK);
                SkinPrinterActivity.this.finish();
            }
        });
    }

    /**
     * Grows exactly one dimension until height / width reaches aspect and never shrinks either;
     * e.g. 100×100 with 1.414 gives multiplier 1.414 and height 141, while 100×200 gives
     * multiplier about 0.707 and width 141; the int casts truncate.
     */
    private Point fitPrintSize(int width, int height, double aspect) {
        double currentAspect = (double) height / width;
        double multiplier = aspect / currentAspect;
        if (multiplier > 1) {
            height = (int) (height * multiplier);
        } else {
            width = (int) (width / multiplier);
        }
        return new Point(width, height);
    }

    /**
     * Unfolds a part's box as a cross: left, front, right and back in one row at front's height,
     * with top above and bottom below the front column. The card starts padding to the right of x
     * so the left face's outline strip stays inside the width measureCard reserved.
     */
    private void drawCard(int padding, Canvas canvas, Bitmap bitmap, int x, int y, Paint paint, SkinPart part) {
        SkinRegion left = SkinRegion.find(part, FaceDirection.LEFT);
        SkinRegion front = SkinRegion.find(part, FaceDirection.FRONT);
        SkinRegion right = SkinRegion.find(part, FaceDirection.RIGHT);
        SkinRegion back = SkinRegion.find(part, FaceDirection.BACK);
        SkinRegion bottom = SkinRegion.find(part, FaceDirection.BOTTOM);
        SkinRegion top = SkinRegion.find(part, FaceDirection.TOP);

        int leftCursorX = x + padding;
        int leftCursorY = y;

        // The left face is lowered by top's height so it lines up with front, not with top.
        drawFace(canvas, bitmap, leftCursorX, leftCursorY + top.getHeight(), padding, left, paint);

        int frontCursorX = leftCursorX + left.getWidth();
        int frontCursorY = leftCursorY;

        drawFace(canvas, bitmap, frontCursorX, frontCursorY, padding, top, paint);
        drawFace(canvas, bitmap, frontCursorX, frontCursorY + top.getHeight(), padding, front, paint);
        drawFace(canvas, bitmap, frontCursorX, frontCursorY + top.getHeight() + front.getHeight(), padding, bottom, paint);

        int rightCursorX = frontCursorX + front.getWidth();
        // Right and back share front's y, continuing the row to the right.
        int rightCursorY = frontCursorY + top.getHeight();


        drawFace(canvas, bitmap, rightCursorX, rightCursorY, padding, right, paint);

        int backCursorX = rightCursorX + right.getWidth();
        int backCursorY = rightCursorY;

        drawFace(canvas, bitmap, backCursorX, backCursorY, padding, back, paint);
    }

    private void drawFace(Canvas canvas, Bitmap bitmap, int cursorX, int cursorY, int padding, SkinRegion face, Paint paint) {
        // Outlines are drawn before the white fill and the texture, so the fill covers any outline
        // that overlaps the face; e.g. the BOTTOM rectangle starts at cursorY + 1 inside the face,
        // and only its part below the face stays visible.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        FaceSides faceSides = FaceSides.forFace(face.getSide());
        if (faceSides != null) {
            for (PrintSide printSide : faceSides.getSides()) {
                switch (printSide) {
                    case LEFT:
                        canvas.drawRect(cursorX - padding, cursorY, cursorX, cursorY + face.getHeight(), paint);
                        break;
                    case TOP:
                        canvas.drawRect(cursorX, cursorY - padding, cursorX + face.getWidth() - 1, cursorY, paint);
                        break;
                    case RIGHT:
                        canvas.drawRect(cursorX + face.getWidth(), cursorY, cursorX + face.getWidth() + padding, cursorY + face.getHeight(), paint);
                        break;
                    case BOTTOM:
                        canvas.drawRect(cursorX, cursorY + 1, cursorX + face.getWidth() - 1, cursorY + face.getHeight() + padding - 1, paint);
                        break;
                }
            }
        }

        // src is the face's rectangle in the skin texture and dest has the same size, so faces are
        // copied 1:1 and enlarged only when printing.
        Rect src = new Rect(face.getX(), face.getY(), face.getX() + face.getWidth(), face.getY() + face.getHeight());
        Rect dest = new Rect(cursorX, cursorY, cursorX + face.getWidth(), cursorY + face.getHeight());
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // White under the texture makes transparent skin pixels print white instead of showing the
        // transparent page.
        canvas.drawRect(dest, paint);

        // base layer first, then the overlay layer at its offset in the skin texture
        canvas.drawBitmap(bitmap, src, dest, null);
        src.offset(face.getPart().getXOffset(), face.getPart().getYOffset());
        canvas.drawBitmap(bitmap, src, dest, null);
    }

    /**
     * Width is the four row faces plus one padding for the left outline strip; height is the top,
     * front and bottom column, or front plus a padding strip above and below when that is taller.
     * The rect sits at the origin because only its width and height are used.
     */
    private Rect measureCard(SkinPart part, int padding) {
        SkinRegion left = SkinRegion.find(part, FaceDirection.LEFT);
        SkinRegion front = SkinRegion.find(part, FaceDirection.FRONT);
        SkinRegion right = SkinRegion.find(part, FaceDirection.RIGHT);
        SkinRegion back = SkinRegion.find(part, FaceDirection.BACK);
        SkinRegion bottom = SkinRegion.find(part, FaceDirection.BOTTOM);
        SkinRegion top = SkinRegion.find(part, FaceDirection.TOP);

        int cardWidth = left.getWidth() + front.getWidth() + right.getWidth() + back.getWidth() + padding;
        int cardHeight = Math.max(top.getHeight() + front.getHeight() + bottom.getHeight(), front.getHeight() + padding + padding);

        return new Rect(0, 0, cardWidth, cardHeight);
    }
}
