/*
 * Stand-in for Play Games' AchievementsClient (see Games).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AchievementsClient {

    private final GoogleSignInAccount account;
    private final Set<String> unlocked;
    private final Map<String, Integer> steps;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
        unlocked = Games.unlocked.computeIfAbsent(account.getEmail(), email -> new TreeSet<>());
        steps = Games.steps.computeIfAbsent(account.getEmail(), email -> new TreeMap<>());
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.screenIntent(account, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(String id) {
        unlocked.add(id);
    }

    /**
     * No upper cap here; the real client stops at the achievement's total steps.
     */
    public void increment(String id, int numSteps) {
        steps.merge(id, numSteps, Integer::sum);
    }

    /**
     * forceReload is ignored; the data always comes from memory.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (String id : unlocked) {
            achievements.add(new Achievement(id, Achievement.TYPE_STANDARD, 0));
        }
        for (Map.Entry<String, Integer> entry : steps.entrySet()) {
            achievements.add(new Achievement(entry.getKey(), Achievement.TYPE_INCREMENTAL, entry.getValue()));
        }
        return Task.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }
}
