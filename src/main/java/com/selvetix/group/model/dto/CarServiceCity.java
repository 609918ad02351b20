package com.selvetix.group.model.dto;

/**
 * A car service city the user can pick.
 */
public class CarServiceCity {
}
