/*
 * Shows a selectable list of countries parsed from a JSON string cached in shared preferences, and
 * fetches that list over RPC when nothing is cached. onFinishInflate parses the cache into
 * mCountries before the adapter exists, so the adapter starts out on the cached entries.
 * setContainer must come before any request, because the RPC reads the client auth key and looper
 * from the container. A successful response is parsed into the same list, the adapter is notified,
 * and the raw string is stored back as the cache. Tapping a row reports the country to the
 * registered listener and then asks the container to go back.
 */
package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.accounts.ui.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectView extends LinearLayout implements IQucRpcListener {

    private Context mContext;
    private TextView mTitle;
    private ListView mSelectCountryListView;
    private CountrySelectAdapter mAdapter;
    /**
     * Created once in initDatas and afterwards only cleared and refilled, so the adapter always
     * reads this same list instance.
     */
    private List<Country> mCountries;
    private OnCountryItemClickListener mOnCountryItemClickListener;
    /**
     * Set by setContainer; clickItem and updateStateListDatas dereference it, so it must be set
     * before a row is tapped or a request is made.
     */
    private IContainer mContainer;

    public interface OnCountryItemClickListener {
        void onCountryClick(Country country);
    }

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContext = getContext();
        // Data is loaded before initView, so mAdapter is still null during this first parse and
        // parseCountryInfo skips the notify; the adapter created next reads the already filled
        // list.
        initDatas();
        initView();
    }

    public void setOnCountryItemClickListener(OnCountryItemClickListener onCountryItemClickListener) {
        this.mOnCountryItemClickListener = onCountryItemClickListener;
    }

    private void initDatas() {
        if (mCountries == null) {
            mCountries = new ArrayList<Country>();
        }

        try {
            String response = AddAccountsUtils.getSharedprefrencesCounties(getContext());
            // A cached string that is not a valid JSON array throws JSONException, which is only
            // printed, and the list stays empty.
            parseCountryInfo(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.qihoo_accounts_top_title);
        mTitle.setText(R.string.qihoo_accounts_select_countrys_top_title);
        mSelectCountryListView = (ListView) findViewById(R.id.qihoo_accounts_select_country_list);
        mAdapter = new CountrySelectAdapter();
        mSelectCountryListView.setAdapter(mAdapter);
    }

    public void setContainer(IContainer container) {
        mContainer = container;
        // The RPC runs only when no list is cached; once a fetch succeeds, the stored string makes
        // later calls skip the request.
        if (TextUtils.isEmpty(AddAccountsUtils.getSharedprefrencesCounties(getContext()))) {
            updateStateListDatas();
        }
    }

    /**
     * 请求国家列表
     */
    public void updateStateListDatas() {
        // This view is passed as the listener, so the result comes back through onRpcSuccess or
        // onRpcError.
        QucRpc stateListRpc = new QucRpc(mContext.getApplicationContext(),
                mContainer.getClientAuthKey(),
                mContainer.getLooper(), this);

        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The language value comes from a string resource, so it follows the app's localized
        // resources.
        nvps.add(new BasicNameValuePair("language", getContext().getString(R.string.language)));

        // The response is requested as a plain string, which onRpcSuccess then parses as a JSON
        // array.
        stateListRpc.request("CommonAccount.getStateList",
                nvps,
                null,
                null, CoreConstant.ResponseDataType.RESPONSE_STRING, "data");
    }

    class CountrySelectAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.qihoo_accounts_country_item_view, parent, false);
                holder = new ViewHolder();
                holder.countryName = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_name);
                holder.countryCode = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Country country = mCountries.get(position);
            // Name and code are trimmed only for display; the Country handed on by a click keeps
            // its untrimmed values.
            holder.countryName.setText(country.getCountryName().trim());
            holder.countryCode.setText(country.getCountryCode().trim());

            // A new listener is attached on every bind, so a recycled row reports the country now
            // at its position rather than the one it first showed.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(country);
                }
            });

            return convertView;
        }
    }

    private void clickItem(Country country) {
        // The listener hears the choice before the container navigates back; the back call happens
        // even when no listener is set.
        if (mOnCountryItemClickListener != null) {
            mOnCountryItemClickListener.onCountryClick(country);
        }
        mContainer.backAddAccountsView();
    }

    class ViewHolder {
        TextView countryName;
        TextView countryCode;
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
        Log.d("TAG", "rpcResInfo:" + rpcResInfo);
        String response = rpcResInfo.getString();
        try {
            parseCountryInfo(response);
            // The cache is written only after parsing succeeds, so a response that fails to parse
            // is never stored; any exception is swallowed and the list keeps its old contents.
            AddAccountsUtils.setSharedprefrencesCounties(getContext(), response);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRpcError(int errType, int errCode, String errMsg, RpcResponseInfo rpcResInfo) {
    }

    private void parseCountryInfo(String response) throws JSONException {
        // Entries are built into a temporary list first, so a JSON error partway through leaves
        // mCountries untouched.
        List<Country> tempCountries = new ArrayList<Country>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Each element needs string values under state, zone and pattern; getString throws if
            // any is missing, which aborts the whole parse.
            Country country = new Country(obj.getString("state"), obj.getString("zone"), obj.getString("pattern"));
            tempCountries.add(country);
        }

        mCountries.clear();
        mCountries.addAll(tempCountries);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
