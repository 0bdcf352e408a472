/*
 * Supplies the personal tab's page as a state with no action bar whose content is a PersonalView,
 * passing the state's resume, pause and destroy events on to that view.
 */
package com.mivatec.feature.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.home.personal.PersonalView;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;

public class PersonalState extends ActionBarState {
    private PersonalView mPersonalView;

    @Override
    public View createView(ViewGroup parent, Bundle data) {
        // The no-action-bar mode is set before the base createView runs.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(parent, data);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
        mPersonalView = new PersonalView(getActivity());
        mPersonalView.onCreate();
        return mPersonalView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view exists only after onCreateView has run, so each lifecycle call checks it for
        // null first.
        if (mPersonalView != null) {
            mPersonalView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPersonalView != null) {
            mPersonalView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPersonalView != null) {
            mPersonalView.onDestroy();
        }
    }
}
