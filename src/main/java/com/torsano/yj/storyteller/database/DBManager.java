/*
 * Wraps one SQLite table of question responses. open() must run first, because it creates the
 * helper and the writable database that every other method uses; close() releases them. save()
 * looks the row up by question_id through getResponse() and then either inserts or updates. Reads
 * come back as ResponseInfo objects, where an empty one stands for no match or a failed read,
 * while fetch() hands a raw cursor to the caller.
 */
package com.torsano.yj.storyteller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torsano.yj.storyteller.model.ResponseInfo;

public class DBManager {
    private DatabaseHelper dbHelper;
    private Context context;

    private SQLiteDatabase database;

    public DBManager(Context c){ context=c; }

    /**
     * Creates a new helper on every call. The database field stays null until this runs, so
     * calling any query method earlier fails.
     */
    public DBManager open() throws SQLException{
        dbHelper=new DatabaseHelper(context);
        database=dbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        // Closing the helper also closes the database obtained in open(), so the manager needs
        // open() again before further use.
        dbHelper.close();
    }

    public void save(ResponseInfo responseInfo)
    {
        // No match and a failed read both produce an empty question_id, which selects insert.
        // Example: a saved id "q7" reads back as "q7" and is updated, while an unsaved one reads
        // back as "" and is inserted. An empty or null id always goes to insert.
        ResponseInfo responseDBInfo = getResponse(responseInfo.question_id);
        if(responseDBInfo.question_id.isEmpty())
        {
            insert(responseInfo);
        }
        else
        {
            update(responseInfo);
        }
    }

    public void insert(ResponseInfo responseInfo){
        ContentValues contentValue=new ContentValues();
        contentValue.put(DatabaseHelper.QUESTION_ID, responseInfo.question_id);
        contentValue.put(DatabaseHelper.VIDEO_URL, responseInfo.video_url);
        contentValue.put(DatabaseHelper.PHOTO_URL, responseInfo.photo_url);
        contentValue.put(DatabaseHelper.RESPONSE_TEXT, responseInfo.response_text);

        // The result of insert (the new row id, or -1 on failure) is not used.
        database.insert(DatabaseHelper.TABLE_NAME, null, contentValue);
    }

    public ResponseInfo getResponse(String question_id){
        String[] columns = new String[]{ DatabaseHelper._ID, DatabaseHelper.QUESTION_ID, DatabaseHelper.VIDEO_URL,
                DatabaseHelper.PHOTO_URL, DatabaseHelper.RESPONSE_TEXT};
        // a null id matches no row
        String selection = question_id == null ? DatabaseHelper.QUESTION_ID + " = NULL" : DatabaseHelper.QUESTION_ID + " = ?";
        String[] selectionArgs = question_id == null ? null : new String[]{ question_id };
        // The id is bound through selectionArgs rather than being joined into the SQL text.
        Cursor cursor=database.query(DatabaseHelper.TABLE_NAME, columns,
                selection, selectionArgs, null, null, null);
        try{
            if(cursor.getCount() > 0)
            {
                // Only the first matching row is read when several rows share the id.
                cursor.moveToFirst();
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.question_id = cursor.getString(cursor.getColumnIndex(DatabaseHelper.QUESTION_ID));
                responseInfo.video_url = cursor.getString(cursor.getColumnIndex(DatabaseHelper.VIDEO_URL));
                responseInfo.photo_url = cursor.getString(cursor.getColumnIndex(DatabaseHelper.PHOTO_URL));
                responseInfo.response_text = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RESPONSE_TEXT));

                return responseInfo;
            }
            else
            {
                return new ResponseInfo();
            }
        }catch(Exception e)
        {
            // Any failure while reading columns, such as a missing column index, also yields an
            // empty ResponseInfo instead of an exception.
            return new ResponseInfo();
        }
        finally
        {
            // Runs on every return path, including the returns inside try and catch, so the cursor
            // is released each time.
            cursor.close();
        }

    }

    public Cursor fetch() {
        String[] columns = new String[]{ DatabaseHelper._ID, DatabaseHelper.QUESTION_ID, DatabaseHelper.VIDEO_URL,
                DatabaseHelper.PHOTO_URL, DatabaseHelper.RESPONSE_TEXT};
        // The caller owns the returned cursor and must close it. It is moved to the first row,
        // which on an empty table leaves no valid row to read.
        Cursor cursor=database.query(DatabaseHelper.TABLE_NAME, columns, null, null, null, null, null);
        if(cursor !=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public int update(ResponseInfo responseInfo){
        ContentValues contentValues=new ContentValues();
        contentValues.put(DatabaseHelper.QUESTION_ID, responseInfo.question_id);
        contentValues.put(DatabaseHelper.VIDEO_URL, responseInfo.video_url);
        contentValues.put(DatabaseHelper.PHOTO_URL, responseInfo.photo_url);
        contentValues.put(DatabaseHelper.RESPONSE_TEXT, responseInfo.response_text);

        // a null id matches no row
        String whereClause = responseInfo.question_id == null ? DatabaseHelper.QUESTION_ID + " = NULL" : DatabaseHelper.QUESTION_ID + " = ?";
        String[] whereArgs = responseInfo.question_id == null ? null : new String[]{ responseInfo.question_id };
        // Returns the number of rows changed. Every row sharing the id is overwritten, and a null
        // id changes none.
        return database.update(DatabaseHelper.TABLE_NAME, contentValues,
                whereClause, whereArgs);
    }

    public void delete(long _id){
        // _id is a long, so concatenating it puts only a numeric literal into the clause.
        database.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper._ID+"="+_id, null);
    }




}
