/*
 * Declares an empty class with no fields or methods.
 */
package com.mivatec.feature.readtime2;

public class ReadTimePlaceholder {
}
