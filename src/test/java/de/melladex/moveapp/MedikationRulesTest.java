/*
 * Tests the medication rules in DBData and MedicineList directly, without screens: seeding
 * medicine names and their strengths, the plan grouped by intake time, the count of distinct
 * medicines per day and the other intake times of one medicine. Deleting a plan row is checked
 * against two dates. Today still lists the deleted medicine while tomorrow no longer does, so a
 * deletion affects only the days that follow. The names helper turns a list of UserMedi into a
 * sorted string so assertions do not depend on the order the queries return.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import de.melladex.moveapp.document.MedicineList;
import de.melladex.moveapp.objects.UserMedi;

/** The medication rules the plan, the detail view and the day log rest on. */
@RunWith(RobolectricTestRunner.class)
public class MedikationRulesTest {

    /** Names and strengths, sorted: the queries give no order among one time's entries. */
    static String names(ArrayList<UserMedi> medis) {
        // Each entry becomes "name strength;" and the list is sorted before joining, e.g.
        // Ropinirol 2 mg and Amantadin 100 mg give "Amantadin 100 mg;Ropinirol 2 mg;".
        ArrayList<String> out = new ArrayList<>();
        for (UserMedi m : medis)
            out.add(m.medname + " " + m.meddescription + ";");
        Collections.sort(out);
        return String.join("", out);
    }

    @Test
    public void seedOnceAndSubtitlesAsListed() throws Exception {
        DBData db = new DBData(Application.get());
        db.handleMedisFomJsonIntoDB();
        // A second seeding run must add nothing: the count stays at 7.
        db.handleMedisFomJsonIntoDB();
        assertEquals(7, db.getMedicineNames().size());
        // The strengths come back in stored order, not sorted by value.
        assertEquals(Arrays.asList("0,18 mg", "0,7 mg", "0,088 mg"), db.getSubtitelsForMedicine("Pramipexol"));
        db.addNewMEdiNAme("Madopar");
        // A name added by hand has a single empty strength.
        assertEquals(Arrays.asList(""), db.getSubtitelsForMedicine("Madopar"));
    }

    @Test
    public void savedMedicineJoinsTheList() {
        new MedicineList().saveNewMedicine(Application.get(), "Madopar");
        assertTrue(new MedicineList().getMedicineKeys().contains("Madopar"));
        // The 7 seeded names plus the new one.
        assertEquals(8, new MedicineList().getMedicineKeys().size());
    }

    @Test
    public void planGroupsByTimeAndSoftDeleteKeepsEarlierDays() throws Exception {
        DBData db = new DBData(Application.get());
        // Four rows: Amantadin 100 mg at 08:00 and 20:00, Ropinirol at 08:00, and Amantadin 200 mg
        // at 12:00.
        db.insertSelectedMedi("Amantadin", "100 mg", "1", "Tablette(n)", "08:00");
        db.insertSelectedMedi("Amantadin", "100 mg", "1", "Tablette(n)", "20:00");
        db.insertSelectedMedi("Ropinirol", "2 mg", "1", "Tablette(n)", "08:00");
        db.insertSelectedMedi("Amantadin", "200 mg", "1", "Tablette(n)", "12:00");

        HashMap<String, ArrayList<UserMedi>> plan = db.getUserMedis();
        // The plan's keys are the distinct intake times.
        assertEquals(new HashSet<>(Arrays.asList("08:00", "12:00", "20:00")), plan.keySet());
        assertEquals("Amantadin 100 mg;Ropinirol 2 mg;", names(plan.get("08:00")));
        // The same medicine, strength and amount is one medicine with two times.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Three medicines: Amantadin 100 mg counts once for its two times, then Ropinirol and
        // Amantadin 200 mg.
        assertEquals(3, db.medisForGraph(today).size());
        assertEquals(3, db.countOFDiffrentMedicamentForDay(today));

        // Lists the same name and strength at every time except the given one, with a leading
        // block of line breaks and a header; with no other time the result is empty.
        assertEquals("\n\nWeitere Einnahmezeiten:\n08:00 Uhr", db.otherTimesForMedi("Amantadin", "100 mg", "20:00"));
        assertEquals("", db.otherTimesForMedi("Amantadin", "200 mg", "12:00"));

        // Deletes Amantadin 100 mg at 08:00 only; its 20:00 row remains.
        for (UserMedi m : plan.get("08:00"))
            if (m.medname.equals("Amantadin"))
                db.deleteUserMedEntrie(m.uid);
        db.deleteUserMedEntrie(plan.get("12:00").get(0).uid);
        plan = db.getUserMedis();
        assertEquals(new HashSet<>(Arrays.asList("08:00", "20:00")), plan.keySet());
        assertEquals("Ropinirol 2 mg;", names(plan.get("08:00")));
        // Ropinirol at 08:00 and Amantadin at 20:00 remain.
        assertEquals(2, db.allusermedis().size());
        // Deleted now: still taken today, gone from tomorrow on.
        String tomorrow = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals("Amantadin 100 mg;Ropinirol 2 mg;", names(db.getMedisForHour(8, today)));
        assertEquals("Ropinirol 2 mg;", names(db.getMedisForHour(8, tomorrow)));
        // Ropinirol and Amantadin 100 mg, still taken at 20:00, give 2.
        assertEquals(2, db.countOFDiffrentMedicamentForDay(tomorrow));
    }
}
