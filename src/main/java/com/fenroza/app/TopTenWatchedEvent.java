package com.fenroza.app;

/**
 * Posted on the event bus when the daily top ten were watched.
 */
public class TopTenWatchedEvent {
}
