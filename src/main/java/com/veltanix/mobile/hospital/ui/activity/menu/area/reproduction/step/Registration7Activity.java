/*
 * Collects delivery details (recipient name, phone, address and remark) behind an on/off switch
 * and saves them to the "SP" preferences. It then builds four parameter maps (man, woman, childen,
 * other) from values stored in "SP" and sends them in a background request. When opened in modify
 * mode, the form is first filled from the "RECORDS" preferences. The button handler sets the order
 * of steps: write to SP, build the maps with getData, start ChangeMessageTask, then open
 * Registration6Activity and finish. The four maps are fields shared by getData and the task, and
 * each click overwrites them with fresh values.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SY;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.myview.SwichView;
import com.veltanix.utils.network.NetTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Registration7Activity extends BaseActivity {
    EditText etaddress;
    TextView tvaddress;
    EditText etName;
    EditText etPhone;
    SwichView swichView;
    TextView tvName;
    TextView tvPhone;
    Button button;
    EditText etremark;
    EditText etbldz;
    EditText etzxdh;
    String deliveryway;
    Intent mintent;



    /**
     * The "SP" preferences file. onCreate, the click handler and getData all read or write it, so
     * getData depends on onCreate having assigned it first.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Request parameter maps that getData fills and that become the four AsyncTask arguments. put
     * overwrites existing keys, so repeated clicks reuse the same maps with current values.
     */
    Map<String,String> man;
    Map<String,String> woman;
    Map<String,String> childen;
    Map<String,String> other;

    /**
     * Assigned only in modify mode, from the "RECORDS" preferences file.
     */
    private  SharedPreferences records ;
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration7);
         man=new HashMap<String,String>();
         woman=new HashMap<String, String>();
         childen=new HashMap<String, String>();
         other = new HashMap<String, String>();
        mintent = getIntent();
        sp = getSharedPreferences("SP", MODE_PRIVATE);
        tvaddress= (TextView) findViewById(R.id.tv_address);
        etaddress = (EditText) findViewById(R.id.et_address);
        tvName= (TextView) findViewById(R.id.tv_recipient_name);
        tvPhone= (TextView) findViewById(R.id.tv_phone);
        etName= (EditText) findViewById(R.id.et_recipient_name);
        etPhone= (EditText) findViewById(R.id.et_phone);
        etbldz= (EditText) findViewById(R.id.et_bldz);
        etzxdh= (EditText) findViewById(R.id.et_zxdh);
        // Fills two fields from SP. A missing key gives empty text.
        etbldz.setText(sp.getString("BLDZ",""));
        etzxdh.setText(sp.getString("ZXDH", ""));
        swichView= (SwichView) findViewById(R.id.checkbox1);
        button = (Button) findViewById(R.id.button_back);
        etremark = (EditText) findViewById(R.id.et_remark2);
        // Matches label colours (opaque black when on, grey 0xff888888 when off) and field
        // editability to the switch's starting state. The listener below repeats the same logic
        // for later changes.
        if (swichView.isOn()) {
            tvName.setTextColor(0xff000000);
            tvPhone.setTextColor(0xff000000);
            tvaddress.setTextColor(0xff000000);
            etaddress.setEnabled(true);
            etName.setEnabled(true);
            etPhone.setEnabled(true);
        } else {
            tvName.setTextColor(0xff888888);
            tvPhone.setTextColor(0xff888888);
            tvaddress.setTextColor(0xff888888);
            etaddress.setEnabled(false);
            etName.setEnabled(false);
            etPhone.setEnabled(false);
        }

        intent = getIntent();

        // Modify mode means the Function extra equals "modify". A stored deliveryway of "01" turns
        // the switch on and restores all recipient fields. Any other value, including a missing
        // one, turns it off and restores only the remark, which is read from SP rather than
        // RECORDS.
        if (intent.getStringExtra("Function")!=null&&"modify".equals(intent.getStringExtra("Function"))){
            records=context.getSharedPreferences("RECORDS", MODE_PRIVATE);
            if ("01".equals(records.getString("deliveryway",""))){
                swichView.setOn(true,true);
                etPhone.setText(records.getString("phone",""));
                etName.setText(records.getString("consignee",""));
                etaddress.setText(records.getString("address",""));
                etremark.setText(records.getString("remark",""));
                Log.i("test","remark"+records.getString("remark",""));
                etaddress.setEnabled(true);
                etName.setEnabled(true);
                etPhone.setEnabled(true);
            }else {
                swichView.setOn(false,true);
                etName.setEnabled(false);
                etPhone.setEnabled(false);
                etaddress.setEnabled(false);
                etremark.setText(sp.getString("remark",""));
            }

        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switch on stores deliveryway "01" with the typed recipient fields. Switch off
                // stores "02" and blanks consignee, phone and address. commit writes
                // synchronously, and this matters because getData reads these same keys back from
                // SP immediately afterwards.
                if (swichView.isOn()) {
                    sp = getSharedPreferences("SP", MODE_PRIVATE);
                    editor = sp.edit();
                    editor.putString("deliveryway","01");
                    editor.putString("consignee",etName.getText().toString());
                    editor.putString("phone",etPhone.getText().toString());
                    editor.putString("address",etaddress.getText().toString());
                    editor.putString("remark",etremark.getText().toString());
                    Log.i("P7","phone"+etPhone.getText().toString());
                    editor.commit();
                }else {
                    sp = getSharedPreferences("SP", MODE_PRIVATE);
                    editor = sp.edit();
                    editor.putString("deliveryway","02");
                    editor.putString("consignee","");
                    editor.putString("phone","");
                    editor.putString("address","");
                    editor.putString("remark",etremark.getText().toString());
                    editor.commit();
                }
                if (intent.getStringExtra("Function")!=null&&"modify".equals(intent.getStringExtra("Function"))){
                }

                // Must run after the commit above and before the task starts, because the task
                // sends the maps that getData fills.
                getData();

                // The maps reach doInBackground as params[0] to params[3] in this order: man,
                // woman, childen, other.
                new ChangeMessageTask().execute(man,woman,childen,other);

                // Navigation does not wait for the request. The activity finishes at once, and it
                // passes the modify flag on to Registration6Activity only when it arrived with
                // one.
                Intent intent=new Intent(context,Registration6Activity.class);
                if (mintent.getStringExtra("Function")!=null&&"modify".equals(mintent.getStringExtra("Function"))){
                    intent.putExtra("Function","modify");
                }
                context.startActivity(intent);
                Registration7Activity.this.finish();}
        });

        swichView.setOnSwitchStateChangeListener(new SwichView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {

                if (isOn) {
                    tvName.setTextColor(0xff000000);
                    tvPhone.setTextColor(0xff000000);
                    tvaddress.setTextColor(0xff000000);
                    etaddress.setEnabled(true);
                    etName.setEnabled(true);
                    etPhone.setEnabled(true);
                } else {
                    tvName.setTextColor(0xff888888);
                    tvPhone.setTextColor(0xff888888);
                    tvaddress.setTextColor(0xff888888);
                    etaddress.setEnabled(false);
                    etName.setEnabled(false);
                    etPhone.setEnabled(false);
                }
            }
        });

        initTitle("确认登记(6/6)");

    }

    /**
     * Copies values from SP into the four maps and turns some of them into the codes the request
     * carries. Keys missing from SP become empty strings.
     */
    public  void getData(){

        man.put("sfzh", sp.getString("MAN_ID", ""));
        man.put("nationName", sp.getString("MAN_NATION", ""));

        // Maps one of four fixed marriage labels to the code 10, 21, 23 or 25. Any other value,
        // including an empty one, leaves the code empty.
        String mM = "";
        switch (sp.getString("MAN_MARRIAGE", "")) {
            case "未婚":
                mM = "10";
                break;
            case "初婚":
                mM = "21";
                break;
            case "再婚":
                mM = "23";
                break;
            case "复婚":
                mM = "25";
                break;
        }
        man.put("marriage", mM);

        man.put("nation", sp.getString("MAN_NATION_NUM", ""));
        man.put("marriagedate", sp.getString("MAN_TIME", ""));
        man.put("census",sp.getString("MAN_LOCATION1","") );
        man.put("mobile", sp.getString("MAN_PHONE", ""));
        man.put("name", sp.getString("MAN_NMAE", ""));
        man.put("residence", sp.getString("MAN_LOCATION2",""));

        woman.put("sfzh",sp.getString("WO_ID",""));
        woman.put("nationName",sp.getString("WO_NATION",""));

        // Uses the same label-to-code table as for the man, with the cases listed in a different
        // order.
        String WM="";
        switch (sp.getString("WO_MARRIAGE","")){
            case "再婚":
                WM="23";
                break;
            case "初婚":
                WM="21";
                break;
            case "复婚":
                WM="25";
                break;
            case "未婚":
                WM="10";
                break;
        }
        woman.put("marriage",WM);

        woman.put("nation",sp.getString("WO_NATION_NUM",""));
        woman.put("marriagedate",sp.getString("WO_TIME",""));
        woman.put("census",sp.getString("WO_LOCATION1",""));
        woman.put("mobile",sp.getString("WO_PHONE",""));
        woman.put("name",sp.getString("WO_NMAE",""));
        woman.put("residence",sp.getString("WO_LOCATION2",""));

        childen.put("name",sp.getString("CH_NMAE",""));
        childen.put("sfzh",sp.getString("CH_ID",""));
        childen.put("birthday",sp.getString("CH_BIRTHDAY",""));
        // The child always gets marriage "0". sex is "2" only when CH_SEX is exactly "2"; empty or
        // any other value gives "1".
        childen.put("marriage","0");
        if ("2".equals(sp.getString("CH_SEX",""))){
            childen.put("sex","2");
        }else {
            childen.put("sex","1");
        }
        // CH_DJHC must parse as an int and defaults to 1 when absent. The child map gets the value
        // unchanged and other gets it plus one, so a stored "3" gives child djhc "3" and other
        // djhc "4".
        int hc=Integer.parseInt(sp.getString("CH_DJHC", "1"));
        childen.put("djhc", "" +(hc));
        childen.put("id",sp.getString("CHID",""));

        other.put("consignee",sp.getString("consignee",""));
        // deliveryway comes from the switch's current state rather than from SP. This matches the
        // value the click handler has just stored.
        if (swichView.isOn()){
            other.put("deliveryway","01");
        }else {
            other.put("deliveryway","02");
        }
        other.put("phone",sp.getString("phone",""));
        other.put("EDC",sp.getString("EDC",""));
        other.put("ZXDH", sp.getString("ZXDH",""));
        other.put("BLDZ", sp.getString("BLDZ",""));
        other.put("JG_ID",sp.getString("JG_ID",""));
        other.put("JG_AREACODE",sp.getString("JG_AREACODE",""));
        other.put("pregnancydate",sp.getString("pregnancydate",""));
        other.put("djhc", "" +(hc+1));
        // BASEKEY is sent twice, under both BASEKEY and id.
        other.put("BASEKEY",sp.getString("BASEKEY",""));
        other.put("id",sp.getString("BASEKEY",""));
        other.put("address",sp.getString("address",""));
        other.put("remark",sp.getString("remark",""));

    }


    /**
     * Sends the four maps as one request, whose URL SY.getURLSY0201 builds, and reads the response
     * map that NetTool returns.
     */
    public class ChangeMessageTask extends
            AsyncTask<Map<String,String> , String, Integer> {
        // 转圈的dialog
        private Dialog dialog;
        // 请求返回的所有数据
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Map<String,String> ... params) {
            String url = SY.getURLSY0201(params[0],params[1],params[2],params[3]);
            // 实例化NetTool对象，调用Get方法
            NetTool netTool = new NetTool();

            // The returned map's isOK entry holds an Integer status, and 0 means success.
            resultData = netTool.getPublicMap(url);

            //返回isOK，用来判断网络访问是否成功
            return (Integer) resultData.get("isOK");
        }

        /**
         * Only status 0 does anything here: it unpacks data.body.list, passes it to
         * JsonParser.map2Json, and closes the progress dialog. A JSONException is only printed.
         */
        @Override
        protected void onPostExecute(Integer isOK) {

            //如果返回值是成功的，就进行下一步操作
            if (isOK == 0) {

                //将得到的数据转换成map集合
                Map<String, Object> mapData = (Map<String, Object>) resultData
                        .get("data");

                Map<String, Object> mapbody = (Map<String, Object>) mapData.get("body");

                try {
                    JsonParser.map2Json(mapbody.get("list"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            }
        }

    }

}
