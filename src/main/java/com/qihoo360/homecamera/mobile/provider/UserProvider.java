/*
 * Serves the user table of the shared local database through content URIs, which can address the
 * whole table, one row by numeric _id, or rows by user name. Each public write opens its own
 * transaction on the writable database, then calls a private ...InTransaction helper that works
 * through the shared mDb field. applyBatch instead splits operations into chunks of 50 and opens
 * one transaction per chunk. It also sets a per-thread flag so that the writes it triggers skip
 * their own transactions. On the row-scoped URIs, the key condition is joined to any caller
 * selection with "and". Inserts and deletes notify observers of the URI they were given.
 */
package com.qihoo360.homecamera.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.qihoo360.homecamera.mobile.db.LocalDB;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import java.util.ArrayList;
import java.util.Arrays;

public class UserProvider extends ContentProvider {

    /**
     * ".../user" gives USER, ".../user/id/<digits>" gives USERID (# accepts only digits), and
     * ".../user/user_name/<segment>" gives USERNAME. Anything else gives NO_MATCH (-1).
     */
    private static final UriMatcher MATCHER;

    static {
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        MATCHER.addURI(UserContentData.AUTHORITY, UserContentData.TABLE_NAME, UserContentData.USER);
        MATCHER.addURI(UserContentData.AUTHORITY, UserContentData.TABLE_NAME
                + "/id/#", UserContentData.USERID);
        MATCHER.addURI(UserContentData.AUTHORITY, UserContentData.TABLE_NAME
                + "/user_name/*", UserContentData.USERNAME);
    }

    private LocalDB localDB;

    /**
     * Every public entry point assigns this before calling a helper, and the helpers read it
     * instead of taking a database argument. It is one field shared by all callers of this
     * provider instance.
     */
    private SQLiteDatabase mDb;

