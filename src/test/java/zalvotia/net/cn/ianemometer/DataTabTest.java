package zalvotia.net.cn.ianemometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import jxl.Sheet;
import jxl.Workbook;

public class DataTabTest extends AppTestBase {

    /**
     * Set by showData: the data tab's list, read through cell and through its adapter's item
     * count.
     */
    private RecyclerView rows;

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void openDataTab(String... winds) {
        launchConnected();
        showData(winds);
    }

    /**
     * Each wind value is sent with one second of clock after it; idle(0) then runs what the tab
     * switch posted before the list is looked up.
     */
    private void showData(String... winds) {
        activity.findViewById(R.id.btn_start).performClick();
        for (String wind : winds) {
            meter.wind = wind;
            sendAndWait(1000);
        }
        activity.findViewById(R.id.rb_data).performClick();
        idle(0);
        rows = activity.findViewById(R.id.rlv_show_data);
    }

    /**
     * Reads a cell from the child view at that position, so it only works for rows the
     * RecyclerView has laid out.
     */
    private String cell(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the title-bar popup and waits 300 ms for it to show. It then clicks one entry and
     * checks that the click closed the popup again.
     */
    private void export(int entry) {
        activity.findViewById(R.id.rv_title_right).performClick();
        idle(300);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        idle(300);
        assertFalse(popup.isShowing());
    }

    /**
     * The export finishes on another thread, so this polls up to 500 times, sleeping 10 ms and
     * running main-looper work each time, about five seconds in all; it returns null if nothing
     * was started by then.
     */
    private Intent awaitStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 500 && (started = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        return started;
    }

    /**
     * Checks that the chooser wraps an ACTION_SEND whose stream is a content URI of the app's
     * FileProvider authority with the given ending, then returns the shared file's bytes.
     */
    private byte[] shared(Intent chooser, String suffix) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("zalvotia.net.cn.ianemometer.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(suffix));
        return activity.getContentResolver().openInputStream(uri).readAllBytes();
    }

    // Readings are listed under unit titles; a wind or temperature unit change starts a new list
    @Test
    public void readingsListedUnderUnitTitles() {
        // Two sends give three rows: row 0 has ID 0, wind 3.2 and the meter's unchanged
        // temperature, and row 2 shows 4.8.
        openDataTab("3.2", "4.8");
        assertEquals("Wind (km/h)", text(R.id.tv_wind_title));
        assertEquals("Temp (°C)", text(R.id.tv_temp_title));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("0", cell(0, R.id.tv_id));
        assertEquals("3.2", cell(0, R.id.tv_wind_value));
        assertEquals("25.6", cell(0, R.id.tv_temp_value));
        assertEquals("4.8", cell(2, R.id.tv_wind_value));

        // Wind unit 5 switches the title to m/s and restarts the list, so only the 7.0 reading is
        // left.
        meter.windUnit = 5;
        meter.wind = "7.0";
        sendAndWait(0);
        assertEquals("Wind (m/s)", text(R.id.tv_wind_title));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("7.0", cell(0, R.id.tv_wind_value));

        // A further reading comes in before the temperature unit changes, yet after the change the
        // list again holds just one row.
        sendAndWait(1000);
        meter.tempUnit = 2;
        meter.temp = "77.0";
        sendAndWait(0);
        assertEquals("Temp (°F)", text(R.id.tv_temp_title));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("77.0", cell(0, R.id.tv_temp_value));
    }

    // The popup's Excel and Text entries write the list to .xls and .txt and share them
    @Test
    public void exportsExcelAndTextAndSharesThem() throws Exception {
        openDataTab("3.2", "4.8");
        export(R.id.rv_save_excel);
        Intent chooser = awaitStarted();
        int n = rows.getAdapter().getItemCount();
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(shared(chooser, ".xls"))).getSheet(0);
        // Sheet row 0 holds the titles, and sheet row r matches screen row r - 1. Its ID is
        // counted from 1, so screen ID 0 becomes 1 in the file.
        String[] titles = {"ID", "Time", "Wind Value(km/h)", "Temp Value(°C)"};
        for (int c = 0; c < 4; c++) {
            assertEquals(titles[c], sheet.getCell(c, 0).getContents());
        }
        assertEquals(n + 1, sheet.getRows());
        for (int r = 1; r <= n; r++) {
            assertEquals(String.valueOf(r), sheet.getCell(0, r).getContents());
            assertEquals(cell(r - 1, R.id.tv_time), sheet.getCell(1, r).getContents());
            assertEquals(cell(r - 1, R.id.tv_wind_value), sheet.getCell(2, r).getContents());
            assertEquals(cell(r - 1, R.id.tv_temp_value), sheet.getCell(3, r).getContents());
        }

        export(R.id.rv_save_txt);
        chooser = awaitStarted();
        n = rows.getAdapter().getItemCount();
        // Decoded with the default charset and split on newlines, giving the title line plus one
        // line per row.
        String[] lines = new String(shared(chooser, ".txt"), Charset.defaultCharset()).split("\n");
        assertEquals(n + 1, lines.length);
        // The dot matches any one character where the degree sign stands; each title is followed
        // by six spaces.
        assertTrue(lines[0], lines[0].matches("ID {6}Time {6}Wind Value\\(km/h\\) {6}Temp Value\\(.C\\) {6}"));
        for (int r = 1; r <= n; r++) {
            // Data lines put six spaces after the ID and twelve between the other fields, with
            // nothing after the last field.
            assertEquals(r + "      " + cell(r - 1, R.id.tv_time) + "            " + cell(r - 1, R.id.tv_wind_value)
                    + "            " + cell(r - 1, R.id.tv_temp_value), lines[r]);
        }
    }

