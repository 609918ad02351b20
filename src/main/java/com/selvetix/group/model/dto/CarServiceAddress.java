package com.selvetix.group.model.dto;

/**
 * A car service address the user can pick.
 */
public class CarServiceAddress {
}
