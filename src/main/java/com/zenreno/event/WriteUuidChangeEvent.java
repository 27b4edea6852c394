/*
 * Declares an empty class with no fields or methods, so its type alone is all it carries.
 */
package com.zenreno.event;

public class WriteUuidChangeEvent {
}
