/*
 * Shows one multiple-choice question with five lettered options taken from the fragment arguments,
 * tracks the picked letter and hands it to a Listener when OK is pressed. updateUi runs on start
 * and after each pick. It copies the picked option's text into a label and advances a quiz
 * progress bar, both found in the hosting activity's view tree. The host must supply "question"
 * and "answers" arguments and call setListener before OK can be pressed.
 */
package com.dordador.smartclass_beta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordador.smartclass_debug.R;

public class GameplayFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Receives a letter from 'a' to 'e', or ' ' when OK is pressed before any option is picked.
	 */
	public static interface Listener {
		public void onChoiceSelected(char choice);
	}
	
	/**
	 * ' ' means nothing picked yet; updateUi advances progress only while it holds that value.
	 */
	char mChosenAnswer = ' '; 
	Listener mListener = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_gameplay_multiple_choice, container, false);
		setAnswers(root);
		root.findViewById(R.id.choice_letter_a).setOnClickListener(this);
		root.findViewById(R.id.choice_letter_b).setOnClickListener(this);
		root.findViewById(R.id.choice_letter_c).setOnClickListener(this);
		root.findViewById(R.id.choice_letter_d).setOnClickListener(this);
		root.findViewById(R.id.choice_letter_e).setOnClickListener(this);
		root.findViewById(R.id.choice_ok).setOnClickListener(this);
		return root;
	}
	
	public void setAnswers(View root)
    {
        // answers needs at least five entries: indexes 0 to 4 fill options a to e, extra entries
        // are ignored, and fewer throw ArrayIndexOutOfBoundsException.
        CharSequence question = getArguments().getCharSequence("question");
        ((TextView) root.findViewById(R.id.choice_question_text)).setText(question);
        
    	CharSequence[] answers = getArguments().getCharSequenceArray("answers");

        ((RadioButton) root.findViewById(R.id.choice_letter_a)).setText(answers[0]);
        ((RadioButton) root.findViewById(R.id.choice_letter_b)).setText(answers[1]);
        ((RadioButton) root.findViewById(R.id.choice_letter_c)).setText(answers[2]);
        ((RadioButton) root.findViewById(R.id.choice_letter_d)).setText(answers[3]);
        ((RadioButton) root.findViewById(R.id.choice_letter_e)).setText(answers[4]);
    	
    }
	
	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		updateUi();
	}
	
	void updateUi() {
		// Views are looked up through the activity rather than this fragment's root, so the method
		// returns early before attachment and needs choice_chosen_answer, radioGroup1,
		// quiz_progress and quiz_progress_text in the activity's hierarchy.
		if (getActivity() == null) return;
        TextView chosen_answer = (TextView)getActivity().findViewById(R.id.choice_chosen_answer);
        RadioGroup radio_group = (RadioGroup)getActivity().findViewById(R.id.radioGroup1);
        
        // -1 is RadioGroup's value for no checked button; in that case the label keeps its earlier
        // text.
        if (radio_group.getCheckedRadioButtonId() != -1){
         RadioButton current_button = (RadioButton)getActivity().findViewById(radio_group.getCheckedRadioButtonId());
         CharSequence current_answer = current_button.getText();
         chosen_answer.setText(current_answer);
        }
        
        ProgressBar quiz_progress = (ProgressBar)getActivity().findViewById(R.id.quiz_progress);
        
        // Progress counts the question once, when it starts and no option is chosen yet, and is
        // capped at getMax(). The label reads progress over max, e.g. 3/10.
        if(mChosenAnswer == ' ' && quiz_progress.getProgress() < quiz_progress.getMax()){
        	quiz_progress.setProgress(quiz_progress.getProgress()+ 1);
        }
        ((TextView) getActivity().findViewById(R.id.quiz_progress_text)).setText(quiz_progress.getProgress() + "/" + quiz_progress.getMax());
        
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
        case R.id.choice_letter_a:
        case R.id.choice_letter_b:
        case R.id.choice_letter_c:
        case R.id.choice_letter_d:
        case R.id.choice_letter_e:
            // The letter comes from the button's position in its parent RadioGroup: the third
            // child (index 2) gives 'a' + 2 = 'c', so the buttons must be direct children in
            // a-to-e order.
            mChosenAnswer = (char) ('a' + ((RadioGroup) view.getParent()).indexOfChild(view));
            updateUi();
            break;

		// mListener starts null and is set only through setListener, which must run before OK is
		// pressed.
		case R.id.choice_ok:
            mListener.onChoiceSelected(mChosenAnswer);
			break;
		}
		
	}

}
