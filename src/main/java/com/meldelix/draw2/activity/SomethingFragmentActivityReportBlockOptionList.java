/*
 * Builds a list of localized option titles by looking up two strings in the share string package
 * during construction. The activity and language manager are kept in fields, but the list contents
 * are fixed once the constructor ends.
 */
package com.meldelix.draw2.activity;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;

import java.util.ArrayList;

/**
 * A fixed two-item option list: the report-user title first, then the block-user title. Code that
 * reads a choice by position depends on this order.
 */
public class SomethingFragmentActivityReportBlockOptionList extends ArrayList<String> {
    final BaseActivity activity;
    final LanguageManager languageManager;

    public SomethingFragmentActivityReportBlockOptionList(BaseActivity baseActivity, LanguageManager languageManager) {
        this.activity = baseActivity;
        this.languageManager = languageManager;
        // The report title is added first so that it sits at index 0 and the block title at index
        // 1.
        add(this.languageManager.getStringById(R.string.package_share, R.string.key_share_report_user_title));
        add(this.languageManager.getStringById(R.string.package_share, R.string.key_share_block_user_title));
    }
}
