/*
 * Tests the week table, seven day columns of 24 hour cells reached from the hub's week row, and
 * one ActionsAdapter row. insertWeek stores entries, medicines and a video file for the current
 * week. day() computes dates from this week's Monday, the same way the table must. cell() asks a
 * column's adapter for a row view directly, so colours and visibility can be read without a layout
 * pass. Earlier weeks are gated: without the stored Pro flag the back button only shows a dialog,
 * and with it the table moves back one week and the forward button appears.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.melladex.moveapp.activities.bewegungsbogen.BewegungsbogenMainActivity;
import de.melladex.moveapp.adapter.ActionsAdapter;
import de.melladex.moveapp.model.Action;
import de.melladex.moveapp.model.ActionType;
import de.melladex.moveapp.activities.bewegungsbogen.TagesProtokollActivity;
import de.melladex.moveapp.activities.bewegungsbogen.WeekOverViewActivity;

/** The week table, Monday to Sunday, and its Pro gate for earlier weeks. */
@RunWith(RobolectricTestRunner.class)
public class WeekTableTest {

    /**
     * Same dd.MM.yyyy form as the Datestring extras and the header tags.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Index 0 is Monday and 6 is Sunday, matching day(0, i) and columns.
     */
    static final int[] headers = {R.id.MoHeader, R.id.DiHeader, R.id.MiHeader, R.id.DoHeader, R.id.FrHeader, R.id.SaHeader, R.id.SoHeader};
    static final int[] columns = {R.id.moList, R.id.diList, R.id.miList, R.id.doList, R.id.frList, R.id.saList, R.id.soList};
    final Application app = Application.get();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Each test starts with FileProviderRoots.forget() called.
        FileProviderRoots.forget();
    }

    /** The Monday of this week plus days. */
    static String day(int weeks, int days) {
        Calendar c = Calendar.getInstance();
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            c.add(Calendar.DAY_OF_MONTH, -1);
        c.add(Calendar.DAY_OF_MONTH, 7 * weeks + days);
        return DAY.format(c.getTime());
    }

    /** A week of data: entries on Monday to Wednesday, one video, two comments, two medicines. */
    static void insertWeek(Application app) throws Exception {
        DBData db = new DBData(app);
        // Hours 0 to 2 on Monday are sleep hours (fifth argument 1); the colour test reads hour 1.
        for (int h = 0; h < 3; h++)
            db.insertMoveEntry(DBDataTest.entry(day(0, 0), h, 0, 0, 1, "", 0));
        // Monday hour 8 has move -2 and a comment, and Monday hour 9 has the video flag. Tuesday
        // hour 14 has move 3, and Wednesday hour 7 has move -3 with a comment.
        db.insertMoveEntry(DBDataTest.entry(day(0, 0), 8, -2, 1, 0, "steif am Morgen", 0));
        db.insertMoveEntry(DBDataTest.entry(day(0, 0), 9, 1, 0, 0, "", 1));
        db.insertMoveEntry(DBDataTest.entry(day(0, 1), 14, 3, 2, 0, "", 0));
        db.insertMoveEntry(DBDataTest.entry(day(0, 2), 7, -3, 0, 0, "Morgens sehr steif", 0));
        db.insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "08:00");
        db.insertSelectedMedi("Rasagilin", "1 mg", "1", "Tablette(n)", "20:00");
        // The file must sit in the app's external Movies folder under the name video() gives,
        // because the cell looks it up from the date and hour.
        File movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        Files.write(new File(movies, video()).toPath(), new byte[]{0, 0, 0, 24});
    }

    static String video() {
        // Dots in the date become underscores, followed by the hour 9 of the video entry.
        return "video_" + day(0, 0).replace(".", "_") + "_9.mp4";
    }

    /**
     * Goes through the hub, so the week screen gets the same intent the hub builds.
     */
    WeekOverViewActivity openWeek() {
        BewegungsbogenMainActivity hub = MovementHubTest.openHub();
        hub.findViewById(R.id.iv_weekrowbg).performClick();
        return Robolectric.buildActivity(WeekOverViewActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    static View cell(WeekOverViewActivity week, int list, int hour) {
        ListView column = week.findViewById(list);
        // A null convertView makes the adapter build a fresh row. The position equals the hour,
        // since each column holds 24 rows.
        return column.getAdapter().getView(hour, null, column);
    }

    static String label(WeekOverViewActivity week) {
        return ((TextView) week.findViewById(R.id.dateTV)).getText().toString();
    }

    int colour(View cell) {
        // The cell background is cast to ColorDrawable, so any other drawable fails the test here.
        return ((ColorDrawable) cell.findViewById(R.id.layout).getBackground()).getColor();
    }

    @Test
    public void cellWithVideoPlaysItAndTodaysHeaderOpensTheDayLog() throws Exception {
        insertWeek(app);
        WeekOverViewActivity week = openWeek();
        View cell = cell(week, R.id.moList, 9);
        // Monday hour 9 has its video flag set, so the play icon shows.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.playVideoImage).getVisibility());
        cell.findViewById(R.id.layout).performClick();
        Intent play = shadowOf(week).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // A viewer gets a URI ending in the Movies path and the file name, plus the read grant it
        // needs to open it.
        assertTrue(play.getData().toString().endsWith("/Movies/" + video()));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; (d + 5) % 7 turns it into a
        // Monday-first index: Sunday 1 → 6, Monday 2 → 0, Saturday 7 → 5.
        View today = week.findViewById(headers[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7]);
        assertEquals(DAY.format(new Date()), today.getTag());
        today.performClick();
        Intent log = shadowOf(week).getNextStartedActivity();
        assertEquals(TagesProtokollActivity.class.getName(), log.getComponent().getClassName());
        // Today's header opens the day log for today, up to the current hour.
        assertEquals(DAY.format(new Date()), log.getStringExtra("Datestring"));
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), log.getIntExtra("HOUR", -1));
    }

    @Test
    public void weekRunsMondayToSundayWithTwentyFourHoursEach() throws Exception {
        insertWeek(app);
        WeekOverViewActivity week = openWeek();
        // The label spans this week's Monday to Sunday.
        assertEquals(day(0, 0) + " - " + day(0, 6), label(week));
        for (int i = 0; i < 7; i++) {
            assertEquals(day(0, i), week.findViewById(headers[i]).getTag());
            assertEquals(24, ((ListView) week.findViewById(columns[i])).getAdapter().getCount());
        }
        ListView hours = week.findViewById(R.id.hoursList);
        assertEquals(24, hours.getAdapter().getCount());
        // The shared hour column labels its rows 0 to 23.
        assertEquals("0", ((TextView) hours.getAdapter().getView(0, null, hours).findViewById(R.id.hourlbl)).getText());
        assertEquals("23", ((TextView) hours.getAdapter().getView(23, null, hours).findViewById(R.id.hourlbl)).getText());

        // sleep, a recorded hour in its movement colour, an empty hour
        assertEquals(app.getColor(R.color.action_sleep), colour(cell(week, R.id.moList, 1)));
        assertEquals(app.getColor(R.color.move_steif2), colour(cell(week, R.id.moList, 8)));
        assertEquals(app.getColor(R.color.move_ueber3), colour(cell(week, R.id.diList, 14)));
        // Nothing is recorded at Monday hour 6: the cell is grey, the empty text shows and there
        // is no play icon.
        View empty = cell(week, R.id.moList, 6);
        assertEquals(app.getColor(R.color.grey), colour(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.playVideoImage).getVisibility());
        // the empty hour's row recycled for a recorded hour drops the empty text
        ListView monday = week.findViewById(R.id.moList);
        // Reusing the empty row as convertView checks that the adapter resets the empty text on
        // reuse.
        assertEquals(View.INVISIBLE, monday.getAdapter().getView(8, empty, monday).findViewById(R.id.emptyText).getVisibility());

        // a video whose file is gone is not played
        new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), video()).delete();
        cell(week, R.id.moList, 9).findViewById(R.id.playVideoImage).performClick();
        assertNull(shadowOf(week).getNextStartedActivity());
        assertEquals("Video nicht gefunden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionRowOfARunShowsItsStrength() {
        // A Run action with value 2 must show "2" in dysValueTxt.
        ActionsAdapter actions = new ActionsAdapter(app, R.layout.list_view_action, List.of(new Action(9, ActionType.Run, 2, "")));
        View row = actions.getView(0, null, null);
        assertEquals("2", ((TextView) row.findViewById(R.id.dysValueTxt)).getText().toString());
    }

    @Test
    public void earlierWeekUnpaidShowsOnlyThePurchaseDialog() {
        // No Pro flag is stored in this test.
        WeekOverViewActivity week = openWeek();
        week.findViewById(R.id.btnlastWeek).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Diese Funktion steht Ihnen nur in der Pro Version zur Verfügung.",
                shadowOf(dialog).getTitle().toString());
        // Pressing the positive button leaves the app unpaid and starts nothing. The table stays
        // on this week and the forward button stays hidden.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Utility.getSubscriptionIsValid(app));
        assertNull(shadowOf(week).getNextStartedActivity());
        assertEquals(day(0, 0) + " - " + day(0, 6), label(week));
        assertEquals(View.INVISIBLE, week.findViewById(R.id.btnnextWeek).getVisibility());
    }

    @Test
    public void earlierWeekWithProAndBackAgain() throws Exception {
        // The Pro flag is set directly, and an entry with move 2 is stored for last Monday at hour
        // 10.
        Utility.setValidSubScription(app, true);
        new DBData(app).insertMoveEntry(DBDataTest.entry(day(-1, 0), 10, 2, 0, 0, "", 0));
        WeekOverViewActivity week = openWeek();
        week.findViewById(R.id.btnlastWeek).performClick();
        // With Pro, no dialog appears and the table moves back one week.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(day(-1, 0) + " - " + day(-1, 6), label(week));
        assertEquals(View.VISIBLE, week.findViewById(R.id.btnnextWeek).getVisibility());
        assertEquals(app.getColor(R.color.move_ueber2), colour(cell(week, R.id.moList, 10)));

        // a past day's header opens its whole day log
        week.findViewById(R.id.MoHeader).performClick();
        Intent log = shadowOf(week).getNextStartedActivity();
        assertEquals(day(-1, 0), log.getStringExtra("Datestring"));
        // A past day's header passes hour 24, the whole day, where today's header passes the
        // current hour; getDayEntries with 24 returns all 24 rows.
        assertEquals(24, log.getIntExtra("HOUR", -1));

        // Going forward returns to this week, hides the forward button again and retags the
        // headers with this week's dates.
        week.findViewById(R.id.btnnextWeek).performClick();
        assertEquals(day(0, 0) + " - " + day(0, 6), label(week));
        assertEquals(View.INVISIBLE, week.findViewById(R.id.btnnextWeek).getVisibility());
        assertEquals(day(0, 0), week.findViewById(R.id.MoHeader).getTag());
    }
}
