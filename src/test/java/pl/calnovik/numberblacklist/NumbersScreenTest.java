/*
 * Drives the main numbers screen through Host and checks both what the user sees and what ends up
 * in the PhoneNumberDBUtil database. Each test starts from Host.reset(). It then seeds the
 * database or a file before Host.start(), so the screen reads them when it opens. From there it
 * acts through the floating menu, dialogs, row switches and context menus. Rows are compared as "
 * | "-joined strings from Host.rows, and stored actions are read back through getActionType.
 * Private helpers open a row's context menu, answer a contact pick, read the numbers offered in a
 * list dialog and tick one of them.
 */
package pl.calnovik.numberblacklist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class NumbersScreenTest {

    @Before
    public void setUp() {
        // Runs before each test, so no test depends on rows, dialogs or toasts left over from an
        // earlier one.
        Host.reset();
    }

    @Test
    public void opensOnTheSavedListWithTitleMenuAndAlert() {
        // The number is stored before the activity starts, so it must appear in the very first
        // list load.
        new PhoneNumberDBUtil(RuntimeEnvironment.getApplication()).addUserPhoneNumber(16505550123L, 2, "Spam");
        MainActivity activity = Host.start();

        assertEquals("Number Blacklist", activity.getTitle());
        // A row string is name, stored digits, then the Block and Notify labels. The name appears
        // only when it is not empty: compare the nameless rows added by hand below. Both labels
        // appear whatever the switch state; the migrated Shop row below is not blocked yet still
        // shows Block.
        assertEquals(Collections.singletonList("Spam | 16505550123 | Block | Notify"),
                Host.rows(activity.findViewById(R.id.rv_numbers)));
        // No READ_PHONE_STATE grant here, so the alert button stays visible; the next test grants
        // it and expects GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_alert).getVisibility());
        // The floating menu holds four buttons; the tests below reach them by label, such as Add
        // number, From call log and From contacts.
        assertEquals(4, Host.all(activity.findViewById(R.id.fam_menu), com.github.clans.fab.FloatingActionButton.class).size());

        // The alert button leads to the Settings screen, which is recognised by the activity
        // title.
        Host.click(activity.findViewById(R.id.btn_alert));
        assertEquals("Settings", activity.getTitle());
    }

    @Test
    public void alertHiddenWhileActiveWithPhoneStatePermission() {
        // The permission is granted before start, so the visibility check made while the screen
        // opens already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Host.start();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_alert).getVisibility());
    }

    @Test
    public void addsNumberByHandAsE164() {
        MainActivity activity = Host.start();
        // The typed "(650) 555-0123" is stored as 16505550123: punctuation is dropped and the
        // country code 1 is put in front.
        Host.fab(activity, "Add number");
        Host.type(Host.dialog(), "(650) 555-0123");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);

        View list = activity.findViewById(R.id.rv_numbers);
        assertEquals(Collections.singletonList("16505550123 | Block | Notify"), Host.rows(list));

        // "+1 650-555-0123" normalises to the same 16505550123, so it is refused as a duplicate
        // and the list keeps one row.
        Host.fab(activity, "Add number");
        Host.type(Host.dialog(), "+1 650-555-0123");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("This number is already on the list", ShadowToast.getTextOfLatestToast());

        // Confirming an empty field only toasts; the row count after it proves nothing was added.
        Host.fab(activity, "Add number");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No number given", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.rows(list).size());
    }

    @Test
    public void rowSwitchesSaveActionBits() {
        PhoneNumberDBUtil db = new PhoneNumberDBUtil(RuntimeEnvironment.getApplication());
        // Action type 0 starts the row with both switches off.
        db.addUserPhoneNumber(16505550123L, 0, "");
        MainActivity activity = Host.start();
        View list = activity.findViewById(R.id.rv_numbers);
        // Called only for its effect on the list, before the row's switches are looked up inside
        // it.
        Host.rows(list);

        // The action type acts as bits, with Block worth 2 and Notify worth 1: 0 becomes 2, then
        // 3, and clearing Block leaves 1.
        Host.click(list.findViewById(R.id.cb_block));
        assertEquals(2, db.getPhoneNumber(16505550123L).getActionType());
        Host.click(list.findViewById(R.id.cb_notify));
        assertEquals(3, db.getPhoneNumber(16505550123L).getActionType());
        Host.click(list.findViewById(R.id.cb_block));
        assertEquals(1, db.getPhoneNumber(16505550123L).getActionType());
    }

    @Test
    public void contextMenuEditsNameSwapsNumberAndRemovesWithUndo() {
        PhoneNumberDBUtil db = new PhoneNumberDBUtil(RuntimeEnvironment.getApplication());
        db.addUserPhoneNumber(16505550123L, 2, "Old");
        MainActivity activity = Host.start();
        View list = activity.findViewById(R.id.rv_numbers);

        contextMenu(activity, list, R.id.menu_edit_name);
        Host.type(Host.dialog(), "New");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("New | 16505550123 | Block | Notify"), Host.rows(list));

        // A new number replaces the row's key: "650 555 0199" is saved as 16505550199, the old
        // 16505550123 entry is gone, and action type 2 moves to the new key.
        contextMenu(activity, list, R.id.menu_edit_number);
        Host.type(Host.dialog(), "650 555 0199");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("New | 16505550199 | Block | Notify"), Host.rows(list));
        assertEquals(null, db.getPhoneNumber(16505550123L));
        assertEquals(2, db.getPhoneNumber(16505550199L).getActionType());

        // Removal is confirmed in a dialog, and the Snackbar action brings the row back with its
        // name and number.
        contextMenu(activity, list, R.id.menu_remove);
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), Host.rows(list));
        Host.click(activity.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals(Collections.singletonList("New | 16505550199 | Block | Notify"), Host.rows(list));

        // 16505550100 is put straight into the database. Changing the listed number to it must
        // leave the 0199 entry untouched, still with action type 2.
        db.addUserPhoneNumber(16505550100L, 0, "");
        contextMenu(activity, list, R.id.menu_edit_number);
        Host.type(Host.dialog(), "650 555 0100");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, db.getPhoneNumber(16505550199L).getActionType());
    }

    /**
     * Opens the context menu of the first row and picks itemId the way a long press would.
     * Host.rows runs first so child 0 exists. The menu is filled by the row's own
     * createContextMenu, and onMenuItemSelected with FEATURE_CONTEXT_MENU hands the choice to the
     * activity. Host.idle then lets the resulting dialog or list update run.
     */
    private static void contextMenu(MainActivity activity, View list, int itemId) {
        Host.rows(list);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        ((RecyclerView) list).getChildAt(0).createContextMenu(menu);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(itemId));
        Host.idle();
    }

    @Test
    public void movesOldBlacklistFileIntoTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Old file format, one entry per line split by semicolons. Judging by the checks below,
        // the third field decides blocking: Mom is true and is blocked, Shop is false and is not.
        // The three-field Short line is not carried over.
        try (FileOutputStream out = context.openFileOutput("blacklist", Context.MODE_PRIVATE)) {
            out.write("6505550123;Mom;true;1;2\n6505550124;Shop;false;1;2\n6505550125;Short;true\n".getBytes());
        }
        MainActivity activity = Host.start();

        // Only the two five-field lines arrive, each with 1 put in front of the number.
        assertEquals(Arrays.asList("Mom | 16505550123 | Block | Notify", "Shop | 16505550124 | Block | Notify"),
                Host.rows(activity.findViewById(R.id.rv_numbers)));
        PhoneNumberDBUtil db = new PhoneNumberDBUtil(context);
        assertTrue(db.getPhoneNumber(16505550123L).shouldBeBlocked());
        assertFalse(db.getPhoneNumber(16505550124L).shouldBeBlocked());
        // The old file is deleted once its lines are moved into the database.
        assertFalse(context.getFileStreamPath("blacklist").exists());
    }

    @Test
    public void importsFromCallLogOncePerNumberNewestFirst() {
        MainActivity activity = Host.start();
        // Without the permission, the first tap only requests READ_CALL_LOG. The interrupted
        // request and the later grant must still leave the button working.
        Host.fab(activity, "From call log");
        assertEquals(Collections.singletonList(Manifest.permission.READ_CALL_LOG),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        Host.interruptPermissions(activity);

        Host.answerPermissions(activity, true);
        // Calls are logged at times 1000, 3000 and 2000, plus a "-1" number at 4000. The chooser
        // lists each number once with the newest call first: 0199 (3000) before 0123 (2000 beats
        // 1000). The -1 entry is left out.
        Host.call("6505550123", 1000);
        Host.call("6505550199", 3000);
        Host.call("6505550123", 2000);
        Host.call("-1", 4000);
        Host.fab(activity, "From call log");

        assertEquals(Arrays.asList("6505550199", "6505550123"), choices(Host.dialog()));
        // Position 1 is 6505550123, which is saved as 16505550123.
        check(Host.dialog(), 1);
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("16505550123 | Block | Notify"),
                Host.rows(activity.findViewById(R.id.rv_numbers)));
    }

    @Test
    public void importsCheckedNumbersOfPickedContact() {
        MainActivity activity = Host.start();
        Host.fab(activity, "From contacts");
        assertEquals(Collections.singletonList(Manifest.permission.READ_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        Host.answerPermissions(activity, true);
        // Ann has two numbers and Bob has none. The chooser shows Ann's numbers as 16505550111 and
        // 6505550112, yet both are saved with the leading 1.
        long ann = Host.contact("Ann", "+1 650 555 0111", "650-555-0112");
        long bob = Host.contact("Bob");
        pick(activity, ann);
        assertEquals(Arrays.asList("16505550111", "6505550112"), choices(Host.dialog()));
        check(Host.dialog(), 0);
        check(Host.dialog(), 1);
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Ann | 16505550111 | Block | Notify", "Ann | 16505550112 | Block | Notify"),
                Host.rows(activity.findViewById(R.id.rv_numbers)));

        // Picking a contact with no numbers toasts "No number given" and opens no new dialog, so
        // the latest dialog is still the earlier one.
        Dialog importDialog = Host.dialog();
        pick(activity, bob);
        assertEquals("No number given", ShadowToast.getTextOfLatestToast());
        assertSame(importDialog, Host.dialog());
    }

    /**
     * Taps From contacts, checks that an ACTION_PICK activity was started for a result, and
     * answers it with RESULT_OK and the contact's URI under Contacts.CONTENT_URI. Host.idle lets
     * the follow-up query and dialog run.
     */
    private static void pick(MainActivity activity, long contactId) {
        Host.fab(activity, "From contacts");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        Host.idle();
    }

    /**
     * The dialog's list is backed by a cursor, so each item is a Cursor moved to that row, and its
     * text is read from the "number" column.
     */
    private static List<String> choices(Dialog dialog) {
        ListAdapter adapter = ((AlertDialog) dialog).getListView().getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            numbers.add(row.getString(row.getColumnIndex("number")));
        }
        return numbers;
    }

    /**
     * Ticks an entry as a tap would, passing the adapter's id for that position; no row view is
     * needed for the click to reach the dialog.
     */
    private static void check(Dialog dialog, int position) {
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }
}
