/*
 * Status part of a page answer, holding only a numeric code.
 */
package com.selvetix.group.leoma.model;

public class Status {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
