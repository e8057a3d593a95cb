package com.fenroza.app;

/**
 * Posted on the event bus when a block between the user and another changed.
 */
public class BlockStatusChangedEvent {
}
