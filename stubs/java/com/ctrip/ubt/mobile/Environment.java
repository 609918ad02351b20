// Stand-in for the maker's analytics SDK (UBT): not the vendor's code; only the members this app calls.
package com.ctrip.ubt.mobile;

public enum Environment {
    PRD
}
