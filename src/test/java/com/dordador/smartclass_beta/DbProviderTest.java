/*
 * Exercises DbProvider through the application's ContentResolver under Robolectric. It covers
 * insert, query, update and delete on both table and single-row Uris, the MIME type for each Uri,
 * refusal of unknown paths, the rule that an activity needs an existing teacher, and the cascade
 * from a question to its answers. The static helpers also seed rows for MainActivityTest. The row
 * counts asserted here rely on each test starting with empty tables.
 */
package com.dordador.smartclass_beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {
    /**
     * Taken from the Robolectric application, so calls reach the provider registered for the app.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Arguments come in key, value pairs, so the array must have even length. Every value is
     * stored as a string; for example, ("type", 0) puts "0".
     */
    static long insert(Uri uri, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2)
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    /**
     * Builds the whole chain because an activity needs an existing teacher and a question needs an
     * activity. Each call therefore also adds a new teacher and a new activity.
     */
    static long insertQuestion() {
        long teacher = insert(DbProvider.TEACHER_URI, "name", "Ana", "email", "", "phone", "", "registration", "");
        long activity = insert(DbProvider.ACTIVITY_URI, "subject", "Math", "type", 0, "teacher_id", teacher, "title", "Sums");
        return insert(DbProvider.QUESTION_URI, "activity_id", activity, "question", "1+1?", "weight", 1);
    }

    private int count(Uri uri) {
        // A null projection and selection count every row in the table.
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void rowsAreStoredChangedAndRemovedThroughTheResolver() {
        long question = insertQuestion();
        Cursor c = resolver.query(DbProvider.QUESTION_URI, new String[]{"question"}, "_id=?",
                new String[]{String.valueOf(question)}, null);
        c.moveToFirst();
        assertEquals("1+1?", c.getString(0));
        c.close();

        ContentValues values = new ContentValues();
        values.put("title", "Products");
        // A null selection updates every row. Exactly one activity exists here, so one row
        // changes.
        assertEquals(1, resolver.update(DbProvider.ACTIVITY_URI, values, null, null));
        c = resolver.query(DbProvider.ACTIVITY_URI, new String[]{"title"}, null, null, null);
        c.moveToFirst();
        assertEquals("Products", c.getString(0));
        c.close();

        assertEquals(1, resolver.delete(DbProvider.QUESTION_URI, "_id=?", new String[]{String.valueOf(question)}));
        // Reaching 0 shows the selection removed the only question.
        assertEquals(0, count(DbProvider.QUESTION_URI));

        // Table Uris report the dir type, one subtype per table.
        assertEquals("vnd.android.cursor.dir/vnd.dordador.activity", resolver.getType(DbProvider.ACTIVITY_URI));
        assertEquals("vnd.android.cursor.dir/vnd.dordador.teacher", resolver.getType(DbProvider.TEACHER_URI));
        assertEquals("vnd.android.cursor.dir/vnd.dordador.question", resolver.getType(DbProvider.QUESTION_URI));
        assertEquals("vnd.android.cursor.dir/vnd.dordador.answer", resolver.getType(DbProvider.ANSWER_URI));
        assertEquals("vnd.android.cursor.dir/vnd.dordador.student_answer", resolver.getType(DbProvider.STUDENT_ANSWER_URI));
        assertEquals("vnd.android.cursor.dir/vnd.dordador.student", resolver.getType(DbProvider.STUDENT_URI));
    }

    @Test
    public void aRowIsReadChangedAndRemovedThroughTheUriThatInsertReturned() {
        // A second question is stored first, so the final count of 1 shows that the row Uri
        // touched only its own row.
        insertQuestion();
        Uri row = ContentUris.withAppendedId(DbProvider.QUESTION_URI, insertQuestion());
        Cursor c = resolver.query(row, new String[]{"_id"}, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        ContentValues values = new ContentValues();
        values.put("weight", 5);
        assertEquals(1, resolver.update(row, values, null, null));
        // On a row Uri the selection is combined with the id, so the row must also have weight 5,
        // which the update just set.
        assertEquals(1, resolver.delete(row, "weight=?", new String[]{"5"}));
        assertEquals(1, count(DbProvider.QUESTION_URI));
        // A single-row Uri reports the item type instead of the dir type.
        assertEquals("vnd.android.cursor.item/vnd.dordador.question", resolver.getType(row));
    }

    @Test
    public void unknownUrisAreRefused() {
        // A path the provider does not match, under the right authority.
        Uri unknown = Uri.parse("content://" + DbProvider.AUTHORITY + "/grade");
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(unknown, new ContentValues());
            fail("insert");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void anActivityOfAMissingTeacherIsRefused() {
        try {
            // No teacher rows exist, so teacher id 42 points at nothing and the insert throws.
            insert(DbProvider.ACTIVITY_URI, "subject", "Math", "type", 0, "teacher_id", 42, "title", "Sums");
            fail();
        } catch (SQLException expected) {
        }
        // The count of zero shows that no partial row was kept after the refusal.
        assertEquals(0, count(DbProvider.ACTIVITY_URI));
    }

    @Test
    public void deletingAQuestionRemovesItsAnswers() {
        long question = insertQuestion();
        insert(DbProvider.ANSWER_URI, "question_id", question, "correct", 1, "text", "2");
        insert(DbProvider.ANSWER_URI, "question_id", question, "correct", 0, "text", "3");
        // Deletes every question at once; the answers must go with them.
        resolver.delete(DbProvider.QUESTION_URI, null, null);
        Cursor c = resolver.query(DbProvider.ANSWER_URI, null, null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
    }
}
