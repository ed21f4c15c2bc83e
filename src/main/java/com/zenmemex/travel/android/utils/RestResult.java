/*
 * Wraps every server reply with a status code, message, error code, payload and total count.
 * Callers test isSucceed or isFailed before reading data.
 */
package com.zenmemex.travel.android.utils;

/**
 * The server's reply wrapper: {"ret_code":0,"ret_msg":"...","error_code":null,"data":...,"total_count":N}.
 * ret_code 0 is success, any other code a failure; with no ret_code the reply is neither.
 */
public class RestResult<T> {
    /**
     * An Integer, so a reply without ret_code leaves it null, and then isSucceed and isFailed are
     * both false.
     */
    private Integer ret_code;
    private String ret_msg;
    private String error_code;
    private T data;
    /**
     * Number of all matching records of a list method.
     */
    private Long total_count;

    public boolean isSucceed() {
        return ret_code != null && ret_code == 0;
    }

    public boolean isFailed() {
        return ret_code != null && ret_code != 0;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public String getError_code() {
        return error_code;
    }

    public T getData() {
        return data;
    }

    public Long getTotal_count() {
        return total_count;
    }
}
