/*
 * Hosts the card fragment that TuTuPageFactory builds from the viewed user's id ("id", 0 when
 * absent) and the signed-in user's id, and forwards activity results to it.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alsania.packagetype.tutu.fragment.TuTuPageFactory;
import com.alsania.utils.UserStore;

/**
 * User card of the user in the "id" extra. Results of the screens the card opens are handed on to
 * the card.
 */
public class CardActivity extends HostActivity {

    private Fragment card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        card = TuTuPageFactory.createCardFragment(getIntent().getIntExtra("id", 0),
                UserStore.getUserInfo(this).getUserId());
        hostFragment(card, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while card is attached; after a recreation hostFragment does not add
        // card, so it is not attached.
        if (card.isAdded()) card.onActivityResult(requestCode, resultCode, data);
    }
}
