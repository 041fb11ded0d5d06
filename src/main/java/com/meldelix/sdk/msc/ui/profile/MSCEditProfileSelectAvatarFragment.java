/*
 * Finds by reflection every R.drawable field whose name starts with the premade prefix, and keeps
 * the names and resource ids in two parallel lists. These lists back a four-column grid whose
 * adapter shows the image for each id. A tap writes the matching name to the profile through
 * ProfilesController, marks the hosting activity's result and closes the screen via the delegate.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the premade pictures as their avatar; the choice is stored as the
 * profile's imageId (the picture's name).
 */
public class MSCEditProfileSelectAvatarFragment extends MSCBaseFragment {

    private static final String PREMADE_PREFIX = "profile_pic_premade_";

    /**
     * Parallel to mIds: index i in both lists describes the same picture, so the two lists must
     * only grow together.
     */
    final List<String> mNames = new ArrayList<String>();
    final List<Integer> mIds = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource ids are static, hence getInt(null). A field that cannot be read throws before
        // either list grows, which keeps both lists aligned.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(PREMADE_PREFIX)) {
                try {
                    mIds.add(field.getInt(null));
                    mNames.add(field.getName());
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        GridView grid = new GridView(getActivity());
        grid.setId(R.id.msc_select_avatar_grid);
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mIds.size();
            }

            @Override
            public Object getItem(int position) {
                return mNames.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The resource id doubles as the item id handed to click listeners.
                return mIds.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused when they are ImageViews, so scrolling does not keep
                // creating new views.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setImageResource(mIds.get(position));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAvatarSelected(mNames.get(position));
            }
        });
        return grid;
    }

    final void onAvatarSelected(String name) {
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        // Without a WFN session nothing is saved and the result is left unchanged, yet the screen
        // still closes below.
        if (session != null) {
            ProfilesController.getInstance(getActivity().getApplicationContext())
                .updateProfile(session.getZid(), new String[] { "imageId" }, new String[] { name });
            // Sets the hosting activity's result so its caller can tell the profile was changed.
            getActivity().setResult(Activity.RESULT_FIRST_USER);
        }
        mDelegate.onBackButtonClicked();
    }
}
