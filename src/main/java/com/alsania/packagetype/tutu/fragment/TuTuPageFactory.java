/*
 * Chooses between screens built for the TuTu package and the shared default screens. isTuTuApp
 * compares the running app's package name with "com.tutu.ui". Each factory method checks it first
 * and falls back to the default fragment or activity class when it does not match.
 */
package com.alsania.packagetype.tutu.fragment;

import androidx.fragment.app.Fragment;

import com.alsania.fragment.GetGoldFragment;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.fragment.CardOwnTuTuFragment;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.fragments.card.CardOtherFragment;
import com.alsania.ui.fragments.card.CardOwnFragment;

public class TuTuPageFactory {

    /**
     * 充值或者是获取金币页面的create
     */
    public static Fragment createRechargeOrGoldFragment(int from) {
        if (isTuTuApp()) {
            return new RechargeTuTuFragment();
        }
        // The from value reaches only the default gold fragment; RechargeTuTuFragment is built
        // without it.
        return GetGoldFragment.newInstance(from);
    }

    /**
     * 主播或者是用户名片页面的create
     */
    public static Fragment createCardFragment(int hisJid, int jid) {

        // In the TuTu package every card opens the card page of hisJid, with its back button.
        if (isTuTuApp()) {
            return CardOwnTuTuFragment.newInstance(hisJid, 0, false);
        }

        // Outside TuTu, equal ids pick the own-card fragment. Neither fragment is handed the ids
        // here, so hisJid and jid only decide which class is created.
        if (hisJid == jid) {
            return new CardOwnFragment();
        } else {
            return new CardOtherFragment();
        }
    }

    /**
     * 判断是否是Tutu app
     */
    public static boolean isTuTuApp() {
        // The literal comes first, so a null package name compares as false rather than throwing.
        return "com.tutu.ui".equals(ShowSelfApp.getInstance().getPackageName());
    }

    /**
     * 获取HomeActivity对应的 .class
     */
    public static Class getHomeActivityClass() {
        if (isTuTuApp()) {
            return HomeTuTuActivity.class;
        }

        return HomeActivity.class;
    }

}
