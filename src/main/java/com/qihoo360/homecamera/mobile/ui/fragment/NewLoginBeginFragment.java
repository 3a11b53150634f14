/*
 * First screen of the login and registration flow. Two buttons let the user pick login or
 * register, and the choice is passed to the hosting LoginAndRegisterActivity through setMode.
 * onResume and onPause report the page's start and end to QHStatAgent and log them under the
 * "pagestat" tag.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class NewLoginBeginFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_or_register_choose, container, false);
        // Casting getActivity() requires the fragment to be hosted by a LoginAndRegisterActivity;
        // with any other host the first tap throws a ClassCastException.
        root.findViewById(R.id.btn_login_register_choose_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1 selects the login mode
                        ((LoginAndRegisterActivity) getActivity()).setMode(1);
                    }
                }
        );
        root.findViewById(R.id.btn_login_register_choose_register).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 2 selects the register mode
                        ((LoginAndRegisterActivity) getActivity()).setMode(2);
                    }
                }
        );
        return root;
    }
    @Override
    public void onResume() {
        // The page name must match the one passed to onPageEnd in onPause so that the two reports
        // pair up.
        QHStatAgent.onPageStart(getActivity(), "NewLoginBeginFragment");
        CLog.i("pagestat","NewLoginBeginFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "NewLoginBeginFragment");
        CLog.i("pagestat","NewLoginBeginFragment onPageEnd");
        super.onPause();
    }
}
