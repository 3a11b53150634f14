// Stand-in for the 360 account SDK (sign-in service, not available here): what a POST request to the account service is made of.
package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface IHttpPostHelper {

    URI getUri();

    List<NameValuePair> getCryptedParams();

    /**
     * @return the cookie header ("q=..; t=..")
     */
    String getCookie(Map<String, String> map);

    String deCryptResult(String s);
}
