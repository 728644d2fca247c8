/*
 * Forwards cursor notifications to an adapter. A change marks its data valid, an invalidation
 * marks it invalid, and either then calls the adapter's notifyDataSetChanged method.
 */
package lt.bravirex.library.components;

import android.database.DataSetObserver;

class CursorObserver extends DataSetObserver {
    final CursorRecyclerAdapter adapter;

    CursorObserver(CursorRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        adapter.dataValid = false;
        adapter.notifyDataSetChanged();
    }
}
