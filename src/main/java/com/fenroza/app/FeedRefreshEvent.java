package com.fenroza.app;

/**
 * Posted on the event bus when the feeds are to be reloaded.
 */
public class FeedRefreshEvent {
}
