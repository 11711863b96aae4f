/*
 * Turns an ISO 8601 style duration such as "P1DT2H" into readable text. parse splits the string
 * into unit and amount pairs, fromSymbol maps each letter to a unit depending on whether the 'T'
 * designator has been passed, and format sorts the pairs from years down to seconds and joins
 * their plural strings. Units that follow 'T' are flagged isTime, which lets 'm' mean months
 * before 'T' and minutes after it.
 */
package fi.jalriria.duration;

import android.content.res.Resources;

import fi.jalriria.play_iap.R;

import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public enum PeriodUnit {
    /**
     * Declaration order is the order format sorts by, with the largest unit first.
     */
    YEARS('y', R.plurals.d_years),
    MONTHS('m', R.plurals.d_months),
    WEEKS('w', R.plurals.d_weeks),
    DAYS('d', R.plurals.d_days),
    HOURS('h', R.plurals.d_hours, true),
    MINUTES('m', R.plurals.d_minutes, true),
    SECONDS('s', R.plurals.d_seconds, true);

    private char symbol;
    private int resId;
    private boolean isTime;

    /**
     * Time units pass true here, while the two-argument constructor leaves isTime false.
     */
    PeriodUnit(char symbol, int resId, boolean isTime) {
        this(symbol, resId);
        this.isTime = isTime;
    }

    PeriodUnit(char symbol, int resId) {
        this.symbol = symbol;
        this.resId = resId;
    }

    /**
     * Trace for "P1DT2H": at i=1 the digits "1" run up to 'D', which adds DAYS=1 and moves i onto
     * 'D'. The next step sees 'T' and sets time. Then "2" runs up to 'H' and adds HOURS=2, so the
     * result is [DAYS=1, HOURS=2]. The first character must be P in either case. An empty string
     * fails at charAt(0) with an index exception, not a ParseException.
     */
    private static List<Map.Entry<PeriodUnit, Integer>> parse(String duration) throws ParseException {

        if (Character.toLowerCase(duration.charAt(0)) != 'p') {
            throw new ParseException("Unable to parse string " + duration, 0);
        }
        List<Map.Entry<PeriodUnit, Integer>> result = new ArrayList<>();
        int i = 0;
        boolean time = false;
        while (++i < duration.length()) {
            // the time designator carries no amount; the units after it are time units
            if (Character.toLowerCase(duration.charAt(i)) == 't') {
                time = true;
                continue;
            }
            int j = i;
            // The j + 1 bound keeps j below the last index, so charAt(j) after the loop stays in
            // range.
            while (j + 1 < duration.length() && Character.isDigit(duration.charAt(j))) {
                j++;
            }
            // A letter with no digits before it leaves i equal to j and adds nothing.
            if (i != j) {
                String intString = duration.substring(i, j);
                char symbol = duration.charAt(j);
                result.add(new AbstractMap.SimpleEntry<>(PeriodUnit.fromSymbol(symbol, time), Integer.parseInt(intString)));
            }
            // The outer ++i then steps past the unit letter.
            i = j;
        }
        return result;
    }

    /**
     * Sorting by declaration order makes "PT30M1H" and "PT1H30M" format alike. Each amount is put
     * into the plural string that getQuantityString picks for that amount. Three entries are
     * joined as "A, B and C", two as "A and B", and one stands alone; "P" with no units gives an
     * empty string.
     */
    public static String format(Resources res, String duration) throws ParseException {
        List<Map.Entry<PeriodUnit, Integer>> durations = parse(duration);
        Collections.sort(durations, new Comparator<Map.Entry<PeriodUnit, Integer>>() {
            @Override
            public int compare(Map.Entry<PeriodUnit, Integer> lhs, Map.Entry<PeriodUnit, Integer> rhs) {
                return Integer.valueOf(lhs.getKey().ordinal()).compareTo(rhs.getKey().ordinal());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < durations.size(); ++i) {
            if (i > 0) {
                // TODO: i18n
                if (i + 1 < durations.size()) {
                    sb.append(", ");
                } else {
                    sb.append(" and ");
                }
            }
            Map.Entry<PeriodUnit, Integer> entry = durations.get(i);
            int amount = entry.getValue();
            sb.append(String.format(res.getQuantityString(entry.getKey().getResId(), amount), amount));
        }
        return sb.toString();
    }

    /**
     * Matching ignores case. Returns the first unit in declaration order whose symbol matches,
     * unless a later one also matches on the side of the time designator the symbol is on ('m' is
     * months before 'T' and minutes after it), or null if none does.
     */
    private static PeriodUnit fromSymbol(char symbol, boolean time) {
        char lowerSymbol = Character.toLowerCase(symbol);
        PeriodUnit found = null;
        for (PeriodUnit unit : PeriodUnit.values()) {
            if (Character.toLowerCase(unit.symbol) == lowerSymbol && (found == null || unit.isTime == time)) {
                found = unit;
            }
        }
        return found;
    }

    /**
     * Plurals resource id that format passes to getQuantityString together with the amount.
     */
    public int getResId() {
        return resId;
    }
}
