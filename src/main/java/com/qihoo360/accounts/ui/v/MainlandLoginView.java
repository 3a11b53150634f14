/*
 * Extends LoginView by hiding the country item view and adding a quick-register link plus an
 * optional link to another login screen. Clicks on these two ids are routed to container screens,
 * and every other click falls through to LoginView.onClick. Whether the extra link shows is held
 * in mShowOverseaLogin, which is applied at inflation and again on each setSupportOversea call.
 */
package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.R;

public class MainlandLoginView extends LoginView {
    private TextView mOverseaLogin;
    /**
     * Defaults to true, so the link shows unless setSupportOversea(false) is called; that call
     * must come after inflation, because updateView uses mOverseaLogin.
     */
    private boolean mShowOverseaLogin = true;

    public MainlandLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        findViewById(R.id.login_quick_register).setOnClickListener(this);
        hidenCountyrItemView();
    }

    private void initView() {
        mOverseaLogin = (TextView) findViewById(R.id.qihoo_accounts_login_oversea);
        updateView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.qihoo_accounts_login_oversea) {
            mContainer.showAddAccountsView(10);
        } else if (viewId == R.id.login_quick_register) {
            // The container flag decides whether registration opens screen 2 or screen 3.
            if (mContainer.getIsNeedUpSmsRegister()) {
                mContainer.showAddAccountsView(2);
            } else {
                mContainer.showAddAccountsView(3);
            }
        } else {
            super.onClick(v);
        }
    }

    public void setSupportOversea(boolean show) {
        mShowOverseaLogin = show;
        updateView();
    }

    private void updateView() {
        if (mShowOverseaLogin) {
            mOverseaLogin.setVisibility(View.VISIBLE);
            // The click listener is attached only when the link is shown.
            mOverseaLogin.setOnClickListener(this);
        } else {
            mOverseaLogin.setVisibility(View.GONE);
        }
    }
}
