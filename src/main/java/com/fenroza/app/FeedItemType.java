/*
 * Holds three feed item type codes as public static strings.
 */
package com.fenroza.app;

public final class FeedItemType {
    public static String post = "POST";

    public static String postComment = "POST_COMMENT";

    public static String resultsEnd = "RESULTS_END";
}
