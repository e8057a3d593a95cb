/*
 * Declares an empty final class that holds no state and defines no methods.
 */
package com.fenroza.app;

public final class PlainMarkerApa {
}
