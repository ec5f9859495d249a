/*
 * Bridges a Cocos2d-x game's native side to Google sign-in and to Play Games achievements and
 * leaderboards. Native code passes JSON commands to mxPlayGameMessage. That method turns each
 * recognised "cmd" into a Handler message, and handleMessage then signs in or out, opens the games
 * screens, submits scores, unlocks or increments achievements, or stores the save string. Every
 * reply to native is a JSON string passed to NativeMethods.NativeMxPlayGameMessageEnd inside
 * runOnGLThread. Sign-in state flows from signInSilently or the sign-in activity result into
 * onConnected. onConnected rebuilds the clients and loads held achievement progress before
 * reporting a login success. The owning activity is expected to forward onResume, onStop and
 * onActivityResult.
 */
package com.evvolia.wordsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the sign-in clients, the cached save string and the achievement progress counts for one
 * host activity; all callbacks close over that activity.
 */
public class MxPlayGameMultiListener {

    public final static String TAG = "MxPlayGameMultiListener";
    public final static boolean DEBUG_ON = false;
    private String currentSaveName = "mxsaveSnap";

    /**
     * Values of the "cmd" key. mxPlayGameMessage dispatches on the ones it checks, and replies to
     * native carry GOO_LOGIN, GOO_LOGOUT, GOO_SETDATA or GOO_ONERROR.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGIN = "googlelogin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT = "googlelogout";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD = "googleleaderboard";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_STAR_POINT = "changeleaderboard_singlestar";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_ARCADE_POINT = "changeleaderboard_singlescore";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT = "changeleaderboard_multiwin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT = "googleachivement";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT = "unlockachivement";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA = "changejavadata";

    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE = "googleinvite";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW = "googleinviteview";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED = "googleinviteed";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK = "googleinviteedok";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED = "gcminviteed";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK = "gcminviteedok";

    public static final String SNAPSHOT_METADATA = "snapshotmeta";
    public static final String SNAPSHOT_METADATA_LIST = "snapshotmetaList";
    public static final String CONFLICT_ID = "conflictId";
    public static final String RETRY_COUNT = "retrycount";

    static public final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH = "startmatch";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART = "gamestart";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH = "leavematch";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE = "onmessage";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO = "sndmsgto";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE = "sndmsg";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE = "sndmsgun";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_SETDATA = "onsetdata";
    static public final String PLAYGAME_VALUE_COMMAND_GOO_ONERROR = "onerror";

    /**
     * Values of "ret_code" in replies: SUCCESS for login, logout and setData, FAIL for a failed
     * login, and ERROR both for onError and for a command message that cannot be parsed.
     */
    static public final String PLAYGAME_VALUE_RETURN_SUCCESS = "0";
    static public final String PLAYGAME_VALUE_RETURN_FAIL = "1";
    static public final String PLAYGAME_VALUE_RETURN_ERROR = "50001";

    /**
     * Top-level reply keys: "cmd" names the command being answered, "ret_code" its outcome, and
     * "rmsg" carries the error text or the nested setData payload.
     */
    static public final String PLAYGAME_KEY_COMMAND = "cmd";
    static public final String PLAYGAME_KEY_MESSAGE = "rmsg";
    static public final String PLAYGAME_KEY_RETURN = "ret_code";

    static public final String PLAYGAME_KEY_DATA = "value";
    static public final String PLAYGAME_KEY_SUB_DATA = "subvalue";

    public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA = "sendsavedata";
    public static final String PLAYGAME_GAMEMSG_KEY_MYDATA = "sendmydata";
    public static final String PLAYGAME_GAMEMSG_VALUE = "value";

    /**
     * Keys and values for the inner JSON that setData nests under "rmsg"; checkSaveData sends
     * "setdatacom":"checksavedata" with the save string under "value".
     */
    static public final String PLAYGAME_SETDATA_COMMAND = "setdatacom";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART = "gamestart";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP = "setopp";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY = "setmy";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT = "oppout";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND = "myoutend";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM = "disconroom";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA = "setsavedata";
    static public final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA = "checksavedata";
    static public final String PLAYGAME_SETDATA_SETOPP_KEY_NAME = "name";
    static public final String PLAYGAME_SETDATA_SETOPP_KEY_VALUE = "value";
    static public final String PLAYGAME_SETDATA_SETOPP_KEY_ID = "id";
    static public final String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID = "parid";
    static public final String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME = "realname";

