/*
 * Opens target when isLogin is true; otherwise opens the login fragment in SINGLETOP mode, so an
 * existing login fragment on top is reused instead of stacked.
 */
package com.lorvorix.xianzhi.util;

import com.lorvorix.xianzhi.fragment_swipe_back.BaseBackFragment;
import com.lorvorix.xianzhi.fragment_swipe_back.account.LoginBackFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class LoginUtils {

    public static void needLogin(SupportFragment main, BaseBackFragment target,Boolean isLogin){
        if (isLogin) {
            main.start(target);
        } else {
            main.start(LoginBackFragment.newInstance(), SupportFragment.SINGLETOP);
        }

    }
}
