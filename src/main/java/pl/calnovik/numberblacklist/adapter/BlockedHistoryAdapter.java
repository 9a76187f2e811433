/*
 * Feeds the blocked-calls history into a RecyclerView from a database cursor. Each bound row is
 * turned into a BlockedHistoryNumber. It shows the number, or a text for unlisted callers, plus
 * the block count and the last-blocked time. A second lookup through PhoneNumberDBUtil finds the
 * saved name for the number. refreshCursor re-runs the same query and swaps in the new cursor.
 */
package pl.calnovik.numberblacklist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.shywim.tools.adapter.CursorRecyclerAdapter;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.adapter.viewholder.LogViewHolder;
import pl.calnovik.numberblacklist.data.BlockedHistoryNumber;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.utils.TimeUtil;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;

public class BlockedHistoryAdapter extends CursorRecyclerAdapter<LogViewHolder> {
    /**
     * Used for a name lookup on every bind, so each bound row costs one extra database query.
     */
    private PhoneNumberDBUtil mDBUtil;

    public BlockedHistoryAdapter(Context context) {
        super(prepareCursor(context));
        mDBUtil = new PhoneNumberDBUtil(context);

    }

    /**
     * Static because it must run inside the super(...) call, before any instance field exists.
     */
    private static Cursor prepareCursor(Context context) {
        return PhoneNumberDBUtil.getAllBlockedHistoryCursor(PhoneNumberDBHelper.getInstance(context).getReadableDatabase());
    }

    /**
     * Re-queries rather than re-reading the old cursor, so rows logged since creation appear.
     */
    public void refreshCursor(Context context) {
        changeCursor(prepareCursor(context));
    }

    @Override
    public void onBindViewHolderCursor(LogViewHolder logViewHolder, Cursor cursor) {
        BlockedHistoryNumber number = BlockedHistoryNumber.extractFromCursor(cursor);

        String numberString;
        Context ctx = logViewHolder.mNumber.getContext();
        // -1 marks a call from an unlisted number
        if (PhoneNumber.NUMBER_UNLISTED == number.getNumber()) {
            numberString = ctx.getString(R.string.phone_number_unlisted);
        } else {
            numberString = String.valueOf(number.getNumber());
        }

        // The lookup also runs for unlisted entries, using the unlisted marker as the number.
        PhoneNumber dbNumber = mDBUtil.getPhoneNumber(number.getNumber());
        // Maps a number with no saved entry to "", so it follows the same hidden-name path as a
        // blank name.
        String name = dbNumber == null ? "" : dbNumber.getName();
        // A name of only spaces counts as empty, so "   " hides the field just like null does.
        if (name == null || name.trim().isEmpty()) {
            logViewHolder.mName.setVisibility(View.GONE);
        } else {
            logViewHolder.mName.setText(name);
            // Set back explicitly because a recycled holder may still be GONE from an earlier row
            // with no name.
            logViewHolder.mName.setVisibility(View.VISIBLE);

        }

        logViewHolder.mNumber.setText(numberString);
        logViewHolder.mCount.setText(String.valueOf(number.getCount()));
        logViewHolder.mLastBlocked.setText(TimeUtil.getLocalDateTimeString(ctx, number.getLastUpdate()));

    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocked_history, parent, false));
    }

}
