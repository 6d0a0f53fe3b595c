/*
 * Stores analytics events in one SQLite table and returns them for upload. Each event's JSON
 * properties are saved with their hash appended, and rows whose hash no longer matches are dropped
 * when read. Rows are sorted by token, by an immediate flag and by an ascending id that is used
 * for paging. There is one adapter per application context. Its constructor opens the database,
 * adds columns that older schemas lack, loads the cached immediate and batch counts, and pushes
 * the newest stored auto-increase id into ODConfigPrivate. An insert bumps the cached counts
 * directly; a deletion recounts them from the database; a corrupt database is deleted and its
 * counts are set to zero.
 */
package com.fenrevel.onedata.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DatabaseAdapter {

    /**
     * Names the tables the adapter uses; the schema, the index and every query take the table name
     * from here.
     */
    public enum Table {
        EVENTS("events");

        private final String mTableName;

        Table(String table){
            this.mTableName = table;
        }

        public String getName(){
            return mTableName;
        }
    }

    /** 单例对象 */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<>();

    /**
     * Holds the connection for every query; after a corruption delete, this same helper creates
     * the new file.
     */
    private final DatabaseHelper mDb;
    private static final String DATABASE_NAME = "oneData";
    private static final int DB_VERSION = 1;
    private static final String KEY_ID = "_id";
    private static final String KEY_DATA = "clickdata";
    private static final String KEY_EVENT_NAME = "eventName";
    private static final String KEY_REQUEST_ID = "requestID";
    private static final String KEY_CREATED_AT = "creattime";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IMM = "immediately";
    private static final String KEY_SESSION_ID = "sessionID";
    private static final String KEY_SYSTEM_TIME = "eventSysUpTime";
    private static final String KEY_VALID = "valid";

    /**
     * Separates the stored JSON from its decimal hashCode. Readers split at the last occurrence,
     * so the JSON may contain the sequence itself.
     */
    private static final String KEY_DATA_SPLIT_SEPARATOR = "#od#";

    /**
     * Schema for a new database. Every column except the data and the creation time has a default,
     * so an insert that leaves those columns out still succeeds.
     */
    private static final String CREATE_EVENTS_TABLE =
            "CREATE TABLE " + Table.EVENTS.getName() +
                    " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_DATA + " TEXT NOT NULL, " +
                    KEY_CREATED_AT + " INTEGER NOT NULL, " +
                    KEY_TOKEN + " TEXT NOT NULL DEFAULT ''," +
                    KEY_EVENT_NAME + " TEXT NOT NULL DEFAULT '', " +
                    KEY_REQUEST_ID + " TEXT NOT NULL DEFAULT '', " +
                    KEY_SESSION_ID + " TEXT NOT NULL DEFAULT '', " +
                    KEY_SYSTEM_TIME + " INTEGER NOT NULL DEFAULT 0, " +
                    KEY_VALID + " INTEGER NOT NULL DEFAULT 0, " +
                    KEY_IMM + " INTEGER NOT NULL DEFAULT 0" +
                    ")";

    /**
     * Index on creation time; the queries shown here filter by token, flags and id.
     */
    private static final String EVENTS_TIME_INDEX =
            "CREATE INDEX IF NOT EXISTS time_idx ON " + Table.EVENTS.getName() +
                    " (" + KEY_CREATED_AT + ");";

    /** 本地缓存计数 */
    private final Object mCountLock = new Object();
    /**
     * Cached row counts per priority, guarded by mCountLock. addEvent adds one per insert;
     * removals and construction overwrite both counts with COUNT(*) results for a single token.
     */
    private int mImmediateCount = 0;
    private int mBatchCount = 0;

    /** 最后一次 addEvent 异常信息，用于调试 */
    private String mLastAddEventError;

    /**
     * Keys on the application context, so an Activity and a Service in the same app share one
     * adapter and one open database. The map lock makes creation happen at most once per context.
     */
    public static DatabaseAdapter getInstance(Context context) {
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();
            DatabaseAdapter rec;
            if (!sInstances.containsKey(appContext)) {
                rec = new DatabaseAdapter(appContext);
                sInstances.put(appContext, rec);
            } else {
                rec = sInstances.get(appContext);
            }
            return rec;
        }
    }

    // ===== 内部工具方法 =====

    /**
     * 从 clickdata JSON 字符串中提取 sdk_attr.auto_increase_id_client
     */
    private long extractAutoIncreaseId(String clickData) {
        // Stored values are the JSON, then the separator, then the hash. An index of -1 or 0 means
        // there is no JSON to read, so 0 is returned as the "not found" value.
        if (clickData == null) return 0;
        try {
            // 去掉末尾的校验散列部分
            int idx = clickData.lastIndexOf(KEY_DATA_SPLIT_SEPARATOR);
            if (idx <= 0) return 0;
            String jsonPart = clickData.substring(0, idx);
            // Parse errors, and an sdk_attr that is not an object, land in the catch and also give
            // 0.
            org.json.JSONObject obj = new org.json.JSONObject(jsonPart);
            if (obj.has("sdk_attr")) {
                org.json.JSONObject sdk = obj.getJSONObject("sdk_attr");
                if (sdk.has("auto_increase_id_client")) {
                    return sdk.getLong("auto_increase_id_client");
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "extractAutoIncreaseId failed: " + e.getMessage());
        }
        return 0;
    }

    /**
     * 查询指定 token 下数据库中最新的 5 条事件，取 auto_increase_id_client 的有效值，
     * 同步到 ODConfigPrivate
     */
    private void syncMaxAutoIncreaseIdToCfg(String token) {
        Cursor cursor = null;
        long maxId = 0;
        try {
            // Reads at most the five newest rows of the token, newest first.
            SQLiteDatabase db = mDb.getReadableDatabase();
            // 只取最后几条
            cursor = db.rawQuery(
                    "SELECT " + KEY_DATA + " FROM " + Table.EVENTS.getName()
                            + " WHERE " + KEY_TOKEN + " = ?"
                            + " ORDER BY " + KEY_ID + " DESC LIMIT 5", new String[]{token});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int dataIdx = cursor.getColumnIndex(KEY_DATA);
                    if (dataIdx == -1) continue;
                    String json = cursor.getString(dataIdx);
                    long id = extractAutoIncreaseId(json);
                    if (id > maxId) maxId = id;
                    // The loop stops at the first row with a positive id instead of comparing all
                    // five. For example, ids 0, 42, 40 in that order give 42, and the third row is
                    // never read.
                    if (maxId > 0) break; // 拿到有效值后跳出
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "syncMaxAutoIncreaseIdToCfg failed: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        // If none of the rows has a positive id, the config value is left as it was.
        if (maxId > 0) {
            ODConfigPrivate.getInstance().setMaxAutoIncreaseIdFromDB(maxId);
        }
    }

    // ===== 构造与数据库辅助 =====

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final File mDatabaseFile;

        public DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DB_VERSION);
            // The path is resolved once here, so deleteDatabase removes the same file that the
            // helper opens.
            mDatabaseFile = context.getDatabasePath(dbName);
        }

        void deleteDatabase() {
            // Closing first releases the connection, so the next getWritableDatabase opens a new
            // file and runs onCreate. The -wal and -shm files are deleted too, because WAL mode
            // keeps them beside the main file.
            close();
            mDatabaseFile.delete();
            new File(mDatabaseFile.getPath() + "-wal").delete();
            new File(mDatabaseFile.getPath() + "-shm").delete();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ODLog.d("[OneData]", "Upgrading OneData events database");
            // A version change drops the table, so every stored event is lost and the table is
            // rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }
    }

    DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    DatabaseAdapter(Context context, String dbName) {
        mDb = new DatabaseHelper(context, dbName);

        // 启用 WAL 模式
        try {
            // If this fails, it is logged and the adapter carries on in the default journal mode.
            mDb.getWritableDatabase().enableWriteAheadLogging();
        } catch (Exception e) {
            ODLog.w("[OneData]", "WAL 模式开启失败: " + e.getMessage());
        }

        String tableName = Table.EVENTS.getName();
        // The combined id is the token used for the startup count and the id sync. It is also the
        // default token written into existing rows if that column has to be added.
        String dbGen = ODConfigPrivate.getInstance().getCombineId();
        // 补齐表字段
        try {
            // Only databases created before these columns existed take the ALTER path; a new
            // database gets all of them from onCreate. Existing rows receive the defaults given
            // here; for creation time that is the current milliseconds, fixed once at
            // construction.
            ensureColumn(tableName, KEY_TOKEN, "TEXT DEFAULT '" + dbGen + "'");
            ensureColumn(tableName, KEY_CREATED_AT, "INTEGER DEFAULT " + System.currentTimeMillis());
            ensureColumn(tableName, KEY_IMM, "INTEGER DEFAULT 0");
            ensureColumn(tableName, KEY_SYSTEM_TIME, "INTEGER DEFAULT 0");
            ensureColumn(tableName, KEY_SESSION_ID, "TEXT DEFAULT 'null'");
            ensureColumn(tableName, KEY_VALID, "INTEGER DEFAULT 0");

            ensureColumn(tableName, KEY_EVENT_NAME, "TEXT DEFAULT 'null'");
            ensureColumn(tableName, KEY_REQUEST_ID, "TEXT DEFAULT 'null'");
        } catch (Exception e) {
            ODLog.w("[OneData]", "补齐表字段失败: " + e.getMessage());
        }

        // 初始化计数
        refreshEventCountFromDB(dbGen);
        // 从数据库同步已持久化的最大 auto_increase_id_client
        syncMaxAutoIncreaseIdToCfg(dbGen);
    }

    /**
     * 确保当前表包含指定字段。
     */
    private void ensureColumn(String tableName, String columnName, String columnType) {
        // If the lookup fails, the column counts as missing, so the ALTER is tried and any failure
        // is only logged. The type text is inserted into the SQL as given.
        if (!existColumnInTable(tableName, columnName)) {
            ODLog.d("[OneData]", "新增 " + columnName + " 列");
            try {
                SQLiteDatabase db = mDb.getWritableDatabase();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            } catch (Exception e) {
                ODLog.w("[OneData]", "新增 " + columnName + " 列失败: " + e.getMessage());
            }
        }
    }

    // ===== 异常处理 =====

    private void handleDatabaseException(SQLiteException e){
        // Corruption is the only case that throws data away. The files are deleted and the counts
        // zeroed so the cache matches the empty database that is recreated next. Full-disk, I/O
        // and other errors keep the rows for a later retry.
        if (e instanceof SQLiteDatabaseCorruptException){
            ODLog.w("[OneData]", "数据库损坏，删除重建",e);
            this.mDb.deleteDatabase();
            resetCounts();
        } else if (e instanceof SQLiteFullException || e instanceof SQLiteDiskIOException){
            ODLog.w("[OneData]", "磁盘空间不足，保留数据等待恢复",e);
        } else {
            // 未知异常：不删数据，仅记录
            ODLog.w("[OneData]", "数据库操作失败，保留数据: " + e.getMessage(), e);
        }
    }

    // ===== 数据操作 =====

    /**
     * 【对外接口】向数据库添加数据描述对象
     */
    public AddEventResult addEvent(DataDescription dataDescription, String token){
        boolean overflow = false;
        // The limit check uses the cached total of both priorities. Removal then deletes the 1000
        // lowest ids of this token and recounts only this token. For example, with a limit of
        // 10000 and 10000 cached rows, 1000 rows go before the insert.
        int count = getAllEventCount();
        int minimumDatabaseLimit = ODConfigPrivate.getInstance().getMinimumDatabaseLimit();
        if (count >= minimumDatabaseLimit){
            ODLog.d("[OneData]", "数量达到最大限制, 删除之前的数据，一次删" + 1000 + "条");

            this.removeEvents(1000, token);

            ODLog.d("[OneData]", "删除后剩余埋点数量： " + this.getAllEventCount());

            overflow = true;
        }

        ODLog.d("[OneData]", "保存数据： " + dataDescription.getEventName());
        String table = Table.EVENTS.getName();
        // The stored form is the JSON, the separator, then the JSON's String.hashCode(). For
        // example, properties {} become {}#od#3938, which parseDataDescriptionFromCursor checks on
        // read.
        String dataDescriptionString = dataDescription.getProperties().toString();
        // 添加数据校验散列
        dataDescriptionString = dataDescriptionString + KEY_DATA_SPLIT_SEPARATOR + dataDescriptionString.hashCode();
        ContentValues cv = new ContentValues();
        cv.put(KEY_DATA, dataDescriptionString);
        cv.put(KEY_CREATED_AT, dataDescription.getCreatedAt());
        cv.put(KEY_TOKEN, token);
        cv.put(KEY_IMM, dataDescription.isImmediately() ? 1 : 0);
        cv.put(KEY_SESSION_ID, dataDescription.getSessionID());
        cv.put(KEY_SYSTEM_TIME, dataDescription.getEventSysUpTime());
        cv.put(KEY_EVENT_NAME, dataDescription.getEventName());
        cv.put(KEY_REQUEST_ID, dataDescription.getRequestID());
        cv.put(KEY_VALID, dataDescription.getValid() ? 1 : 0);

        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            long id = db.insert(table, null, cv);
            // SQLiteDatabase.insert reports failure as -1 instead of throwing. In that case the
            // counts are left alone.
            if (id == -1) {
                return AddEventResult.INSERT_FAILED;
            }
            // 更新本地计数
            synchronized (mCountLock) {
                // Counts change only after a successful insert, so the cache follows the rows
                // actually written.
                if (dataDescription.isImmediately()) {
                    mImmediateCount++;
                } else {
                    mBatchCount++;
                }
            }
            // Tells the caller whether older rows were deleted to make room for this one.
            return overflow ? AddEventResult.OVERFLOW_THEN_SUCCESS : AddEventResult.SUCCESS;
        } catch (SQLiteException e) {
            ODLog.w("[OneData]", "could not add data to table " + table + ": " + e.getMessage(), e);
            // Kept for getLastAddEventError so the cause can be read after an EXCEPTION result.
            mLastAddEventError = e.getClass().getSimpleName() + ":" + e.getMessage();
            // Only SQLite errors go through the handler, so only they can trigger the corruption
            // delete.
            handleDatabaseException(e);
            return AddEventResult.EXCEPTION;
        } catch (IllegalStateException e) {
            ODLog.w("[OneData]", "database state invalid while adding data to table " + table + ": " + e.getMessage(), e);
            mLastAddEventError = e.getClass().getSimpleName() + ":" + e.getMessage();
            // A state error is recorded but the database files are kept.
            return AddEventResult.EXCEPTION;
        }
    }

    /**
     * 【对外接口】传入token，批次上传时，查询token下的数据
     */
    public ArrayList<DataDescription> batchEvents(int limit, long afterID, String token){
        // Pages through batch rows. Passing the id of the last row from the previous page as
        // afterID returns the next page.
        return getEvents(limit, false, afterID, token);
    }

    /**
     * 【对外接口】获取本地缓存的所有埋点数量
     */
    public int getAllEventCount(){
        // Both reads happen under the lock, so the sum never mixes an old and a new count.
        synchronized (mCountLock) {
            return mImmediateCount + mBatchCount;
        }
    }

    /**
     * 【对外接口】获取本地缓存的非实时数据的埋点数量
     */
    public int getBatchEventCount(){
        synchronized (mCountLock) {
            return mBatchCount;
        }
    }

    /**
     * 【对外接口】获取本地缓存的实时数据的埋点数量
     */
    public int getImmediateEventCount(){
        synchronized (mCountLock) {
            return mImmediateCount;
        }
    }

    /**
     * 【对外接口】传入token，实时数据上传时，查询token下的数据
     */
    public ArrayList<DataDescription> immediatelyEvents(int limit, long afterID, String token){
        return getEvents(limit, true, afterID, token);
    }

    /**
     * 【对外接口】删除token下最早的指定数量的数据
     */
    public void removeEvents(int aoutLimite, String token){
        String table = Table.EVENTS.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // The subquery picks the lowest ids under the token. With AUTOINCREMENT, ids only
            // grow, so these are the earliest inserted rows. Afterwards the counts are recounted
            // for this token alone.
            db.execSQL("DELETE FROM " + table +
                            " WHERE " + KEY_ID + " IN " + "(" +
                            "SELECT " + KEY_ID + " FROM " + table +
                            " WHERE " + KEY_TOKEN + " = ?" +
                            " ORDER BY " + KEY_ID + " ASC" +
                            " LIMIT ?)",
                    new Object[]{token, aoutLimite});
            // 删除后完全从 DB 刷新，保证一致性
            refreshEventCountFromDB(token);
        } catch (SQLiteException e) {
            ODLog.w("[OneData]", "Could not delete oldest events from " + table, e);
            handleDatabaseException(e);
        }
    }

    /**
     * 【对外接口】传入要删除的数据
     */
    public void removeEvents(ArrayList<DataDescription> eventData, String token) {
        // Returning here also stops the clause builder below from cutting the opening bracket when
        // there are no ids.
        if (eventData == null || eventData.isEmpty()) {
            return;
        }

        String table = Table.EVENTS.getName();
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String[] ids = new String[eventData.size()];
            StringBuilder whereClause = new StringBuilder(KEY_ID).append(" IN (");
            for (int i = 0; i < eventData.size(); i++) {
                DataDescription desc = eventData.get(i);
                ids[i] = String.valueOf(desc.getID());
                whereClause.append("?,");
            }
            // Removes the trailing comma; three events give "_id IN (?,?,?)" with their ids as
            // arguments.
            whereClause.deleteCharAt(whereClause.length() - 1);
            whereClause.append(")");

            // Rows are matched by id only; the token is used just to refresh the counts.
            db.delete(table, whereClause.toString(), ids);
            // 从 DB 刷新计数
            refreshEventCountFromDB(token);
        } catch (SQLiteException e) {
            ODLog.w("[OneData]", "could not clean data from " + table, e);
            handleDatabaseException(e);
        }
    }

    /**
     * 【对外接口】对指定 session 下未校正的数据，重新写入数据、创建时间和有效标记
     */
    public boolean calibrateEventTime(String token, String sessionID){
        // Returns true if at least one row was updated, even when a later row fails.
        boolean success = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.mDb.getReadableDatabase();

            // Selects by session and a valid flag of 0 across all tokens, reading the same six
            // columns the parser needs.
            cursor = db.rawQuery("SELECT " + KEY_ID + "," + KEY_DATA + "," + KEY_SYSTEM_TIME + "," + KEY_SESSION_ID + "," + KEY_VALID + "," + KEY_IMM +
                    " FROM " + Table.EVENTS.getName() +
                    " WHERE " + KEY_SESSION_ID + " = ? AND " + KEY_VALID + " = 0",
                    new String[]{sessionID});

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    // Rows that fail the hash check or JSON parsing give null and are skipped.
                    DataDescription dataDescription = parseDataDescriptionFromCursor(cursor);
                    if (null != dataDescription) {

                        String dataDescriptionString = dataDescription.getProperties().toString();

                        // 添加数据校验散列
                        dataDescriptionString = dataDescriptionString + KEY_DATA_SPLIT_SEPARATOR + dataDescriptionString.hashCode();

                        ContentValues updatedValues = new ContentValues();
                        updatedValues.put(KEY_DATA, dataDescriptionString);
                        updatedValues.put(KEY_CREATED_AT, dataDescription.getCreatedAt());
                        // The new creation time and valid flag come from the DataDescription built
                        // from the row. A row that still parses as not valid stays 0 and is picked
                        // again on the next call.
                        updatedValues.put(KEY_VALID, dataDescription.getValid());

                        int count = db.update(Table.EVENTS.getName(), updatedValues, KEY_ID + " = ?", new String[]{String.valueOf(dataDescription.getID())});
                        if (count > 0) success = true;
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            // Any exception ends the loop. Updates made before it stay, and success reflects them.
            ODLog.w("[OneData]", "calibrateEventTime : ", e);
        } finally {
            if(null != cursor) cursor.close();
        }

        return success;
    }

    // ===== 内部查询 =====

    /**
     * 从数据库中获取目标token下的数据
     */
    private ArrayList<DataDescription> getEvents(int amount, boolean isHighPriority, long afterID, String token){
        String table = Table.EVENTS.getName();
        Cursor cursor = null;
        ArrayList<DataDescription> arr = new ArrayList<>();
        try {
            // Keyset paging: rows with an id above afterID, in ascending order, at most amount of
            // them. A negative afterID is treated as 0, and the immediate flag keeps the two
            // queues apart.
            SQLiteDatabase db = this.mDb.getReadableDatabase();

            // 添加分页
            cursor = db.rawQuery("SELECT " + KEY_ID + "," + KEY_DATA + "," + KEY_SYSTEM_TIME + "," + KEY_SESSION_ID + "," + KEY_VALID + "," + KEY_IMM +
                    " FROM " +  table +
                    " WHERE " + KEY_TOKEN + " = ? AND " + KEY_IMM + " = ? AND " + KEY_ID + " > ?" +
                    " ORDER BY " + KEY_ID + " ASC LIMIT ?",
                    new String[]{token, String.valueOf(isHighPriority ? 1 : 0), String.valueOf(Math.max(afterID, 0)), String.valueOf(amount)});

            if (null != cursor && cursor.moveToFirst()) {
                ODLog.d("[OneData]", "需要上传埋点数量: " + cursor.getCount());
                do {
                    DataDescription dataDes = parseDataDescriptionFromCursor(cursor);
                    // Rows that fail to parse are dropped, so the list can be shorter than the
                    // count logged above.
                    if (null != dataDes) {
                        arr.add(dataDes);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // 查询失败，记录后返回已取得的列表
            ODLog.w("[OneData]", "查询埋点失败: " + e.getMessage());
        } finally {
            if(null != cursor) cursor.close();
        }
        // On error, the rows already collected are still returned; an empty list means nothing was
        // read.
        return arr;
    }

    // ===== 辅助方法 =====

    /**
     * 查询指定列在表中是否存在。
     * 使用 try-finally 确保 cursor 一定被关闭。
     */
    boolean existColumnInTable(String tableName, String needColumnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.mDb.getReadableDatabase();
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("name");
                if (columnIndex == -1) continue;
                String columnName = cursor.getString(columnIndex);
                if (columnName.equals(needColumnName)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "查询列是否存在失败: " + e.getMessage());
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }

    /**
     * 从 Cursor 中解析 DataDescription 对象。
     * 校验数据完整性（散列校验）。
     */
    private DataDescription parseDataDescriptionFromCursor(Cursor cursor){
        try {
            DataDescription dataDes = null;

            // All six columns must be in the cursor's projection. If any is missing, the row gives
            // null.
            int idIndex = cursor.getColumnIndex(KEY_ID);
            if (idIndex == -1) return null;
            int id = cursor.getInt(idIndex);

            int dataIndex = cursor.getColumnIndex(KEY_DATA);
            if (dataIndex == -1) return null;
            String dataString = cursor.getString(dataIndex);

            int immIndex = cursor.getColumnIndex(KEY_IMM);
            if (immIndex == -1) return null;
            boolean isHighPriority = cursor.getInt(immIndex) > 0;

            int sessionIndex = cursor.getColumnIndex(KEY_SESSION_ID);
            if (sessionIndex == -1) return null;
            String sessionID = cursor.getString(sessionIndex);

            int upTimeIndex = cursor.getColumnIndex(KEY_SYSTEM_TIME);
            if (upTimeIndex == -1) return null;
            long upTime = cursor.getLong(upTimeIndex);

            int validIndex = cursor.getColumnIndex(KEY_VALID);
            if (validIndex == -1) return null;
            boolean valid = cursor.getInt(validIndex) > 0;

            // A value without the separator is parsed whole, with no hash check.
            if (!TextUtils.isEmpty(dataString)) {
                int index = dataString.lastIndexOf(KEY_DATA_SPLIT_SEPARATOR);
                if (index > -1) {
                    // Splits at the last separator. For {}#od#3938, validateStr becomes 3938 and
                    // dataString {}. A mismatch or an empty side drops the row.
                    String validateStr = dataString.substring(index);
                    validateStr = validateStr.replaceFirst(KEY_DATA_SPLIT_SEPARATOR, "");
                    dataString = dataString.substring(0, index);

                    if (TextUtils.isEmpty(dataString) || TextUtils.isEmpty(validateStr) || !validateStr.equals(String.valueOf(dataString.hashCode())))
                        return null;
                }
            }

            // An empty string, or text that is not a JSON object, throws here and gives null
            // through the catch.
            dataDes = new DataDescription(id, new JSONObject(dataString), isHighPriority, sessionID, upTime, valid);

            return dataDes;

        } catch (Exception e) {
            ODLog.w("[OneData]", "从数据库中获取数据，构建DataDescription失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 使用 COUNT(*) 精确查询数据库中某 token 下某优先级的埋点数量（不加载 data 列）。
     */
    private int queryCountFromDB(String token, boolean isHighPriority){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.mDb.getReadableDatabase();
            // COUNT(*) avoids loading the large data column just to size the queue.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + Table.EVENTS.getName() +
                    " WHERE " + KEY_TOKEN + " = ? AND " + KEY_IMM + " = ?",
                    new String[]{token, String.valueOf(isHighPriority ? 1 : 0)});
            if (null != cursor && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "queryCountFromDB failed", e);
        } finally {
            if (null != cursor) cursor.close();
        }
        // A failed or empty query counts as 0.
        return 0;
    }

    /**
     * 从数据库重新查询埋点数量，并更新本地缓存计数
     */
    private void refreshEventCountFromDB(String token) {
        // Both queries run outside the lock; only the two assignments are locked together, so
        // readers never see one count updated without the other.
        int immediate = queryCountFromDB(token, true);
        int batch = queryCountFromDB(token, false);
        synchronized (mCountLock) {
            mImmediateCount = immediate;
            mBatchCount = batch;
        }
    }

    /**
     * Used after the corruption delete, when the database is known to be empty.
     */
    private void resetCounts(){
        synchronized (mCountLock) {
            mImmediateCount = 0;
            mBatchCount = 0;
        }
    }

    /**
     * Null until the first failed add. A later success does not clear it.
     */
    String getLastAddEventError() {
        return mLastAddEventError;
    }

    // ===== Enums =====

    public enum AddEventResult {
        /**
         * The row was written and nothing was deleted.
         */
        SUCCESS,
        /**
         * The row was written after the oldest 1000 rows of the token were deleted.
         */
        OVERFLOW_THEN_SUCCESS,
        /**
         * insert returned -1; nothing was written and the counts are unchanged.
         */
        INSERT_FAILED,
        /**
         * A SQLite or state error was thrown; details are in getLastAddEventError.
         */
        EXCEPTION
    }

}
