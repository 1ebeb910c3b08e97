/*
 * Sends one request built from params[0] and reads only the isOK flag from the response. On
 * success nothing further happens. On failure the response's "Error" entry is logged.
 */
package com.veltanix.android.asyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

public class SaveJGDMTask extends AsyncTask<String, String, Integer> {
    private Map<String, Object> resultStr;

    /**
     * 重载doInBackground方法
     */
    @Override
    protected Integer doInBackground(String... params) {
        String url = A.v2_getURLA005(params[0]);
        NetTool netTool = new NetTool();
        resultStr = netTool.getPrivateMap(url);
        return (Integer) resultStr.get("isOK");
    }

    /**
     * 重载onPostExecute方法
     */
    @Override
    protected void onPostExecute(Integer isOK) {
        // A non-zero isOK requires an "Error" entry, because toString is called on it.
        if (0 != isOK) {
            Log.e("Fragment_MyHospital", resultStr.get("Error").toString());
        }
        super.onPostExecute(isOK);
    }
}
