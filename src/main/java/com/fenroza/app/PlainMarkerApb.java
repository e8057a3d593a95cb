/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.fenroza.app;

public final class PlainMarkerApb {
}
