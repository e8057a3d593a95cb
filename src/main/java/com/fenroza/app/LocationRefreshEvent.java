package com.fenroza.app;

/**
 * Posted on the event bus when the stored location or place was refreshed.
 */
public class LocationRefreshEvent {
}
