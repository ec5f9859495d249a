/*
 * Stand-in for Play Games' LeaderboardsClient (see Games): a leaderboard keeps the player's best
 * score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.TreeMap;

public class LeaderboardsClient {

    private final GoogleSignInAccount account;
    private final Map<String, Long> scores;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
        scores = Games.scores.computeIfAbsent(account.getEmail(), email -> new TreeMap<>());
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.screenIntent(account, "com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public void submitScore(String leaderboardId, long score) {
        // The larger score always wins here, while a real leaderboard may rank smaller scores
        // higher.
        scores.merge(leaderboardId, score, Math::max);
    }
}
