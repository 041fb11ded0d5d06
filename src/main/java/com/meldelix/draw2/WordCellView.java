/*
 * List cell that shows one word in a text view. The layout is inflated in the constructor, so
 * setWord can be called as soon as the cell exists.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;

public class WordCellView extends RelativeLayout {
    private TextView wordTextView;
    
    public WordCellView(Context context) {
        super(context);
        initViews();
    }
    
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_list_word_cell, this);
        wordTextView = (TextView)findViewById(R.id.word_text_view);
    }
    
    public void setWord(String word) {
        wordTextView.setText(word);
    }
}
