// Stand-in for the 360 account SDK (sign-in service, not available here): the result code of an account request.
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralInfo {

    /**
     * 0 on success; -1 when the answer could not be read.
     */
    public int errno = -1;

    /**
     * Reads an answer {"errno":..,"errmsg":..}.
     */
    public void from(String s) {
        try {
            errno = new JSONObject(s).getInt("errno");
        } catch (JSONException e) {
            errno = -1;
        }
    }
}