    static public final int VAR_GAMEID = 1201;

    /**
     * Host activity, passed in by the constructor. Every reply casts it to Cocos2dxActivity to
     * reach runOnGLThread, so it must be a Cocos2dxActivity.
     */
    public Activity activity;
    /**
     * Set by showSpinner and dismissed by dismissSpinner; the reference is kept after dismissal.
     */
    private ProgressDialog mProgressDialog;

    private boolean mIntentInProgress;
    /**
     * Starts true and becomes false only in onSignInSucceeded. It is set true again on sign-in
     * failure, on sign-out, and when the games screen returns result code 10001.
     */
    private boolean m_bDisconnected;

    private static final int OUR_STATE_KEY = 0;
    private static final int RC_LIST_SAVED_GAMES = 9002;
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;

    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Both are created in onConnected for the signed-in account and set to null in onDisconnected.
     */
    public AchievementsClient mAchievementsClient;
    public LeaderboardsClient mLeaderboardsClient;

    // Request codes for the UIs that we show with startActivityForResult:
    private AlertDialog mAlertDialog;
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
    /**
     * Request code for the achievements and leaderboards screens; onActivityResult checks it to
     * close the spinner and handle the reconnect result.
     */
    static final int RC_UNUSED = 5001;

    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code of the sign-in intent; onActivityResult matches it to read the chosen account.
     */
    private static final int RC_SIGN_IN = 9001;

    boolean mAlreadyLoadedState = false;

    /**
     * Last account passed to onConnected. It is compared by reference, so a repeated result with
     * the same object neither rebuilds the clients nor reports login again.
     */
    GoogleSignInAccount mSignedInAccount = null;

