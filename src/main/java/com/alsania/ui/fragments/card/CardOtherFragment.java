package com.alsania.ui.fragments.card;

import androidx.fragment.app.Fragment;

/**
 * The other app variant's card page for another user (TuTuPageFactory picks
 * CardOwnTuTuFragment under com.tutu.ui).
 */
public class CardOtherFragment extends Fragment {
}
