/*
 * Holds match filter names, such as LIKEMINDED, FRIEND and ALL, as public static strings for code
 * across the app.
 */
package com.fenroza.app;

public final class MatchFilters {
    
    public static String likeMinded = "LIKEMINDED";
    public static String friend = "FRIEND";
    public static String collegeStudent = "COLLEGE_STUDENT";
    public static String percentageMatch = "PERCENTAGE_MATCH";
    public static String locationCity = "LOCATION_CITY";
    public static String onlyWorldwide = "ONLY_WORLDWIDE";
    public static String all = "ALL";
}
