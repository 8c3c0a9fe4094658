/*
 * Checks the date helpers in TimeUtils and the DBData queries that the movement log is built from.
 * The week test runs once with a Sunday-first locale and once with a Monday-first locale, and
 * restores the default locale in finally so later tests are unaffected. The database tests insert
 * rows through DBDataTest.entry and read them back through getDayEntries, getCurrentEntry and
 * getAllMoveEntryDays. Their uid checks assume the database is empty when each test starts.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.melladex.moveapp.objects.EntryDayOverview;
import de.melladex.moveapp.objects.MoveEntry;

/** The rules the movement log rests on: Monday-to-Sunday weeks, the day's hour list, one row per hour. */
@RunWith(RobolectricTestRunner.class)
public class MoveRulesTest {

    @Test
    public void weeksRunMondayToSundayInEveryLocale() throws Exception {
        // Same dd.MM.yyyy form that the helpers take and return as strings.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        Locale before = Locale.getDefault();
        try {
            // US weeks start on Sunday and German weeks on Monday, yet both must give the same
            // Monday-to-Sunday week, so the helpers cannot follow the locale's first day.
            for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
                Locale.setDefault(locale);
                // The base day is a Monday whose week crosses a year boundary, so Saturday and
                // Sunday fall five and six days later, in the next year.
                assertEquals("29.12.2025", TimeUtils.getDayOfWeekForDateString(Calendar.MONDAY, "29.12.2025"));
                assertEquals("03.01.2026", TimeUtils.getDayOfWeekForDateString(Calendar.SATURDAY, "29.12.2025"));
                assertEquals("04.01.2026", TimeUtils.getDayOfWeekForDateString(Calendar.SUNDAY, "29.12.2025"));
                Date sunday = f.parse("04.01.2026");
                // From a Sunday, the first day is the Monday six days earlier, not the Sunday
                // itself as a Sunday-first calendar would give.
                assertEquals("29.12.2025", f.format(TimeUtils.firstDayOfWeek(sunday)));
                assertEquals("04.01.2026", f.format(TimeUtils.lastDayOfWeek(f.parse("29.12.2025"))));

                // the week a caller counts from today holds today, from its Monday to its Sunday
                int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                Date monday = f.parse(TimeUtils.getDayOfWeek(Calendar.MONDAY, week));
                Date sundayAfter = f.parse(TimeUtils.getDayOfWeek(Calendar.SUNDAY, week));
                // Formatting and parsing cuts today to midnight, so it compares cleanly with the
                // parsed Monday and Sunday.
                Date today = f.parse(f.format(new Date()));
                assertEquals(f.format(monday), f.format(TimeUtils.firstDayOfWeek(TimeUtils.dateForWeek(week))));
                assertTrue(!today.before(monday) && !today.after(sundayAfter));
                // Monday to Sunday is six days, with one hour of slack for a daylight saving
                // change inside the week.
                assertEquals(6 * 24 * 3600 * 1000L, sundayAfter.getTime() - monday.getTime(), 3600 * 1000L);
                // week - 1 must give the Monday exactly seven days earlier.
                assertEquals(f.format(new Date(monday.getTime() - 7 * 24 * 3600 * 1000L)),
                        TimeUtils.getDayOfWeek(Calendar.MONDAY, week - 1));
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dayEntriesFillEmptyHoursAndSortByHour() throws Exception {
        DBData db = new DBData(Application.get());
        // Hour 7 (move 2) and hour 2 (move -1) are inserted out of order, to test the sorting.
        db.insertMoveEntry(DBDataTest.entry("05.01.2026", 7, 2, 0, 0, "", 0));
        db.insertMoveEntry(DBDataTest.entry("05.01.2026", 2, -1, 0, 0, "", 0));
        db.insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "07:15");

        // With limit 4, hours 0 to 4 come back, filled where empty, plus the recorded hour 7
        // beyond the limit: 5 + 1 = 6 rows, sorted by hour.
        ArrayList<MoveEntry> today = db.getDayEntries("05.01.2026", 4);
        assertEquals(6, today.size());
        for (int i = 0; i < 5; i++) assertEquals(i, today.get(i).entryHour);
        assertEquals(7, today.get(5).entryHour);
        // Hour 2 is the recorded row; hour 3 is a filled-in empty row with an empty comment, not
        // null.
        assertFalse(today.get(2).isEmpty);
        assertTrue(today.get(3).isEmpty);
        assertEquals("", today.get(3).commentString);
        // The 07:15 medicine attaches to hour 7 only; hour 4 gets an empty list.
        assertEquals("Levodopa", today.get(5).medisForHour.get(0).medname);
        assertEquals(0, today.get(4).medisForHour.size());

        // Limit 24 gives every hour of the day, and the recorded hour keeps its value.
        ArrayList<MoveEntry> pastDay = db.getDayEntries("05.01.2026", 24);
        assertEquals(24, pastDay.size());
        assertEquals(23, pastDay.get(23).entryHour);
        assertEquals(2, pastDay.get(7).moveValue);
    }

    @Test
    public void insertMoveEntryKeepsOneRowPerDateAndHour() throws Exception {
        DBData db = new DBData(Application.get());
        db.insertMoveEntry(DBDataTest.entry("06.01.2026", 10, -3, 2, 0, "steif", 1));
        // Same date and hour as the row above, so it replaces that row's values instead of adding
        // one: uid stays 1, sleep becomes 1, and the comment and video flag are cleared.
        db.insertMoveEntry(DBDataTest.entry("06.01.2026", 10, 0, 0, 1, "", 0));
        db.insertMoveEntry(DBDataTest.entry("07.01.2026", 10, 1, 0, 0, "", 0));

        MoveEntry row = db.getCurrentEntry("06.01.2026", 10);
        assertEquals(1, row.uid);
        assertEquals(0, row.moveValue);
        assertEquals(1, row.sleep);
        assertEquals("", row.commentString);
        assertEquals(0, row.hasvideo);
        // A different date makes a new row, uid 2.
        assertEquals(2, db.getCurrentEntry("07.01.2026", 10).uid);
        ArrayList<EntryDayOverview> days = db.getAllMoveEntryDays();
        assertEquals(2, days.size());
        // After the replacement the first day counts only its sleep hour; the overwritten symptom,
        // comment and video no longer count.
        assertEquals(1, days.get(0).sleepHourCount);
        assertEquals(0, days.get(0).symptomHourCount + days.get(0).commentCount + days.get(0).videoCount);
    }
}
