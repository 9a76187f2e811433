/*
 * Maps list and history operations onto the shared helper's database: lookups build PhoneNumber
 * objects from cursors, while writes use insert, update, delete or hand-built multi-row INSERT
 * statements. Reads take getReadableDatabase and writes getWritableDatabase from the same
 * singleton helper. Every cursor opened by an instance method is closed before it returns, but the
 * two static cursor builders hand their cursor to the caller to close. Bulk inserts split the
 * input array into statements of at most 500 rows.
 */
package pl.calnovik.numberblacklist.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import pl.calnovik.numberblacklist.data.BlockedHistoryNumber;
import pl.calnovik.numberblacklist.data.PhoneNumber;

/**
 * Data access for the user's list and the blocked history; every table's _ID is the phone number
 * as a long. The helper's one shared connection is left open, since closing it here would break a
 * query that another thread or a screen's cursor is running on it.
 */
public class PhoneNumberDBUtil {

    /**
     * The singleton helper, so every PhoneNumberDBUtil instance works on the same database.
     */
    private final PhoneNumberDBHelper mDBHelper;

    public PhoneNumberDBUtil(Context ctx) {
        mDBHelper = PhoneNumberDBHelper.getInstance(ctx);
    }

    /**
     * Returns zero or one row, because _ID is the primary key. The table must have action_type and
     * name columns, which only user_phones has here, and the caller must close the returned
     * cursor.
     */
    public static Cursor getMatchingNumbersCursor(String tableName,
                                                  SQLiteDatabase readable,
                                                  long numberToMatch) {
        final String[] columns = {
                BaseColumns._ID, PhoneNumberEntry.COL_ACTION_TYPE, PhoneNumberEntry.COL_NAME
        };
        final String selection = BaseColumns._ID + " = ?";
        final String[] selectionArgs = {String.valueOf(numberToMatch)};
        return readable.query(tableName, columns, selection, selectionArgs, null, null, null);
    }

    public static Cursor getAllBlockedHistoryCursor(SQLiteDatabase readable) {
        // Newest update first; the caller owns and closes the cursor.
        final String orderBy = BlockedHistoryNumberEntry.COL_LAST_UPDATE + " DESC";
        final String[] columns = {
                BaseColumns._ID,
                BlockedHistoryNumberEntry.COL_COUNT,
                BlockedHistoryNumberEntry.COL_LAST_UPDATE
        };
        return readable.query(BlockedHistoryNumberEntry.TABLE_NAME_REGISTER,
                columns, null, null, null, null, orderBy);
    }

    /**
     * Returns null when the number is not on the user's list; otherwise it parses the single
     * matching row.
     */
    public PhoneNumber getPhoneNumber(long numberToMatch) {
        final SQLiteDatabase read = mDBHelper.getReadableDatabase();
        final Cursor c = getMatchingNumbersCursor(
                PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, read, numberToMatch);

        int cursorSize = c.getCount();
        PhoneNumber result = null;
        if (cursorSize > 0) {
            c.moveToFirst();
            result = PhoneNumber.parseCursorEntry(c);
        }
        c.close();
        return result;
    }

    /**
     * Only counts the matches, so no row is parsed.
     */
    public boolean isMatchingUserNumber(long numberToMatch) {
        final SQLiteDatabase read = mDBHelper.getReadableDatabase();
        final Cursor c = getMatchingNumbersCursor(
                PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, read, numberToMatch);

        int cursorSize = c.getCount();
        c.close();
        return cursorSize > 0;
    }

