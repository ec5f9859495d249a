package com.evvolia.util;

/**
 * Calls into the native game. The game's C++ side implements these methods.
 */
public class NativeMethods {

    /**
     * Hands a JSON reply of MxPlayGameMultiListener to the native game.
     */
    public static native void NativeMxPlayGameMessageEnd(String msg);
}
