/*
 * Status codes sent back to pages. value() gives the number: 0 for Success and 99 to 105 for the
 * others.
 */
package com.selvetix.group.leoma;

public enum ResponseStatusCode {
    Success(0), Illegal(99), Cancel(100), Fail(101), Deny(102), Error(103),Inaccuracy(104),ErrorTip(105);

    int val;

    ResponseStatusCode(int val) {
        this.val = val;
    }

    public int value() {
        return val;
    }
}
