package com.fenroza.app;

/**
 * Posted on the event bus when the user's city changed.
 */
public class CityUpdatedEvent {
}
