/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.valtarex.sync;

public class Category {
}
