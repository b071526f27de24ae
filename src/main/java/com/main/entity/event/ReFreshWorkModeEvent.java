/*
 * Declares an empty class with no fields; only its type carries meaning.
 */
package com.main.entity.event;

public class ReFreshWorkModeEvent {
}
