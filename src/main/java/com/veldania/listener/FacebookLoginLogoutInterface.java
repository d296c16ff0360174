/*
 * Callbacks to refresh a Facebook-linked view, or to report a failed connection along with its
 * login type.
 */
package com.veldania.listener;

import com.veldania.utils.Constants;

public interface FacebookLoginLogoutInterface {
    void updateFacebookView();
    void facebookConnectionFailed(Constants.LastLoginType type);
}
