/*
 * Drives MainActivity under Robolectric by clicking and typing in the views of whichever screen is
 * shown, then checks what is on screen and the rows DbProvider holds. Each click idles the main
 * looper, so fragment transactions committed by MainActivity.show take effect before the next view
 * lookup. Helpers cover the usual teacher path: save a teacher profile, create an activity, and
 * fill in a question with five answers. Table contents are compared as strings built by rows().
 */
package com.dordador.smartclass_beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordador.smartclass_debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    void start() {
        // setup runs the activity through create, start and resume, so the profile screen is in
        // place. Calling it again in the same test builds a new activity that sees the preferences
        // the first one saved.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Fragment commits run later on the main looper, so idling is needed before the new screen
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row of the table, its columns joined by commas, in id order. */
    String rows(Uri uri, String... columns) {
        Cursor c = activity.getContentResolver().query(uri, columns, null, null, DbProvider.KEY_ROWID);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < columns.length; i++)
                rows.append(i == 0 ? "" : ",").append(c.getString(i));
            rows.append(";");
        }
        c.close();
        return rows.toString();
    }

    void startAsTeacher() {
        start();
        // The profile defaults to student, so the teacher radio is clicked before saving.
        click(R.id.user_type_teacher_radio);
        click(R.id.profile_save_button);
    }

    void createActivity(String title) {
        click(R.id.create_activity_button);
        type(R.id.activity_name_text, title);
        click(R.id.new_activity_ok_button);
    }

    void fillQuestion(String question, int correct) {
        int fields[] = {R.id.answer_text_A, R.id.answer_text_B, R.id.answer_text_C, R.id.answer_text_D, R.id.answer_text_E};
        int boxes[] = {R.id.checkBoxCorrectA, R.id.checkBoxCorrectB, R.id.checkBoxCorrectC, R.id.checkBoxCorrectD, R.id.checkBoxCorrectE};
        type(R.id.question_text, question);
        for (int i = 0; i < 5; i++) {
            // Answer texts are the question plus the index; for example, "One?" gives "One?0" to
            // "One?4". Only the box at index correct ends up checked.
            type(fields[i], question + i);
            ((CompoundButton) activity.findViewById(boxes[i])).setChecked(i == correct);
        }
    }

    @Test
    public void aFirstTimeUserIsWelcomedByNameAndALaterStartIsNot() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_first_time_layout).getVisibility());
        // The welcome names the default user, and the saved teacher row gets the same name.
        assertTrue(text(R.id.profile_welcome_message_text).contains("User"));
        click(R.id.user_type_teacher_radio);
        click(R.id.profile_save_button);
        assertEquals("User;", rows(DbProvider.TEACHER_URI, DbProvider.KEY_TEACHER_NAME));
        assertNotNull(activity.findViewById(R.id.create_activity_button));

        // The second start reads the saved profile, so there is no welcome and teacher stays
        // selected.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.profile_first_time_layout).getVisibility());
        assertTrue(((CompoundButton) activity.findViewById(R.id.user_type_teacher_radio)).isChecked());
    }

    @Test
    public void aTeacherCreatesAnActivityAndFindsItListedAndEditable() {
        startAsTeacher();
        assertEquals(View.GONE, activity.findViewById(R.id.existing_activities_list_layout).getVisibility());
        createActivity("Algebra");
        // Teacher id 1 is the row inserted by the profile save.
        assertEquals("Algebra,1;", rows(DbProvider.ACTIVITY_URI, DbProvider.KEY_ACTIVITY_TITLE, DbProvider.KEY_ACTIVITY_TEACHER_ID));

        // Back from the editor rebuilds the menu, which now holds the new activity. Idling lets
        // that transaction run.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.existing_activities_list_layout).getVisibility());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.activity_list_spinner)).getCount());
        click(R.id.edit_activity_button);
        assertEquals("Algebra", text(R.id.activity_name_text));
        type(R.id.activity_name_text, "Geometry");
        click(R.id.new_activity_ok_button);
        assertEquals("Geometry;", rows(DbProvider.ACTIVITY_URI, DbProvider.KEY_ACTIVITY_TITLE));
    }

    @Test
    public void aShortTitleAndABlankAnswerAreAlertedAndNotStored() {
        startAsTeacher();
        createActivity("Abc");
        // A three-letter title is refused with a toast. The next step shows that four letters are
        // accepted.
        assertEquals(activity.getString(R.string.must_enter_activity_name), ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(DbProvider.ACTIVITY_URI, DbProvider.KEY_ROWID));

        type(R.id.activity_name_text, "Abcd");
        click(R.id.new_activity_ok_button);
        fillQuestion("Sum?", 0);
        // An answer of a single space counts as blank, so neither the question nor any answer is
        // stored.
        type(R.id.answer_text_E, " ");
        click(R.id.next_question_button);
        assertEquals(activity.getString(R.string.must_fill_all_answers), ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(DbProvider.QUESTION_URI, DbProvider.KEY_ROWID));
        assertEquals("", rows(DbProvider.ANSWER_URI, DbProvider.KEY_ROWID));
    }

    @Test
    public void twoQuestionsAreSavedWithTheirCorrectAnswers() {
        startAsTeacher();
        createActivity("Algebra");
        fillQuestion("One?", 0);
        click(R.id.next_question_button);
        // After a save, the form is cleared for the next question.
        assertEquals("", text(R.id.question_text));
        fillQuestion("Two?", 2);
        click(R.id.next_question_button);
        assertEquals("One?,1;Two?,1;", rows(DbProvider.QUESTION_URI, DbProvider.KEY_QUESTION_QUESTION, DbProvider.KEY_QUESTION_ACTIVITY_ID));
        // The correct flag follows the index passed to fillQuestion: answer 0 for the first
        // question, answer 2 for the second.
        assertEquals("One?0,1;One?1,0;One?2,0;One?3,0;One?4,0;Two?0,0;Two?1,0;Two?2,1;Two?3,0;Two?4,0;",
                rows(DbProvider.ANSWER_URI, DbProvider.KEY_ANSWER_TEXT, DbProvider.KEY_ANSWER_CORRECT));
    }

    @Test
    public void previousLoadsAStoredQuestionAndSavingItChangesThatRow() {
        startAsTeacher();
        createActivity("Algebra");
        fillQuestion("One?", 1);
        click(R.id.next_question_button);
        // From the empty form after a save, previous loads the last stored question.
        click(R.id.previous_question_button);
        assertEquals("One?", text(R.id.question_text));
        assertEquals("One?4", text(R.id.answer_text_E));
        assertTrue(((CompoundButton) activity.findViewById(R.id.checkBoxCorrectB)).isChecked());

        type(R.id.question_text, "First?");
        type(R.id.answer_text_A, "Yes");
        // Saving the loaded question changes its rows in place. There is still one question and
        // five answers, and only answer A has new text.
        click(R.id.next_question_button);
        assertEquals("First?;", rows(DbProvider.QUESTION_URI, DbProvider.KEY_QUESTION_QUESTION));
        assertEquals("Yes;One?1;One?2;One?3;One?4;", rows(DbProvider.ANSWER_URI, DbProvider.KEY_ANSWER_TEXT));
        assertEquals("", text(R.id.question_text));
    }

    @Test
    public void deletingAStoredQuestionRemovesItAndItsAnswers() {
        startAsTeacher();
        createActivity("Algebra");
        fillQuestion("One?", 0);
        click(R.id.next_question_button);
        // Back to the menu, then edit and confirm, reopens the activity on its first stored
        // question.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.edit_activity_button);
        click(R.id.new_activity_ok_button);
        assertEquals("One?", text(R.id.question_text));

        // The question row goes, and its answers go with it through the provider's cascade.
        click(R.id.delete_question_button);
        assertEquals("", rows(DbProvider.QUESTION_URI, DbProvider.KEY_ROWID));
        assertEquals("", rows(DbProvider.ANSWER_URI, DbProvider.KEY_ROWID));
    }

    @Test
    public void aStudentAnswersTheStoredQuestionsInTurn() {
        // Two questions are seeded before start, five answers each, so answers[i] belongs to
        // questions[i / 5].
        long questions[] = {DbProviderTest.insertQuestion(), DbProviderTest.insertQuestion()};
        long answers[] = new long[10];
        for (int i = 0; i < 10; i++)
            answers[i] = DbProviderTest.insert(DbProvider.ANSWER_URI, "question_id", questions[i / 5], "correct", 0, "text", "n" + i);
        start();
        // The default profile is student, so saving starts the quiz at the lowest question id.
        click(R.id.profile_save_button);
        assertEquals("1+1?", text(R.id.choice_question_text));
        assertEquals("n2", text(R.id.choice_letter_c));

        click(R.id.choice_letter_c);
        assertEquals("1/100", text(R.id.quiz_progress_text));
        click(R.id.choice_ok);
        // Stores student id 1 with the id of answer n2, the third answer, picked with letter c.
        assertEquals("1," + answers[2] + ";", rows(DbProvider.STUDENT_ANSWER_URI, DbProvider.KEY_STUDENT_ANSWER_STUDENT_ID, DbProvider.KEY_STUDENT_ANSWER_ANSWER_ID));
        // The second question is shown next, starting with its first answer, n5.
        assertEquals("n5", text(R.id.choice_letter_a));

        // Confirming with no letter stores a row with no answer id. That was the last question, so
        // the profile screen returns.
        click(R.id.choice_ok);
        assertEquals("1," + answers[2] + ";1,null;", rows(DbProvider.STUDENT_ANSWER_URI, DbProvider.KEY_STUDENT_ANSWER_STUDENT_ID, DbProvider.KEY_STUDENT_ANSWER_ANSWER_ID));
        assertNotNull(activity.findViewById(R.id.profile_save_button));
    }
}
