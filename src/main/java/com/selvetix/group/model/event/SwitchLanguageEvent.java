package com.selvetix.group.model.event;

/**
 * Empty marker event; subscribers react to its type alone, with no data.
 */
public class SwitchLanguageEvent {
}
