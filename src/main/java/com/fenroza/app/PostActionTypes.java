/*
 * Holds seven post action codes as public static strings, covering creating, liking, commenting on
 * and flagging posts and comments, and joining meetups.
 */
package com.fenroza.app;

public final class PostActionTypes {
    public static String createPost = "CREATE_POST";

    public static String likePost = "LIKE_POST";

    public static String commentPost = "COMMENT_POST";

    public static String joinMeetup = "JOIN_MEETUP";

    public static String likePostComment = "LIKE_POST_COMMENT";

    public static String spamPost = "SPAM_POST";

    public static String spamPostComment = "SPAM_POST_COMMENT";
}
