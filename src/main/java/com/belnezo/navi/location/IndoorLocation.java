/*
 * Cordova plugin that connects the web page to the indoor LocatingManager. execute dispatches the
 * actions: watchLocation stores the callback and restarts locating for a building, and clearWatch
 * stops locating and drops the callback. Other actions get or set the building, or report whether
 * locating is running. LocatingManager reports through mHandler, which maps message codes to Code
 * values. These go to the stored watch callback with keep-callback set, so one JavaScript callback
 * receives many results until clearWatch.
 */
package com.belnezo.navi.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnezo.indoor.locating.sdk.LocatingManager;
import com.belnezo.indoor.locating.sdk.LocatingResult;
import com.belnezo.navi.Code;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndoorLocation extends CordovaPlugin {

	public static final int MSG_LOCATING_START = 24;
	public static final int MSG_ACCLOCATING_FINISHED = 501;
	LocatingManager mManager;
	Context mContext;
	/**
	 * Set by start and cleared by stop; while it is null, sendCallback and sendCallbackJSON send
	 * nothing.
	 */
	private CallbackContext watchLocationCallback;

	public void sendCallback(String msg, String count) {
		this.sendCallbackJSON(null, null, msg, count);
	}

	/**
	 * Builds {code, location{x,y,z,r,a,retArray}, msg}. The location is added only when it is
	 * non-null, and then locationList must also be non-null because its size is read.
	 */
	public void sendCallbackJSON(LocatingResult location, ArrayList<LocatingResult> locationList, String msg, String count) {
		if (this.watchLocationCallback != null) {
			PluginResult result;
			JSONObject returnMsg = new JSONObject();
			JSONObject returnlocation = new JSONObject();
			JSONArray returnLocationArray = new JSONArray();

			try {
				if (count != null)
					returnMsg.put("code", count);
				if (location != null) {
					returnlocation.put("x", location.x);
					returnlocation.put("y", location.y);
					returnlocation.put("z", location.z);
					returnlocation.put("r", location.r);
					returnlocation.put("a", location.a);
					
					for(int i=0, resultLength= locationList.size(); i<resultLength; i++) {
						LocatingResult r = locationList.get(i);
						JSONObject p = new JSONObject();
						p.put("x", r.x);
						p.put("y", r.y);
						p.put("z", r.z);
						p.put("r", r.r);
						p.put("a", r.a);
						returnLocationArray.put(p);
					}
					returnlocation.put("retArray", returnLocationArray);
					
					
					returnMsg.put("location", returnlocation);
				}
				returnMsg.put("msg", msg);

				result = new PluginResult(PluginResult.Status.OK, returnMsg);
				// Keeping the callback lets later results reach the same JavaScript function.
				result.setKeepCallback(true);
				this.watchLocationCallback.sendPluginResult(result);

			} catch (JSONException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR,
						e.toString());
				result.setKeepCallback(true);
				this.watchLocationCallback.sendPluginResult(result);
			}
		}

	}

	/**
	 * One-shot reply: no keep-callback, and the code is always Code.sendOk.
	 */
	public void sendCallbackOK(CallbackContext callback, String msg) {
		if (callback != null) {
			PluginResult result;
			JSONObject returnMsg = new JSONObject();
			try {
				returnMsg.put("msg", msg);
				returnMsg.put("code", Code.sendOk);
				result = new PluginResult(PluginResult.Status.OK, returnMsg);

				callback.sendPluginResult(result);

			} catch (JSONException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR,
						e.toString());
				callback.sendPluginResult(result);
			}
		}

	}

	public void sendCallbackFail(CallbackContext callback, String msg) {
		if (callback != null) {
			PluginResult result;
			JSONObject returnMsg = new JSONObject();
			try {
				returnMsg.put("msg", msg);
				returnMsg.put("code", Code.sendFail);
				// A failure is still sent with Status.OK; only the code "101" marks it.
				result = new PluginResult(PluginResult.Status.OK, returnMsg);

				callback.sendPluginResult(result);

			} catch (JSONException e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR,
						e.toString());
				callback.sendPluginResult(result);
			}
		}

	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// The manager is bound to mHandler here; start fetches it again from the same factory.
		mManager = LocatingManager.getLocatingManager(
				cordova.getActivity(),
				mHandler);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("watchLocation")) {
			String info = args.getString(0);

			// start stores the callback first, so this message reaches the new watcher.
			this.start(info, callbackContext);
			
			sendCallback("\u5bee\ufffd\ue750\u7eee\u60e7\u5bb3\u5a34\u5b2d\u762f\u7039\u6c2b\u7d85", Code.startTest);

		} else if (action.equals("clearWatch")) {
			this.stop();
			this.sendCallbackOK(callbackContext, "location end sendOk");
		} else if (action.equals("getBdid")) {
			this.sendCallbackOK(callbackContext, mManager.getBuilding());
		} else if (action.equals("setBdid")) {
			String bdid = args.getString(0);
			mManager.setBuilding(bdid);
			this.sendCallbackOK(callbackContext,
					mManager.getBuilding());
		}
		else if (action.equals("isLocating")) {
			// The reply is the integer 1 or 0.
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, mManager.isLocating() ? 1
							: 0));
		}
		else {
			// Returning false tells Cordova that the action is not recognised.
			return false;
		}

		return true;
	}

	@Override
	public void onDestroy() {
		LocatingManager.destroy();
	}

	@Override
	public void onReset() {
		// Cordova calls onReset when the web view reloads or navigates, so locating stops and the
		// watch callback is dropped.
		this.stop();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Counts placeholder fixes and wraps back to 0 on reaching 10; it is not read anywhere
		// else.
		int invalidResultCount = 0;

		@Override
		public void handleMessage(Message msg) {
			String tip; //回调信息描述

			if (msg == null) {
				tip = "no location";
				sendCallback(tip, Code.noLocation);
			}
			// -1 ends locating. Codes 5, 3, 8, 7, 24 and 501 are handled below; any other code
			// sends nothing.
			if (msg.what == -1) {
				tip = "location end";
				sendCallback(tip, Code.locationEnd);
			} else { 
				if (msg.what == 5) {
					tip = "onDownloadMacList";
					sendCallback(tip, Code.downloadOK);
				} 
				else if (msg.what == 3) {
					tip = "RETURNED";
					Log.d("", "Location Start:---------");
					onLocated(msg, tip, Code.returnOk);
				} 
				else if (msg.what == 8) {
					tip = "\u6d93\u5b2d\u6d47\u93b8\u56e9\u6c57\u93c1\u7248\u5d41\u6fb6\u8fab\u89e6\u951b\ufffd\u7039\u6c2b\u7d85\u9359\ue21d\u5158\u6d93\u5d85\u566f\u7ead\ufffd\u7039\u6c2b\u7d85\u934b\u6ec4\ue11b";
					sendCallback(tip, Code.DOWNLOADE_FINGERPRINT_FAILED);
					// After a fingerprint download failure, the manager is stopped but the watch
					// callback is kept.
					mManager.stop();
				} 
				else if (msg.what == 7) {
					// The download time in milliseconds is appended to the message.
					long t = msg.getData().getLong("Time");
					tip = "\u93b5\ufffd\u6e41\u93b8\u56e9\u6c57\u95ae\u6212\u7b05\u675e\u85c9\u756c\u93b4\u612a\u7c21!!!\u951b\ufffd\u9470\u6941\u6902:" + t + "ms";
					sendCallback(tip, Code.MSG_DOWNLOADE_COMPLETE);
				} 
				else if (msg.what == MSG_LOCATING_START) {
					mManager.start();
					tip = "\u5bee\ufffd\ue750\u7eee\u60e7\u5bb3\u5a34\u5b2d\u762f\u7039\u6c2b\u7d85";
					sendCallback(tip, Code.startTest);
				}
				else if (msg.what == MSG_ACCLOCATING_FINISHED){
					tip = "\u7eee\u60e7\u5bb3\u5a34\u5b2d\u762f\u7039\u6c2b\u7d85\u7039\u5c7e\u579a";
					sendCallback(tip, Code.testComplete);
				}
			}
		}

		void onLocated(Message msg, String tip, String count) {
			// Bundle keys combine a prefix with msg.what, so message 3 reads "List3" and "Data3".
			ArrayList<LocatingResult> resultList = msg.getData().<LocatingResult> getParcelableArrayList("List"+msg.what );
			LocatingResult result;

			if (resultList != null) {
				result = msg.getData().<LocatingResult> getParcelable(
						"Data" + msg.what);
				// x 0, y 0 and z -99 mark a fix with no usable position; it is reported with
				// returnOk and no location.
				if (result.x == 0 && result.y == 0 && result.z == -99) {
					sendCallback("\u93b4\u612c\u59db\u6769\u65bf\u6d16,\u6d63\u55d8\u6e6d\u947e\u5cf0\u7df1\u7039\u6c2b\u7d85\u6dc7\u2103\u4f05", Code.returnOk);
					invalidResultCount++;
					if (invalidResultCount >= 10)
					{
						invalidResultCount = 0;
					}
				} else {
					// A valid fix is sent with SUCCESS, and the whole list is placed in retArray.
					sendCallbackJSON(result, resultList, "\u7039\u6c2b\u7d85\u93b4\u612c\u59db", Code.SUCCESS);
				}
			}
		}
	};

	/**
	 * Returns the result of LocatingManager.start.
	 */
	public int start(String bdid, CallbackContext callbackContext) {
		watchLocationCallback = callbackContext;

		// A running session is stopped before the building and path are changed.
		if (mManager.isLocating())
			mManager.stop();

		mManager=LocatingManager.getLocatingManager(
				cordova.getActivity(),
				mHandler);
		mManager.setBuilding(bdid);
		mManager.setPath("/daxi/Locating/");
		return mManager.start();
	}

	public void stop() {
		mManager.stop();
		// With the callback cleared, later handler messages are dropped.
		watchLocationCallback = null;
	}

	public enum ReturnCode {
		NOLOCATION, OFFLINE, AUTO

	}

}
