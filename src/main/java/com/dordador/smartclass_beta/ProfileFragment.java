/*
 * Profile screen on which a user marks themselves as teacher or student, with an optional
 * first-use welcome message that includes their name. The host sets the starting role and welcome
 * state through the setters before the fragment starts. onStart then applies them to the views via
 * updateUi, the teacher radio keeps mIsATeacher in step, and the save button reports the role to
 * the ProfileListener.
 */
package com.dordador.smartclass_beta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordador.smartclass_debug.R;

public class ProfileFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static interface ProfileListener {
        public void onSaveProfileRequested(boolean is_teacher);
    }
    
    /**
     * Starts null and must be set through setListener before save is pressed.
     */
    ProfileListener mListener = null;
    boolean mFirstTimeUser = false;
    String mUserName = "";
    private boolean mIsATeacher = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_profile, container,
                false);
        root.findViewById(R.id.profile_save_button).setOnClickListener(this);
    	((RadioButton)root.findViewById(R.id.user_type_teacher_radio)).setOnCheckedChangeListener(this);
        return root;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        updateUi();
    }
    
    public void setListener(ProfileListener listener) {
        mListener = listener;
    }
    
    /**
     * Takes effect on the views only at the next updateUi, which onStart runs.
     */
    public void setIsATeacher(boolean isATeacher) {
        mIsATeacher = isATeacher;
    }

    public void setShowWelcomeMessage(boolean showWelcomeMessage, String userName) {
        mFirstTimeUser = showWelcomeMessage;
        mUserName = userName;
    }
    
    /**
     * Views are looked up through the activity, so this needs the fragment's layout attached.
     * setChecked on the teacher radio fires onCheckedChanged, which writes the same value back to
     * mIsATeacher.
     */
    void updateUi() {

        getActivity().findViewById(R.id.profile_first_time_layout).setVisibility(
                mFirstTimeUser ? View.VISIBLE : View.GONE);

        ((RadioButton)getActivity().findViewById(R.id.user_type_teacher_radio)).setChecked(mIsATeacher);
        ((RadioButton)getActivity().findViewById(R.id.user_type_student_radio)).setChecked(!mIsATeacher);

        // choose_user_type_message is formatted with mUserName as its argument.
        if (mFirstTimeUser) {
            TextView tv = (TextView) getActivity().findViewById(R.id.profile_welcome_message_text);
            tv.setText(getString(R.string.choose_user_type_message, mUserName));
        }
    }
    
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
        case R.id.profile_save_button:
        	mListener.onSaveProfileRequested(mIsATeacher);
            // Cleared after reporting, so a later updateUi hides the welcome layout.
            mFirstTimeUser = false;
        }		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the teacher radio has this listener; choosing student changes mIsATeacher only if
        // it unchecks the teacher radio.
        switch (buttonView.getId()) {
    	case R.id.user_type_teacher_radio:
    		mIsATeacher = isChecked;
    	}
	}
}
