package com.evvolia.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;

import com.evvolia.util.ShadowNativeMethods;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MxPlayGameMultiListenerTest {

    private static final String ACCOUNT = "player@example.com";
    /**
     * Replies are compared as exact strings, so key order and quoting must match. A ret_code of
     * "0" marks the successful login and logout, and "1" marks the failed login.
     */
    private static final String LOGIN_OK = "{\"cmd\":\"googlelogin\",\"ret_code\":\"0\"}";
    private static final String LOGIN_FAIL = "{\"cmd\":\"googlelogin\",\"ret_code\":\"1\"}";
    private static final String LOGOUT_OK = "{\"cmd\":\"googlelogout\",\"ret_code\":\"0\"}";

    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private MxPlayGameMultiListener listener;
    /**
     * This is the same list object as the shadow's static field, so clearing it here also clears
     * what the shadow collects.
     */
    private final List<String> replies = ShadowNativeMethods.replies;

    @Before
    public void setUp() {
        // Signing out before the activity is built drops any account cached by an earlier test.
        // This makes the start-up silent sign-in fail the same way in every test.
        GoogleSignIn.getClient(null, null).signOut();
        Games.scores.clear();
        Games.unlocked.clear();
        Games.steps.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        listener = AppActivity.playGameListener;
        // Idling has to come before the clear. Start-up replies are posted to the main looper and
        // only land once it runs, so clearing first would leave them in the list.
        idle();
        replies.clear();
    }

    /**
     * Runs every posted task-listener callback. Without it, replies and started screens from the
     * last call would not be visible yet.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String json) {
        // The return value is dropped here; badMessageReturnsErrorAndOthersReturnEmpty checks it
        // directly.
        listener.mxPlayGameMessage(json);
        idle();
    }

    /** Sends googlelogin and answers the sign-in screen; a null account cancels it. */
    private void signIn(String account) {
        send("{\"cmd\":\"googlelogin\"}");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen is expected with request code 9001, while the games screens use 5001
        // (see gamesScreensOpen).
        assertEquals(9001, screen.requestCode);
        Intent result = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, result);
        idle();
    }

    private String id(int resId) {
        return activity.getString(resId);
    }

    // Sign-in, logout and the reconnect-required result

    @Test
    public void loginSignsInWithTheChosenAccount() {
        signIn(ACCOUNT);

        assertEquals(List.of(LOGIN_OK), replies);
        assertEquals(ACCOUNT, GoogleSignIn.getLastSignedInAccount(activity).getEmail());
    }

    @Test
    public void loginWithoutNetworkOnlyTellsThePlayer() {
        // With a null active network, JniMethods.checkNetSilent sees no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        send("{\"cmd\":\"googlelogin\"}");

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(id(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void cancelledSignInShowsDialogAndFailsLogin() {
        signIn(null);

        assertEquals(List.of(LOGIN_FAIL), replies);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("12501"));
    }

    @Test
    public void resumeSignsInSilentlyWithTheCachedAccountOnly() {
        // A second activity runs create, start and resume again. With no account cached, its
        // silent sign-in fails and replies LOGIN_FAIL.
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertEquals(List.of(LOGIN_FAIL), replies);

        signIn(ACCOUNT);
        replies.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();

        assertEquals(List.of(LOGIN_OK), replies);
    }

    @Test
    public void logoutRepliesAndSignsOut() {
        signIn(ACCOUNT);
        replies.clear();

        send("{\"cmd\":\"googlelogout\"}");

        assertEquals(List.of(LOGOUT_OK, LOGIN_FAIL), replies);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void reconnectRequiredResultLogsOut() {
        signIn(ACCOUNT);
        send("{\"cmd\":\"googleleaderboard\"}");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Replies are cleared after the screen opens, so only the replies caused by the result
        // below are compared.
        replies.clear();

        // Per the test name, result code 10001 from a games screen means a reconnect is required.
        // The test expects the listener to log out in response.
        shadowOf(activity).receiveResult(screen.intent, 10001, null);
        idle();

        assertEquals(List.of(LOGOUT_OK, LOGIN_FAIL), replies);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    // Games screens, leaderboards and achievements

    @Test
    public void gamesScreensOpen() {
        signIn(ACCOUNT);

        send("{\"cmd\":\"googleleaderboard\"}");
        IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        send("{\"cmd\":\"googleachivement\"}");
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();

        assertEquals(5001, leaderboards.requestCode);
        assertTrue(leaderboards.intent.getAction().endsWith("LEADERBOARDS"));
        assertEquals(5001, achievements.requestCode);
        assertTrue(achievements.intent.getAction().endsWith("ACHIEVEMENTS"));
    }

    @Test
    public void failedGamesScreenShowsStatusDialog() {
        signIn(ACCOUNT);
        // The account is signed out elsewhere, so the games server refuses the screen.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();

        send("{\"cmd\":\"googleachivement\"}");

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith(id(R.string.achievements_exception) + " (status 4)"));
    }

    @Test
    public void scoresGoToTheirLeaderboards() {
        signIn(ACCOUNT);

        send("{\"cmd\":\"changeleaderboard_singlestar\",\"value\":120}");
        send("{\"cmd\":\"changeleaderboard_singlescore\",\"value\":3400}");
        send("{\"cmd\":\"changeleaderboard_multiwin\",\"value\":7}");

        assertEquals(Map.of(id(R.string.leaderboard_single_star_point), 120L,
                id(R.string.leaderboard_single_arcade_point), 3400L,
                id(R.string.leaderboard_multi_win_point), 7L), Games.scores.get(ACCOUNT));
    }

    @Test
    public void scoreWithoutNumericValueIsNotSent() {
        signIn(ACCOUNT);

        send("{\"cmd\":\"changeleaderboard_singlestar\"}");
        send("{\"cmd\":\"changeleaderboard_singlescore\",\"value\":\"many\"}");

        // The account's map exists only once a LeaderboardsClient was made for it. Otherwise get
        // returns null and this line throws instead of failing cleanly.
        assertTrue(Games.scores.get(ACCOUNT).isEmpty());
    }

    @Test
    public void achievementsUnlockAndIncrementByTheGain() {
        signIn(ACCOUNT);

        send("{\"cmd\":\"unlockachivement\",\"value\":\"achievement_win_3\",\"subvalue\":0}");
        send("{\"cmd\":\"unlockachivement\",\"value\":\"achievement_easy_all_clear_progress\",\"subvalue\":5}");
        send("{\"cmd\":\"unlockachivement\",\"value\":\"achievement_easy_all_clear_progress\",\"subvalue\":8}");

        assertEquals(Set.of(id(R.string.achievement_win_3)), Games.unlocked.get(ACCOUNT));
        assertEquals(Map.of(id(R.string.achievement_easy_all_clear_progress), 8), Games.steps.get(ACCOUNT));
    }

    @Test
    public void unknownAchievementKindChangesNothing() {
        signIn(ACCOUNT);

        // achievement_win_2 is expected to match no handled achievement, so neither table changes.
        send("{\"cmd\":\"unlockachivement\",\"value\":\"achievement_win_2\",\"subvalue\":2}");

        assertTrue(Games.unlocked.get(ACCOUNT).isEmpty());
        assertTrue(Games.steps.get(ACCOUNT).isEmpty());
    }

    @Test
    public void progressBelowTheHeldStepsLoadedAtSignInSendsNothing() {
        Games.steps.put(ACCOUNT, new TreeMap<>(Map.of(id(R.string.achievement_win_1000_progress), 10)));
        signIn(ACCOUNT);

        send("{\"cmd\":\"unlockachivement\",\"value\":\"achievement_win_1000_progress\",\"subvalue\":7}");

        assertEquals(Map.of(id(R.string.achievement_win_1000_progress), 10), Games.steps.get(ACCOUNT));
    }

    // Save data, errors, screen and spinner, bad messages

    @Test
    public void savedDataComesBackOnCheck() throws Exception {
        // Save data is sent without signing in. The escaped value is the text {"stage":3}.
        send("{\"cmd\":\"changejavadata\",\"value\":\"{\\\"stage\\\":3}\"}");

        // No idle follows this call, so the reply must reach native synchronously.
        listener.checkSaveData();

        assertEquals(1, replies.size());
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals("onsetdata", reply.getString("cmd"));
        assertEquals("0", reply.getString("ret_code"));
        // rmsg is itself a JSON string, so it is parsed a second time.
        JSONObject rmsg = new JSONObject(reply.getString("rmsg"));
        assertEquals("checksavedata", rmsg.getString("setdatacom"));
        assertEquals("{\"stage\":3}", rmsg.getString("value"));
    }

    @Test
    public void onErrorReachesNative() {
        // The code 7 does not appear in the reply; the test expects ret_code 50001 with the
        // message as rmsg.
        listener.onError(7, "room closed");

        assertEquals(List.of("{\"cmd\":\"onerror\",\"ret_code\":\"50001\",\"rmsg\":\"room closed\"}"), replies);
    }

    @Test
    public void keepScreenOnUntilStopAndSpinner() {
        listener.keepScreenOn();
        assertTrue(keepsScreenOn());
        // Pausing and then stopping the activity is expected to clear the keep-screen-on flag.
        controller.pause().stop();
        assertFalse(keepsScreenOn());

        listener.showSpinner();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        listener.dismissSpinner();
        assertFalse(spinner.isShowing());
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void badMessageReturnsErrorAndOthersReturnEmpty() {
        assertEquals("{\"ret_code\":\"50001\"}", listener.mxPlayGameMessage("not json"));
        // Unparseable text and JSON without cmd both give the 50001 error reply, while a message
        // with a cmd (here leavematch) returns the empty object.
        assertEquals("{\"ret_code\":\"50001\"}", listener.mxPlayGameMessage("{\"value\":1}"));
        assertEquals("{}", listener.mxPlayGameMessage("{\"cmd\":\"leavematch\"}"));
    }
}
