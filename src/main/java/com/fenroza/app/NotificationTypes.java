/*
 * Keeps notification type codes in two public string arrays: a full list of forty codes and a
 * shorter list of eight tracked codes.
 */
package com.fenroza.app;

public final class NotificationTypes {
    public static String[] notificationTypes = {"FIRST_NOTIF", "FB_EXISTING_FRIENDS", "FOLLOW", "FB_FRIEND_JOINED", "FOLLOW_POST",
            "COMMENT_ON_POST", "LIKE_POST_COMMENT", "REFERRED_POST_NOTIF", "INVITEE_NOTIF", "COLLEGE_UNLOCKED",
            "MCP_ADD_DESC", "MEETUP_JOIN", "MEETUP_COMMENT", "MEETUP_JOIN_REQUEST", "FORCE_UPDATE",
            "MEETUP_JOIN_APPROVE", "MESSAGE_APPROVE", "FENROZA_POST", "FENROZA_MEETUP", "DISCOVERY_TAB", "FRIENDS_TAB",
            "SETTINGS_TAB", "HOME_TAB", "FENROZA_HASHTAG", "RECOS_FOR_YOU", "SET_BIO", "FRIEND_CREATED_POST", "CREATE_POST_RECO",
            "FAVOURITE", "REQUEST_TO_POST", "USER_MENTIONS_IN_POST", "USER_MENTIONS_IN_COMMENT", "USER_MENTIONS_IN_MEETUP",
            "USER_MENTIONS_IN_MEETUP_COMMENT", "ADDA_CASH_CREDIT_ON_ONBOARDED", "ADDA_CASH_CREDIT_ON_LOGIN_EVERYDAY",
            "ADDA_CASH_CREDIT_ON_FRIEND_JOINS", "ADDA_CASH_CREDIT_ON_SEND_FRIEND_REQUEST",
            "ADDA_CASH_CREDIT_ON_ACCEPT_FRIEND_REQUEST", "INVITE_ACTIVITY"};

    /**
     * Each of these eight codes also appears in notificationTypes, so this array is a subset of
     * the full list.
     */
    public static String[] trackedTypes = {"FOLLOW", "FOLLOW_POST", "COMMENT_ON_POST", "LIKE_POST_COMMENT",
            "INVITEE_NOTIF", "MEETUP_JOIN", "MEETUP_COMMENT", "MEETUP_JOIN_REQUEST"};}
