/*
 * An empty final class with no members and no behavior of its own.
 */
package com.fenroza.app;

public final class Placeholder {
}
