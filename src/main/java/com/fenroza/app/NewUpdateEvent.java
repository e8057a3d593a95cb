package com.fenroza.app;

/**
 * Posted on the event bus when a newer app version is available.
 */
public class NewUpdateEvent {
}
