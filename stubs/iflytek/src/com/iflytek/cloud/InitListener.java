// Stand-in for the iFlytek MSC speech SDK, written from this app's calls; it speaks nothing.
package com.iflytek.cloud;

public interface InitListener {
	/** code 0: the engine is ready */
	void onInit(int code);
}
