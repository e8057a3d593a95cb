/*
 * Declares an empty final class that has no declared members.
 */
package com.fenroza.app;

public final class PlaceholderF {
}
