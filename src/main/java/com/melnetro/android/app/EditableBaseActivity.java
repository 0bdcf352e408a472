/*
 * Activity whose content comes from an inner EditableBaseState, which forwards editable changes
 * and retry clicks to the activity. The state is configured and installed before super.onCreate
 * runs, and automatic content-view setup is turned off.
 */
package com.melnetro.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class EditableBaseActivity extends ActionBarActivity implements EditActionListener {

    private final EditableBaseStateImpl editableState = new EditableBaseStateImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        editableState.setContentViewFullScreen(false);
        editableState.setEditableInterface(this);
        setContentState(editableState);
        setAutoSetContentView(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty default; subclasses override it to react to action buttons.
     */
    @Override
    public void onActionButtonClicked(View view) {
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
    }

    protected abstract void onEditableChanged(boolean editable);

    private class EditableBaseStateImpl extends EditableBaseState {

        @Override
        protected void onEditableChanged(boolean editable) {
            EditableBaseActivity.this.onEditableChanged(editable);
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returns the activity's getContentView instead of inflating a new view.
            return getContentView();
        }

        @Override
        protected void onRetryClicked(View view) {
            super.onRetryClicked(view);
            // The state's own retry handling runs first, then the activity's onRetryClicked.
            EditableBaseActivity.this.onRetryClicked(view);
        }
    }
}
