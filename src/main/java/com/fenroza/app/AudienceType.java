package com.fenroza.app;

/**
 * Audience codes as strings; compare them with equals.
 */
public final class AudienceType {

    public static String all = "ALL";

    public static String collegeStudent = "COLLEGE_STUDENT";

    public static String invite = "INVITE";
}
