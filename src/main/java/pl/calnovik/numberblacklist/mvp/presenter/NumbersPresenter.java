/*
 * Manages the user's blocked-number list for a view that displays it, reading and writing through
 * PhoneNumberDBUtil and reporting each outcome as a toast, snackbar or refreshed list. Every
 * number that is typed, swapped in or carried over from the old list goes through addNumber.
 * addNumber normalizes the number to an E.164 long and refuses it when it is empty or already
 * listed. Call-log and contact imports build a MatrixCursor with id, number, name and checked
 * columns and pass it to the view's import dialog. Permission checks ask the view to request a
 * missing permission and report false.
 */
package pl.calnovik.numberblacklist.mvp.presenter;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.mvp.contract.NumbersContract;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.NumberCursor;
import pl.calnovik.numberblacklist.utils.OldFileReader;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;

import timber.log.Timber;

public class NumbersPresenter implements NumbersContract.Presenter {

    private final NumbersContract.View mNumbersView;
    private PhoneNumberDBUtil mDBUtil;
    /**
     * Makes the first loadNumbers call load even when it is not forced; after that call it is
     * always false.
     */
    private boolean mFirstLoad = true;

    public NumbersPresenter(@NonNull NumbersContract.View numbersView,
                            @NonNull PhoneNumberDBUtil dbUtil) {
        mNumbersView = numbersView;
        mDBUtil = dbUtil;

        // The presenter hands itself to the view on construction, so the view must be ready to
        // accept it at that point.
        mNumbersView.setPresenter(this);
    }

    @Override
    public void loadNumbers(boolean forceUpdate) {
        // Later unforced calls leave the shown list untouched; every mutation below passes true.
        if (forceUpdate || mFirstLoad) {
            mNumbersView.showNumbers(mDBUtil.getUsersPhoneNumbers());
        }

        mFirstLoad = false;
    }

    @Override
    public void loadOldNumbers() {
        OldFileReader oldFileReader = new OldFileReader(mNumbersView.getContext(), mDBUtil);

        // Each old entry is re-added through addNumber, so it is normalized and checked for
        // duplicates like a typed number. Each entry produces its own toast or snackbar and its
        // own reload. The old list is cleared afterwards, whatever the outcome of each entry.
        if (oldFileReader.oldListExists()) {
            ArrayList<PhoneNumber> oldPhoneNumbers = oldFileReader.getOldNumberList();

            for (PhoneNumber phoneNumber : oldPhoneNumbers) {
                addNumber(String.valueOf(phoneNumber.getNumber()),
                        phoneNumber.getActionType(), phoneNumber.getName());
            }

            oldFileReader.clearOldList();
        }
    }

    @Override
    public void setBlock(PhoneNumber phoneNumber, boolean block) {
        // The database is written only when setBlock reports true; setNotify below follows the
        // same rule.
        if (phoneNumber.setBlock(block)) {
            mDBUtil.changeActionForUserPhoneNumber(phoneNumber.getNumber(), phoneNumber.getActionType());
        }
    }

    @Override
    public void setNotify(PhoneNumber phoneNumber, boolean notify) {
        if (phoneNumber.setNotify(notify)) {
            mDBUtil.changeActionForUserPhoneNumber(phoneNumber.getNumber(), phoneNumber.getActionType());
        }
    }

    @Override
    public void swapNumber(PhoneNumber phoneNumber, String newNumber) {
        // Deleted first so the new number is not refused as a duplicate when it matches the old
        // one; a refused new number puts the old entry back.
        mDBUtil.deleteUserPhoneNumber(phoneNumber.getNumber());
        if (!addNumber(newNumber, phoneNumber.getActionType(), phoneNumber.getName())) {
            // The old entry is restored with its original number, action and name directly,
            // without the duplicate check.
            mDBUtil.addUserPhoneNumber(phoneNumber.getNumber(), phoneNumber.getActionType(), phoneNumber.getName());
        }
    }

    @Override
    public void addNumber(String number) {
        addNumber(number, 0, "");
    }

    @Override
    public boolean addNumber(String number, int action, String name) {
        // number must not be null; an empty string is refused before any parsing is done.
        if (number.isEmpty()) {
            mNumbersView.showNumberEmptyToast();
            return false;
        }

        // The country code from BlockingManager lets a number without an international prefix be
        // resolved to a full E.164 value.
        PhoneNumberLibExtension phoneNumberLib = new PhoneNumberLibExtension(
                PhoneNumberUtil.getInstance(), number, BlockingManager.getCountryCode(mNumbersView.getContext()));

        // Duplicates are compared on the normalized long, so two spellings that normalize to the
        // same value count as one number.
        if (mDBUtil.isMatchingUserNumber(phoneNumberLib.getE164Long())) {
            mNumbersView.showPhoneNumberDuplicatedToast();
            return false;
        } else {
            mDBUtil.addUserPhoneNumber(phoneNumberLib.getE164Long(), action, name);
            mNumbersView.showPhoneNumberAddedSnackbar();

            loadNumbers(true);
        }
        return true;
    }

    @Override
    public void editNumberName(PhoneNumber phoneNumber, String name) {
        // Both the in-memory object and the stored row, which is found by number, receive the new
        // name.
        phoneNumber.setName(name);
        mDBUtil.changeNameForUserPhoneNumber(phoneNumber.getNumber(), name);
        mNumbersView.showPhoneNumberEditedSnackbar();
        loadNumbers(true);
    }

    @Override
    public void removeNumber(PhoneNumber phoneNumber) {
        mDBUtil.deleteUserPhoneNumber(phoneNumber.getNumber());
        mNumbersView.showPhoneNumberRemovedSnackbar(phoneNumber);

        loadNumbers(true);
    }

