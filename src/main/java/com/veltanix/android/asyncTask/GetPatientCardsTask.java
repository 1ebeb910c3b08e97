/*
 * Fetches the user's patient cards for the id given as params[0] and stores them in
 * AppContext.userSession. The list at body.list is turned into PatientCardInfo objects by a JSON
 * round trip. Each card is stamped with the same computed check time. The progress dialog is
 * closed whether the request, the parsing or neither succeeds.
 */
package com.veltanix.android.asyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetPatientCardsTask extends AsyncTask<String, String, Integer> {
    private Map<String, Object> resultData;

    /**
     * 重载doInBackground方法
     */
    @Override
    protected Integer doInBackground(String... params) {
        String url = I.getURLI008(params[0]);
        NetTool netTool = new NetTool();
        resultData = netTool.getPrivateMap(url);
        // Keeps the full response in resultData, because onPostExecute needs both "data" and
        // "Error" from it.
        return (Integer) resultData.get("isOK");
    }

    /**
     * 重载onPostExecute方法
     */
    @Override
    protected void onPostExecute(Integer isOk) {
        if (0 == isOk) {
            Map map = (Map) resultData.get("data");
            String _jsonResult;
            try {
                // The generic map list is serialized and parsed again so that fromJson2Card can
                // build typed card objects.
                _jsonResult = JsonParser.map2Json(((Map) map.get("body")).get("list"));
                List<PatientCardInfo> _patientCardList = JsonParser.fromJson2Card(_jsonResult);
                if (_patientCardList != null) {
                    for (PatientCardInfo patientCardInfo : _patientCardList) {
                        // Every card receives the value of DateUtil.getDateAdd(new Date(), -1,
                        // "M"), computed once per card.
                        patientCardInfo.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                    }
                }
                // The session is updated even when parsing yields null, which replaces any earlier
                // list.
                AppContext.userSession.setPatientCardList(_patientCardList);
                AppContext.userSession.setPatientCardLists(PatientCardInfo.patientCardInfoToItems(_patientCardList));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Fragment_MyHospital", "序列化病人卡信息失败");
            }
        } else {
            Log.e("Fragment_MyHospital", resultData.get("Error").toString());
        }
        DialogManage.closeProgressDialog();
        super.onPostExecute(isOk);
    }
}
