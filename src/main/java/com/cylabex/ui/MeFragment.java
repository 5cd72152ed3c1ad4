/*
 * Shows the "me" tab's login state. Whenever the view is created or the fragment resumes, getInfo
 * reads the phone saved in the ISLOGIN preferences and, from the static MainFragment.islogin flag,
 * shows either the logout button with that number or the login button. The login button opens
 * LoginActivity, which sets the flag and saves the phone; coming back resumes this fragment and
 * refreshes it. Logout clears the flag and the stored islogin value but keeps the stored phone.
 */
package com.cylabex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylabex.R;
import com.cylabex.base.AbFragment;

public class MeFragment extends AbFragment {
    TextView title_tv;
    TextView common_title_sure_id;
    TextView phone_number;
    Button login_out;
    Button login_or_out;
    String phone;

    @Override
    public void onResume() {
        super.onResume();
        getInfo();
    }

    /**
     * Needs the views bound in onCreateView, so it must only run after that; the phone is shown
     * only while logged in, even though it stays stored.
     */
    public void getInfo( ){
        phone = getActivity().getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE).getString("phone", "");
        if (MainFragment.islogin) {
            login_out.setVisibility(View.VISIBLE);
            login_or_out.setVisibility(View.GONE);
            phone_number.setText(phone);
            phone_number.setVisibility(View.VISIBLE);
        } else {
            login_out.setVisibility(View.GONE);
            login_or_out.setVisibility(View.VISIBLE);
            phone_number.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_view, null);
        title_tv = view.findViewById(R.id.title_tv);
        title_tv.setText("我的");
        common_title_sure_id = view.findViewById(R.id.common_title_sure_id);
        common_title_sure_id.setVisibility(View.GONE);
        phone_number = view.findViewById(R.id.phone_number);
        login_or_out = view.findViewById(R.id.login_or_out);
        login_out = view.findViewById(R.id.login_out);
        login_or_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), LoginActivity.class);
                startActivity(it);
            }
        });
        phone = getActivity().getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE).getString("phone", "");
        // Sets the initial visibility before the view is first shown; onResume repeats this later.
        getInfo();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached here because login_out was already bound in onCreateView, which runs before
        // onActivityCreated.
        login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment.islogin = false;
                SharedPreferences share = getActivity().getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                // Only islogin is reset; the phone entry remains in preferences but stays hidden
                // because getInfo shows it only when logged in.
                edit.putBoolean("islogin", false);
                edit.commit();
                // Views are switched directly to the same logged-out state getInfo would produce,
                // without rereading preferences.
                login_out.setVisibility(View.GONE);
                login_or_out.setVisibility(View.VISIBLE);
                phone_number.setVisibility(View.GONE);
            }
        });

    }
}