    @Override
    public boolean validateReadCallLogPermission() {
        boolean result = true;

        // checkSelfPermission only reads the current state; the request is left to the view, and
        // its outcome arrives later, outside this call.
        if (ActivityCompat.checkSelfPermission(mNumbersView.getContext(), Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            result = false;
            mNumbersView.requestReadCallLogPermission();
        }

        return result;
    }

    @Override
    public boolean validateReadContactsPermission() {
        boolean result = true;

        if (ActivityCompat.checkSelfPermission(mNumbersView.getContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            result = false;
            mNumbersView.requestReadContactsPermission();
        }

        return result;
    }

    @Override
    public boolean shouldShowAlert() {
        boolean result = PreferencesHelper.isApplicationActive(mNumbersView.getContext());
        // For example, an active app with READ_PHONE_STATE granted gives true &= true, and the
        // alert flag is false. If either condition is false, the method returns true.
        result &= ActivityCompat.checkSelfPermission(mNumbersView.getContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        return !result;
    }


    @Override
    public void importNumberFromCallLog() {
        if (validateReadCallLogPermission()) {
            String[] strFields = {
                    CallLog.Calls.NUMBER,
                    CallLog.Calls._ID
            };

            // Rows whose number equals 0, -1 or -2 are excluded by the query itself.
            String selection = CallLog.Calls.NUMBER + " <> 0" +
                    " AND " + CallLog.Calls.NUMBER + " <> -1" +
                    " AND " + CallLog.Calls.NUMBER + " <> -2";

            String sortOrder = CallLog.Calls.DATE + " DESC";

            ContentResolver cr = mNumbersView.getContext().getContentResolver();

            Cursor callLogCursor = cr.query(CallLog.Calls.CONTENT_URI, strFields, selection, null, sortOrder);

            if (callLogCursor == null) {
                Toast.makeText(mNumbersView.getContext(),
                        mNumbersView.getContext()
                                .getResources().getString(R.string.toast_cant_open_log),
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }

            MatrixCursor result = new MatrixCursor(new String[]{BaseColumns._ID, NumberCursor.COL_NUMBER, NumberCursor.COL_NAME, NumberCursor.COL_CHECKED});

            int number = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int id = callLogCursor.getColumnIndex(CallLog.Calls._ID);

            // Rows come newest first, so each distinct number keeps the id of its latest call. For
            // example, "123" (id 9), "456" (id 7), "123" (id 3) become rows 9 and 7.
            Set<String> uniqueValues = new HashSet<>();

            while (callLogCursor.moveToNext()) {
                String numberValue = callLogCursor.getString(number);

                if (!uniqueValues.contains(numberValue)) {
                    uniqueValues.add(numberValue);

                    // Name is left empty and checked starts as "0", so nothing is preselected in
                    // the dialog.
                    result.addRow(new String[]{callLogCursor.getString(id), numberValue, "", "0"});
                }
            }

            // The rows have already been copied into the MatrixCursor, so the query cursor can be
            // closed before the dialog is shown.
            callLogCursor.close();

            mNumbersView.showImportDialog(result);
        }
    }

    @Override
    public void importNumberFromContacts(Intent data) {
        // Nothing is shown when data is null or when no usable numbers are found.
        if (data != null) {
            Cursor cursor = getAllPhonesNumbersWithName(data);

            if (cursor != null) {
                mNumbersView.showImportDialog(cursor);
            }
        }
    }

    /**
     * Builds the same four-column cursor as the call-log import from every phone number of the
     * picked contact. It returns null when no contact id is found, when the query fails, or when
     * no numbers remain.
     */
    public Cursor getAllPhonesNumbersWithName(Intent data) {
        String id = getChosenContactID(data);

        MatrixCursor result = null;
        if (id != null) {
            String[] strFields = {
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            result = new MatrixCursor(new String[]{BaseColumns._ID, NumberCursor.COL_NUMBER, NumberCursor.COL_NAME, NumberCursor.COL_CHECKED});

            Cursor c = mNumbersView.getContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, strFields,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);

            if (c != null) {
                int number = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int name = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int contactId = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                while (c.moveToNext()) {
                    // Only digits are kept, so "+48 600-100-200" becomes "48600100200"; a number
                    // with no digits at all is skipped.
                    String val = c.getString(number).replaceAll("[^0-9]", "");
                    if (!val.equals("")) {
                        result.addRow(new String[]{c.getString(contactId), val, c.getString(name), "0"});
                    }
                }

                c.close();

                // An empty result becomes null after the toast, so no dialog is shown.
                if (result.getCount() <= 0) {
                    mNumbersView.showNoNumbersToast();
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Reads the picked contact's HAS_PHONE_NUMBER flag and returns its _ID only when that flag is
     * "1". Otherwise it shows the no-numbers toast. A query that finds no row only logs and
     * returns null.
     */
    private String getChosenContactID(Intent data) {
        String id = null;
        if (data != null) {
            Uri contactData = data.getData();
            String[] strFields = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };

            if (contactData != null) {
                Cursor c = mNumbersView.getContext().getContentResolver()
                        .query(contactData, strFields, null, null, null);

                if (c.moveToFirst()) {
                    int number = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    String numberValue = c.getString(number);

                    if (numberValue.equals("1")) {
                        int idColumn = c.getColumnIndex(ContactsContract.Contacts._ID);
                        id = c.getString(idColumn);
                    } else {
                        mNumbersView.showNoNumbersToast();
                    }
                } else {
                    Timber.wtf("Query from pick up contact returned no results");
                }
                c.close();
            }
        }

        return id;
    }
}
