/*
 * Stand-in for Google Play Games services (play-services-games is not served), in memory: per
 * account email, the scores submitted to each leaderboard, the achievements unlocked and the steps
 * of the incremented ones.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Games {

    public static final Map<String, Map<String, Long>> scores = new TreeMap<>();
    public static final Map<String, Set<String>> unlocked = new TreeMap<>();
    public static final Map<String, Map<String, Integer>> steps = new TreeMap<>();

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /**
     * A games screen opens only while the client's account is still the signed-in one.
     */
    static Task<Intent> screenIntent(GoogleSignInAccount account, String action) {
        if (GoogleSignIn.getLastSignedInAccount(null) != account) {
            return Task.forException(new ApiException(4, "Sign in required"));
        }
        return Task.forResult(new Intent(action));
    }
}
