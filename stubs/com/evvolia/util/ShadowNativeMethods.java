/*
 * Stand-in for the native game (its C++ side is not part of this project): a Robolectric shadow of
 * NativeMethods that collects every reply handed to the game.
 */
package com.evvolia.util;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeMethods.class)
public class ShadowNativeMethods {

    public static final List<String> replies = new ArrayList<>();

    @Implementation
    protected static void NativeMxPlayGameMessageEnd(String msg) {
        replies.add(msg);
    }

    @Resetter
    public static void reset() {
        replies.clear();
    }
}
