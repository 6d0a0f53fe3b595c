/*
 * Adapts a host that owns a Cursor to Android's Filter. performFiltering asks the host to run the
 * query for the constraint on the filter's worker thread. publishResults then hands the new cursor
 * back to the host on the UI thread. The filter keeps no state of its own besides the host
 * reference.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    interface CursorFilterHost {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence charSequence);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    CursorFilterHost host;

    CursorFilter(CursorFilterHost host) {
        this.host = host;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return host.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = host.runQuery(constraint);
        FilterResults results = new FilterResults();

        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = host.getCursor();

        // A null result leaves the current cursor in place. Getting back the very instance the
        // host already holds is also skipped, so changeCursor only ever receives a different
        // cursor.
        if (results.values != null && results.values != oldCursor) {
            host.changeCursor((Cursor) results.values);
        }
    }
}
