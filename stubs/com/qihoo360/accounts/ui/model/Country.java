// Stand-in for the 360 account SDK (sign-in service, not available here): a country of the phone login: name, calling code and number pattern.
package com.qihoo360.accounts.ui.model;

public class Country {

    private final String mCountryName;
    private final String mCountryCode;
    private final String mPattern;

    /**
     * @param countryName e.g. "中国"
     * @param countryCode e.g. "+86"
     * @param pattern     regular expression a phone number (without the code) must match
     */
    public Country(String countryName, String countryCode, String pattern) {
        mCountryName = countryName;
        mCountryCode = countryCode;
        mPattern = pattern;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getPattern() {
        return mPattern;
    }
}
