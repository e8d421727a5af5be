// Stand-in for the iFlytek MSC speech SDK: only the members the app calls are present.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
