/*
 * Exercises the app's user content provider through the application's ContentResolver under
 * Robolectric, using only URIs built from the provider authority. Two helpers build a row from a
 * user name and a nick name and read the nick name of a cursor's first row. One test covers
 * insert, query, update and delete, addressing rows by collection, by id and by user name. The
 * other checks how each URI shape is matched and what an unmatched URI returns.
 */
package com.qihoo360.homecamera.mobile.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.homecamera.mobile.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserProviderTest extends AppTestBase {

    /**
     * Collection URI; item URIs append "id/<digits>" or "user_name/<name>" to it.
     */
    private static final Uri USERS = Uri.parse("content://" + UserContentData.AUTHORITY + "/user");

    /**
     * Sets only the two columns the tests read back; any other columns are left unset.
     */
    private static ContentValues user(String name, String nick) {
        ContentValues v = new ContentValues();
        v.put(UserContentData.COL_USER_NAME, name);
        v.put(UserContentData.COL_NICK_NAME, nick);
        return v;
    }

    /**
     * Yields null for an empty cursor and closes the cursor in every case, so callers can pass a
     * query result inline.
     */
    private static String nickOf(Cursor c) {
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(UserContentData.COL_NICK_NAME)) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri byId = resolver.insert(USERS, user("zhang", "小张"));   // the row's by-id address
        resolver.insert(USERS, user("li", "小李"));
        // Addresses the second row by its user name rather than by the id that insert returned.
        Uri byName = Uri.withAppendedPath(USERS, "user_name/li");

        assertEquals("小张", nickOf(resolver.query(byId, null, null, null, null)));
        assertEquals("小李", nickOf(resolver.query(byName, null, null, null, null)));
        // Both inserts landed, so the collection URI sees exactly 2 rows.
        assertEquals(2, resolver.query(USERS, null, null, null, null).getCount());

        ContentValues nick = new ContentValues();
        nick.put(UserContentData.COL_NICK_NAME, "老张");
        // Updating through the id URI touches only zhang's row, so the count is 1.
        assertEquals(1, resolver.update(byId, nick, null, null));
        assertEquals("老张", nickOf(resolver.query(byId, null, null, null, null)));
        // the caller's selection is joined with the id
        assertEquals(0, resolver.update(byId, nick, UserContentData.COL_USER_NAME + "=?", new String[]{"li"}));

        // Deleting by name removes only li's row, leaving zhang's, so the count drops from 2 to 1.
        assertEquals(1, resolver.delete(byName, null, null));
        assertEquals(1, resolver.query(USERS, null, null, null, null).getCount());
    }

    @Test
    public void uriMatcherCases() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(UserContentData.CONTENT_TYPE, resolver.getType(USERS));
        assertEquals(UserContentData.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(USERS, "id/3")));
        assertEquals(UserContentData.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(USERS, "user_name/a")));
        // '#' takes digits only
        Uri badId = Uri.withAppendedPath(USERS, "id/abc");
        // getType gives "unknown" for a URI the matcher rejects.
        assertEquals("unknown", resolver.getType(badId));
        assertNull(resolver.query(badId, null, null, null, null));
        // update on an unmatched URI reports -1, not 0.
        assertEquals(-1, resolver.update(badId, user("x", "y"), null, null));
        // inserting on an item URI stores nothing and hands the URI back
        Uri item = Uri.withAppendedPath(USERS, "id/7");
        assertEquals(item, resolver.insert(item, user("x", "y")));
        // The collection is empty because the rejected insert wrote nothing and this test inserts
        // no other rows.
        assertTrue(resolver.query(USERS, null, null, null, null).getCount() == 0);
    }
}
