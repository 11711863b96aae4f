/*
 * Models the units of an ISO 8601 style duration string and turns such strings into readable text.
 * parse walks the string once and collects amount and unit pairs, with findBySymbol picking the
 * unit for each letter. format then sorts those pairs from largest unit to smallest by declaration
 * order and joins localized plural phrases.
 */
package fi.jalriria.buywall

import android.content.res.Resources
import fi.jalriria.play_iap.R
import java.text.ParseException

/**
 * Units are declared from largest to smallest, and format sorts by ordinal, so that order must be
 * kept. timeBased marks the units read after the 'T' separator.
 */
enum class PeriodUnit(val symbol: Char, val plural: Int, val multipleRes: Int, private val timeBased: Boolean = false) {

  YEARS('y', R.plurals.d_years, R.string.years_multiple),
  MONTHS('m', R.plurals.d_months, R.string.months_multiple),
  WEEKS('w', R.plurals.d_weeks, R.string.weeks_multiple),
  DAYS('d', R.plurals.d_days, R.string.days_multiple),
  HOURS('h', R.plurals.d_hours, R.string.hours_multiple, true),
  MINUTES('m', R.plurals.d_minutes, R.string.minutes_multiple, true),
  SECONDS('s', R.plurals.d_seconds, R.string.seconds_multiple, true);

  companion object {
    // Parses a duration string such as "P1Y2M3D" into unit/amount pairs
    fun parse(string: String): MutableList<Pair<PeriodUnit, Int>> {
      // An empty string fails here with an index error, since there is no first character to read.
      if (string[0].lowercaseChar() != 'p')
        throw ParseException("Unable to parse string $string", 0)
      val result = arrayListOf<Pair<PeriodUnit, Int>>()
      var i = 0
      var time = false
      // The pre-increment skips the leading 'P'. A 'T' separator is skipped as well, and the units
      // after it are time units.
      while (++i < string.length) {
        if (string[i].lowercaseChar() == 't') {
          time = true
          continue
        }
        val startDigit = i
        var endDigit = i
        // Advances over a run of digits. For "P12D", starting at index 1, it stops at index 3, so
        // the amount is "12" and the unit letter is 'D'.
        while (endDigit + 1 < string.length && string[endDigit].isDigit())
          endDigit++

        if (startDigit != endDigit) {
          val number = string.substring(startDigit, endDigit)
          val unit = findBySymbol(string[endDigit], time)
          // A letter that matches no unit is dropped without error.
          if (unit != null) {
            result.add(unit to number.toInt())
          }
        }
        // The pre-increment at the loop head then moves past the unit letter.
        i = endDigit
      }

      return result
    }

    fun format(resources: Resources, string: String): String {
      val periods = parse(string)
      periods.sortWith(UnitOrdinalComparator)
      return with(StringBuilder()) {
        for ((index, element) in periods.withIndex()) {
          // Items are joined with commas, with " and " before the last, so three units read "A, B
          // and C" and a single unit gets no separator.
          if (index > 0) {
            if (index+1 < periods.size)
              append(", ")
            else
              append(" and ")
          }
          val (unit, amount) = element
          // The plural resource is picked by amount and then filled with that same amount through
          // String.format.
          val format = resources.getQuantityString(unit.plural, amount)
          append(String.format(format, amount))
        }
        toString()
      }
    }

    private fun findBySymbol(c: Char, time: Boolean): PeriodUnit? {
      val looked = java.lang.Character.toLowerCase(c)
      // The symbol comparison ignores case. A symbol two units share ('m') goes to the one on the
      // same side of the 'T' separator.
      val matches = values().filter { java.lang.Character.toLowerCase(it.symbol) == looked }
      return matches.find { it.timeBased == time } ?: matches.firstOrNull()
    }

    private object UnitOrdinalComparator: Comparator<Pair<PeriodUnit, Int>> {
      override fun compare(
        left: Pair<PeriodUnit, Int>,
        right: Pair<PeriodUnit, Int>
      ): Int {
        return left.first.ordinal.compareTo(right.first.ordinal)
      }
    }
  }
}
