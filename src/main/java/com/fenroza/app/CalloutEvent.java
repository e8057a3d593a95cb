package com.fenroza.app;

/**
 * Posted on the event bus when the home callout is to be shown.
 */
public class CalloutEvent {
}
