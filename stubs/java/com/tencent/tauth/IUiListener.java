// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: the listener a QQ login
// answers through.
package com.tencent.tauth;

public interface IUiListener {

    /** response is the login's JSONObject (openid, access_token, expires_in). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
