/*
 * Models one number's block history: the number, how many times it was blocked and when that count
 * last changed, in epoch milliseconds. Instances come from a cursor row or are built fresh, and
 * addCount raises the count by one while stamping the current time.
 */
package pl.calnovik.numberblacklist.data;

import android.database.Cursor;

import java.util.Calendar;

import pl.calnovik.numberblacklist.utils.db.BlockedHistoryNumberEntry;

public class BlockedHistoryNumber {

    private long mNumber;
    private long mCount;
    private long mLastUpdate;

    public BlockedHistoryNumber(long number, long count, long lastUpdate) {
        mNumber = number;
        mCount = count;
        mLastUpdate = lastUpdate;
    }

    public BlockedHistoryNumber(long number, long count) {
        mNumber = number;
        mCount = count;
        // With no timestamp given, the current time is used.
        mLastUpdate = Calendar.getInstance().getTimeInMillis();
    }

    public static BlockedHistoryNumber extractFromCursor(Cursor cursor) {

        // The number is read from the _ID column, so the phone number itself serves as the row id.
        long i_number = cursor.getLong(cursor.getColumnIndex(BlockedHistoryNumberEntry._ID));
        long i_count = cursor.getLong(cursor.getColumnIndex(BlockedHistoryNumberEntry.COL_COUNT));
        long i_lastUpdate = cursor.getLong(cursor.getColumnIndex(BlockedHistoryNumberEntry.COL_LAST_UPDATE));

        return new BlockedHistoryNumber(i_number, i_count, i_lastUpdate);
    }

    public long getNumber() {
        return mNumber;
    }

    public long getCount() {
        return mCount;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public void addCount() {
        mCount++;
        mLastUpdate = Calendar.getInstance().getTimeInMillis();
    }
}
