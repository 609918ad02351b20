/*
 * Declares an empty class with no fields or methods.
 */
package com.selvetix.group.share;

public class ShareEvent {
}
