/*
 * A dialog with no title bar that shows a given view at full width and content height over a
 * transparent window background. The title feature is requested before setContentView, as Dialog
 * requires.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class ZAuthDialog extends Dialog {
    public ZAuthDialog(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    }
}
