/*
 * List cell showing a localized "search for" line built from the typed text. Its icon swaps for a
 * progress spinner while a lookup runs.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;

import java.util.HashMap;
import java.util.Map;

public class SearchCellView extends RelativeLayout {
    ImageView searchImage;
    private TextView searchTextView;
    ProgressBar searchProgress;
    
    public SearchCellView(Context context) {
        super(context);
        initViews();
    }
    
    public void setSearching(boolean searching) {
        // Posting to the main looper lets callers on any thread toggle the spinner.
        // SearchingToggleRunnable makes the actual view changes.
        new Handler(Looper.getMainLooper()).post(new SearchingToggleRunnable(this, searching));
    }
    
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_list_search_cell, this);
        
        searchTextView = (TextView)findViewById(R.id.search_text_view);
        searchImage = (ImageView)findViewById(R.id.search_image_view);
        searchProgress = (ProgressBar)findViewById(R.id.search_progress_bar);
    }
    
    public void setSearchString(String searchString) {
        // A null string leaves whatever text the cell already showed.
        if (searchString != null) {
            Map<String, Object> templateValues = new HashMap<String, Object>();
            // The searchText key fills the placeholder in the localized template, so typing "ann"
            // inserts "ann" into that sentence.
            templateValues.put("searchText", searchString);
            searchTextView.setText(LanguageManager.getInstance().getFormattedStringById(R.string.package_app, R.string.key_app_search_cell_text, templateValues));
        }
    }
}
