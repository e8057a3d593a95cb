package com.fenroza.app;

/**
 * Posted on the event bus when the app configuration was saved.
 */
public class ConfigUpdatedEvent {
}
