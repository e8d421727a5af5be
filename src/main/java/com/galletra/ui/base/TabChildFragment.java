/*
 * A fragment whose onRefresh hook does nothing until overridden.
 */
package com.galletra.ui.base;

public class TabChildFragment extends BaseFragment {
	public void onRefresh() {

	}
}
