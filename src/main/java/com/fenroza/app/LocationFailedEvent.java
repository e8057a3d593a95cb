package com.fenroza.app;

/**
 * Posted on the event bus when no location could be had.
 */
public class LocationFailedEvent {
}
