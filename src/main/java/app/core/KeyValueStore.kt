/*
 * Stores and reads the user id as a "user_id" row in the ftr_key_value table of the database
 * opened at construction. Both methods are synchronized on the instance and report failures
 * through FtrLogger instead of throwing.
 */
package app.core

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class KeyValueStore  constructor(dbHelper : DatabaseHelper) {

    @Synchronized
    fun setUserId(userId: String) {

        try {
            var values = ContentValues()
            values.put("_key", "user_id")
            values.put("_value", userId)

            database.beginTransaction()
            // insertOrThrow turns a rejected insert into an exception, so the transaction is never
            // marked successful and endTransaction rolls it back.
            database.insertOrThrow("ftr_key_value", null, values)
            database.setTransactionSuccessful()
        }
        catch (e: Exception) {
            // databaseName is lateinit and is read here, so it must be set before any failure is
            // reported.
            FtrLogger.reportThrowable(databaseName, e.message, e, true)
        }
        finally {
            database.endTransaction()
        }
    }

    @Synchronized
    fun getUserId(): String? {
        var c: Cursor? = null
        var userId: String? = null
        try {
            c = database.query("ftr_key_value", arrayOf("_value"), "_key =?", arrayOf("user_id"), null, null, null)
            if (c != null && c!!.moveToFirst()) {
                userId = c!!.getString(c!!.getColumnIndexOrThrow("_value"))
            }
        }
        catch (e: Exception) {
            FtrLogger.reportThrowable(databaseName, e.message, e, true)
        }
        finally {
            if (c != null)
                c!!.close()
        }
        return userId
    }

    lateinit var databaseName : String
    private val database: SQLiteDatabase

    init {
        database = dbHelper.getWritableDatabase()
    }
}
