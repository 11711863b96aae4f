/*
 * Checks PeriodUnit.format, which turns ISO-8601-style period strings into English text from app
 * resources. Units come out largest first whatever order the input uses, an M before the T
 * designator means months and one after it means minutes, and input not starting with P raises
 * ParseException.
 */
package fi.jalriria.duration;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class PeriodUnitTest {
    private final Resources res = ApplicationProvider.getApplicationContext().getResources();

    @Test
    public void periodsReadLargestUnitFirst() throws ParseException {
        assertEquals("1 week", PeriodUnit.format(res, "P1W"));
        // The input lists days first, but the output starts at years, and the last two parts are
        // joined with "and".
        assertEquals("1 year, 2 months and 3 days", PeriodUnit.format(res, "P3D1Y2M"));
    }

    @Test
    public void mAfterTheTimeDesignatorIsMinutes() throws ParseException {
        assertEquals("1 month, 1 hour and 30 minutes", PeriodUnit.format(res, "P1MT1H30M"));
    }

    @Test(expected = ParseException.class)
    public void aPeriodMustStartWithP() throws ParseException {
        PeriodUnit.format(res, "1W");
    }
}
