/*
 * A MapLocation subtype that adds nothing to its parent's members.
 */
package com.selvetix.group.maplocation.location;

public class GoogleLocation extends MapLocation {
}
