/*
 * Shows a code field and a redeem button. The button's listener calls the static submitCode, which
 * reads the field, shows a loading message, and passes the code to EconomyController together with
 * a CouponListener that holds this activity and the code.
 */
package com.meldelix.draw2.ui.settings;

import android.os.Bundle;
import android.widget.EditText;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.CouponListener;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.RedeemCodeSubmitClickListener;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Screen where the user types a reward code and redeems it with the economy service.
 */
public class EnterCodeActivity extends BaseActivity {
    private EditText codeField;

    /**
     * A static accessor for helper classes; it returns null until onCreate has set the field.
     */
    public static EditText getCodeField(EnterCodeActivity activity) {
        return activity.codeField;
    }

    /**
     * Sends the typed code; CouponListener shows the result.
     */
    public static void submitCode(EnterCodeActivity activity) {
        // The text is read at tap time and sent exactly as typed.
        String code = activity.codeField.getEditableText().toString();
        // The message is set before the request starts, so it is showing for the whole wait.
        activity.setProgressMessage(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
        EconomyController.getInstance().applyCoupon(code, new CouponListener(activity, code));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_code_activity);
        codeField = (EditText) findViewById(R.id.enter_code_field);
        findViewById(R.id.enter_code_redeem).setOnClickListener(new RedeemCodeSubmitClickListener(this));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_rewards);
    }
}
