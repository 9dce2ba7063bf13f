/*
 * Defines the single response table and its column names, which DBManager uses in every query.
 * SQLiteOpenHelper creates the table the first time the database file is opened.
 */
package com.torsano.yj.storyteller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "tbl_question";
    public static final String _ID="_id";
    public static final String QUESTION_ID="question_id";
    public static final String VIDEO_URL="video_url";
    public static final String PHOTO_URL="photo_url";
    public static final String RESPONSE_TEXT="response_text";


    static final String DB_NAME ="storyteller.db";

    static final int DB_VERSION=1;

    /**
     * question_id has no unique constraint, so keeping one row per id depends on DBManager.save
     * checking before it inserts.
     */
    private static final String CREATE_TABLE="create table "+TABLE_NAME+"("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+QUESTION_ID+" TEXT , "+
            VIDEO_URL+" TEXT , "+PHOTO_URL+" TEXT , "+RESPONSE_TEXT+" TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DB_VERSION is raised above the stored version, and it reruns the same
        // create statement that onCreate uses.
        this.onCreate(db);
    }
}