    /**
     * True on a thread only while applyBatch runs that thread's chunk. It tells insert, update and
     * delete to join the chunk's open transaction instead of starting their own.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        // Only keeps a reference to the database from the global config and reports success.
        localDB = GlobalManager.getInstance().config().db;
        return true;
    };

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int tmp = 0;
        // Outside a batch, the delete commits on its own. If deleteInTransaction throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally rolls the work
        // back.
        if (!applyingBatch()) {
            mDb = localDB.getWritableDatabase();
            try {
                mDb.beginTransaction();
                tmp = deleteInTransaction(uri, selection, selectionArgs);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        } else {
            tmp = deleteInTransaction(uri, selection, selectionArgs);
        }

        return tmp;
    }

    @Override
    public String getType(Uri uri) {
        // A URI the matcher does not recognise yields the literal "unknown" rather than null.
        String tmp = "unknown";
        switch (MATCHER.match(uri)) {
            case UserContentData.USER:
                tmp = UserContentData.CONTENT_TYPE;
                break;
            case UserContentData.USERID:
                tmp = UserContentData.CONTENT_ITEM_TYPE;
                break;
            case UserContentData.USERNAME:
                tmp = UserContentData.CONTENT_ITEM_TYPE;
                break;
        }
        return tmp;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Starts as the caller's URI, so a URI that matches no insertable pattern comes back
        // unchanged.
        Uri tmp = uri;
        if (!applyingBatch()) {
            mDb = localDB.getWritableDatabase();
            try {
                mDb.beginTransaction();
                tmp = insertInTransaction(uri, values);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        } else {
            tmp = insertInTransaction(uri, values);
        }
        return tmp;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        // Reads use the readable database and no transaction. The open cursor is returned for the
        // caller to close.
        SQLiteDatabase db = localDB.getReadableDatabase();
        mDb = db;
        switch (MATCHER.match(uri)) {
            case UserContentData.USER:
                c = db.query(UserContentData.TABLE_NAME, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case UserContentData.USERID:
                long contentId = ContentUris.parseId(uri);
                // For ".../user/id/5" with selection "age>?", the clause becomes "age>? and _id
                // =5". selectionArgs still bind only the caller's placeholders.
                String query = UserContentData.COL_ID + " =" + contentId;
                if (selection != null && !"".equals(selection)) {
                    query = selection + " and " + query;
                }
                c = db.query(UserContentData.TABLE_NAME, projection, query, selectionArgs,
                        null, null, sortOrder);
                break;
            case UserContentData.USERNAME:
                String name = uri.getLastPathSegment();
                // sqlEscapeString wraps the last path segment in single quotes and doubles any
                // inner quote, so o'neil becomes user_name = 'o''neil'.
                String str = UserContentData.COL_USER_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
                if (selection != null && !"".equals(selection)) {
                    str = selection + " and " + str;
                }
                c = db.query(UserContentData.TABLE_NAME, projection, str, selectionArgs, null, null,
                        sortOrder);
                break;
        }
        // A URI that matches no pattern leaves c null, so the caller gets a null cursor.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int tmp = 0;
        if (!applyingBatch()) {
            mDb = localDB.getWritableDatabase();
            try {
                mDb.beginTransaction();
                tmp = updateInTransaction(uri, values, selection, selectionArgs);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        } else {
            tmp = updateInTransaction(uri, values, selection, selectionArgs);
        }

        return tmp;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ArrayList<ContentProviderResult> resultList = new ArrayList<ContentProviderResult>();
        int operationSize = operations.size();
        // Ceiling division into chunks of 50. For example, 120 operations give 120/50 + 1 = 3
        // chunks (0-49, 50-99, 100-119), 100 give exactly 2, and an empty list gives 0 chunks and
        // an empty array.
        int batchCount = operationSize % 50 == 0 ? operationSize / 50 : (operationSize / 50 + 1);

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < batchCount; i++) {
            operationList.clear();
            mDb = localDB.getWritableDatabase();
            // Each chunk commits separately. If an operation in the third chunk throws, the
            // finally rolls back that chunk and the exception propagates, but the first two chunks
            // stay committed.
            mDb.beginTransaction();
            try {
                // Set before super.applyBatch, which calls this provider's insert, update and
                // delete on the same thread, so they run inside this transaction. The finally
                // clears the flag even on failure.
                mApplyingBatch.set(true);
                for (int j = i * 50; j < (i + 1) * 50; j++) {
                    if (j < operationSize) {
                        operationList.add(operations.get(j));
                    }

                }

                // These results cover only this chunk's operations, in order. Appending them keeps
                // the final array in the same order as the input list.
                ContentProviderResult[] results = super.applyBatch(operationList);
                if (results != null && results.length > 0) {
                    resultList.addAll(Arrays.asList(results));
                }
                mDb.setTransactionSuccessful();
            } finally {
                mApplyingBatch.set(false);
                mDb.endTransaction();
            }
        }

        ContentProviderResult[] resultArr = new ContentProviderResult[resultList.size()];
        int k = 0;
        for (ContentProviderResult result : resultList) {
            resultArr[k] = result;
            k++;
        }
        return resultArr;
    }

    private Uri insertInTransaction(Uri uri, ContentValues values) {
        Uri insertUri = uri;
        switch (MATCHER.match(uri)) {
            case UserContentData.USER: {
                // mDb must already have been set by insert or applyBatch.
                long rowId = mDb.insert(UserContentData.TABLE_NAME, null, values);
                // The row's by-id address; a failed insert returns rowId -1, which yields
                // ".../user/id/-1".
                insertUri = ContentUris.withAppendedId(Uri.withAppendedPath(uri, "id"), rowId);
                // Observers of the table URI are notified even when the insert failed.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            // Inserts through the row-scoped URIs fall through and do nothing, returning the URI
            // they were given.
            case UserContentData.USERID:
            case UserContentData.USERNAME:
        }
        return insertUri;
    }

    private int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Stays -1 only for an unmatched URI; a matched update returns the row count, which may be
        // 0. Unlike insert and delete, this sends no change notification.
        int result = -1;
        switch (MATCHER.match(uri)) {
            case UserContentData.USER:
                result = mDb.update(UserContentData.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case UserContentData.USERID:
                long contentId = ContentUris.parseId(uri);
                String query = UserContentData.COL_ID + " =" + contentId;
                if (selection != null && !"".equals(selection)) {
                    query = selection + " and " + query;
                }
                result = mDb.update(UserContentData.TABLE_NAME, values, query,
                        selectionArgs);
                break;
            case UserContentData.USERNAME:
                String name = uri.getLastPathSegment();
                String str = UserContentData.COL_USER_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
                if (selection != null && !"".equals(selection)) {
                    str = selection + " and " + str;
                }
                result = mDb.update(UserContentData.TABLE_NAME, values, str,
                        selectionArgs);
                break;
        }
        return result;
    }

    private int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        // Holds the number of rows deleted, or -1 when the URI matches no pattern.
        int affectedId = -1;
        switch (MATCHER.match(uri)) {
            case UserContentData.USER:
                affectedId = mDb.delete(UserContentData.TABLE_NAME, selection, selectionArgs);
                // Observers are notified of the URI as given, even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case UserContentData.USERID:
                long contentId = ContentUris.parseId(uri);
                String query = UserContentData.COL_ID + " =" + contentId;
                if (selection != null && !"".equals(selection)) {
                    query = selection + " and " + query;
                }
                affectedId = mDb.delete(UserContentData.TABLE_NAME, query, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case UserContentData.USERNAME:
                String name = uri.getLastPathSegment();
                String str = UserContentData.COL_USER_NAME + " = " + DatabaseUtils.sqlEscapeString(name);
                if (selection != null && !"".equals(selection)) {
                    str = selection + " and " + str;
                }
                affectedId = mDb.delete(UserContentData.TABLE_NAME, str, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return affectedId;
    }

    private boolean applyingBatch() {
        // The flag is null on a thread that never ran a batch, and that counts as false.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }
}
