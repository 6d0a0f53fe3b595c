package sqlite.helper;

import android.database.sqlite.SQLiteDatabase;

/** Read and write access to one SQLite database. */
public interface DatabaseAccess {
    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();
}