    /**
     * Returns an empty list for an empty table. moveToFirst comes before the do-while so the first
     * row is parsed before moveToNext advances the cursor.
     */
    public List<PhoneNumber> getUsersPhoneNumbers() {
        final SQLiteDatabase read = mDBHelper.getReadableDatabase();
        final String[] columns = {
                BaseColumns._ID, PhoneNumberEntry.COL_ACTION_TYPE, PhoneNumberEntry.COL_NAME
        };
        final Cursor c = read.query(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED,
                columns, null, null, null, null, null);
        int cursorSize = c.getCount();
        final List<PhoneNumber> result = new ArrayList<>(cursorSize);
        if (cursorSize > 0) {
            c.moveToFirst();
            do {
                result.add(PhoneNumber.parseCursorEntry(c));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Upsert of one number's history: an existing row is read into a BlockedHistoryNumber, bumped
     * with addCount, and its count and last-update values are written back; a missing row is
     * inserted with a count of 1.
     */
    public void addBlockedNumberCount(long number) {
        final SQLiteDatabase read = mDBHelper.getReadableDatabase();
        final String[] columns = {
                BaseColumns._ID,
                BlockedHistoryNumberEntry.COL_COUNT,
                BlockedHistoryNumberEntry.COL_LAST_UPDATE
        };
        final String selection = BaseColumns._ID + " = ?";
        final String[] selectionArgs = {String.valueOf(number)};
        final Cursor c = read.query(BlockedHistoryNumberEntry.TABLE_NAME_REGISTER,
                columns, selection, selectionArgs, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            final BlockedHistoryNumber bhn =
                    BlockedHistoryNumber.extractFromCursor(c);
            bhn.addCount();
            final ContentValues cv = new ContentValues();
            cv.put(BlockedHistoryNumberEntry.COL_COUNT, bhn.getCount());
            cv.put(BlockedHistoryNumberEntry.COL_LAST_UPDATE, bhn.getLastUpdate());
            // Updates by the number read back from the row, which is the same _ID that matched the
            // query.
            updateEntry(BlockedHistoryNumberEntry.TABLE_NAME_REGISTER, bhn.getNumber(), cv);
        } else {
            // A first block starts the count at 1; the last-update value is whatever the new
            // object reports.
            final BlockedHistoryNumber bhn = new BlockedHistoryNumber(number, 1L);
            final ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, bhn.getNumber());
            values.put(BlockedHistoryNumberEntry.COL_COUNT, bhn.getCount());
            values.put(BlockedHistoryNumberEntry.COL_LAST_UPDATE, bhn.getLastUpdate());

            final SQLiteDatabase write = mDBHelper.getWritableDatabase();
            write.insert(BlockedHistoryNumberEntry.TABLE_NAME_REGISTER, null, values);
        }
        // Closed only after the write, because the update branch reads values from this cursor.
        c.close();
    }

    /**
     * Updates only the row whose _ID is the number; if the number is not listed, no row changes
     * and nothing is reported.
     */
    public void changeActionAndNameForUserPhoneNumber(long number, int action, String name) {
        final ContentValues cv = new ContentValues();
        cv.put(PhoneNumberEntry.COL_NAME, name);
        cv.put(PhoneNumberEntry.COL_ACTION_TYPE, action);
        updateEntry(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number, cv);
    }

    public void changeNameForUserPhoneNumber(long number, String name) {
        final ContentValues cv = new ContentValues();
        cv.put(PhoneNumberEntry.COL_NAME, name);
        updateEntry(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number, cv);
    }

    public void changeActionForUserPhoneNumber(long number, int action) {
        final ContentValues cv = new ContentValues();
        cv.put(PhoneNumberEntry.COL_ACTION_TYPE, action);
        updateEntry(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number, cv);
    }

    /**
     * Defaults to action type 0 and an empty name.
     */
    public PhoneNumber addUserPhoneNumber(long number) {
        return addPhoneNumber(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number, 0, "");
    }

    public PhoneNumber addUserPhoneNumber(long number, String name) {
        return addPhoneNumber(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number, 0, name);
    }

    public PhoneNumber addUserPhoneNumber(long number, int action, String name) {
        return addPhoneNumber(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number, action, name);
    }

    /**
     * With _ID declared INTEGER PRIMARY KEY, insert returns the number itself as the row id. It
     * returns -1 when the insert fails, for example when the number is already listed, and the
     * method then returns null.
     */
    public PhoneNumber addPhoneNumber(String table, long number, int actionType, String name) {
        final ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, number);
        values.put(PhoneNumberEntry.COL_ACTION_TYPE, actionType);
        values.put(PhoneNumberEntry.COL_NAME, name);

        final SQLiteDatabase write = mDBHelper.getWritableDatabase();
        final long insertedId = write.insert(table, null, values);
        return insertedId != -1 ? new PhoneNumber(insertedId, actionType, name) : null;
    }

    public void insertMultiPhoneNumberUser(long[] numbers) {
        insertMultiPhoneNumber(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, numbers, 0);
    }

    public void insertMultiPhoneNumber(String table, long[] numbers) {
        insertMultiPhoneNumber(table, numbers, 0);
    }

    /**
     * Example with 1203 numbers: batchesCount is 2 and the remainder is 203, so statements cover
     * indexes 0–499, then 500–999, then 1000–1202. With exactly 1000 numbers, the third pass
     * breaks at once. An empty array breaks on the first pass, so numbers[0] is never read.
     */
    public void insertMultiPhoneNumber(String table, long[] numbers, int actionType) {
        final SQLiteDatabase write = mDBHelper.getWritableDatabase();

        // Rows are inserted in batches of 500 per compound SELECT statement
        final int batchesCount = numbers.length / 500;
        final int uncompletedBatchSize = numbers.length % 500;

        for (int batch = 0; batch < batchesCount + 1; batch++) {
            final boolean isUncompletedBatch = batch >= batchesCount;
            final int batchOffset = batch * 500;

            final StringBuilder statement = new StringBuilder();
            // Stops on the extra pass when the length is an exact multiple of 500, so no statement
            // is built without rows.
            if (isUncompletedBatch && uncompletedBatchSize == 0)
                break;

            // INSERT INTO tableName(_ID, ...) SELECT value AS _ID, ... UNION SELECT value, ...
            statement.append("INSERT INTO ");
            statement.append(table);
            statement.append("(");
            statement.append(BaseColumns._ID);
            statement.append(",");
            statement.append(PhoneNumberEntry.COL_ACTION_TYPE);
            statement.append(")");
            // The first SELECT names the columns through AS aliases; each following UNION SELECT
            // row takes its columns by position.
            statement.append(" SELECT ");
            statement.append(String.valueOf(numbers[batchOffset]));
            statement.append(" AS ");
            statement.append(BaseColumns._ID);
            statement.append(",");
            statement.append(actionType);
            statement.append(" AS ");
            statement.append(PhoneNumberEntry.COL_ACTION_TYPE);

            // Exclusive end index of this batch: offset + 500 for a full batch, or offset +
            // remainder for the last one.
            final int unionSize = isUncompletedBatch ?
                    batchOffset + uncompletedBatchSize : batchOffset + 500;
            for (int i = batchOffset + 1; i < unionSize; ++i) {
                // UNION drops identical rows within one statement, so a number repeated in the
                // same batch is inserted once. A number already in the table, or repeated in
                // another batch, breaks the primary key and makes execSQL throw.
                statement.append(" UNION SELECT ");
                statement.append(numbers[i]);
                statement.append(",");
                statement.append(actionType);
            }
            // Each batch runs as its own statement with no surrounding transaction here, so
            // batches executed before a failing one stay stored.
            write.execSQL(statement.toString());
        }
    }

    /**
     * Same batching as above, but row i takes actionType[i]; actionType must be at least as long
     * as numbers. In this variant, the same number paired with two different action types in one
     * batch forms two distinct rows and conflicts on _ID.
     */
    public void insertMultiPhoneNumber(String table, long[] numbers, int[] actionType) {
        final SQLiteDatabase write = mDBHelper.getWritableDatabase();

        // Rows are inserted in batches of 500 per compound SELECT statement
        final int batchesCount = numbers.length / 500;
        final int uncompletedBatchSize = numbers.length % 500;

        for (int batch = 0; batch < batchesCount + 1; batch++) {
            final boolean isUncompletedBatch = batch >= batchesCount;
            final int batchOffset = batch * 500;

            final StringBuilder statement = new StringBuilder();
            if (isUncompletedBatch && uncompletedBatchSize == 0)
                break;

            // INSERT INTO tableName(_ID, ...) SELECT value AS _ID, ... UNION SELECT value, ...
            statement.append("INSERT INTO ");
            statement.append(table);
            statement.append("(");
            statement.append(BaseColumns._ID);
            statement.append(",");
            statement.append(PhoneNumberEntry.COL_ACTION_TYPE);
            statement.append(")");
            statement.append(" SELECT ");
            statement.append(String.valueOf(numbers[batchOffset]));
            statement.append(" AS ");
            statement.append(BaseColumns._ID);
            statement.append(",");
            statement.append(String.valueOf(actionType[batchOffset]));
            statement.append(" AS ");
            statement.append(PhoneNumberEntry.COL_ACTION_TYPE);

            final int unionSize = isUncompletedBatch ?
                    batchOffset + uncompletedBatchSize : batchOffset + 500;
            for (int i = batchOffset + 1; i < unionSize; ++i) {
                statement.append(" UNION SELECT ");
                statement.append(numbers[i]);
                statement.append(",");
                statement.append(actionType[i]);
            }
            write.execSQL(statement.toString());
        }
    }

    public int deleteUserPhoneNumber(long number) {
        return delete(PhoneNumberEntry.TABLE_NAME_USER_BLOCKED, number);
    }

    /**
     * Returns the number of rows removed: 0 when the number is absent, and at most 1 because _ID
     * is the primary key.
     */
    public int delete(String table, long number) {
        final String where = BaseColumns._ID + " = ?";
        final String[] whereArgs = {String.valueOf(number)};

        final SQLiteDatabase write = mDBHelper.getWritableDatabase();
        return write.delete(table, where, whereArgs);
    }

    /**
     * Shared by every change method; the count of updated rows is not returned.
     */
    private void updateEntry(String tableName, long id, ContentValues values) {
        final String where = BaseColumns._ID + " = ?";
        final String[] whereArgs = {String.valueOf(id)};

        final SQLiteDatabase write = mDBHelper.getWritableDatabase();
        write.update(tableName, values, where, whereArgs);
    }
}
