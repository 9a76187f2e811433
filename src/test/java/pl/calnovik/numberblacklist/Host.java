/*
 * Static helpers shared by the Robolectric tests. They run the main looper after each UI action,
 * so posted work has finished before a test checks anything. They also fake the system's answers
 * to permission requests, read dialogs, menus and list rows out of the view tree, and seed the
 * emulated call log and contacts providers. Tests call reset in their setUp.
 */
package pl.calnovik.numberblacklist;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.receivers.PhoneReceiver;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: start the app as the launcher does and reach into what it shows.
 */
final class Host {

    private Host() {
    }

    /** Drops the app's process-wide singletons, which would outlive a test in the sandbox. */
    static void reset() {
        // The fields are named as strings, so renaming either one makes ReflectionHelpers fail at
        // run time.
        ReflectionHelpers.setStaticField(PhoneNumberDBHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PhoneReceiver.class, "blockingManager", null);
    }

    static MainActivity start() {
        // setup runs create, start and resume and makes the activity visible; idle then drains
        // what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps the floating menu's button with the given label. */
    static void fab(Activity activity, String label) {
        // all searches the menu depth first, so the first button with that label is tapped.
        for (FloatingActionButton button : all(activity.findViewById(R.id.fam_menu), FloatingActionButton.class)) {
            if (label.equals(button.getLabelText())) {
                click(button);
                return;
            }
        }
        throw new AssertionError("No button " + label);
    }

    /** Answers the last permission request as the system does, granting all or none of it. */
    static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granting before dispatch makes later permission checks in the activity agree with
            // the results it receives.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // One result per requested permission, all the same: a request for two permissions with
        // grant false gives {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The system returns results through an intent with these extras, and
        // dispatchRequestPermissionsResult reads them and calls onRequestPermissionsResult.
        dispatchPermissions(activity, request.requestCode, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Ends the last permission request as an interrupted one: the system delivers no results. */
    static void interruptPermissions(Activity activity) {
        // Null data reaches onRequestPermissionsResult as empty name and result arrays, as when
        // the request was cancelled.
        dispatchPermissions(activity, shadowOf(activity).getLastRequestedPermission().requestCode, null);
    }

    private static void dispatchPermissions(Activity activity, int requestCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, String text) {
        // Types into the first EditText found depth first; throws IndexOutOfBoundsException if the
        // dialog has none.
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
    }

    static void press(Dialog dialog, int which) {
        // Works only for support-library AlertDialogs; which is a DialogInterface.BUTTON_*
        // constant.
        click(((android.support.v7.app.AlertDialog) dialog).getButton(which));
    }

    /** The texts of the list's rows, each row's visible texts joined by " | ". */
    static List<String> rows(View view) {
        RecyclerView list = (RecyclerView) view;
        // Laying the list out at 480 by 2000 pixels makes it create its row views; only rows that
        // fit in that height become children and are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (TextView text : all(list.getChildAt(i), TextView.class)) {
                // Hidden and empty texts are skipped: a row showing "Ann", an empty label and "3"
                // reads "Ann | 3".
                if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                    row.append(row.length() > 0 ? " | " : "").append(text.getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself counts first, then its children in order, so results come in depth-first
        // pre-order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    static void call(String number, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Inserts the contact, then one phone row per number tied to its id; with no numbers the
     * contact has no phones. Returns the new contact id.
     */
    static long contact(String name, String... numbers) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values));
        for (String number : numbers) {
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
        return id;
    }

    /** The overlay services started to show something, leaving out the requests to stop. */
    static List<Intent> shows(Context context) {
        List<Intent> shows = new ArrayList<>();
        Intent intent;
        // Each call drains the queue of started services, so a later call sees only services
        // started after it.
        while ((intent = shadowOf((Application) context).getNextStartedService()) != null) {
            if (!intent.getBooleanExtra("stopOverlay", false)) {
                shows.add(intent);
            }
        }
        return shows;
    }
}
