/*
 * Drives a screen for building a multiple-choice activity in two stages, naming the activity and
 * then editing questions with five answers each. Button clicks go to onClick, which saves through
 * the Listener supplied by setListener. The Listener returns the ids of new records, and the
 * fragment keeps those ids in fields so a later save modifies rather than re-adds. setListener and
 * setActivityInfo must be called before onStart, which reads both the listener and the stored
 * activity info.
 */
package com.dordador.smartclass_beta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dordador.smartclass_debug.R;

public class ActivityCreateFragment extends Fragment implements View.OnClickListener {
    Listener mListener = null;
    /**
     * Zero means the activity has not been stored yet, so saveActivity creates it and keeps the id
     * the listener returns.
     */
    long mCurrentActivityId = 0;
    long mCurrentQuestionId = 0;
    /**
     * One id per answer slot A to E, in the same order as TEXTFIELDS and CHECKBOXES; a zero slot
     * is sent as an add, any other value as a modify.
     */
    long mCurrentAnswerId[] = new long[5];
    String mSubject="", mTitle="";
    int mType=0;
    /**
     * mNewActivityVisible picks which of the two layouts updateUi shows; onStartLoadQuestion makes
     * onStart ask for an existing question.
     */
    boolean mNewActivityVisible=true, onStartLoadQuestion = false;
    public enum ActivityTypes{
        MultipleChoice, Quiz, DescriptiveAnswer
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activity_create, container, false);
        // The same four buttons are handled by the switch in onClick.
        int CLICKABLES[] = {R.id.new_activity_ok_button, R.id.previous_question_button, R.id.next_question_button, R.id.delete_question_button};
        for (int i : CLICKABLES) {
            v.findViewById(i).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onStart(){
        super.onStart();
        updateUi();
        // Question id 0 with direction 0 is the request used when opening an existing activity.
        if(onStartLoadQuestion)
            mListener.requestQuestion(mCurrentActivityId,0,0);
    }

    public static interface Listener {
        public long onActivityCreated(String subject, int type, String title);
        public void onActivityModified(long activityId, String subject, int type, String title);
        public void onQuestionModified(long questionId, String question);
        public long onQuestionAdded(long activityId, String question);
        public void onQuestionDeleted(long questionId);
        public long onAnswerAdded(long questionId, String text, boolean correct);
        public void onAnswerModified(long answerId, String text, boolean correct);
        public void alert(String text);
        void requestQuestion(long activityId, long questionId, int direction);
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * Resetting mNewActivityVisible to true makes the next updateUi show the activity name form
     * again, filled with this title.
     */
    public void setActivityInfo(String title, long id, boolean loadExistingQuestion) {
        mCurrentActivityId = id;
        mTitle = title;
        onStartLoadQuestion = loadExistingQuestion;
        mNewActivityVisible = true;
    }

    void updateUi() {

        // The two layouts are shown exclusively: exactly one is VISIBLE and the other GONE.
        getActivity().findViewById(R.id.new_activity_layout).setVisibility(
                mNewActivityVisible ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.new_question_layout).setVisibility(
                !mNewActivityVisible ? View.VISIBLE : View.GONE);
                        if(mNewActivityVisible)
                            ((TextView)(getActivity().findViewById(R.id.activity_name_text))).setText(mTitle);
    }
    void saveActivity(){
        TextView activityTitleView = ((TextView)(getActivity().findViewById(R.id.activity_name_text)));
        String title = activityTitleView.getText().toString();
        // The trimmed title must have at least four characters, so "Quiz" passes and "abc" raises
        // the alert.
        if (title.trim().length() > 3) {
            mNewActivityVisible = false;
            updateUi();
            // Subject and type are fixed here to "Math" and the MultipleChoice ordinal, which is
            // 0.
            if (mCurrentActivityId == 0)
                mCurrentActivityId = mListener.onActivityCreated("Math", ActivityCreateFragment.ActivityTypes.MultipleChoice.ordinal(), title);
            else
                mListener.onActivityModified(mCurrentActivityId, "Math", ActivityCreateFragment.ActivityTypes.MultipleChoice.ordinal(), title);
        }
        else {
            mListener.alert(getString(R.string.must_enter_activity_name));
        }
    }
    final int TEXTFIELDS[] = {R.id.answer_text_A, R.id.answer_text_B, R.id.answer_text_C, R.id.answer_text_D, R.id.answer_text_E};
    final int CHECKBOXES[] = {R.id.checkBoxCorrectA, R.id.checkBoxCorrectB, R.id.checkBoxCorrectC, R.id.checkBoxCorrectD, R.id.checkBoxCorrectE};


    /**
     * Returns true only when the slot-0 answer id was already nonzero, meaning an existing
     * question was updated; a newly added set is saved, the form is cleared, and false is
     * returned.
     */
    boolean saveQuestionAndAnswers(){
        String answers[] = new String[5];
        boolean answerCorrect[] = new boolean[5];
        String question = ((EditText)getActivity().findViewById(R.id.question_text)).getText().toString();
        for (int i = 0; i < 5; i++) {
            answers[i] = ((EditText)getActivity().findViewById(TEXTFIELDS[i])).getText().toString();
            // The question check sits inside the loop, so a question of three or fewer trimmed
            // characters already fails at i = 0 with the same alert as a blank answer; nothing is
            // saved on either failure.
            if (answers[i].trim().length() < 1 || question.trim().length() <= 3) {
                mListener.alert(getString(R.string.must_fill_all_answers));
                return false;
            }
            answerCorrect[i] = ((CheckBox)getActivity().findViewById(CHECKBOXES[i])).isChecked();
        }
        // A zero id means a new question, and the id the listener returns is then used as the
        // parent of the answers below.
        if (mCurrentQuestionId == 0)
            mCurrentQuestionId = mListener.onQuestionAdded(mCurrentActivityId, question);
        else
            mListener.onQuestionModified(mCurrentQuestionId, question);

        for (int i = 0; i < 5; i++) {
            if (mCurrentAnswerId[i] == 0)
                mListener.onAnswerAdded(mCurrentQuestionId, answers[i], answerCorrect[i]);
            else
                mListener.onAnswerModified(mCurrentAnswerId[i], answers[i], answerCorrect[i]);
        }
        // The ids returned by onAnswerAdded are not stored, so a slot that was zero is still zero
        // here.
        if(mCurrentAnswerId[0]==0) {
            clearTextFields(false);
            return false;
        }
        return true;
    }
    void clearTextFields(boolean deleteQuestion){
        // The stored question is deleted only on request and only if it has a positive id; the ids
        // are reset either way, so the next save adds fresh records.
        if(deleteQuestion && mCurrentQuestionId > 0)
            mListener.onQuestionDeleted(mCurrentQuestionId);
        ((EditText)getActivity().findViewById(R.id.question_text)).setText("");
        for (int i = 0; i < 5; i++) {
            ((EditText)getActivity().findViewById(TEXTFIELDS[i])).setText("");
            ((CheckBox)getActivity().findViewById(CHECKBOXES[i])).setChecked(false);
            mCurrentAnswerId[i] = 0;
        }
        mCurrentQuestionId = 0;
    }
    void setCurrentQuestion(long questionId,String question, String answers[], boolean answerCorrect[],long answerIds[]){
        // Input is ignored unless all three arrays hold exactly five entries, one per answer slot.
        if(answers.length == 5 && answerCorrect.length == 5 && answerIds.length == 5 ){
            // The caller's array is kept by reference, so later writes through mCurrentAnswerId
            // also change it.
            mCurrentAnswerId = answerIds;
            ((EditText)getActivity().findViewById(R.id.question_text)).setText(question);
            for (int i = 0; i < 5; i++) {
                ((EditText) getActivity().findViewById(TEXTFIELDS[i])).setText(answers[i]);
                ((CheckBox) getActivity().findViewById(CHECKBOXES[i])).setChecked(answerCorrect[i]);
            }
            mCurrentQuestionId = questionId;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_activity_ok_button:
                saveActivity();
                break;
            case R.id.previous_question_button:
                mListener.requestQuestion(mCurrentActivityId, mCurrentQuestionId, -1);
                break;
            case  R.id.delete_question_button:
                clearTextFields(true);
                break;
            case R.id.next_question_button:
                boolean saved = saveQuestionAndAnswers();
                if(saved) // only to request a new question if the previous one was saved.
                    mListener.requestQuestion(mCurrentActivityId, mCurrentQuestionId, 1);
                break;
        }
    }
}
