package com.fenroza.app;

/**
 * Posted on the event bus when the stored adda cash changed.
 */
public class AddaCashUpdatedEvent {
}
