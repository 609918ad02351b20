/*
 * Single callback receiving the selected letter as a string.
 */
package com.selvetix.group.model.protocol;

public interface onLetterSelectedListener {
    void letterSelected(String letter);
}
