/*
 * Submits a pregnancy or baby record over the network in the background and, on success, opens
 * Tab2Activity with the submitted data plus a list returned by the server. The constructor fixes
 * the record type. onPreExecute shows a progress dialog. doInBackground builds the URL from the
 * single parameter, fetches a result map and stores both in fields. onPostExecute reads those
 * fields to either start the next screen and finish this one or report the error, and it closes
 * the dialog in both cases.
 */
package com.veltanix.android.asyncTask.area;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.WC;
import com.veltanix.android.domain.area.BabyInfo;
import com.veltanix.android.domain.area.PregnantInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitPregnantOrBabyTask extends
        AsyncTask<Object, String, Integer> {
    private Activity activity;
    /**
     * Chooses the URL builder in doInBackground and the ShowType extra in onPostExecute; expected
     * to be PREGNANT or BABY.
     */
    private int type;
    public static final int PREGNANT = 1;
    public static final int BABY = 2;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private Map<String, Object> resultData;
    private Object data;
    
    /**
     * 构造器
     * @param activity
     * @param type 1 孕妇 2 宝宝
     */
    public SubmitPregnantOrBabyTask(Activity activity, int type) {
        super();
        this.activity = activity;
        this.type = type;
    }
    
    @Override
    protected void onPreExecute() {
        DialogManage.showProgressDialog(activity,
                R.string.progress_loading_return);
        super.onPreExecute();
    }
    
    @Override
    protected Integer doInBackground(Object... params) {
        // If type is neither PREGNANT nor BABY, the default branch leaves the URL empty and the
        // request is still made.
        String url = "";
        // params[0] must be a PregnantInfo for PREGNANT or a BabyInfo for BABY; otherwise the cast
        // below throws ClassCastException.
        data = params[0];
        switch (type) {
        case PREGNANT :
            url = WC.getURLWC001((PregnantInfo) params[0]);
            break;
        case BABY :
            url = WC.getURLWC002((BabyInfo) params[0]);
            break;
        default :
            break;
        }
        NetTool netTool = new NetTool();
        // With no logged-in session the public request is used; otherwise the private one.
        if (AppContext.userSession == null) {
            resultData = netTool.getPublicMap(url);
        } else {
            resultData = netTool.getPrivateMap(url);
        }
        // isOK is 0 on success; any other code is passed to the error handler in onPostExecute.
        return (Integer) resultData.get("isOK");
    }
    
    @Override
    protected void onPostExecute(Integer isOK) {
        if (isOK == 0) {
            ToastUtil.showToast(activity, "建档成功");
            
            // Expects the response nested as data, then body, then list; the list is copied into
            // the extras unchanged.
            Map<String, Object> map = (Map<String, Object>) ((Map<String, Object>) resultData.get("data")).get("body");
            List<HashMap<String, String>> list = (List<HashMap<String, String>>) map.get("list");
            
            Intent intent = new Intent(activity, Tab2Activity.class);
            HashMap<String, Object> hashdata;
            try {
                // If objToHash throws IllegalAccessException, no screen is started and this
                // activity stays open, but the dialog below is still closed.
                hashdata = StringUtil.objToHash(data);
                hashdata.put("list", list);
                // The literal 1 equals PREGNANT, so any other type, including BABY, selects
                // BabyInfo.
                if (type == 1) {
                    intent.putExtra("ShowType", PregnantInfo.class.getName());
                } else {
                    intent.putExtra("ShowType", BabyInfo.class.getName());
                }
                intent.putExtra("data", hashdata);
                // These literal extras are passed as is for Tab2Activity to read.
                intent.putExtra("function", "5");
                intent.putExtra("whicepage", 1);
                activity.startActivity(intent);
                // The new screen is started before this activity is finished, so the user leaves
                // the form.
                activity.finish();
            } catch (IllegalAccessException e) {
                
                e.printStackTrace();
            }
            
            
        
        } else {
            // On failure, the non-zero code and the text under the Error key go to the shared
            // handler.
            ApplicationUtil.handleExceptions(activity, isOK,
                    resultData.get("Error").toString());
        }
        // Runs on both the success and the failure path, so the dialog never stays open after the
        // task ends.
        DialogManage.closeProgressDialog();
        super.onPostExecute(isOK);
    }
}
