package com.fenroza.app;

/**
 * Posted on the event bus when the session check passed and the user session was saved.
 */
public class AuthPassEvent {
}
