/*
 * Base screen for picking several users from a searchable list. onCreate builds the views: it
 * reads the preselected ids from the launching intent, fills the adapter with eligible app users
 * in sorted order and wires the done button. The search box filters through the adapter, and the
 * done button returns the chosen ids under the same key used for input.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class MultiSelectBaseActivity extends SearchBaseActivity {
    /**
     * The key is used both for the preselected ids in the launching intent and for the ids in the
     * result.
     */
    public static String SELECTED_USERS_KEY = "SELECTED_USERS";
    public static int requestCode = 159;
    protected MultiSelectUserAdapter adapter;
    ListView listView;
    SMTextView doneButton;

    void submitSelection() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(SELECTED_USERS_KEY, adapter.getSelectedIds());
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_select_friends);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.multi_select_activity;
    }

    @Override
    protected String getSearchHint() {
        return LanguageManager.getInstance().getStringById(R.string.package_creatematch, R.string.key_creatematch_username_message);
    }

    @Override
    protected void applySearchQuery(String query) {
        adapter.filterUsers(query);
    }

    protected void initViews() {
        // The launching intent must carry extras. A missing SELECTED_USERS entry yields null,
        // which is passed on to setSelectedIds.
        ArrayList<String> selectedUsers = getIntent().getExtras().getStringArrayList(SELECTED_USERS_KEY);
        listView = (ListView) findViewById(R.id.listview);
        doneButton = (SMTextView) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new DoneClickListener(this));
        // createAdapter is called before any users are set, so a subclass's adapter receives the
        // same setup as the default one.
        adapter = createAdapter();
        List<SMUserVO> appUsers = SomethingApplication.getDataManager().getUserCacheModel().getAppUsers();
        List arrayList = new ArrayList();
        for (SMUserVO mUserVO : appUsers) {
            // Only users accepted by isEligibleRecipient, called with false as the second
            // argument, are listed.
            if (SomethingApplication.getAppHelper().isEligibleRecipient(mUserVO.getUserId(), false)) {
                arrayList.add(mUserVO);
            }
        }
        // The list is sorted by the users' natural ordering before being handed to the adapter.
        Collections.sort(arrayList);
        adapter.setUsers(arrayList, true);
        adapter.setSelectedIds((Collection) selectedUsers);
        listView.setAdapter(adapter);
        // The adapter also handles row taps, as the item click listener.
        listView.setOnItemClickListener(adapter);
    }

    /**
     * Override point for subclasses; the default builds a plain MultiSelectUserAdapter for this
     * activity.
     */
    protected MultiSelectUserAdapter createAdapter() {
        return new MultiSelectUserAdapter(this);
    }
}
