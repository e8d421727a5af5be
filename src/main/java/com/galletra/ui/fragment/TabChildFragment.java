/*
 * Tab page fragment whose onRefresh does nothing unless a subclass overrides it.
 */
package com.galletra.ui.fragment;

public class TabChildFragment extends BaseFragment {

    /**
     * 列表刷新，由子类实现
     */
    public void onRefresh() {
    }

}
