package com.selvetix.group.corpfoundation.http;

/**
 * The answer of the basic api, for Retrofit's Gson converter.
 */
public class BaseResponse<T> {

    /**
     * Gson fills this from "response". It stays null when the answer lacks that field.
     */
    private T response;

    public T getResponse() {
        return response;
    }
}
