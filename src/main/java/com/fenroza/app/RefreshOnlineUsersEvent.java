package com.fenroza.app;

/**
 * Posted on the event bus when the online users are to be reloaded.
 */
public class RefreshOnlineUsersEvent {
}
