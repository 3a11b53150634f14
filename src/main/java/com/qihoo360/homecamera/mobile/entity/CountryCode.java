package com.qihoo360.homecamera.mobile.entity;

/**
 * A country of the phone number list: its dialling code (zone, e.g. "+86") and name (state).
 */
public class CountryCode extends Head {

    private static final long serialVersionUID = 6083170541264936178L;

    public String zone = "+86";

    public String state;

    public String sortLetters;

    public String getCountryCode() {
        return zone;
    }

    public String getCountryName() {
        return state;
    }
}
