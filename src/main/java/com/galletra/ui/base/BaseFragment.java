package com.galletra.ui.base;

import android.support.v4.app.Fragment;

import com.galletra.ui.component.Loading;

public abstract class BaseFragment extends Fragment {

	private Loading mLoading = new Loading();
	
	/**
	 * 显示进度条
	 * @param msg
	 */
	public void startLoading(String msg)
	{
		// Starts the indicator only when none is showing, so repeated calls don't start it again.
		if (!getLoading().isShow())
		{
			getLoading().start(this.getActivity(), msg);
		}
	}
	
	/**
	 * 结束进度条
	 */
	public void stopLoading()
	{
		getLoading().stop();
	}
	
	public Loading getLoading()
	{
		return mLoading;
	}

}
