/*
 * Replaces the activity's account fragment container with the given fragment and then slides the
 * container view in. The activity, fragment and container view are captured when the object is
 * built, and the work happens only when run is called. The steps must stay in order: commit,
 * execute the pending transaction, then animate.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldelix.sdk.wfn.manager.R;

class ZAuthAccountActivityReplaceFragment implements Runnable
{
    final ZAuthAccountActivity activity;

    final Fragment fragment;

    final View fragmentContainer;

    ZAuthAccountActivityReplaceFragment(ZAuthAccountActivity activity, Fragment fragment, View fragmentContainer)
    {
        this.activity = activity;

        this.fragment = fragment;

        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public void run()
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // The tag is the simple class name, so the fragment can be found by its type.
        ft.replace(R.id.account_fragment_container, fragment, fragment.getClass().getSimpleName());

        // A null back-stack name still records the replace, so Back pops it and shows the previous
        // fragment again.
        ft.addToBackStack(null);

        // Allows the commit after state is saved. The transaction may then be lost if the activity
        // is restored.
        ft.commitAllowingStateLoss();

        // Runs the replace at once so the container holds the fragment before it is animated in.
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.showAndAnimateInView(fragmentContainer, android.R.anim.slide_in_left, null);
    }
}
