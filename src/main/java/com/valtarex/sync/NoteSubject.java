/*
 * Empty class with no fields or methods.
 */
package com.valtarex.sync;

public class NoteSubject {
}
