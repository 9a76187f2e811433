/*
 * Stand-in for fr.shywim.tools.adapter.CursorRecyclerAdapter, an outside library that no registry
 * reachable here serves: a RecyclerView adapter over a Cursor, with only the members that the app
 * calls. Written from its callers.
 */
package fr.shywim.tools.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * Binds the row at the cursor's current position; the cursor is already moved there.
     */
    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Cannot move cursor to position " + position);
        }
        onBindViewHolderCursor(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Swaps in the new cursor, closes the old one and refreshes the list.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        if (old == cursor) {
            return;
        }
        mCursor = cursor;
        if (old != null) {
            old.close();
        }
        notifyDataSetChanged();
    }
}
