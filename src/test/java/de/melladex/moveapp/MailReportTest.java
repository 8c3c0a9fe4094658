/*
 * Tests the weekly mail report screen under Robolectric by opening it from the movement hub,
 * optionally seeding a week of entries, pressing its buttons and checking the chooser intent, the
 * drawn charts, the PDF text and the files written to external storage. The shared path runs
 * through openReport, send and mailOf. Pressing send starts the graph drawing, idling the main
 * looper lets the queued work finish, and the chooser is then taken from the queue of started
 * activities. FileProviderRoots.forget runs before every test. Switching the reported week or
 * closing the screen is checked by which PDF and graph files exist afterwards.
 */
package de.melladex.moveapp;

import static de.melladex.moveapp.WeekTableTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.melladex.moveapp.activities.SettingActivity;
import de.melladex.moveapp.activities.bewegungsbogen.BewegungsbogenMainActivity;
import de.melladex.moveapp.activities.bewegungsbogen.SendProtokollViaMailActivity;
import de.melladex.moveapp.tasks.TaskGraphImages;

/** The weekly report by mail: PDF, one graph per day with entries, the week's videos and the body. */
@RunWith(RobolectricTestRunner.class)
public class MailReportTest {

    final Application app = Application.get();
    /**
     * The app's external Documents folder; its parent is the root that the relative paths such as
     * Documents/... and Movies/... in the expected stream URIs are resolved against.
     */
    final File docs = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /**
     * Clicks the hub's mail row, takes the intent the hub started and builds the report with it
     * through create, start and resume; the controller is returned so a test can later pause, stop
     * or destroy it.
     */
    ActivityController<SendProtokollViaMailActivity> openReport() {
        BewegungsbogenMainActivity hub = MovementHubTest.openHub();
        hub.findViewById(R.id.iv_emailrowbg).performClick();
        return Robolectric.buildActivity(SendProtokollViaMailActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    }

    /** Presses send and gives the mail intent inside the chooser, once the graphs are drawn. */
    static Intent send(SendProtokollViaMailActivity report) {
        // The click alone only starts drawing; mailOf must run before the mail intent exists.
        report.findViewById(R.id.bt_senden).performClick();
        return mailOf(report);
    }

    static Intent mailOf(SendProtokollViaMailActivity report) {
        // Runs the main-thread work posted by the send click (saving the graphs) before looking
        // for the chooser.
        ShadowLooper.idleMainLooper();
        Intent chooser;
        // Started activities are popped one by one and any that is not a chooser is dropped; if
        // none is queued, getNextStartedActivity gives null and getAction throws, so the test
        // fails instead of looping forever.
        do {
            chooser = shadowOf(report).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The real ACTION_SEND_MULTIPLE mail sits inside the chooser as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String periodOf(SendProtokollViaMailActivity report) {
        // The period label reads as first day, " - ", last day, e.g. day(0, 0) + " - " + day(0, 6)
        // for the current week.
        return ((TextView) report.findViewById(R.id.tv_dateselect)).getText().toString();
    }

    @Test
    public void sendsPdfGraphsAndVideoWithTheWeeksBody() throws Exception {
        WeekTableTest.insertWeek(app);
        SendProtokollViaMailActivity report = openReport().get();
        ((EditText) report.findViewById(R.id.et_patient)).setText("Erika Muster");
        ((EditText) report.findViewById(R.id.et_mail)).setText("praxis@example.org");
        // Clicked directly rather than through send so the charts can be inspected while they are
        // still attached, before the looper is idled.
        report.findViewById(R.id.bt_senden).performClick();
        // one chart per day with entries; Monday's sleep hours in the sleep colour itself
        RelativeLayout graphs = report.findViewById(R.id.graph_ly);
        // Three charts for the three days that insertWeek gives entries; days without entries get
        // none.
        assertEquals(3, graphs.getChildCount());
        // The chart's data is reached through its declared field data, opened with setAccessible
        // before reading.
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        ILineDataSet sleep = null;
        // Keeps the last data set labelled Schlaf; if there is none, sleep stays null and the
        // colour check throws.
        for (ILineDataSet set : ((LineData) data.get(graphs.getChildAt(0))).getDataSets())
            sleep = set.getLabel().equals("Schlaf") ? set : sleep;
        assertEquals(app.getColor(R.color.action_sleep), sleep.getColor());
        assertEquals(app.getColor(R.color.action_sleep), sleep.getCircleColor());
        // Idling the looper inside mailOf saves the images, after which the layout holds no charts
        // any more.
        Intent mail = mailOf(report);
        assertEquals(0, graphs.getChildCount());

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("praxis@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("MoveApp Bewegungsbogen", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachments in order: the week's PDF, one PNG per day with entries in day order,
        // then the week's video from Movies.
        String[] files = {"Documents/Bewegungsbogen" + day(0, 0) + ".pdf", "Documents/graph" + day(0, 0) + ".png",
                "Documents/graph" + day(0, 1) + ".png", "Documents/graph" + day(0, 2) + ".png",
                "Movies/" + WeekTableTest.video()};
        assertEquals(files.length, streams.size());
        // Each URI is the provider authority, the ext_files root and the relative path, so both
        // order and folder matter.
        for (int i = 0; i < files.length; i++)
            assertEquals("content://com.android.billingclient.fileprovider/ext_files/" + files[i], streams.get(i).toString());
        for (String file : files)
            assertTrue(new File(docs.getParentFile(), file).length() > 0);
        // Page 1 of the PDF, read as text with iText, must name the period and the patient.
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(new File(docs.getParentFile(), files[0]).getPath()), 1);
        assertTrue(pdf.contains("Bewegungsprotokoll vom " + day(0, 0) + " - " + day(0, 6)));
        assertTrue(pdf.contains("Erika Muster"));

        // The body runs from the name line and period through the medication plan grouped by time
        // and the comments grouped by day and hour, and ends with the video list.
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("Bewegungsbogen von Erika Muster\n"));
        assertTrue(body.contains("für den Patienten Erika Muster für den Zeitraum " + day(0, 0) + " - " + day(0, 6) + "."));
        assertTrue(body.contains("Medikamentenplan:\n08:00 Uhr: \nLevodopa\n20:00 Uhr: \nRasagilin\n"));
        assertTrue(body.contains("Kommentare:\n" + day(0, 0) + "\n8 Uhr: steif am Morgen\n" + day(0, 2) + "\n7 Uhr: Morgens sehr steif"));
        assertTrue(body.endsWith("Videos:\n" + day(0, 0) + "\n9 Uhr"));
    }

    @Test
    public void graphTaskDrawsInTheBackgroundAndSavesOnce() throws Exception {
        WeekTableTest.insertWeek(app);
        SendProtokollViaMailActivity report = openReport().get();
        RelativeLayout graphs = report.findViewById(R.id.graph_ly);
        // Runs the task for the one day and blocks on get until its background part is done;
        // nothing is saved yet.
        new TaskGraphImages(new ArrayList<>(List.of(day(0, 0))), report, graphs).execute().get();
        // The main-thread part runs only now: it writes the PNG and empties the layout.
        ShadowLooper.idleMainLooper();
        // This task writes under Environment.getExternalStorageDirectory, not under docs as the
        // mail path does.
        File png = new File(Environment.getExternalStorageDirectory(), "graph" + day(0, 0) + ".png");
        assertTrue(png.length() > 0);
        assertEquals(0, graphs.getChildCount());
        // a later layout saves nothing again
        png.delete();
        // Adding a view triggers a new layout pass; the deleted PNG staying absent shows the save
        // step does not run a second time.
        graphs.addView(new View(report));
        ShadowLooper.idleMainLooper();
        assertFalse(png.exists());
    }

    /** Name and address are kept for the next report; left empty, the mail has no recipient and no name line. */
    @Test
    public void nameAndAddressAreKeptAndOptional() throws Exception {
        ActivityController<SendProtokollViaMailActivity> first = openReport();
        // Sent with nothing entered and no movement data in the week.
        Intent mail = send(first.get());
        // An empty address leaves EXTRA_EMAIL out entirely instead of sending an empty recipient.
        assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sehr geehrte Damen und Herren,"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Videos: Es wurden keine Videos aufgenommen"));
        // Without entries or videos only the PDF is attached.
        assertEquals(1, mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        ((EditText) first.get().findViewById(R.id.et_patient)).setText("Erika Muster");
        ((EditText) first.get().findViewById(R.id.et_mail)).setText("praxis@example.org");
        // Closing the screen after typing keeps the typed values, and the current week's PDF is
        // gone afterwards.
        first.pause().stop().destroy();
        assertFalse(new File(docs, "Bewegungsbogen" + day(0, 0) + ".pdf").exists());
        // A fresh report shows the kept values again and writes a new PDF that already carries the
        // name.
        SendProtokollViaMailActivity again = openReport().get();
        assertEquals("Erika Muster", ((EditText) again.findViewById(R.id.et_patient)).getText().toString());
        assertEquals("praxis@example.org", ((EditText) again.findViewById(R.id.et_mail)).getText().toString());
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(new File(docs, "Bewegungsbogen" + day(0, 0) + ".pdf").getPath()), 1);
        assertTrue(pdf.contains("Erika Muster"));
    }

