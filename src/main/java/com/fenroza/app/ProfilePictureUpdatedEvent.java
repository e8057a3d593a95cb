package com.fenroza.app;

/**
 * Posted on the event bus when the user's profile picture changed.
 */
public class ProfilePictureUpdatedEvent {
}
