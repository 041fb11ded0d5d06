/*
 * Every data hook falls through to updateViews, which does nothing by default; subclasses override
 * updateViews and, where needed, the hooks that fetch data first.
 */
package com.meldelix.draw2;

/**
 * Fragment whose views show data that can change while it is on screen; every resume brings the
 * views up to date.
 */
public abstract class BaseRefreshFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume so that the fragment is fully resumed before its views
        // change.
        refreshData();
    }

    protected void loadData() {
        updateViews();
    }

    protected void updateData() {
        updateViews();
    }

    protected void refreshData() {
        updateViews();
    }

    protected void refreshContent() {
        refreshData();
    }

    /**
     * Brings the views up to date with the data.
     */
    protected void updateViews() {
    }

    /**
     * The screen's main action, as its primary button does it.
     */
    protected void onPrimaryAction() {
    }

    protected void dismissScreen() {
        // getActivity is null while the fragment is detached, and in that case nothing happens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
