// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves. It signs nobody in: each
// login answers onCancel, unless a test's own call to setNextLoginReply hands it a reply first.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    private static Object nextLoginReply;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * For tests only: the next login answers onComplete(reply), or onError when reply is a
     * UiError. The reply is used once.
     */
    public static void setNextLoginReply(Object reply) {
        nextLoginReply = reply;
    }

    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Object reply = nextLoginReply;
        nextLoginReply = null;
        if (reply instanceof UiError) {
            // Answers at once, inside login; the QQ SDK answers only after its login screen
            // returns.
            listener.onError((UiError) reply);
        } else if (reply != null) {
            listener.onComplete(reply);
        } else {
            listener.onCancel();
        }
        return 0;
    }
}
