// Stand-in for the 360 account SDK (sign-in service, not available here): the app's client id and keys, and the common request fields.
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientAuthKey {

    private final String mClientId;

    /**
     * The keys sign and encrypt requests on the wire; the in-process service needs neither.
     */
    public ClientAuthKey(String clientId, String signKey, String cryptKey) {
        mClientId = clientId;
    }

    /**
     * Adds the method name and the client id to the parameters of a request.
     */
    public void buildCommonParams(Context context, String method, List<NameValuePair> params) {
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("from", mClientId));
    }

    /**
     * The service runs in this process, so the parameters go as they are (a copy).
     */
    public List<NameValuePair> getCryptedParams(List<NameValuePair> params) {
        return new ArrayList<NameValuePair>(params);
    }

    /**
     * The address of the in-process account service for this client.
     */
    public URI buildUri() throws URISyntaxException {
        return new URI("quc", "accounts", "/intf", "from=" + mClientId, null);
    }
}
