package com.selvetix.group.corpfoundation.http;

/**
 * A server answer of the form {"response": ...}.
 */
public class NetworkResponse<T> {

    /**
     * Gson fills this from "response". It stays null when the answer lacks that field.
     */
    private T response;

    public T getResponse() {
        return response;
    }
}
