/*
 * Stand-in for the device's call log and contacts providers, registered under both authorities by
 * DeviceRunner: rows that a run or a test inserts are kept in an in-memory SQLite database, and
 * the queries and deletes that the app sends are answered from it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

public class DeviceProvider extends ContentProvider {

    private static final int CALLS = 1;
    private static final int CONTACTS = 2;
    private static final int CONTACT = 3;
    private static final int PHONES = 4;
    private static final int PHONE_LOOKUP = 5;
    /** Fewest trailing digits on which two spellings of one number are taken to match. */
    private static final int MIN_MATCH = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, type INTEGER)");
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
        mDb.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name,"
                + " EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
        mDb.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, data1, display_name"
                + " FROM data JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return mDb.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT:
                // The caller's selection and arguments are ignored for a single contact, unlike
                // the device's provider, which applies them on top of the id.
                return mDb.query("contacts_view", projection, "_id = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case PHONES:
                return mDb.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return lookUp(digits(uri.getLastPathSegment()), projection);
            default:
                // A query on the whole contacts list also lands here and throws, though the
                // device's contacts provider answers it.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Contacts with a number that ends in the other, as the device matches local and international
     * spellings; _id is the contact's id.
     */
    private Cursor lookUp(String wanted, String[] projection) {
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = mDb.rawQuery(
                "SELECT contact_id AS _id, display_name, data1 AS number FROM phones", null);
        while (phones.moveToNext()) {
            String stored = digits(phones.getString(phones.getColumnIndex("number")));
            int shorter = Math.min(stored.length(), wanted.length());
            int longer = Math.max(stored.length(), wanted.length());
            if (shorter >= Math.min(MIN_MATCH, longer) && (stored.endsWith(wanted) || wanted.endsWith(stored))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = phones.getString(phones.getColumnIndexOrThrow(projection[i]));
                }
                result.addRow(row);
            }
        }
        phones.close();
        return result;
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, whereas the device's call log and contacts providers accept updates.
        throw new UnsupportedOperationException("The app sends no updates");
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return "calls";
            case CONTACTS:
                return "contacts";
            case PHONES:
                return "data";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the device's providers report a MIME type for their
        // URIs.
        return null;
    }
}
