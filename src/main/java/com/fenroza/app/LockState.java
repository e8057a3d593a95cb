/*
 * Holds the three lock state codes as public static strings.
 */
package com.fenroza.app;

public final class LockState {
    public static String unlocked = "UNLOCKED";

    public static String locked = "LOCKED";

    public static String unverified = "UNVERIFIED";
}
