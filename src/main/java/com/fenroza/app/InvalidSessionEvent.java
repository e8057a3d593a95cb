package com.fenroza.app;

/**
 * Posted on the event bus when the server rejected the session.
 */
public class InvalidSessionEvent {
}
