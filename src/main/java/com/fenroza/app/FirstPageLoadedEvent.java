package com.fenroza.app;

/**
 * Posted on the event bus when the first page of posts loaded.
 */
public class FirstPageLoadedEvent {
}
