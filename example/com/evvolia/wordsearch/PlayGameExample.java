package com.evvolia.wordsearch;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvolia.util.ShadowNativeMethods;
import com.google.android.gms.games.Games;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the native game's part: starts the game's activity, sends each line of the commands file
 * (-Dcommands) to the listener, answers the sign-in screen with the account in -Daccount (cancels
 * it when none is given), closes an opened games screen with RESULT_OK, and prints each return
 * value, each reply that reached native and, at the end, what the Play Games stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGameExample {

    private int printed = 0;

    @Test
    public void run() throws Exception {
        String account = System.getProperty("account");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        printReplies();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("game: " + line);
            System.out.println("  returned " + AppActivity.playGameListener.mxPlayGameMessage(line));
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult screen;
            while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                int resultCode = Activity.RESULT_OK;
                Intent result = null;
                if (screen.requestCode == 9001) {
                    System.out.println("  sign-in screen: " + (account == null ? "cancelled" : account));
                    if (account == null) {
                        resultCode = Activity.RESULT_CANCELED;
                    } else {
                        result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
                    }
                } else {
                    System.out.println("  screen " + screen.intent.getAction() + " closed");
                }
                shadowOf(activity).receiveResult(screen.intent, resultCode, result);
                shadowOf(Looper.getMainLooper()).idle();
            }
            printReplies();
        }

        System.out.println("Play Games stand-in holds:");
        System.out.println("  scores " + Games.scores);
        System.out.println("  unlocked " + Games.unlocked);
        System.out.println("  steps " + Games.steps);
    }

    private void printReplies() {
        for (; printed < ShadowNativeMethods.replies.size(); printed++) {
            System.out.println("  native got " + ShadowNativeMethods.replies.get(printed));
        }
    }
}
