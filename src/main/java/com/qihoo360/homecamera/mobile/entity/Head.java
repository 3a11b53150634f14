package com.qihoo360.homecamera.mobile.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Head of every server answer: {"errorCode":0,"errorMsg":"","data":...}. Answers that carry data
 * extend this class and add their own "data" field.
 */
public class Head implements Serializable {

    private static final long serialVersionUID = -3460284120574155316L;

    /**
     * 0 means success.
     */
    public int errorCode;

    public String errorMsg;

    /**
     * Second status some services send besides errorCode, 0 when all went well (404: nothing more).
     */
    public int statusCode;

    /**
     * Server time in seconds, set only by answers and pushes that carry one.
     */
    public long time;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
