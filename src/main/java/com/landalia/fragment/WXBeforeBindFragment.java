/*
 * Reads a WeChat or Facebook login from the fragment arguments and shows whose login it is. WeChat
 * takes precedence when both are present. Its only button asks the listener set by the host to
 * move on to the bind page.
 */
package com.landalia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.entity.FBLoginResult;
import com.landalia.entity.WXUserInfo;
import com.owl.ezns.R;

/** First page of the binding flow: names the third-party login that arrived and offers to bind it. */
public class WXBeforeBindFragment extends BaseFragment implements View.OnClickListener {

    /** Asked to move on to the bind page. */
    public interface OnBindListener {
        void showBindFragment();
    }

    private OnBindListener onBindListener;

    public void setOnBindListener(OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wxbefore_bind, container, false);
        TextView nameText = (TextView) view.findViewById(R.id.tv_login_name);
        WXUserInfo wxUserInfo = (WXUserInfo) getArguments().getSerializable("wxUserInfo");
        FBLoginResult fbLoginResult = (FBLoginResult) getArguments().getSerializable("fbUserInfo");
        // When neither argument is present, the name text keeps its layout default.
        if (wxUserInfo != null) {
            nameText.setText(getString(R.string.wx_login_as, wxUserInfo.nickname));
        } else if (fbLoginResult != null) {
            nameText.setText(getString(R.string.fb_login_as, fbLoginResult.name));
        }
        view.findViewById(R.id.btn_go_bind).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The host has to call setOnBindListener before this button can be pressed.
        onBindListener.showBindFragment();
    }
}
