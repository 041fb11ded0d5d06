/*
 * Watches the signup username field. Before each edit it restores the input colour on the first
 * character and hides both error popups. After each edit it disables the button and replaces the
 * fragment's single pending availability check, held in mCheckUsernameTask, with a new one.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

/* Username text change handler to validate against backend */
class ZAuthAccountSignupFragmentUsernameTextWatcher implements TextWatcher {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentUsernameTextWatcher(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Left empty: the before and after callbacks do all the work.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Resets the text colour only when the field was empty before the edit, i.e. on the first
        // typed character.
        if (this.fragment.mUsername != null && s.length() == 0) {
            this.fragment.mUsername.setTextColor(this.fragment.getResources().getColor(R.color.input_text_color));
        }
        // Popups are hidden before every edit, whatever the field held.
        this.fragment.dismissErrorPopupIfShowing();
        this.fragment.dismissUsernameErrorPopupIfShowing();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke cancels the pending check and starts a new one, so the server is asked
        // only after typing pauses for a second.
        if (!(this.fragment.mCheckUsernameTask == null || this.fragment.mCheckUsernameTask.isCancelled())) {
            // A task that is already cancelled or absent is left alone, so cancel is called at
            // most once per task.
            this.fragment.mCheckUsernameTask.cancel(false);
        }
        // The button stays disabled until the new check finishes and checkButtonState runs again.
        ZAuthUtils.enableButton(this.fragment.mButton, false);
        this.fragment.mCheckUsernameTask = new ZAuthAccountSignupFragment$CheckTask(this.fragment, true);
        // The argument is ignored by CheckTask; it only waits.
        this.fragment.mCheckUsernameTask.execute(new String[]{""});
    }
}
