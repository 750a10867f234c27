package com.alsania.ui.fragments.card;

import androidx.fragment.app.Fragment;

/**
 * The other app variant's own card page (TuTuPageFactory picks CardOwnTuTuFragment under
 * com.tutu.ui).
 */
public class CardOwnFragment extends Fragment {
}
