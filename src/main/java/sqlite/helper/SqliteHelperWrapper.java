/*
 * Adapts a SQLiteOpenHelper to the DatabaseAccess interface by forwarding both database getters
 * unchanged, so callers can depend on the interface alone.
 */
package sqlite.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SqliteHelperWrapper implements DatabaseAccess {
    private final SQLiteOpenHelper helper;

    public SqliteHelperWrapper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return this.helper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return this.helper.getWritableDatabase();
    }
}
