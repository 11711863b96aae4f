/*
 * Checks that SkinViewHolder.create sizes a cell from the given 100 by a skin's 16 x 32 front
 * view: 100 * 32 / 16 = 200 pixels of layout height.
 */
package fi.jalriria.skinview;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinViewHolderTest {

    @Test
    public void aCellIsAsTallAsTheFrontViewOfASkin() {
        FrameLayout parent = new FrameLayout(ApplicationProvider.getApplicationContext());

        SkinViewHolder holder = SkinViewHolder.create(parent, 100);

        // The front view of a skin is 16 x 32 pixels.
        assertEquals(200, holder.itemView.getLayoutParams().height);
    }
}
