/*
 * Base for network tasks: doInBackground fetches the subclass-set url through
 * NetTool.getPrivateMap, and onPostExecute sends the parsed result to isSuccess or isFaile.
 */
package com.veltanix.mobile.hospital.ui.baseUi;

import android.os.AsyncTask;
import android.util.Log;

import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 异步处理类
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Must be set by the subclass before execute, because doInBackground reads it on the worker
     * thread.
     */
    protected String url;
    protected Map<String, Object> resultData;

    @Override
    protected Result doInBackground(Params... params) {

        NetTool netTool = new NetTool();
        resultData = netTool.getPrivateMap(url);

        return (Result) resultData.get("isOK");
    }

    @Override
    protected void onPostExecute(Result result) {

        super.onPostExecute(result);
        // An "isOK" of 0 passes the "data" entry to isSuccess and any other Integer calls isFaile;
        // a non-Integer only logs.
        if (result instanceof Integer) {

            if ((Integer) result == 0) {

                isSuccess((Map<String, Map<String, Object>>) resultData.get("data"));
            } else
                isFaile();
        } else {
            Log.e("AsyncTask", "结构异常");
        }
    }

    protected abstract void isSuccess(Map<String, Map<String, Object>> data);

    protected abstract void isFaile();
}