    // Readings that come while an export is under way stay out of its file
    @Test
    public void exportWritesTheRowsAsClicked() throws Exception {
        openDataTab("3.2", "4.8");
        // The latch holds the export's thread until the new reading has been handled on the main
        // thread.
        CountDownLatch go = new CountDownLatch(1);
        Thread test = Thread.currentThread();
        // Log output goes to ShadowLog.stream. This stream drops all text, and at its first
        // println it blocks any thread other than the test's own.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) { // the export's thread waits at its first log line
                try {
                    if (Thread.currentThread() != test) go.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        try {
            // While the export waits, wind unit 5 arrives and the title switches to m/s, which
            // starts a new list.
            export(R.id.rv_save_txt);
            meter.windUnit = 5;
            sendAndWait(1000);
            assertEquals("Wind (m/s)", text(R.id.tv_wind_title));
        } finally {
            // Released in finally, so the export thread is never left blocked when an assertion
            // above fails.
            go.countDown();
        }
        String text = new String(shared(awaitStarted(), ".txt"), Charset.defaultCharset());
        // Four lines, the title plus three km/h rows, show that the file holds the rows as they
        // were when the entry was clicked.
        assertEquals(text, 4, text.split("\n").length);
        assertTrue(text, text.contains("(km/h)"));
    }

    // After the screen is built again (a rotation), readings still reach the data tab
    @Test
    public void recreatedScreenStillListsReadings() {
        launchConnected();
        recreate();
        // The meter advertises again so that the rebuilt screen connects before any reading is
        // sent.
        meter.advertise(true);
        host.runPending();
        showData("3.2");
        assertTrue(rows.getAdapter().getItemCount() > 0);
    }

    // With no readings both exports give the no_data toast and share nothing
    @Test
    public void emptyListGivesNoDataToast() {
        // No winds are given, so Start is pressed but nothing is sent and the list stays empty.
        openDataTab();
        assertEquals(0, rows.getAdapter().getItemCount());
        for (int entry : new int[]{R.id.rv_save_excel, R.id.rv_save_txt}) {
            // Reset so that the toast checked below is the one this export made.
            ShadowToast.reset();
            export(entry);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        }
    }
}