    @Test
    public void earlierWeekUnpaidOffersTheSettings() {
        SendProtokollViaMailActivity report = openReport().get();
        while (shadowOf(report).getNextStartedActivity() != null) ;
        report.findViewById(R.id.btnlastWeek).performClick();
        // Without a valid subscription, going back a week opens this dialog instead of changing
        // the period.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Diese Funktion steht Ihnen nur in der Pro Version zur Verfügung.", shadowOf(dialog).getTitle().toString());
        // The period stays on the current week.
        assertEquals(day(0, 0) + " - " + day(0, 6), periodOf(report));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // Opening the settings does not validate the subscription by itself.
        assertFalse(Utility.getSubscriptionIsValid(app));
    }

    @Test
    public void earlierWeekWithProReportsThatWeek() throws Exception {
        WeekTableTest.insertWeek(app);
        Utility.setValidSubScription(app, true);
        // One entry on day 3 of the previous week, so that week has one graph.
        new DBData(app).insertMoveEntry(DBDataTest.entry(day(-1, 3), 10, 2, 0, 0, "", 0));
        SendProtokollViaMailActivity report = openReport().get();
        report.findViewById(R.id.btnlastWeek).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // With a valid subscription the period moves straight to the previous week.
        assertEquals(day(-1, 0) + " - " + day(-1, 6), periodOf(report));
        // A way forward appears only while an earlier week is shown.
        assertEquals(View.VISIBLE, report.findViewById(R.id.btnnextWeek).getVisibility());
        // Switching weeks removes the current week's PDF and writes the previous week's in its
        // place.
        assertFalse(new File(docs, "Bewegungsbogen" + day(0, 0) + ".pdf").exists());
        assertTrue(new File(docs, "Bewegungsbogen" + day(-1, 0) + ".pdf").exists());

        ArrayList<Uri> streams = send(report).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The PDF plus the single graph for day(-1, 3).
        assertEquals(2, streams.size());
        assertTrue(streams.get(1).toString().endsWith("/graph" + day(-1, 3) + ".png"));

        report.findViewById(R.id.btnnextWeek).performClick();
        // Back on the current week the forward button is hidden again, since no later week is
        // offered.
        assertEquals(day(0, 0) + " - " + day(0, 6), periodOf(report));
        assertEquals(View.INVISIBLE, report.findViewById(R.id.btnnextWeek).getVisibility());
        // Leaving the earlier week also removes the graph that was drawn for it.
        assertFalse(new File(docs, "graph" + day(-1, 3) + ".png").exists());
    }
}
