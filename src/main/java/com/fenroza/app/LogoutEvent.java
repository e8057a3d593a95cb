package com.fenroza.app;

/**
 * Posted on the event bus when the user logged out.
 */
public class LogoutEvent {
}
