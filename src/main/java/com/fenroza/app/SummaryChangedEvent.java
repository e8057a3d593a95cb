package com.fenroza.app;

/**
 * Posted on the event bus when a chat summary changed.
 */
public class SummaryChangedEvent {
}
