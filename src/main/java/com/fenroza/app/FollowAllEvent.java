package com.fenroza.app;

/**
 * Posted on the event bus when every suggested user was followed.
 */
public class FollowAllEvent {
}
