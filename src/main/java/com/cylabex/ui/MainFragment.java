/*
 * Only carries the static login flag that MainActivity sets and the tests check.
 */
package com.cylabex.ui;

import com.cylabex.base.AbFragment;

public class MainFragment extends AbFragment {
    public static boolean islogin;//登陆状态,启动时从ISLOGIN读回
}
