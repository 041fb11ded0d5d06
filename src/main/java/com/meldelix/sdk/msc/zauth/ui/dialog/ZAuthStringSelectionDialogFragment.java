/*
 * Shows a spinner of the strings in an array resource inside a ZAuthDialog, with the entry that
 * matches a default string preselected. The array id, default and prompt travel in the fragment
 * arguments and are read back in onCreateDialog, which builds the view and then calls
 * setSpinnerSelection. A later change of selection reaches MyOnItemSelectedListener, which passes
 * the chosen string to the listener, if one is set, and cancels the dialog.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthStringSelectionDialogFragment extends DialogFragment {
    private Spinner mSpinner;
    /**
     * Used to load the string array; when it is null, onCreateDialog falls back to the host
     * activity.
     */
    Context mCtx;
    ZAuthStringSelectionDialogListener mListener;
    int mTextArrayResId;

    private String mDefaultSelection;
    private String mPrompt = "";

    /**
     * The system re-creates the fragment through the no-argument constructor; the array, the
     * default and the prompt are kept in the arguments, which it restores, but the listener is
     * not, so a re-created dialog only closes on a pick.
     */
    public ZAuthStringSelectionDialogFragment() {
    }

    /**
     * Context and listener are kept only in fields; the array id, default and prompt go into the
     * arguments bundle under the keys onCreateDialog reads.
     */
    public ZAuthStringSelectionDialogFragment(Context ctx, ZAuthStringSelectionDialogListener listener, int textArrayResId, String defaultSelection, String prompt) {
        mCtx = ctx;
        mListener = listener;
        Bundle args = new Bundle();
        args.putInt("com.meldelix.wfn.auth.text.array", textArrayResId);
        args.putString("com.meldelix.wfn.auth.default.selection", defaultSelection);
        args.putString("com.meldelix.wfn.auth.prompt", prompt);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mCtx == null) {
            mCtx = getActivity();
        }
        // These keys must match those written by the five-argument constructor; getInt returns 0
        // when the key is absent.
        mTextArrayResId = getArguments().getInt("com.meldelix.wfn.auth.text.array");
        mDefaultSelection = getArguments().getString("com.meldelix.wfn.auth.default.selection");
        mPrompt = getArguments().getString("com.meldelix.wfn.auth.prompt");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.zauth_dialog_string_selection, null);
        mSpinner = (Spinner)view.findViewById(R.id.selection_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), mTextArrayResId, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the spinner adapter 
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(this));
        mSpinner.setPrompt(mPrompt);
        setSpinnerSelection();
        return new ZAuthDialog(getActivity(), view);
    }

    public void closeDialog() {
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }

    // Selects the default entry, or the first one if it is not in the array
    public void setSpinnerSelection() {
        // Linear search for the default; a null or unmatched default leaves i at items.length, so
        // it drops to 0. For items {"A","B","C"}, default "B" gives 1 and "Z" gives 0.
        String[] items = mCtx.getResources().getStringArray(mTextArrayResId);
        int i = 0;
        for (i = 0; i < items.length; i++) {
            if (items[i].equals(mDefaultSelection))
                break;
        }
        if (i >= items.length)
            i = 0;
        // false asks the spinner not to animate to the new position.
        mSpinner.setSelection(i, false);
    }

    public static class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private static final int NO_POSITION = -1;
        final ZAuthStringSelectionDialogFragment fragment;
        /**
         * Last position reported; because it starts at 0, a callback for the first entry is
         * ignored until another entry has been chosen.
         */
        private int lastPosition;

        public MyOnItemSelectedListener(ZAuthStringSelectionDialogFragment frag) {
            super();
            fragment = frag;
            lastPosition = 0;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (lastPosition == NO_POSITION || lastPosition == pos)
                return;

            lastPosition = pos;
            // Re-reads the array and indexes it by the spinner position, which lines up because
            // the adapter is built from the same resource.
            String[] items = fragment.mCtx.getResources().getStringArray(fragment.mTextArrayResId);
            if (fragment.mListener != null) {
                fragment.mListener.stringSelected(items[pos]);
            }
            fragment.closeDialog();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }
}
