/*
 * Seeds one day with three hours and one medicine taken at 08:30, then drives the day log list,
 * the days overview and the day graph over that data. Hour 3 is asleep, hour 8 has a comment and
 * hour 9 has a video. Each check reads what a screen built, either the list rows and chart data
 * sets or the intent it starts on a tap, so screens are tested through what they show and pass on.
 * The overview test also adds a row for today, so its list holds two days.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import de.melladex.moveapp.activities.bewegungsbogen.AktuelleErfassungActivity;
import de.melladex.moveapp.activities.bewegungsbogen.DayGraphActivity;
import de.melladex.moveapp.activities.bewegungsbogen.TagesProtokollActivity;
import de.melladex.moveapp.activities.bewegungsbogen.UebersichtActivity;

/** Day log, days overview and day graph, on three hours of a day and one medicine. */
@RunWith(RobolectricTestRunner.class)
public class DayLogTest {

    /**
     * Fixed past day for the seeded rows. The overview test uses this string to tell that day's
     * row apart from today's.
     */
    static final String DAY = "10.12.2025";

    @Before
    public void threeHoursAndOneMedicine() throws Exception {
        DBData db = new DBData(Application.get());
        // Arguments follow entry(): date, hour, move, tremor, sleep, comment and video. Sleep 1 at
        // hour 3, the comment at hour 8 and video 1 at hour 9 produce the labels, icons and counts
        // checked below.
        db.insertMoveEntry(DBDataTest.entry(DAY, 3, 0, 0, 1, "", 0));
        db.insertMoveEntry(DBDataTest.entry(DAY, 8, -2, 1, 0, "zittrig", 0));
        db.insertMoveEntry(DBDataTest.entry(DAY, 9, 1, 2, 0, "", 1));
        db.insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "08:30");
    }

    /**
     * Reads the text of one TextView inside a list row or window. The cast fails if the id names a
     * view of another type.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dayLogListsTheHoursAndOpensAnHourAndTheGraph() {
        // HOUR 10 limits the log to hours 0 to 10, which gives the 11 rows asserted next.
        TagesProtokollActivity day = Robolectric.buildActivity(TagesProtokollActivity.class,
                new Intent().putExtra("Datestring", DAY).putExtra("HOUR", 10)).setup().get();
        ListView list = day.findViewById(R.id.entryListView);
        assertEquals(11, list.getAdapter().getCount());
        // Row 2 has no stored entry and shows the no-entry text. Row 3 is the sleeping hour and
        // shows the sleep label in that same field.
        View empty = list.getAdapter().getView(2, null, list);
        assertEquals("kein Eintrag vorhanden", text(empty, R.id.lblnoentry));
        assertEquals("Schlaf", text(list.getAdapter().getView(3, null, list), R.id.lblnoentry));
        View eight = list.getAdapter().getView(8, null, list);
        assertEquals("8 Uhr", text(eight, R.id.lbltime));
        assertEquals("Beweglichkeit: -2", text(eight, R.id.lblbewegung));
        // The 08:30 intake falls in hour 8, so the medicine icon shows on that row. The video icon
        // is hidden on hour 8 and shown on hour 9, the hour seeded with video 1.
        assertEquals(View.VISIBLE, eight.findViewById(R.id.iv_medis).getVisibility());
        assertEquals(View.VISIBLE, eight.findViewById(R.id.iv_comment).getVisibility());
        assertEquals(View.INVISIBLE, eight.findViewById(R.id.iv_video).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(9, null, list).findViewById(R.id.iv_video).getVisibility());

        // Tapping row 9 opens the hour entry with that row's stored values as extras: hour 9, move
        // 1, tremor 2 and video 1.
        list.performItemClick(null, 9, 9);
        Intent hour = shadowOf(day).getNextStartedActivity();
        assertEquals(AktuelleErfassungActivity.class.getName(), hour.getComponent().getClassName());
        assertEquals(9, hour.getIntExtra("HOUR", -1));
        assertEquals(1, hour.getIntExtra("MoveValue", -1));
        assertEquals(2, hour.getIntExtra("TremorValue", -1));
        assertEquals(1, hour.getIntExtra("HasVideo", -1));

        // The graph button passes only the date on to the graph screen.
        day.findViewById(R.id.bt_graph).performClick();
        Intent graph = shadowOf(day).getNextStartedActivity();
        assertEquals(DayGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals(DAY, graph.getStringExtra("Datestring"));
    }

    @Test
    public void overviewCountsEachDayAndOpensItsLog() throws Exception {
        // Adds a row for today so the overview lists two days. The date uses the same dd.MM.yyyy
        // pattern as the stored dates.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        new DBData(Application.get()).insertMoveEntry(DBDataTest.entry(today, 0, 0, 0, 0, "", 0));
        UebersichtActivity overview = Robolectric.setupActivity(UebersichtActivity.class);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.bt_graph).getVisibility());
        ListView list = overview.findViewById(R.id.entryListView);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two days is not assumed: the row whose date label equals DAY is the
        // past day, and the other row is today.
        int past = DAY.equals(text(list.getAdapter().getView(0, null, list), R.id.lbldate)) ? 0 : 1;
        View row = list.getAdapter().getView(past, null, list);
        // For DAY there is one sleeping hour (3) and two hours with a nonzero move or tremor value
        // (8 and 9). There is also one video (hour 9) and one comment (hour 8).
        assertEquals("Schlaf: 1 Stunden", text(row, R.id.lblsleep));
        assertEquals("Bewegungsstörungen: 2 Stunden", text(row, R.id.lblsymptom));
        assertEquals("1 Videos 1 Kommentare", text(row, R.id.lbldata));

        // Tapping the past day opens its log with HOUR 24, the whole day. Tapping today's row
        // passes the current hour instead.
        list.performItemClick(null, past, past);
        Intent day = shadowOf(overview).getNextStartedActivity();
        assertEquals(TagesProtokollActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(DAY, day.getStringExtra("Datestring"));
        assertEquals(24, day.getIntExtra("HOUR", -1));
        list.performItemClick(null, 1 - past, 1 - past);
        assertEquals(TimeUtils.getCurrentHour(), shadowOf(overview).getNextStartedActivity().getIntExtra("HOUR", -1));
    }

    @Test
    public void dayGraphDrawsMovementTremorSleepAndIntakes() throws Exception {
        DayGraphActivity graph = Robolectric.buildActivity(DayGraphActivity.class,
                new Intent().putExtra("Datestring", DAY)).setup().get();
        assertEquals("08:30 Uhr: Levodopa 100 mg 1 Tablette(n)\n", text(graph.getWindow().getDecorView(), R.id.mediTV));

        // Reads the chart's data field by reflection to reach its data sets.
        Field field = LineChart.class.getDeclaredField("data");
        field.setAccessible(true);
        List<ILineDataSet> sets = ((LineData) field.get(graph.findViewById(R.id.chart))).getDataSets();
        // The test expects four sets in this order: medicine intakes, movement, tremor and sleep.
        assertEquals(4, sets.size());
        assertEquals("Levodopa 100 mg 1 Tablette(n)", sets.get(0).getLabel().trim());
        // The 08:30 intake is plotted at x = 8 + 30/60 = 8.5 hours.
        assertEquals(8.5f, sets.get(0).getEntries().get(0).getX(), 1e-4f);
        assertEquals("Beweglichkeit", sets.get(1).getLabel());
        assertEquals("Tremor", sets.get(2).getLabel());
        // Movement points sit at the middle of their hour, so index 8 has x 8.5 and that hour's
        // value -2. The set has one point for each of the 24 hours.
        Entry move = sets.get(1).getEntries().get(8);
        assertEquals(8.5f, move.getX(), 0f);
        assertEquals(-2f, move.getY(), 0f);
        assertEquals(2f, sets.get(2).getEntries().get(9).getY(), 0f);
        assertEquals(24, sets.get(1).getEntries().size());
        assertEquals("Schlaf", sets.get(3).getLabel());
        // Sleep is drawn as 10 points spanning hour 3, starting at x 3 and staying below x 4, in
        // the sleep colour.
        assertEquals(10, sets.get(3).getEntries().size());
        assertTrue(sets.get(3).getEntries().get(0).getX() == 3f && sets.get(3).getEntries().get(9).getX() < 4f);
        assertEquals(graph.getResources().getColor(R.color.action_sleep), sets.get(3).getColor());
    }
}
