/*
 * Three constants that requestPermissions accepts as an array argument.
 */
package com.selvetix.group.corpfoundation.permission;

public enum RationaleType {
    CONTACTS, CAMERA, LOCATION
}
