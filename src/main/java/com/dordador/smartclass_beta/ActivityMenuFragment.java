/*
 * Shows a menu for choosing between editing a saved activity and creating a new one. The host
 * supplies a SpinnerAdapter of saved activities and a Listener. onStart binds that adapter, and it
 * shows the saved-activity list only if the adapter has items. Both buttons forward to the
 * Listener, so setListener and setSpinnerAdapter must be called before the fragment starts.
 */
package com.dordador.smartclass_beta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dordador.smartclass_debug.R;

public class ActivityMenuFragment extends Fragment implements View.OnClickListener {
    Listener mListener = null;
    SpinnerAdapter mSpinnerAdapter;
    boolean mSavedActivitiesExist = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activity_menu, container, false);
        int CLICKABLES[] = {R.id.edit_activity_button, R.id.create_activity_button};
        for (int i : CLICKABLES) {
            v.findViewById(i).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onStart(){
        super.onStart();
        updateUi();
    }


    public static interface Listener {

        public void editExistingActivity(long activityId);
        public void createNewActivity();
    }

    public void setListener(Listener l) {
        mListener = l;
    }


    /**
     * The adapter is bound here rather than in onCreateView, so one set before onStart is applied
     * when the fragment becomes visible.
     */
    void updateUi() {
        ((Spinner)getActivity().findViewById(R.id.activity_list_spinner)).setAdapter(mSpinnerAdapter);
        getActivity().findViewById(R.id.existing_activities_list_layout).setVisibility(
                mSavedActivitiesExist ? View.VISIBLE : View.GONE);

    }

    void setSpinnerAdapter(SpinnerAdapter adapter) {
        // The flag is only ever set, never cleared, so passing an empty adapter later keeps the
        // list visible.
        if (adapter.getCount()>0)
            mSavedActivitiesExist = true;
        mSpinnerAdapter = adapter;
    }

    void requestEditSelectedActivity(){
        Spinner activityDropDown = (Spinner)getActivity().findViewById(R.id.activity_list_spinner);
            // The selected row id is passed on unchanged; the adapter decides whether it is an
            // activity id.
            long id = activityDropDown.getSelectedItemId();
            mListener.editExistingActivity(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_activity_button:
                requestEditSelectedActivity();
                break;
            case R.id.create_activity_button:
                    mListener.createNewActivity();
                break;
        }
    }
}