    /**
     * Counts any cached last-signed-in account as signed in; it does not check whether onConnected
     * has created the Games clients yet.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    /**
     * Attempts sign-in without showing UI. Success continues in onConnected; failure goes to
     * onDisconnected, which clears the clients and reports a login FAIL to native through
     * onSignInFailed.
     */
    private void signInSilently() {
        // The listener is registered with the activity, so the Tasks API drops it when the
        // activity stops.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
               new OnCompleteListener<GoogleSignInAccount>() {
                   @Override
                   public void onComplete(Task<GoogleSignInAccount> task) {
                       if (task.isSuccessful()) {
                           onConnected(task.getResult());
                       } else {
                           onDisconnected();
                       }
                   }
               });
    }

    /**
     * Shows the account picker; the outcome arrives through onActivityResult with RC_SIGN_IN,
     * which the host activity must forward.
     */
    public void startSignInIntent() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);

    }

    /**
     * Does nothing when no account is cached. Otherwise, once the sign-out task completes,
     * successful or not, onDisconnected clears the clients and onSignInFailed may send a login
     * FAIL reply. The MSG_GOOLOGOUT case has already posted the logout reply by then, so native
     * sees logout first and login FAIL afterwards.
     */
    public void signOut() {
        if (!isSignedIn()) {
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                   @Override
                   public void onComplete(Task<Void> task) {
                       onDisconnected();
                   }
               });
    }

    /**
     * Requests the achievements screen intent asynchronously and starts it with RC_UNUSED. If the
     * intent cannot be obtained, handleException shows an alert built from achievements_exception.
     */
    public void onShowAchievementsRequested() {
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            // RC_UNUSED is the request code that onActivityResult checks for the
                            // games UI result. A failure to start the activity is ignored.
                            activity.startActivityForResult(intent, RC_UNUSED);
                        } catch (Exception e) {
                        }
                    }
                })
                .addOnFailureListener(createFailureListener(activity.getString(R.string.achievements_exception)));
    }

    /**
     * Same flow as the achievements screen, using the all-leaderboards intent and the
     * leaderboards_exception text for the failure alert.
     */
    public void onShowLeaderboardsRequested() {
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        } catch (Exception e) {
                        }
                    }
                })
                .addOnFailureListener(createFailureListener(activity.getString(R.string.leaderboards_exception)));
    }

    /**
     * Builds the alert text from status_exception_error with the details, a status code and the
     * exception. The status stays 0 unless e is an ApiException. The dialog has one OK button
     * whose listener is null, so pressing it only closes the dialog.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = activity.getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }


    public void pushAccomplishments(String kind) {
        isSignedIn();
    }

    /**
     * Only runs for an account object different from the one already held, which stops repeated
     * sign-in results from reloading achievements and sending a second login success.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            // update the clients
            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

            // Play Games popups are attached to the activity's root content view and shown at the
            // top centre of the screen.
            GamesClient gamesClient = Games.getGamesClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // Read the current steps of the incremental achievements.
            mAchievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> buffer) {
                    for (Achievement achievement : buffer.get()) {
                        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                            if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_easy_all_clear_progress))) {
                                m_progressData.easy_clear = achievement.getCurrentSteps();
                            } else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_normal_all_clear_progress))) {
                                m_progressData.normal_clear = achievement.getCurrentSteps();
                            } else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_hard_all_clear_progress))) {
                                m_progressData.hard_clear = achievement.getCurrentSteps();
                            } else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_win_1000_progress))) {
                                m_progressData.multi_win = achievement.getCurrentSteps();
                            }
                        }
                    }
                    // The achievement buffer holds data that must be released once it has been
                    // read.
                    buffer.get().release();
                }
            }).addOnCompleteListener(activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                // Runs once the achievement load above is done, so progress that native reports
                // after the login reply is measured against the held counts.
                @Override
                public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                    // The complete listener runs whether the load succeeded or failed. After a
                    // failed load the progress counts keep their previous values, but native still
                    // gets a login success.
                    onSignInSucceeded();
                }
            });
        }
    }


    /**
     * Wraps handleException so each asynchronous request can attach its own failure text.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, string);
            }
        };
    }

    // Called when we are disconnected from Google's services.
    private void onDisconnected() {
        // Dropping the clients means later handler cases that use them see null until onConnected
        // runs again.
        mAchievementsClient = null;
        mLeaderboardsClient = null;

        // Disconnection is reported to native the same way as a failed login.
        onSignInFailed();
    }

    /**
     * Start a sign in activity. The result is handled in onActivityResult.
     */
    public void beginUserInitiatedSignIn() {
        startSignInIntent();

    }

    // Constructor
    public MxPlayGameMultiListener(Activity a){
        super();

        activity = a;
        // Initialises the default Firebase app with this activity's context at construction time.
        FirebaseApp.initializeApp(activity);
        // The save string starts empty, so checkSaveData sends "" until changejavadata delivers a
        // value.
        m_saveString = new String();
        m_progressData = new AchiveProgressServerData();
        // The listener starts in the disconnected state until a sign-in reports success.
        m_bDisconnected = true;

        // Create the client used to sign in to Google services.
        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    /**
     * Entry point for JSON commands from native. Each recognised "cmd" only posts a Handler
     * message, so the real work runs later on the handler's looper thread, not on the caller's
     * thread. The return value is "{}" for a recognised or an unknown command. It is
     * {"ret_code":"50001"} only when msg is not valid JSON or has no "cmd" key.
     */
    public String mxPlayGameMessage(String msg) {

		JSONObject retMessage = new JSONObject();

		JSONObject jsonRoot = null;
		try {
			jsonRoot = new JSONObject(msg);
			String command = jsonRoot.getString(PLAYGAME_KEY_COMMAND);

			// Branches without data post a bare message whose "what" field selects the
			// handleMessage case.
			if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGIN)) {
                try {
                    Message message = Message.obtain(handler, MSG_GOOLOGIN);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGOUT)) {
                try {
                    Message message = Message.obtain(handler, MSG_GOOLOGOUT);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD)) {
                try {
                    Message message = Message.obtain(handler, MSG_LEADERBOARD);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_STAR_POINT)) {
                try {
                    // The score is read from "value". If it cannot be read as an int, this
                    // branch's catch swallows the exception, nothing is posted, and the reply is
                    // still "{}".
                    int score = jsonRoot.getInt("value");
                    Message msgToPost = Message.obtain(handler, MSG_LEADERBOARD_SINGLE_STAR);
                    Bundle bundle = new Bundle();
                    bundle.putInt("data", score);
                    msgToPost.setData(bundle);

                    handler.sendMessage(msgToPost);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_ARCADE_POINT)) {
                try {
                    int score = jsonRoot.getInt("value");
                    Message msgToPost = Message.obtain(handler, MSG_LEADERBOARD_SINGLE_SCORE);
                    Bundle bundle = new Bundle();
                    bundle.putInt("data", score);
                    msgToPost.setData(bundle);

                    handler.sendMessage(msgToPost);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT)) {
                try {
                    int score = jsonRoot.getInt("value");
                    Message msgToPost = Message.obtain(handler, MSG_LEADERBOARD_MULTI_WIN);
                    Bundle bundle = new Bundle();
                    bundle.putInt("data", score);
                    msgToPost.setData(bundle);

                    handler.sendMessage(msgToPost);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT)) {
                try {
                    Message message = Message.obtain(handler, MSG_ACHIEVEMENT);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT)) {
                try {
                    // Unlock commands carry the achievement name in "value" and the total step
                    // count in "subvalue". Both go to the handler in a Bundle as "kind" and
                    // "step".
                    String kind = jsonRoot.getString("value");
                    int step = jsonRoot.getInt("subvalue");
                    Message msgToPost = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
                    Bundle bundle = new Bundle();
                    bundle.putString("kind", kind);
                    bundle.putInt("step", step);
                    msgToPost.setData(bundle);
                    handler.sendMessage(msgToPost);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE)) {
                // MSG_INVITE, MSG_INVITE_VIEW, MSG_LOGININVITEOK, MSG_GAMEINVITEOK, MSG_GAMESTART,
                // MSG_GAMEEND and MSG_GAMESCENESTART are posted by this method. handleMessage has
                // no case for them, so they reach its default branch.
                try {
                    Message message = Message.obtain(handler, MSG_INVITE);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW)) {
                try {
                    Message message = Message.obtain(handler, MSG_INVITE_VIEW);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK)) {
                try {
                    Message message = Message.obtain(handler, MSG_LOGININVITEOK);

                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK)) {
                try {
                    Message message = Message.obtain(handler, MSG_GAMEINVITEOK);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH)) {
                try {
                    // "startmatch" posts MSG_GAMESTART, while the "gamestart" command below posts
                    // MSG_GAMESCENESTART.
                    Message message = Message.obtain(handler, MSG_GAMESTART);
                    handler.sendMessage(message);

                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH)) {
                try {
                    Message message = Message.obtain(handler, MSG_GAMEEND);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }

            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_GAMESTART)) {
                try {
                    Message message = Message.obtain(handler, MSG_GAMESCENESTART);
                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA)) {
                try {
                    // The new save string is read from "value" and handed to the handler under
                    // "msg"; MSG_CHANGEJAVADATA stores it with changeSaveData.
                    String str = jsonRoot.getString(PLAYGAME_KEY_DATA);
                    Message msgToPost = Message.obtain(handler, MSG_CHANGEJAVADATA);

                    Bundle bundle = new Bundle();
                    bundle.putString("msg", str);
                    msgToPost.setData(bundle);

                    handler.sendMessage(msgToPost);

                } catch (Exception ex) {
                }
            }
		} catch (JSONException e) {
			// Reached only when msg cannot be parsed or has no "cmd" key. Errors inside a branch
			// are caught there and never reach this catch.
			e.printStackTrace();
			try {
				retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}


		return retMessage.toString();
	}


    /**
     * Handler message codes stored in Message.what. As final int fields set to constants they
     * count as constant expressions, which lets handleMessage use them as switch labels.
     */
    public final int MSG_GOOLOGIN = 1101;
    public final int MSG_GOOLOGOUT = 1102;
    public final int MSG_GOOLOGOUT_BACK = 1103;
    public final int MSG_GAMESTART = 1301;
