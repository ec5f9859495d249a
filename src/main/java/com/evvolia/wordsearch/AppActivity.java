/*
 * Creates one MxPlayGameMultiListener each time the activity is created and keeps it in a static
 * field. Every lifecycle step and activity result is passed on to it after the superclass has
 * handled its own step.
 */
package com.evvolia.wordsearch;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the Play Games listener and forwards its lifecycle and results.
 */
public class AppActivity extends Cocos2dxActivity {

    // Reached by the native game.
    public static MxPlayGameMultiListener playGameListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newly created activity replaces the static listener. Callers therefore reach the
        // listener of the activity created last, and an older activity keeps forwarding to the
        // newer listener.
        playGameListener = new MxPlayGameMultiListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playGameListener.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playGameListener.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playGameListener.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playGameListener.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        playGameListener.onActivityResult(requestCode, resultCode, data);
    }
}
