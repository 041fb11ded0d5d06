/*
 * Hosts the create-game screen with a pencil icon and a localized title, and closes itself when a
 * screen it started for a result reports back.
 */
package com.meldelix.draw2.ui.creategame;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Activity for creating a game
 */
public class CreateGameActivity extends BaseActivity {
    
    /**
     * 1001
     */
    public static final int CREATE_GAME_CALLBACK = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_game_activity);
        
        getSupportActionBar().setIcon(R.drawable.header_pencil_states);
    }
    
    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_creatematch, R.string.key_creatematch_create_new_game);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1001 with result code 1, which is Activity.RESULT_FIRST_USER rather
        // than RESULT_OK, finishes this screen; any other result leaves it open.
        if(requestCode == CREATE_GAME_CALLBACK && resultCode == 1){
            finish();
        }
    }
}
