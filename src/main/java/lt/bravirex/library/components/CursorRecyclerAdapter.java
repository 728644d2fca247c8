/*
 * Adapter that serves cursor rows to view holders. The item count, item ids from the "_id" column
 * and row binding all read the current cursor, and subclasses fill each holder in
 * bindCursorToHolder. A CursorObserver on the cursor updates dataValid, and swapCursor moves that
 * observer to the new cursor and calls notifyDataSetChanged() afterwards.
 */
package lt.bravirex.library.components;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Recycler adapter to be used with cursor
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * A single observer, registered on whichever cursor is current and unregistered from the one
     * swapped out.
     */
    private DataSetObserver observer;

    /**
     * Variable contains value that indicates if cursor is valid
     */
    boolean dataValid;

    /**
     * Index of the id column
     */
    private int idColumn;

    /**
     * The cursor with data
     */
    protected Cursor cursor;

    private Context context;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // A missing "_id" column gives -1 here, whereas swapCursor throws for it.
        idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        observer = new CursorObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    public abstract void bindCursorToHolder(VH holder, Cursor cursor);

    /** item count: number of cursor rows while the cursor is valid */
    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor changes nothing and returns null, not that cursor.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }

        // The old cursor is returned unclosed, so closing it is up to the caller.
        return oldCursor;
    }

    /** binds the cursor row at the given position to the holder */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // moveToPosition fails for a position outside 0..count-1, for example one left over after
        // the cursor shrank.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindCursorToHolder(holder, cursor);
    }

    /** item id: value of the id column at the given position */
    @Override
    public long getItemId(int position) {
        // Returns 0 instead of throwing when the cursor is invalid or the position cannot be
        // reached.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return 0;
    }
}
