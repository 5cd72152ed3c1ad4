/*
 * Restores the saved login flag into MainFragment.islogin before anything reads it, then shows
 * MeFragment as the whole screen.
 */
package com.cylabex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

//启动页:读回登陆状态,显示"我的"
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainFragment.islogin = getSharedPreferences("ISLOGIN", MODE_PRIVATE).getBoolean("islogin", false);
        // Skipped on recreation, when the fragment manager restores MeFragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commit();
        }
    }
}
