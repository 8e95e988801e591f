/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.valtarex.sync;

public class Employee {
}
