/*
 * Lets the user pick a hospital from a two-level list: groups loaded by HospitalAllTask fill
 * firstListView, and the hospitals of the chosen group fill secondListView. The group index is
 * kept in selectedPosition, which FristAdapter shares for highlighting; it is restored from the
 * Hospital preferences at start and saved back when a hospital is tapped. Tapping a hospital
 * copies its codes and names into the logged-in or tourist session, and the FLAG extra then
 * decides what follows. Any flag other than PAY returns RESULT_OK and finishes, while PAY starts
 * mGetPatientCardsTask, whose result reaches payment() to open Tab2Activity.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.veltanix.android.asyncTask.SaveJGDMTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.android.view.listview.HospitalListView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.BitmapCache;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HospitalSelectNewActivity extends BaseActivity {

    @Bind(R.id.firstListView)
    HospitalListView firstListView;
    @Bind(R.id.secondListView)
    HospitalListView secondListView;
    private FristAdapter fristAdapter;
    private SecondAdapter secondAdapter;
    /**
     * Index of the chosen group in hospitalAllData. FristAdapter.setSelectedPosition writes this
     * same field, and the group click listener compares taps against it.
     */
    private int selectedPosition = 0;
    /**
     * Replaced wholesale by the list from the HospitalAllTask response; each entry is a group map
     * with a "name" string and a nested "list" of hospital maps.
     */
    private List<HashMap<String, Object>> hospitalAllData = new ArrayList<HashMap<String, Object>>();
    private List<PatientCardInfo> _patientCardList = new ArrayList<PatientCardInfo>();

    /**
     * Held so that the cancel listener on the progress dialog can cancel the list load.
     */
    private HospitalAllTask task;
    private ImageLoader imageLoader;
    private mGetPatientCardsTask task2;         //获取就诊卡列表
    private mSaveJGDMTask task1;
    /**
     * Copy of the FLAG extra; it selects the path taken after a pick and the filtering done in
     * SecondAdapter.
     */
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital_new);
        ButterKnife.bind(this);
        initTitle("选择医院");

        // Restores the group index saved at the last hospital pick, defaulting to 0; selectDefult
        // clamps it once the number of groups is known.
        selectedPosition = SharedPreferenceManager
                .getSharePreference(SharedPreferenceManager.ShareName.Hospital)
                .getInt("HospitalSelect", 0);
        TextView nowHospital = (TextView) findViewById(R.id.now_hospital_textview);
        // Every SecondAdapter row uses this one loader to fetch hospital logos.
        RequestQueue queue = Volley.newRequestQueue(this.context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
        Intent intent = getIntent();
        tag = intent.getStringExtra("FLAG");
        if (mUserInfo != null && !StringUtil.isBlank(mUserInfo.getHospitalallinfo().getHospitalShortName())) {
            nowHospital.setText("当前医院 : " + mUserInfo.getHospitalallinfo().getHospitalShortName());
        } else {
            nowHospital.setText("当前医院 : " + "无");
        }

        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the group that is already selected does nothing; otherwise the highlight
                // moves and a fresh SecondAdapter is built for the new group. Because
                // setSelectedPosition updates selectedPosition itself, the next comparison sees
                // the new index.
                if (selectedPosition != position) {
                    fristAdapter.setSelectedPosition(position);
                    fristAdapter.notifyDataSetInvalidated();
                    secondAdapter = new SecondAdapter(getApplicationContext(), hospitalAllData, position);
                    secondListView.setAdapter(secondAdapter);
                }
            }
        });

        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each item in the second list is one hospital map from the group's nested list,
                // read here with string values.
                @SuppressWarnings("unchecked")
                HashMap<String, String> hashMap = (HashMap<String, String>) parent.getItemAtPosition(position);
                Object hospital_name = hashMap.get("jgmc");
                String hospShortName = "";
                if (hospital_name != null) {
                    hospShortName = hospital_name.toString();
                }
                String hospitalId = hashMap.get("hospitalid");
                String HOSPITSAL_O = hashMap.get("hospitalobjectid");
                Log.i("HOSPITSAL_O", "HOSPITSAL_O" + HOSPITSAL_O);
                Intent i = getIntent();
                if (mUserInfo != null) {
                    // SaveJGDMTask starts only with the Fragment_MyHospital flag and no
                    // organisation number yet on the session, and PAY starts mSaveJGDMTask. Both
                    // receive the hospital object id, and neither runs without a logged-in
                    // session.
                    if (StringUtil.isBlank(mUserInfo.getHospitalallinfo().getHospitalOrgNo()) &&
                            "Fragment_MyHospital".equals(i.getStringExtra("FLAG"))) {
                        new SaveJGDMTask().execute(HOSPITSAL_O);
                    }
                    if ("PAY".equals(i.getStringExtra("FLAG"))) {
                        new mSaveJGDMTask().execute(HOSPITSAL_O);
                    }
                }
                // A guest's choice goes to the tourist session
                UserSession chosen = mUserInfo != null ? mUserInfo : tourist;
                // Mapping: jgdm becomes the organisation number, yyjc the short name and jgmc the
                // full name.
                chosen.getHospitalallinfo().setHospitalOrgNo(hashMap.get("jgdm"));
                chosen.getHospitalallinfo().setHospitalNo(hospitalId);
                chosen.getHospitalallinfo().setHospitalShortName(hashMap.get("yyjc"));
                chosen.getHospitalallinfo().setHospitalName(hashMap.get("jgmc"));
                chosen.getHospitalallinfo().setHospitalObjectId(HOSPITSAL_O);
                // For PAY the card fetch runs even for a tourist session, and the activity stays
                // open until payment() finishes it, so no result is set here.
                if ("PAY".equals(tag)) {
                    new mGetPatientCardsTask().execute(hashMap.get("jgdm"));
                }
                SharedPreferences.Editor editor =
                        SharedPreferenceManager.getEditor(SharedPreferenceManager.ShareName.Hospital);
                // The saved value is the group index, not the hospital row, so the next visit
                // reopens the same group.
                editor.putInt("HospitalSelect", selectedPosition);
                editor.apply();
                if (!"PAY".equals(tag)) {
                    HospitalSelectNewActivity.this.setResult(RESULT_OK);
                    HospitalSelectNewActivity.this.finish();
                }
            }
        });
        // Both lists stay empty until HospitalAllTask succeeds and calls selectDefult.
        this.task = new HospitalAllTask();
        this.task.execute();
    }

    /**
     * Builds both adapters from freshly loaded hospitalAllData and highlights the restored group.
     * Example: a saved index of 5 with only 3 groups resets to 0, so group 0 is highlighted and
     * its hospitals are listed.
     */
    private void selectDefult() {
        fristAdapter = new FristAdapter(getApplicationContext(), hospitalAllData);
        firstListView.setAdapter(fristAdapter);
        // An index above 8, or one past the end of the list, falls back to the first group.
        if (this.selectedPosition > 8 || this.selectedPosition >= hospitalAllData.size()) {
            this.selectedPosition = 0;
        }
        fristAdapter.setSelectedPosition(selectedPosition);
        // notifyDataSetInvalidated makes every group row redraw with the new highlight.
        fristAdapter.notifyDataSetInvalidated();
        secondAdapter = new SecondAdapter(getApplicationContext(), hospitalAllData, selectedPosition);
        secondListView.setAdapter(secondAdapter);
    }


    /**
     * Back is always consumed: the first DOWN event with no repeats opens the EXIT dialog, and UP
     * and repeat events also return true, so default back handling never closes the activity.
     * Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                DialogManage.onCreateDialog(DialogManage.DialogId.EXIT);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Runs once the card list is stored in the session. Without a session it opens LoginActivity.
     * Otherwise it opens Tab2Activity with function "2" and refash true, and it adds whicepage 1
     * only when the organisation number is in ConfigsTest.checkList and some card has patient type
     * 2. Every path finishes this activity.
     */
    public void payment() {
        if (AppContext.userSession != null) {
            _patientCardList = AppContext.userSession.getPatientCardList();
            boolean flag = false;
            // Example: with cards of types 1 and 2, flag is set at the second card and the loop
            // stops; a list of type 1 cards only leaves it false.
            for (PatientCardInfo card : _patientCardList) {
                if (card.getPatienttype() == 2) {
                    flag = true;
                    break;
                }
            }
            Intent i = new Intent();
            if (ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())) {
                i.setClass(context, Tab2Activity.class);
                i.putExtra("function", "2");
                if (flag) {
                    i.putExtra("whicepage", 1);
                }
                i.putExtra("refash", true);
                context.startActivity(i);
                finish();
                return;
            }
            i.setClass(context, Tab2Activity.class);
            i.putExtra("function", "2");
            i.putExtra("refash", true);
            context.startActivity(i);
            finish();
        } else {
            Intent i = new Intent();
            i.setClass(context, LoginActivity.class);
            context.startActivity(i);
            finish();
        }
    }

    //选择定制医院之后，对定制医院保存的Task
    class mSaveJGDMTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultStr;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task1 != null && task.getStatus() != Status.FINISHED) {
                        task1.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The single parameter is the hospital object id passed in from the hospital click.
            String URL = A.v2_getURLA005(params[0]);
            NetTool netTool = new NetTool();
            resultStr = netTool.getPrivateMap(URL);
            return (Integer) resultStr.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            // A non-zero isOK only logs the response's Error text; nothing is shown to the user.
            if (isOK != 0) {
                Log.e("Fragment_MyHospital", resultStr.get("Error").toString());
            }
            super.onPostExecute(isOK);
        }
    }

    //选择定制医院之后获取就诊卡的Task
    class mGetPatientCardsTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task2 != null && task2.getStatus() != Status.FINISHED) {
                        task2.cancel(true);
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The parameter is the hospital's jgdm code.
            String url = I.getURLI008(params[0]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);      //查询当前用户的就诊卡列表
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                // Response shape is data, then body, then list. The list is turned back into JSON
                // text so that JsonParser.fromJson2Card can build PatientCardInfo objects from it.
                Map<String, Map<String, Object>> dataMap = (Map<String, Map<String, Object>>) resultData.get("data");
                try {
                    String cardList = JsonParser.map2Json(dataMap.get("body").get("list"));
                    // This local list shadows the field of the same name; payment() reloads the
                    // field from the session.
                    List<PatientCardInfo> _patientCardList = JsonParser.fromJson2Card(cardList);
                    if (_patientCardList != null) {
                        for (PatientCardInfo card : _patientCardList) {
                            card.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                        }
                    }
                    // Both the card objects and their item form from patientCardInfoToItems are
                    // stored before payment() reads them back.
                    AppContext.userSession.setPatientCardList(_patientCardList);                                               //对就诊卡信息在AppContext中保存
                    AppContext.userSession.setPatientCardLists(PatientCardInfo.patientCardInfoToItems(_patientCardList));
                    HospitalSelectNewActivity.this.payment();
                } catch (JSONException e) {
                    // A parse failure only logs: payment() is not called, so the activity stays
                    // open.
                    e.printStackTrace();
                    Log.e("Fragment_MyHospital", "序列化病人卡信息失败");
                }
            } else {
                Log.e("Fragment_MyHospital", resultData.get("Error").toString());
            }
            // Reached on success, on parse failure and on request failure alike, so the dialog
            // closes in each case.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

    /**
     * Loads the group list once at start; cancelling its dialog cancels this task through the task
     * field.
     */
    class HospitalAllTask extends AsyncTask<Void, String, Integer> {

        private Map<String, Map<String, Object>> resultMap = null;
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_noreturn);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The hospital list is requested with getPublicMap and an empty argument, while the
            // card and save tasks use getPrivateMap.
            String url = B.v2_getHsoptailURLB005("");
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
                // hospitalAllData now points to a new list, so the adapters must be rebuilt from
                // it, which selectDefult does.
                hospitalAllData = (List<HashMap<String, Object>>) resultMap.get("body").get("list");
                selectDefult();
                fristAdapter.notifyDataSetChanged();
            } else {
                // On failure the lists stay empty and only a toast is shown.
                ToastUtil.showToast(context, "数据加载失败");
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

    /**
     * Lists the hospitals of one group; foodpoition records which group index it was built for.
     */
    public class SecondAdapter extends BaseAdapter {

        public int foodpoition;
        Context context;
        List<HashMap<String, String>> cities;
        LayoutInflater layoutInflater;

        public SecondAdapter(Context context, List<HashMap<String, Object>> foods, int position) {
            this.context = context;
            // The group's nested list is used directly rather than copied, so a removal below also
            // changes that group inside hospitalAllData.
            @SuppressWarnings("unchecked")
            List<HashMap<String, String>> list = (List<HashMap<String, String>>) foods.get(position).get("list");
            this.cities = list;
            //从认证页进入时过滤掉部分机构
            if (tag != null && "AuthenticationActivity".equals(tag)) {
                // Example: when opened from AuthenticationActivity, a group with one hospital
                // whose jgdm is "5" becomes empty. A group of five or more hospitals loses its
                // fifth entry only if that entry's jgdm matches the fixed code, and groups of two
                // to four are left unchanged.
                if (this.cities.size() == 1) {
                    if ("5".equals(this.cities.get(0).get("jgdm"))) {
                        this.cities.remove(0);
                    }
                } else if (this.cities.size() > 4) {
                    if ("47052751X33030211A5201".equals(this.cities.get(4).get("jgdm"))) {
                        this.cities.remove(4);
                    }
                }
            }
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.foodpoition = position;
        }

        public int getCount() {
            return cities.size();
        }

        public Object getItem(int position) {
            return cities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept in the view tag, so each inflated row
            // looks up its child views only once.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_second_select_hospital, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textview1);
                holder.hospImg = (NetworkImageView) convertView.findViewById(R.id.hospImg);             //配置二级列表中的医院图标
                holder.textViewAddr = (TextView) convertView.findViewById(R.id.textview_address);
                holder.textViewPhone = (TextView) convertView.findViewById(R.id.textview_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(cities.get(position).get("jgmc"));

            holder.textView.setTextColor(getResources().getColor(R.color.global_text_color));
            holder.textViewPhone.setText(cities.get(position).get("yydh"));
            holder.textViewAddr.setText(cities.get(position).get("yydz").toString());
            String logoImageUrl = "";
            // The logo URL is ConfigsParam.hospitalImageUrlPrefix followed by the logo value. With
            // no logo entry the URL stays empty and no image request is made.
            if (cities.get(position).get("logo") != null) {
                logoImageUrl = ConfigsParam.hospitalImageUrlPrefix + cities.get(position).get("logo").toString();
            }
            if (StringUtil.isNotBlank(logoImageUrl)) {
                // The hospital_photo drawable is shown while the logo loads and if loading fails.
                holder.hospImg.setDefaultImageResId(R.drawable.hospital_photo);       //默认显示的图标
                holder.hospImg.setErrorImageResId(R.drawable.hospital_photo);
                holder.hospImg.setImageUrl(logoImageUrl, imageLoader);

            }
            return convertView;
        }

        public class ViewHolder {
            public TextView textView;
            public NetworkImageView hospImg;
            public TextView textViewAddr;
            public TextView textViewPhone;
        }

    }

    /**
     * Lists group names. It keeps no selection of its own and reads the activity's
     * selectedPosition to mark the chosen row.
     */
    public class FristAdapter extends BaseAdapter {
        Context context;
        List<HashMap<String, Object>> foods;
        LayoutInflater inflater;

        public FristAdapter(Context context, List<HashMap<String, Object>> fruits) {
            this.context = context;
            this.foods = fruits;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return foods.size();
        }

        public Object getItem(int position) {
            return foods.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_first_select_hospital, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textview);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.colorlayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(foods.get(position).get("name").toString());
            // The selected row gets the title colour on white; other rows get the default text
            // colour on a transparent background.
            if (selectedPosition == position) {
                holder.textView.setTextColor(getResources().getColor(R.color.system_title_bg));
                holder.layout.setBackgroundColor(Color.WHITE);
            } else {
                holder.textView.setTextColor(getResources().getColor(R.color.global_text_color));
                holder.layout.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        /**
         * Writes the activity's field, so callers must notify the adapter afterwards for the
         * highlight to redraw.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public class ViewHolder {
            public TextView textView;
            public LinearLayout layout;
        }
    }
}
