package app.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database of [KeyValueStore]: one key/value table where a key written again replaces its row. */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "ftr_key_value.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE ftr_key_value (_key TEXT UNIQUE ON CONFLICT REPLACE, _value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
