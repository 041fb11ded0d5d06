/*
 * Shows a dialog whose buttons take their labels from a string array kept in the fragment
 * arguments, and reports the position of the tapped button. The four button ids are paired with
 * the choices by position: a button with a matching choice gets its label and a click handler, and
 * any button past the end of the array is hidden. The fourth id is the cancel button, but it is
 * handled like the others, so it shows only when there is a fourth choice and then reports index
 * 3. A tap first cancels the dialog and then calls the listener, if there is one.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthOptionSelectionDialogFragment extends DialogFragment
{
    /**
     * Receives the index of the tapped button; it is null after the system re-creates the
     * fragment, so taps then only close the dialog.
     */
    final ZAuthOptionSelectionDialogListener mListener;

    private String[]  mChoices;
    private final Context   mCtx;

    /**
     * Order matters: the button at position i shows choice i and reports i, so the array can label
     * at most four buttons.
     */
    private static int[] BUTTON_RESOURCE_IDS = new int[]{
        R.id.zauth_dialog_button_one,
        R.id.zauth_dialog_button_two,
        R.id.zauth_dialog_button_three,
        R.id.zauth_dialog_button_cancel
    };

    /**
     * The system re-creates the fragment through the no-argument constructor; the choices are kept
     * in the arguments, which it restores, but the listener is not, so a re-created dialog only
     * closes when a choice is tapped.
     */
    public ZAuthOptionSelectionDialogFragment()
    {
        mCtx = null;
        mListener = null;
    }

    /**
     * The choices go into the arguments rather than a field so that they survive re-creation
     * through the no-argument constructor.
     */
    public ZAuthOptionSelectionDialogFragment(final Context ctx, final ZAuthOptionSelectionDialogListener listener, final String[]  choices)
    {
        mCtx = ctx;
        mListener     = listener;
        Bundle args = new Bundle();
        args.putStringArray("com.meldelix.wfn.auth.choices", choices);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mChoices = getArguments().getStringArray("com.meldelix.wfn.auth.choices");
        View    contentView = getActivity().getLayoutInflater().inflate(R.layout.zauth_dialog_option_selection, null);

        for (int i = 0; i < BUTTON_RESOURCE_IDS.length; i++)    {
            // Copied into a final local so each handler keeps its own position; the second button
            // reports 1 even after the loop has moved on.
            final   int     index = i;
            Button  btn = (Button)contentView.findViewById(BUTTON_RESOURCE_IDS[i]);

            if (i < mChoices.length)    {
                btn.setText(mChoices[i]);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        closeDialog();
                        if (mListener != null) {
                            mListener.optionSelected(index);
                        }
                    }


                });
            } else  {
                // Buttons without a matching choice are hidden
                btn.setVisibility(View.GONE);
            }
        }

        // The inflated view, with its buttons already set up, becomes the content of a
        // ZAuthDialog.
        Dialog dlg = new ZAuthDialog(getActivity(), contentView);

        return dlg;
    }

    public void closeDialog()  {
        this.getDialog().cancel();
    }
}
