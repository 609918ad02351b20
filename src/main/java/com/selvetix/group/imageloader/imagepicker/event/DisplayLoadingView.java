package com.selvetix.group.imageloader.imagepicker.event;

/**
 * Posted by the multi-image picker when its uploads start.
 */
public class DisplayLoadingView {
}
