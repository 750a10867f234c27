package com.tutu.ui.net;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.utils.UserStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shows a page of the app in the app's own fragment host and reads what it shows. */
final class NetTestSupport {

    private NetTestSupport() {
    }

    static Activity host(Class<?> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("className", page.getName());
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** Signs in one of the server's users as a past login leaves it. */
    static void signInAs(int uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setAccessToken("tok" + uid);
        UserStore.saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
