package com.fenroza.app;

/**
 * Posted on the event bus when the session check at start failed.
 */
public class SessionCheckFailedEvent {
}
