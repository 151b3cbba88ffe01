/*
 * Declares an empty class with no fields or methods.
 */
package com.obvalix.android;

public class DBInfo {
}
