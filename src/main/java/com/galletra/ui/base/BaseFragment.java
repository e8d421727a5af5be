package com.galletra.ui.base;

/** The fragment base of this version's screens; its body is the other version's copy. */
public abstract class BaseFragment extends com.galletra.ui.fragment.BaseFragment {
}
