/*
 * Checks the skin renderer face by face. Each cube face of a synthetic skin is painted a colour of
 * its own, every side is rendered, and each pixel is compared with the colour that the side's UV
 * mappings say should land there. Parts left out must stay transparent, and a 32-pixel-high legacy
 * skin must fill its left limbs from the right limbs.
 */
package fi.jalriria.skin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import fi.jalriria.skin.SkinRenderer.CubeFace;
import fi.jalriria.skin.SkinRenderer.Side;
import fi.jalriria.skin.SkinRenderer.UvMapping;
import fi.jalriria.skinmodel.SkinPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinRendererTest {

    private static int colour(CubeFace face) {
        // Gives each face a distinct red channel: ordinal 0 yields 0xFF062040 and ordinal 1 yields
        // 0xFF0C2040. The step stays inside the red byte while (ordinal + 1) * 6 is at most 255.
        return 0xFF002040 | (face.ordinal() + 1) * 0x060000;
    }

    /** A skin whose every base face (those inside its height) is one colour of its own. */
    private static Bitmap faces(int height) {
        Bitmap skin = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        for (CubeFace face : CubeFace.values()) {
            // The height check skips faces that start below the bitmap, so a 32-high skin leaves
            // those areas transparent.
            for (int x = 0; x < face.getWidth() && face.getSourceY() < height; x++) {
                for (int y = 0; y < face.getHeight(); y++) {
                    skin.setPixel(face.getSourceX() + x, face.getSourceY() + y, colour(face));
                }
            }
        }
        return skin;
    }

    /**
     * Each side shows, at each mapping (later ones over earlier ones), the face of the same name;
     * a legacy skin's left limbs show the right limbs' faces mirrored, the outer side outside.
     */
    private static void assertSides(Bitmap skin, boolean legacy, List<SkinPart> parts) {
        for (Side side : Side.values()) {
            Bitmap image = SkinRenderer.renderLayers(skin, side, parts, new boolean[]{true, true});
            int[] expected = new int[image.getWidth() * image.getHeight()];
            for (UvMapping uv : UvMapping.forSide(side)) {
                String face = uv.name();
                // Swaps LEFT and RIGHT through a placeholder so that both words change; a name
                // LEFT_A_RIGHT becomes RIGHT_A_LEFT.
                if (legacy && face.startsWith("LEFT_")) {
                    face = face.replace("LEFT", "#").replace("RIGHT", "LEFT").replace("#", "RIGHT");
                }
                // Mappings of parts that were not chosen write nothing, which leaves 0, a fully
                // transparent pixel, as the expected value.
                for (int x = uv.getX(); x < uv.getX() + uv.getWidth() && parts.contains(uv.getPart()); x++) {
                    for (int y = uv.getY(); y < uv.getY() + uv.getHeight(); y++) {
                        expected[y * image.getWidth() + x] = colour(CubeFace.valueOf(face));
                    }
                }
            }
            for (int i = 0; i < expected.length; i++) {
                int x = i % image.getWidth(), y = i / image.getWidth();
                // Hex strings make a mismatch readable in the failure message.
                assertEquals(side + " at " + x + "," + y, Integer.toHexString(expected[i]), Integer.toHexString(image.getPixel(x, y)));
            }
        }
    }

    @Test
    public void everySideShowsEachPartsOwnFacesAndOnlyTheChosenParts() {
        assertSides(faces(64), false, SkinPart.allParts());
        List<SkinPart> noRightLeg = SkinPart.allParts();
        // Removing from the list relies on allParts returning a list that can be changed.
        noRightLeg.remove(SkinPart.RIGHT_LEG);
        assertSides(faces(64), false, noRightLeg);
    }

    @Test
    public void aLegacySkinsLeftLimbsMirrorTheRightOnesWithTheOuterSideOutside() {
        assertSides(faces(32), true, SkinPart.allParts());
    }
}
