/*
 * Tests the information and extras screens reached from the main menu. fromMain taps a menu row
 * and builds the started screen from that intent, and page does the same for an information page,
 * so each step uses the exact intent the previous screen built. Pages are checked through the HTML
 * the WebView was given or the URL it loaded. Outbound links are checked through the ACTION_VIEW
 * intents that are started.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.melladex.moveapp.activities.Information.InformationActivity;
import de.melladex.moveapp.activities.Information.InformationAuswahlActivity;
import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.activities.zusatz.ZusatzActivity;
import de.melladex.moveapp.activities.zusatz.ZusatzRechtlicheActivity;
import de.melladex.moveapp.activities.zusatz.ZusatzTulipActivity;
import de.melladex.moveapp.activities.zusatz.ZusatzViewActivity;

/** Information topics and pages, extras, and a page id that raw/pages lacks. */
@RunWith(RobolectricTestRunner.class)
public class InformationZusatzTest {

    /**
     * Asserts that the row started the expected screen before building it, so a wrong target fails
     * here.
     */
    static <T extends Activity> T fromMain(Class<T> screen, int row) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static InformationAuswahlActivity page(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InformationAuswahlActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InformationAuswahlActivity.class, next).setup().get();
    }

    static String shown(Activity page, int webView) {
        // Returns the HTML last passed to loadDataWithBaseURL on that WebView.
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void informationTopicsOpenTheirPages() {
        InformationActivity info = fromMain(InformationActivity.class, R.id.lay_information);
        ExpandableListView topics = info.findViewById(R.id.lvExpInfo);
        // The test expects three topic groups, the first titled Parkinson.
        assertEquals(3, topics.getExpandableListAdapter().getGroupCount());
        assertEquals("Parkinson", topics.getExpandableListAdapter().getGroup(0));

        // Idling lets the list lay out the expanded rows before getChildAt reads them.
        topics.expandGroup(0);
        ShadowLooper.idleMainLooper();
        // Flat positions: 0 the group, 1 and 2 its two topics.
        topics.performItemClick(topics.getChildAt(2), 2, 0);
        InformationAuswahlActivity second = page(info);
        assertEquals("Typische Beschwerden", second.getActionBar().getTitle());
        assertTrue(shown(second, R.id.wv_info).contains("<h2>Typische Beschwerden</h2>"));

        // Expanding group 1 collapses group 0. Flat position 0 is now group 0, 1 is group 1 and 2
        // is group 1's first topic.
        topics.expandGroup(1);
        ShadowLooper.idleMainLooper();
        assertFalse(topics.isGroupExpanded(0));
        topics.performItemClick(topics.getChildAt(2), 2, 0);
        InformationAuswahlActivity third = page(info);
        assertEquals("Bewegung", third.getActionBar().getTitle());
        assertTrue(shown(third, R.id.wv_info).contains("<h2>Bewegung</h2>"));
    }

    @Test
    public void pageIdMissingFromPagesLeavesThePageEmpty() {
        // Both an unknown id and a missing id still set the title from menuetext but load nothing
        // into the WebView.
        for (String id : new String[] {"99", null}) {
            Intent intent = new Intent(Application.get(), InformationAuswahlActivity.class)
                    .putExtra("menuetext", "Fehlt").putExtra("showpageid", id);
            InformationAuswahlActivity page = Robolectric.buildActivity(InformationAuswahlActivity.class, intent).setup().get();
            assertEquals("Fehlt", page.getActionBar().getTitle());
            assertNull(shadowOf((WebView) page.findViewById(R.id.wv_info)).getLastLoadDataWithBaseURL());
        }
    }

    @Test
    public void extrasOpenEveryEntry() {
        ZusatzActivity extras = fromMain(ZusatzActivity.class, R.id.lay_zusatz);
        // Tiles, the screens they should start and the URL extra each should pass, matched by
        // index. The legal and tulip screens get no URL.
        int[] tiles = {R.id.iv_hintergrundblau1, R.id.iv_hintergrundblau2, R.id.iv_hintergrundblau3,
                R.id.iv_hintergrundblau4, R.id.iv_hintergrundblau5};
        Class<?>[] screens = {ZusatzRechtlicheActivity.class, ZusatzViewActivity.class, ZusatzTulipActivity.class,
                ZusatzViewActivity.class, ZusatzViewActivity.class};
        String[] urls = {null, "https://www.parkinson-vereinigung.de/", null,
                "file:///android_asset/AppTeam.html", "file:///android_asset/Imp.html"};
        Intent[] opened = new Intent[5];
        for (int i = 0; i < 5; i++) {
            extras.findViewById(tiles[i]).performClick();
            opened[i] = shadowOf(extras).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
            assertEquals(urls[i], opened[i].getStringExtra(ZusatzViewActivity.EXT_URL));
        }
        // Each logo is expected to start a view intent for its own site.
        int[] logos = {R.id.iv_tulip_logo, R.id.iv_melladex_logo, R.id.iv_neuro_logo, R.id.iv_parkinson_hilfe, R.id.iv_aok_logo};
        String[] sites = {"https://www.tulip-gala.org", "https://www.app-developer.example", "https://www.neuro-clinic.example",
                "https://www.deutsche-parkinson-hilfe.de", "https://www.aok.de/nordost"};
        for (int i = 0; i < 5; i++) {
            extras.findViewById(logos[i]).performClick();
            Intent web = shadowOf(extras).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(sites[i], web.getDataString());
        }

        // Builds the screens from the intents the tiles started. The two asset pages load their
        // URL and take the title extra as their action bar title.
        ZusatzRechtlicheActivity legal = Robolectric.buildActivity(ZusatzRechtlicheActivity.class, opened[0]).setup().get();
        assertEquals("Rechtliche Erklärung", legal.getActionBar().getTitle());
        for (int i : new int[] {3, 4}) {
            ZusatzViewActivity view = Robolectric.buildActivity(ZusatzViewActivity.class, opened[i]).setup().get();
            assertEquals(urls[i], shadowOf((WebView) view.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(opened[i].getStringExtra(ZusatzViewActivity.EXT_TITLE), view.getActionBar().getTitle());
        }
        ZusatzTulipActivity tulip = Robolectric.buildActivity(ZusatzTulipActivity.class, opened[2]).setup().get();
        // The tulip screen's logo opens its site inside the in-app web screen, with a trailing
        // slash. The same logo on the extras screen starts a view intent instead.
        tulip.findViewById(R.id.iv_tulip_logo).performClick();
        Intent gala = shadowOf(tulip).getNextStartedActivity();
        assertEquals(ZusatzViewActivity.class.getName(), gala.getComponent().getClassName());
        assertEquals("https://www.tulip-gala.org/", gala.getStringExtra(ZusatzViewActivity.EXT_URL));
    }
}
