/*
 * Walks through the screens reached from MainActivity's options menu: Settings, Planner, History
 * and About. Each screen is recognised by the activity title, and its lists are read as " |
 * "-joined row strings from Host.rows. The planner is driven through its day spinner and time
 * pickers, and the history is seeded straight into the database. Helpers set a time through the
 * TimePickerDialog and match rows that contain a timestamp against regular expressions.
 */
package pl.calnovik.numberblacklist;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void optionsMenuOpensEachScreenAndBackReturnsToNumbers() {
        MainActivity activity = Host.start();
        int[] items = {R.id.action_settings, R.id.action_planner, R.id.action_history, R.id.action_about};
        String[] titles = {"Settings", "Planner", "History", "About"};
        for (int i = 0; i < items.length; i++) {
            // Each item is picked twice in a row, yet one Back still returns to the numbers list,
            // so the repeat must not stack a second screen.
            Host.menu(activity, items[i]);
            Host.menu(activity, items[i]);
            assertEquals(titles[i], activity.getTitle());
            activity.onBackPressed();
            Host.idle();
            assertEquals("Number Blacklist", activity.getTitle());
        }
    }

    @Test
    public void plannerAddsDaySetsTimesAndKeepsThem() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.action_planner);
        Spinner days = (Spinner) activity.findViewById(R.id.sp_add_day);
        // Seven day choices; position 1 is the one shown as Monday.
        assertEquals(7, days.getAdapter().getCount());
        days.setSelection(1);
        Host.click(activity.findViewById(R.id.btn_add_day));
        View week = activity.findViewById(R.id.rv_week);
        assertEquals(Collections.singletonList("Monday | 00:00 | 00:00"), Host.rows(week));

        // A start of 10:00 after the end of 00:00 triggers the warning toast and moves the end up
        // to 10:00 as well.
        setTime(week.findViewById(R.id.tv_from), 10, 0);
        assertEquals("The start can't be later than the end", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Monday | 10:00 | 10:00"), Host.rows(week));
        // The end is first set to 12:30. An end of 9:15, before the 10:00 start, warns again and
        // pulls the start down to 09:15. The toast is reset first, so the check sees the new
        // toast.
        setTime(week.findViewById(R.id.tv_to), 12, 30);
        ShadowToast.reset();
        setTime(week.findViewById(R.id.tv_to), 9, 15);
        assertEquals("The start can't be later than the end", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Monday | 09:15 | 09:15"), Host.rows(week));

        activity.onBackPressed();
        Host.idle();
        // Leaving and reopening the planner shows the same day and times, so they are stored and
        // not only held by the view.
        Host.menu(activity, R.id.action_planner);
        week = activity.findViewById(R.id.rv_week);
        assertEquals(Collections.singletonList("Monday | 09:15 | 09:15"), Host.rows(week));

        Host.click(week.findViewById(R.id.ib_delete));
        assertEquals(Collections.emptyList(), Host.rows(week));
    }

    /**
     * Opens the picker by tapping the time label, sets the hour and minute, and confirms with the
     * positive button.
     */
    private static void setTime(View button, int hour, int minute) {
        Host.click(button);
        Dialog dialog = Host.dialog();
        ((TimePickerDialog) dialog).updateTime(hour, minute);
        Host.click(((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void historyListsBlockedNumbersWithCountTimeAndName() {
        PhoneNumberDBUtil db = new PhoneNumberDBUtil(RuntimeEnvironment.getApplication());
        SQLiteDatabase heldByScreen = PhoneNumberDBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        db.addUserPhoneNumber(16505550123L, 2, "Spam");
        // Two counts for one number give a single history row with count 2.
        db.addBlockedNumberCount(16505550123L);
        db.addBlockedNumberCount(16505550123L);
        Cursor history = PhoneNumberDBUtil.getAllBlockedHistoryCursor(heldByScreen);
        assertEquals(1, history.getCount());
        history.close();
        // A controller of its own lets the test pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.menu(activity, R.id.action_history);
        assertEquals("History", activity.getTitle());
        View list = activity.findViewById(R.id.rv_blocked_history);
        // The time column is checked only for the shape of two or more whitespace-separated parts,
        // since its text depends on when the test runs.
        assertMatch(Collections.singletonList("Spam | 16505550123 | \\S+ \\S+.* | 2"), Host.rows(list));

        // A count for -1 records an unlisted blocked call. Pause and resume reload the list, which
        // then has an Unlisted row with no number. The rows are sorted because their order is not
        // checked.
        db.addBlockedNumberCount(-1L);
        controller.pause().resume();
        Host.idle();
        List<String> rows = Host.rows(list);
        Collections.sort(rows);
        assertMatch(Arrays.asList("Spam \\| 16505550123 \\| \\S+ \\S+.* \\| 2", "Unlisted \\| \\S+ \\S+.* \\| 1"), rows);
    }

    /**
     * The row count is compared first, with the rows as the failure message. Each plain " | " in a
     * pattern becomes an escaped pipe before matching, so patterns that are already escaped pass
     * through unchanged.
     */
    private static void assertMatch(List<String> patterns, List<String> rows) {
        assertEquals(rows.toString(), patterns.size(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(rows.get(i), rows.get(i).matches(patterns.get(i).replace(" | ", " \\| ")));
        }
    }

    @Test
    public void aboutShowsVersionAndLogoOpensWebPage() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.action_about);
        assertEquals("Version 2.0.5.87570e5", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        // Tapping the logo starts an ACTION_VIEW intent for the web page.
        Host.click(activity.findViewById(R.id.iv_vb_logo));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://calnovik.pl", intent.getDataString());
    }
}
