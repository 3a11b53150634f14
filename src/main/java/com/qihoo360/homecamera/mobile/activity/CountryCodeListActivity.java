/*
 * Lists countries with their calling codes, taken from a cached JSON string when it parses,
 * otherwise from an account-service RPC whose answer is parsed the same way and then cached.
 * showCountries is the one place that parses and replaces mCountries. CountryAdapter reads that
 * same list by position, so the tap handler and the rows always index the same data.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.CountryCode;
import com.qihoo360.homecamera.mobile.ui.fragment.LoginFragment;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The countries of phone numbers (the account service's state list, cached like the 360 views
 * cache it). A tap finishes with result code LoginFragment.CONTRY_RESULT and the chosen
 * CountryCode in the extra "contry_code".
 */
public class CountryCodeListActivity extends AccountActivity implements IQucRpcListener {

    /**
     * Backing list of the adapter; its contents are replaced in place and the field is never
     * reassigned, so the adapter and the click listener keep seeing it.
     */
    private final List<CountryCode> mCountries = new ArrayList<>();
    private CountryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_list);
        findViewById(R.id.country_code_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.country_code_list);
        mAdapter = new CountryAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("contry_code", mCountries.get(position));
                setResult(LoginFragment.CONTRY_RESULT, data);
                finish();
            }
        });

        String cached = AddAccountsUtils.getSharedprefrencesCounties(this);
        // The RPC is sent only when there is no cache or the cache fails to parse; while the cache
        // stays readable, the list is never refreshed from the server.
        if (TextUtils.isEmpty(cached) || !showCountries(cached)) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The language string resource asks for the names in the app's language.
            params.add(new BasicNameValuePair("language", getString(R.string.language)));
            // mAuthKey comes from AccountActivity; callbacks arrive on the main looper, so
            // onRpcSuccess can touch the adapter directly.
            new QucRpc(getApplicationContext(), mAuthKey, getMainLooper(), this).request(
                    "CommonAccount.getStateList", params, null, null,
                    CoreConstant.ResponseDataType.RESPONSE_STRING, "data");
        }
    }

    /**
     * Fills the list from the JSON array of countries ({"state", "zone", ...}); false if it
     * can't be read.
     */
    private boolean showCountries(String json) {
        try {
            List<CountryCode> countries = new Gson().fromJson(json,
                    new TypeToken<List<CountryCode>>() {
                    }.getType());
            // Gson returns null for empty JSON; that counts as unreadable and leaves the list as
            // it was.
            if (countries == null) {
                return false;
            }
            mCountries.clear();
            mCountries.addAll(countries);
            mAdapter.notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            CLog.e("country list: " + e);
            return false;
        }
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
        String countries = rpcResInfo.getString();
        // Only a response that parsed is cached, so a bad answer never replaces the cache; once
        // the screen is finishing, nothing is shown or stored.
        if (!isFinishing() && showCountries(countries)) {
            AddAccountsUtils.setSharedprefrencesCounties(this, countries);
        }
    }

    @Override
    public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo rpcResInfo) {
        // Errors are only logged; without a cache the list stays empty.
        CLog.e("country list error " + errorCode + ": " + errorMessage);
    }

    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return mCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the entries carry none.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the two texts change per position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.qihoo_accounts_country_item_view, parent, false);
            }
            CountryCode country = mCountries.get(position);
            ((TextView) convertView.findViewById(R.id.qihoo_accounts_country_name))
                    .setText(country.getCountryName());
            ((TextView) convertView.findViewById(R.id.qihoo_accounts_country_code))
                    .setText(country.getCountryCode());
            return convertView;
        }
    }
}
