/*
 * Lets the user pick a contact from the system contacts app and then collects that contact's phone
 * numbers. letUserChoseContact starts the picker; the caller's result handler then passes the
 * returned Intent to getAllPhonesNumbersWithName. That method first resolves the picked contact's
 * id through getChosenContactID, which also checks the contact's has-phone flag, and then queries
 * the phone rows for that id. Each number is reduced to its digits and paired with the display
 * name. A toast tells the user when the contact has no usable number.
 */
package pl.calnovik.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.Toast;

import java.util.ArrayList;

import pl.calnovik.utils.contactpicker.R;

import timber.log.Timber;

public class ContactPicker {

    /**
     * The caller gets the pick back in its activity result handler under this requestCode, and
     * must pass that result Intent on to getAllPhonesNumbersWithName.
     */
    public static void letUserChoseContact(int requestCode, Activity caller) {
        Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
        Toast.makeText(caller, caller.getString(R.string.contact_picker_choose_contact), Toast.LENGTH_LONG).show();
        caller.startActivityForResult(intent, requestCode);
    }

    //Returns null if contact doesn't have any phone number
    public static ArrayList<String[]> getAllPhonesNumbersWithName(Intent data, Activity callerActivity) {

        // A null id covers a missing result URI, an empty lookup and a contact whose has-phone
        // flag is not set; in that last case the toast has already been shown.
        String chosenContactID = getChosenContactID(data, callerActivity);
        if (chosenContactID == null) {
            return null;
        }
        String[] projection = {
                Phone.NUMBER,
                Phone.DISPLAY_NAME
        };

        ArrayList<String[]> extractedPhones = new ArrayList<>();

        // Selects every phone row belonging to the chosen contact by comparing its contact id
        // column with the id read from the picked contact.
        Cursor cursor = callerActivity.getContentResolver().query(
                Phone.CONTENT_URI,
                projection,
                Phone.CONTACT_ID + "=" + chosenContactID, null, null);

        if (cursor != null) {

            final int numberIdx = cursor.getColumnIndex(Phone.NUMBER);
            final int nameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);

            while (cursor.moveToNext()) {

                // Keeps digits only, so "(12) 345-678" becomes "12345678"; a number with no digits
                // becomes empty and is skipped.
                String number = cursor.getString(numberIdx).replaceAll("[^0-9]", "");

                if (!number.equals("")) {
                    String[] container = new String[]{number, cursor.getString(nameIdx)};
                    extractedPhones.add(container);
                }
            }
            cursor.close();

            // The flag said the contact has a number, but no row kept a digit, so the user gets
            // the same no-number toast and the caller gets null; a null cursor instead returns the
            // empty list.
            if (extractedPhones.isEmpty()) {
                nonNumber(callerActivity);
                extractedPhones = null;
            }
        }
        return extractedPhones;
    }

    /**
     * Reads the id and has-phone flag from the URI the picker returned; gives null if the URI is
     * missing, the query is empty, or the flag is not "1".
     */
    private static String getChosenContactID(Intent data, Activity callerActivity) {
        String chosenContactID = null;
        Uri uri = data.getData();
        String[] projection = {Contacts._ID, Contacts.HAS_PHONE_NUMBER};
        //if somehow error in Intent transfer happened intent.data field will be null
        if (uri != null) {
            Cursor cursor = callerActivity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                int columnHasPhone_Idx = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                String hasPhone = cursor.getString(columnHasPhone_Idx);
                // The flag is read as text, so only the exact string "1" counts as having a
                // number.
                boolean hasPhoneBool = hasPhone.equals("1");
                //contact has at least one number
                if (hasPhoneBool) {
                    int idColumn_Idx = cursor.getColumnIndex(Contacts._ID);
                    chosenContactID = cursor.getString(idColumn_Idx);
                } else {
                    nonNumber(callerActivity);
                }
            } else {
                //cursor is empty, how?
                Timber.wtf("Query from pick up contact returned no results");
            }
            cursor.close();
        }

        return chosenContactID;
    }

    /**
     * Shows the no-number toast; both the flag check and the empty digit-filtered list lead here.
     */
    private static void nonNumber(Activity callerActivity) {
        Toast.makeText(callerActivity, callerActivity.getString(R.string.contact_picker_no_number), Toast.LENGTH_LONG).show();
    }

}
