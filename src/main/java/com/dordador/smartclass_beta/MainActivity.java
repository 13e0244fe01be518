/*
 * Moves the user between screens by swapping the one fragment in main_container, and answers each
 * screen's listener callbacks by reading and writing DbProvider tables through the
 * ContentResolver. Saving the profile picks the path. A teacher goes to the activity menu and then
 * the editor, whose callbacks insert or update activity, question and answer rows. A student goes
 * through every stored question in id order, and one student answer row is stored for each
 * question. mEditor must be set before any question callback runs, and mQuestionId with mAnswerIds
 * mark the student's place between showNextQuestion and onChoiceSelected.
 */
package com.dordador.smartclass_beta;

import static com.dordador.smartclass_beta.DbProvider.*;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.dordador.smartclass_debug.R;

/**
 * Starts the app and joins its screens: the profile, the teacher's activity menu and editor, and
 * the student's quiz. All data goes through DbProvider; the profile choice and the ids of the
 * user's teacher and student rows are kept in the app's SharedPreferences.
 */
public class MainActivity extends FragmentActivity implements ProfileFragment.ProfileListener,
        ActivityMenuFragment.Listener, ActivityCreateFragment.Listener, GameplayFragment.Listener {
    /**
     * Whether PREF_IS_TEACHER is present at all, not only its value, tells a returning user from a
     * first-time one.
     */
    static final String PREF_IS_TEACHER = "is_teacher", PREF_TEACHER_ID = "teacher_id", PREF_STUDENT_ID = "student_id";
    SharedPreferences mPrefs;
    /**
     * Null until showEditor runs, and requestQuestion writes into it, so the editor must be shown
     * before questions are requested.
     */
    ActivityCreateFragment mEditor;
    /**
     * The question the student is answering and its answers' ids, a to e.
     */
    long mQuestionId = 0;
    /**
     * Indexed by choice - 'a'. Slots for a question with fewer than five answers stay 0.
     */
    long mAnswerIds[] = new long[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before showProfile, which needs the stored profile choice.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        showProfile();
    }

    void show(Fragment fragment) {
        // Replaces rather than adds, and nothing goes on the back stack, so back on any screen but
        // the editor falls to the default handling.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    void showProfile() {
        ProfileFragment profile = new ProfileFragment();
        profile.setListener(this);
        // Defaults to false, so a first-time user starts with the student choice.
        profile.setIsATeacher(mPrefs.getBoolean(PREF_IS_TEACHER, false));
        // The app has no sign-in, so every user has the default name.
        profile.setShowWelcomeMessage(!mPrefs.contains(PREF_IS_TEACHER), getString(R.string.default_user_name));
        show(profile);
    }

    @Override
    public void onSaveProfileRequested(boolean is_teacher) {
        // Teacher and student each keep their own row id, so switching profiles inserts the other
        // row once and reuses both afterwards.
        String idKey = is_teacher ? PREF_TEACHER_ID : PREF_STUDENT_ID;
        SharedPreferences.Editor editor = mPrefs.edit().putBoolean(PREF_IS_TEACHER, is_teacher);
        // Only the first save for this profile inserts a row; later saves rewrite just the flag.
        if (!mPrefs.contains(idKey)) {
            // The name first, then the other NOT NULL columns, left empty.
            String keys[] = is_teacher
                    ? new String[]{KEY_TEACHER_NAME, KEY_TEACHER_EMAIL, KEY_TEACHER_PHONE, KEY_TEACHER_REGISTRATION}
                    : new String[]{KEY_STUDENT_NAME, KEY_STUDENT_EMAIL, KEY_STUDENT_CLASS, KEY_STUDENT_REGISTRATION,
                            KEY_STUDENT_BIRTH, KEY_STUDENT_SITUATION};
            ContentValues values = new ContentValues();
            for (String key : keys)
                values.put(key, "");
            // Overwrites the empty string the loop put for the name column.
            values.put(keys[0], getString(R.string.default_user_name));
            // Goes into the same editor as the flag, so the flag and the row id are committed
            // together.
            editor.putLong(idKey, insert(is_teacher ? TEACHER_URI : STUDENT_URI, values));
        }
        // commit writes synchronously, so later callbacks such as onActivityCreated already see
        // the new id.
        editor.commit();
        if (is_teacher) {
            showActivityMenu();
        } else {
            // Resetting to 0 makes the quiz restart from the lowest question id on every save.
            mQuestionId = 0;
            showNextQuestion();
        }
    }

    long insert(Uri uri, ContentValues values) {
        // The provider returns the new row's Uri, and its last path segment is the id.
        return ContentUris.parseId(getContentResolver().insert(uri, values));
    }

    void update(Uri uri, long id, ContentValues values) {
        // The id is appended to the Uri with no selection, so only that row is changed.
        getContentResolver().update(ContentUris.withAppendedId(uri, id), values, null, null);
    }

    void showActivityMenu() {
        ActivityMenuFragment menu = new ActivityMenuFragment();
        menu.setListener(this);
        // Ordered by row id, so the spinner lists activities in the order they were created. The
        // id column is queried because a cursor adapter needs it for item ids.
        Cursor c = getContentResolver().query(ACTIVITY_URI, new String[]{KEY_ROWID, KEY_ACTIVITY_TITLE}, null, null, KEY_ROWID);
        // The cursor is not closed here, because the adapter reads from it while the menu is
        // shown.
        menu.setSpinnerAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c,
                new String[]{KEY_ACTIVITY_TITLE}, new int[]{android.R.id.text1}, 0));
        show(menu);
    }

    void showEditor(String title, long activityId, boolean loadExistingQuestion) {
        // A new editor is made every time, and the field is repointed to it.
        mEditor = new ActivityCreateFragment();
        mEditor.setListener(this);
        mEditor.setActivityInfo(title, activityId, loadExistingQuestion);
        show(mEditor);
    }

    /**
     * Back from the editor builds the menu afresh, so that it lists a just-created activity.
     */
    @Override
    public void onBackPressed() {
        // Checks the fragment currently in the container, because the back stack is always empty.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ActivityCreateFragment)
            showActivityMenu();
        else
            super.onBackPressed();
    }

    @Override
    public void createNewActivity() {
        // An empty title and id 0 are passed for an activity that has no row yet.
        showEditor("", 0, false);
    }

    @Override
    public void editExistingActivity(long activityId) {
        Cursor c = getContentResolver().query(ContentUris.withAppendedId(ACTIVITY_URI, activityId),
                new String[]{KEY_ACTIVITY_TITLE}, null, null, null);
        // If the row is gone, nothing changes and the menu stays on screen.
        if (c.moveToFirst())
            showEditor(c.getString(0), activityId, true);
        c.close();
    }

    /**
     * Shared by create and modify, so both write the same three columns.
     */
    ContentValues activityValues(String subject, int type, String title) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVITY_SUBJECT, subject);
        values.put(KEY_ACTIVITY_TYPE, type);
        values.put(KEY_ACTIVITY_TITLE, title);
        return values;
    }

    @Override
    public long onActivityCreated(String subject, int type, String title) {
        ContentValues values = activityValues(subject, type, title);
        // The teacher row saved by onSaveProfileRequested. The provider refuses an activity whose
        // teacher row does not exist.
        values.put(KEY_ACTIVITY_TEACHER_ID, mPrefs.getLong(PREF_TEACHER_ID, 0));
        return insert(ACTIVITY_URI, values);
    }

    @Override
    public void onActivityModified(long activityId, String subject, int type, String title) {
        update(ACTIVITY_URI, activityId, activityValues(subject, type, title));
    }

    @Override
    public long onQuestionAdded(long activityId, String question) {
        ContentValues values = new ContentValues();
        values.put(KEY_QUESTION_ACTIVITY_ID, activityId);
        values.put(KEY_QUESTION_QUESTION, question);
        // Every new question gets weight 1. onQuestionModified puts only the text, so the weight
        // is kept.
        values.put(KEY_QUESTION_WEIGHT, 1);
        return insert(QUESTION_URI, values);
    }

    @Override
    public void onQuestionModified(long questionId, String question) {
        ContentValues values = new ContentValues();
        values.put(KEY_QUESTION_QUESTION, question);
        update(QUESTION_URI, questionId, values);
    }

    /**
     * The provider's cascade removes the question's answers.
     */
    @Override
    public void onQuestionDeleted(long questionId) {
        getContentResolver().delete(ContentUris.withAppendedId(QUESTION_URI, questionId), null, null);
    }

    @Override
    public long onAnswerAdded(long questionId, String text, boolean correct) {
        ContentValues values = new ContentValues();
        values.put(KEY_ANSWER_QUESTION_ID, questionId);
        values.put(KEY_ANSWER_TEXT, text);
        // The flag is read back with getInt() != 0 in readAnswers, so it is stored as 1 or 0.
        values.put(KEY_ANSWER_CORRECT, correct);
        return insert(ANSWER_URI, values);
    }

    @Override
    public void onAnswerModified(long answerId, String text, boolean correct) {
        ContentValues values = new ContentValues();
        values.put(KEY_ANSWER_TEXT, text);
        values.put(KEY_ANSWER_CORRECT, correct);
        update(ANSWER_URI, answerId, values);
    }

    @Override
    public void alert(String text) {
        // Used by the screens for validation messages, such as a title that is too short or a
        // blank answer.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads a question's first five answers, in id order, into the given arrays.
     */
    void readAnswers(long questionId, String texts[], boolean correct[], long ids[]) {
        // A null projection returns every column, so indexes are looked up by name.
        Cursor c = getContentResolver().query(ANSWER_URI, null, KEY_ANSWER_QUESTION_ID + "=?",
                new String[]{String.valueOf(questionId)}, KEY_ROWID);
        // Stops after five rows or at the end. Slots with no answer keep the caller's defaults:
        // null text, false and id 0.
        for (int i = 0; i < 5 && c.moveToNext(); i++) {
            ids[i] = c.getLong(c.getColumnIndex(KEY_ROWID));
            texts[i] = c.getString(c.getColumnIndex(KEY_ANSWER_TEXT));
            correct[i] = c.getInt(c.getColumnIndex(KEY_ANSWER_CORRECT)) != 0;
        }
        c.close();
    }

    /**
     * Direction 0 loads the activity's first question, 1 the next one after questionId, -1 the one
     * before it, or the last one when questionId is 0 (an unsaved question).
     */
    @Override
    public void requestQuestion(long activityId, long questionId, int direction) {
        String selection = KEY_QUESTION_ACTIVITY_ID + "=?";
        // Both values are bound up front. The else branch trims them to one, so the count matches
        // a selection that has a single placeholder.
        String args[] = {String.valueOf(activityId), String.valueOf(questionId)};
        // Example with questionId 7. Direction 1 gives activity_id=? AND _id>? ascending, which is
        // the smallest id above 7. Direction -1 gives _id<? descending, the largest id below 7.
        // Direction -1 with id 0 drops the id filter and sorts descending, giving the last
        // question. Direction 0 sorts ascending with no filter, giving the first.
        if (direction > 0)
            selection += " AND " + KEY_ROWID + ">?";
        else if (direction < 0 && questionId != 0)
            selection += " AND " + KEY_ROWID + "<?";
        else
            args = new String[]{args[0]};
        Cursor c = getContentResolver().query(QUESTION_URI, null, selection, args,
                KEY_ROWID + (direction < 0 ? " DESC" : ""));
        // Only the first row of the sorted cursor is used.
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndex(KEY_ROWID));
            String answers[] = new String[5];
            boolean correct[] = new boolean[5];
            long answerIds[] = new long[5];
            readAnswers(id, answers, correct, answerIds);
            // The row id goes with the question so the editor knows which stored row it is
            // showing. If going back or first finds no row, the editor is left untouched.
            mEditor.setCurrentQuestion(id, c.getString(c.getColumnIndex(KEY_QUESTION_QUESTION)), answers, correct, answerIds);
        } else if (direction > 0) {
            // Past the last question: a fresh form for a new one.
            mEditor.clearTextFields(false);
        }
        c.close();
    }

    /**
     * Shows the stored question after mQuestionId, or the profile screen once there is none.
     */
    void showNextQuestion() {
        // No activity filter is used, so the student gets the questions of all activities, in id
        // order.
        Cursor c = getContentResolver().query(QUESTION_URI, null, KEY_ROWID + ">?",
                new String[]{String.valueOf(mQuestionId)}, KEY_ROWID);
        if (c.moveToFirst()) {
            // Advanced before the screen is built, so the next call continues after this question.
            mQuestionId = c.getLong(c.getColumnIndex(KEY_ROWID));
            // A fresh array, so a question with fewer answers cannot inherit ids left from the
            // previous one.
            mAnswerIds = new long[5];
            String answers[] = new String[5];
            // The correct flags go into a throwaway array and are never given to the gameplay
            // screen.
            readAnswers(mQuestionId, answers, new boolean[5], mAnswerIds);
            Bundle args = new Bundle();
            args.putCharSequence("question", c.getString(c.getColumnIndex(KEY_QUESTION_QUESTION)));
            args.putCharSequenceArray("answers", answers);
            GameplayFragment gameplay = new GameplayFragment();
            gameplay.setArguments(args);
            gameplay.setListener(this);
            show(gameplay);
        } else {
            // After the last question the flow returns to the profile, and mQuestionId keeps the
            // last id until the next save resets it.
            showProfile();
        }
        c.close();
    }

    /**
     * Stores the student's answer, a to e, or no answer for ' ', and moves on.
     */
    @Override
    public void onChoiceSelected(char choice) {
        ContentValues values = new ContentValues();
        values.put(KEY_STUDENT_ANSWER_STUDENT_ID, mPrefs.getLong(PREF_STUDENT_ID, 0));
        // For ' ' the answer id column is left out, so the stored row holds null.
        if (choice != ' ')
            values.put(KEY_STUDENT_ANSWER_ANSWER_ID, mAnswerIds[choice - 'a']);
        insert(STUDENT_ANSWER_URI, values);
        showNextQuestion();
    }
}
