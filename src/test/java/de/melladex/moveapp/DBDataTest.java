/*
 * Checks that a movement row written through DBData comes back with every column, both as a single
 * hour and inside a day's list of hour slots. The other tests reuse the static entry builder here
 * to seed their rows.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import de.melladex.moveapp.objects.MoveEntry;

/** The movement rows as the hour entry, day log and week table read them back. */
@RunWith(RobolectricTestRunner.class)
public class DBDataTest {

    /**
     * Fills a new MoveEntry column by column so a test can seed a row in one call. Nothing is
     * stored until the entry is passed to insertMoveEntry.
     */
    static MoveEntry entry(String date, int hour, int move, int tremor, int sleep, String comment, int video) {
        MoveEntry e = new MoveEntry();
        e.dateString = date;
        e.entryHour = hour;
        e.moveValue = move;
        e.tremorValue = tremor;
        e.sleep = sleep;
        e.commentString = comment;
        e.hasvideo = video;
        return e;
    }

    @Test
    public void moveEntryRoundTripKeepsEveryColumn() throws Exception {
        DBData db = new DBData(Application.get());
        db.insertMoveEntry(entry("03.02.2025", 9, -2, 1, 0, "zittrig", 1));

        // Expects uid 1 because this is the first row in the test's database; isEmpty false marks
        // an hour that has a stored row.
        MoveEntry read = db.getCurrentEntry("03.02.2025", 9);
        assertEquals(1, read.uid);
        assertEquals(-2, read.moveValue);
        assertEquals(1, read.tremorValue);
        assertEquals(0, read.sleep);
        assertEquals("zittrig", read.commentString);
        assertEquals("03.02.2025", read.dateString);
        assertEquals(9, read.entryHour);
        assertEquals(1, read.hasvideo);
        assertFalse(read.isEmpty);

        // With last hour 10 the list holds one slot per hour from 0 to 10, so 11 slots indexed by
        // hour. Hour 8 has no row and comes back as an empty slot.
        ArrayList<MoveEntry> day = db.getDayEntries("03.02.2025", 10);
        assertEquals(11, day.size());
        assertEquals(9, day.get(9).entryHour);
        assertFalse(day.get(9).isEmpty);
        assertEquals("zittrig", day.get(9).commentString);
        assertTrue(day.get(8).isEmpty);
    }
}