// Send to message.
    public final int MSG_SENDTOMESSAGE = 1401;
    public final int MSG_SENDBROADMESSAGE = 1402;
    public final int MSG_SENDBROADMESSAGE_UNREACH = 1403;
    public final int MSG_GAMESCENESTART = 1410;

    public final int MSG_PING = 1499;

    public final int MSG_GAMEEND = 1501;

    public final int MSG_CHANGEJAVADATA = 1580;

// Leaderboard
    public final int MSG_LEADERBOARD = 1610;
    public final int MSG_LEADERBOARD_SINGLE_STAR = 1611;
    public final int MSG_LEADERBOARD_SINGLE_SCORE = 1612;
    public final int MSG_LEADERBOARD_MULTI_WIN = 1613;

    public final int MSG_ACHIEVEMENT = 1710;
    public final int MSG_ACHIEVEMENT_UNLOCK = 1711;

// Invite
    public final int MSG_INVITE = 1810;
    public final int MSG_INVITE_VIEW = 1820;
    public final int MSG_LOGININVITEOK = 1910;
    public final int MSG_GAMEINVITEOK = 1920;


    /**
     * Latest save string from native, replaced by changeSaveData and sent back by checkSaveData.
     */
    public String m_saveString = null;

    /**
     * Held step counts of the incremental achievements. onConnected fills them from the server,
     * and MSG_ACHIEVEMENT_UNLOCK raises them as it sends increments.
     */
    public AchiveProgressServerData m_progressData = null;
    public boolean b_cloudReset = false;

    /**
     * Reports a login FAIL to native. If checkNetSilent returns false, the spinner is still closed
     * but no reply is sent, so native gets no answer to its login in that case.
     */
    public void onSignInFailed() {
        m_bDisconnected = true;

        dismissSpinner();

        if (!JniMethods.checkNetSilent())
            return;

        // Call native part
        final JSONObject retMessage = new JSONObject();

        try {
            // Reply shape: {"cmd":"googlelogin","ret_code":"1"}.
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());

            }
        });
    }


    /**
     * Reports a login success to native. Like onSignInFailed, it closes the spinner and sends
     * nothing when checkNetSilent returns false.
     */
    public void onSignInSucceeded() {
        m_bDisconnected = false;

        dismissSpinner();

        if (!JniMethods.checkNetSilent())
            return;

        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                //로그인성공

                NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());

            }
        });
    }

    /**
     * Unlike the login replies, the logout reply has no network check, so native always receives
     * {"cmd":"googlelogout","ret_code":"0"}.
     */
    public void onSignOut() {
        m_bDisconnected = true;
        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGOUT);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());

            }
        });
    }

    /**
     * Only message is passed to native, as "rmsg". a is not used.
     */
    public void onError(int a, String message) {

        dismissSpinner();

        // The reply carries the "onerror" command, the ERROR return code and the text under
        // "rmsg".
        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONERROR);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            retMessage.put(PLAYGAME_KEY_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd(retMessage.toString());

            }
        });
    }

    /**
     * Called when the Activity is resumed; tries a silent sign in
     * to Google Play Games Services.
     */
    public void onResume(){
        signInSilently();
    }

    public void onStart() {
    }

    public void onPause()
    {
    }

    /**
     * The screen is kept on only through keepScreenOn; stopping the activity clears that window
     * flag.
     */
    public void onStop() {
        stopKeepingScreenOn();
    }

    /**
     * Closes any open spinner first so that only one is tracked, then shows a new progress dialog
     * with an empty title.
     */
    public void showSpinner() {

        dismissSpinner();
        mProgressDialog = ProgressDialog.show(activity, "", "Please Wait", false);

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                dismissSpinner();
            }
        };

        // Schedules a dismiss 10000 ms later on the Timer's own thread. dismissSpinner acts on
        // whatever mProgressDialog holds at that moment, so if showSpinner runs again within 10 s,
        // the earlier timer closes the newer dialog.
        timer.schedule(task, 10000);
    }

    /**
     * Safe to call when no spinner was ever shown; a dialog that was already dismissed is
     * dismissed again.
     */
    public void dismissSpinner() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Keeps the screen turned on.
     */
    public void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops keeping the screen turned on.
     */
    public void stopKeepingScreenOn() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stores a distinct String copy of the value; the MSG_CHANGEJAVADATA case replaces a null
     * value with "" before calling this.
     */
    public void changeSaveData(String saveString) {

        m_saveString = new String(saveString);

    }

    /**
     * Sends the cached save string back to native as {"setdatacom":"checksavedata","value":...}.
     * setData then nests this whole object as a string under "rmsg".
     */
    public void checkSaveData() {

        JSONObject retMessage = new JSONObject();
        try {
            String saveString = new String(m_saveString);

            retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA);
            retMessage.put(PLAYGAME_KEY_DATA, saveString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(retMessage.toString());
    }

    // Handles the commands posted by mxPlayGameMessage.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // processing message.
            try {
                // Any exception thrown in a case is caught below and dropped, and
                // super.handleMessage runs after every message, including unknown codes.
                int command = msg.what;
                switch (command) {
                    // Login uses checkNet, not checkNetSilent. When the check fails,
                    // onSignInFailed runs instead, and it sends a FAIL reply only if its own
                    // checkNetSilent call passes.
                    case MSG_GOOLOGIN: {
                        if (JniMethods.checkNet()) {
                            beginUserInitiatedSignIn();
                        } else {
                            onSignInFailed();
                            // when not connected network.
                        }
                        break;
                    }
                    // Native always gets a logout reply, but signOut is called only when the
                    // network check passes. With a network, signOut's completion later sends a
                    // login FAIL as well.
                    case MSG_GOOLOGOUT: {
                        if (JniMethods.checkNetSilent()) {

                            signOut();

                            onSignOut();
                        } else {

                            onSignOut();
                            // when not connected network.
                        }
                        break;
                    }
                    // Posted by onActivityResult when the games screen returns 10001. The logout
                    // reply is sent first, then the account is signed out if the network check
                    // passes.
                    case MSG_GOOLOGOUT_BACK: {
                        onSignOut();

                        if (JniMethods.checkNetSilent())
                            signOut();

                        break;
                    }
                    case MSG_LEADERBOARD: {
                        if (JniMethods.checkNetSilent())
                            onShowLeaderboardsRequested();
                        break;
                    }
                    // The score comes from the "data" Bundle entry. submitScore's returned task
                    // has no listener here, so a failed submission produces no reply or alert.
                    case MSG_LEADERBOARD_SINGLE_STAR: {
                        if (JniMethods.checkNetSilent()) {
                            int score = msg.getData().getInt("data");

                            mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_star_point),
                                    score);
                        }
                        break;
                    }
                    case MSG_LEADERBOARD_SINGLE_SCORE: {
                        if (JniMethods.checkNetSilent()) {
                            int score = msg.getData().getInt("data");

                            mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_arcade_point),
                                    score);
                        }
                        break;
                    }
                    case MSG_LEADERBOARD_MULTI_WIN: {
                        if (JniMethods.checkNetSilent()) {
                            int score = msg.getData().getInt("data");

                            mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_multi_win_point),
                                    score);
                        }

                        break;
                    }
                    case MSG_ACHIEVEMENT: {
                        if (JniMethods.checkNetSilent())
                            onShowAchievementsRequested();
                        break;
                    }
                    // Requires both a network and a cached account. A missing kind becomes "",
                    // which matches no branch, so nothing is unlocked.
                    case MSG_ACHIEVEMENT_UNLOCK: {
                        if (JniMethods.checkNetSilent() && isSignedIn()) {
                            String kind = msg.getData().getString("kind");
                            int value = msg.getData().getInt("step");

                            if (kind == null)
                                kind = "";

                            // One-shot achievements are unlocked by name, and the step value is
                            // ignored for them.
                            if (kind.equals("achievement_easy_3_clear")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_easy_3_clear));
                            } else if (kind.equals("achievement_normal_5_clear")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_normal_5_clear));
                            } else if (kind.equals("achievement_hard_10_clear")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_hard_10_clear));


                            } else if (kind.equals("achievement_easy_all_clear_progress")) {
                                // Native sends a running total, not an increment, and only the
                                // rise over the held count is sent. Example: held 3 and step 7
                                // give diff 4, so the server is incremented by 4 and the held
                                // count becomes 7; a later step 5 gives diff -2 and sends nothing.
                                int diff = value - m_progressData.easy_clear;
                                if (diff > 0) {
                                    m_progressData.easy_clear += diff;
                                    mAchievementsClient.increment(activity.getString(R.string.achievement_easy_all_clear_progress), diff);
                                }
                            } else if (kind.equals("achievement_normal_all_clear_progress")) {
                                int diff = value - m_progressData.normal_clear;
                                if (diff > 0) {
                                    m_progressData.normal_clear += diff;
                                    mAchievementsClient.increment(activity.getString(R.string.achievement_normal_all_clear_progress), diff);
                                }
                            } else if (kind.equals("achievement_hard_all_clear_progress")) {
                                int diff = value - m_progressData.hard_clear;
                                if (diff > 0) {
                                    m_progressData.hard_clear += diff;
                                    mAchievementsClient.increment(activity.getString(R.string.achievement_hard_all_clear_progress), diff);
                                }
                            } else if (kind.equals("achievement_1000_star")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_1000_star));
                            } else if (kind.equals("achievement_arcade_100_play")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_arcade_100_play));
                            } else if (kind.equals("achievement_win_3")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_win_3));
                            } else if (kind.equals("achievement_win_10")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_win_10));
                            } else if (kind.equals("achievement_win_100")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_win_100));
                            } else if (kind.equals("achievement_win_1000_progress")) {
                                // Multi-win progress uses the same total-to-increment scheme with
                                // the multi_win count.
                                int diff = value - m_progressData.multi_win;
                                if (diff > 0) {
                                    m_progressData.multi_win += diff;
                                    mAchievementsClient.increment(activity.getString(R.string.achievement_win_1000_progress), diff);
                                }
                            }
                        }
                        break;
                    }
                    case MSG_CHANGEJAVADATA: {
                        // A null string becomes "" before it is stored, because changeSaveData
                        // copies its argument with new String.
                        String saveString = msg.getData().getString("msg");
                        if (saveString == null)
                            saveString = "";
                        changeSaveData(saveString);
                        break;
                    }
                    default: {
                        break;
                    }
                }

            } catch (Exception e) {

            }

            super.handleMessage(msg);
        }
    };

    public int msgsndTotalLen = 0;
    public int msgrcvTotalLen = 0;
    public int payid = 0;


    /**
     * retMessage is already a JSON string. It is stored as a string value under "rmsg" in a reply
     * with "onsetdata" and SUCCESS, so native must parse the inner object separately.
     */
    public void setData(final String retMessage) {

        final JSONObject retMessage2 = new JSONObject();
        try {
            retMessage2.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_SETDATA);
            retMessage2.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
            retMessage2.put(PLAYGAME_KEY_MESSAGE, retMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {

            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd(retMessage2.toString());

            }
        });
    }

    /**
     * The two request-code checks are independent blocks; a result matching neither only runs the
     * final checkNetSilent call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == RC_SIGN_IN ) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult(ApiException.class) throws ApiException when sign-in failed or was
                // cancelled, and control moves to the catch.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // Falls back to the signin_other_error text when the exception carries no message.
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }

                // Disconnecting clears the clients and may send native a login FAIL reply before
                // the alert is shown.
                onDisconnected();

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
        // This is the result from the achievements or leaderboards screen started with request
        // code RC_UNUSED.
        if ( requestCode == RC_UNUSED ) {
            // Returning from the achievements or leaderboards screen always closes the spinner,
            // whatever the result code.
            dismissSpinner();
            // 10001: the games UI reports that a reconnect is required
            if (resultCode == 10001) {
                try {
                    Message message = Message.obtain(handler, MSG_GOOLOGOUT_BACK);

                    handler.sendMessage(message);
                } catch (Exception ex) {
                }
                // The flag is set at once, while the posted MSG_GOOLOGOUT_BACK runs later on the
                // handler's thread.
                m_bDisconnected = true;
            }
        }
        JniMethods.checkNetSilent();
    }
}
