package com.evvolia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evvolia.wordsearch.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Device checks for the game, on the context of the running activity.
 */
public class JniMethods {

    /**
     * Tells the player when the network is not connected.
     */
    public static boolean checkNet() {
        boolean connected = checkNetSilent();
        if (!connected) {
            Toast.makeText(Cocos2dxActivity.getContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean checkNetSilent() {
        ConnectivityManager manager = (ConnectivityManager) Cocos2dxActivity.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
