/*
 * One list screen that serves several uses, chosen by the int extra under "purpose", which also
 * indexes the titles array for the screen title. Purpose 1 shows address rows passed in the
 * intent; choosing one saves its name and code to the "address" preferences under keys picked by
 * the "whice" extra, then GetAddressListTask loads that address's children. If there are children,
 * another SimpleListActivity opens one level deeper with the accumulated address text; if not, the
 * chain ends on the pregnant or baby screen. Purpose 3 lists two test screens, and purpose 4 loads
 * reservation times and then opens the reservation completion screen.
 */
package com.veltanix.mobile.hospital.ui.activity.commonActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.createUrl.bodyUrl.WC;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby.BabyActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby.PregnantActivity;
import com.veltanix.mobile.hospital.ui.activity.reservation.ReservationCompletionActivity;
import com.veltanix.mobile.hospital.ui.activity.testActivity.AgreementAcitivty;
import com.veltanix.mobile.hospital.ui.activity.testActivity.AllCardListActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.network.NetTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleListActivity extends BaseActivity {
    /**
     * Extra key for which address is being picked; its values 0 to 3 are the four address
     * constants below and select the preference keys to write.
     */
    public static final String Whice = "whice";
    public static final int pregnantXzAddress = 1;
    public static final int babyHjAddress = 2;
    public static final int babyXzAddress = 3;
    public static final int pregnantHjAddress = 0;
    /**
     * Purpose values index titles, so they share numbers with the address constants without
     * conflict because they go under a different extra.
     */
    public static final int WZSMC = 1;
    public static final int TESTLIST = 3;
    public static final int RESERVATIONTIME = 4;
    public static final String Purpose = "purpose";
    public static final String DepartmentList = "departmentlist";
    private static final String text = "text";
    private static final String Address = "address";
    /**
     * Indexed by the purpose extra: 0 is the collection title, 1 and 2 the address title, 3 the
     * test list and 4 reservation details; a purpose outside 0 to 4 makes the title lookup throw.
     */
    private final Integer[] titles = {
            R.string.user_myCollection,
            R.string.title_area_wzsmc,
            R.string.title_area_wzsmc,
            R.string.title_test_list,
            R.string.registered_detail_title,
    };
    private SimpleAdapter adapter;
    /**
     * Backing rows for the SimpleAdapter; the "text" key of each row is what appears in
     * item_title, so every row must carry it.
     */
    private List<HashMap<String, String>> adpterDataList = new ArrayList<HashMap<String, String>>();
    private GetAddressListTask task;
    /**
     * Address text collected from the earlier levels, empty at the first level; each choice
     * appends its own name to it.
     */
    private String address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_simplelist);
        ListView mListView;
        List<Integer> titleList = Arrays.asList(titles);
        // A missing purpose extra defaults to 1, the address list.
        initTitle(titleList.get(getIntent().getIntExtra(Purpose, 1)).intValue());
        address = getIntent().getStringExtra(Address) == null ? "" : getIntent().getStringExtra(Address);
        mListView = (ListView) findViewById(android.R.id.list);
        adapter = new SimpleAdapter(context, adpterDataList, R.layout.list_view_style_sections, new String[]{text}, new int[]{R.id.item_title});
        mListView.setAdapter(adapter);
        List<HashMap<String, String>> tempData;
        switch (getIntent().getIntExtra(Purpose, 1)) {
            case WZSMC:
                tempData = (List<HashMap<String, String>>) getIntent().getSerializableExtra(DepartmentList);
                // The passed-in maps are changed in place: each gets "text" copied from its dzmc
                // name so the adapter can show it.
                for (HashMap<String, String> hashMap : tempData) {
                    hashMap.put(text, hashMap.get("dzmc"));
                    adpterDataList.add(hashMap);
                }
                adapter.notifyDataSetChanged();
                mListView.setOnItemClickListener(new SelectCityClick());
                break;
            case TESTLIST:
                // Row order matters: TestListClick opens a screen by row position, 0 and 1 in this
                // order.
                String[] testlistName = {"\u533b\u9662\u6240\u6709\u5361\u5217\u8868",
                        "\u89c4\u7ea6\u5355\u5143\u6d4b\u8bd5"};
                List<String> testList = Arrays.asList(testlistName);
                HashMap<String, String> hashMap;
                for (String name : testList) {
                    hashMap = new HashMap<String, String>();
                    hashMap.put(text, name);
                    adpterDataList.add(hashMap);
                }
                adapter.notifyDataSetChanged();
                mListView.setOnItemClickListener(new TestListClick());
                break;
            case RESERVATIONTIME:
                // Rows arrive later from RegistTimeTask, so the list starts empty; PBID must be in
                // the extras.
                new RegistTimeTask().execute(getIntent().getExtras().getString("PBID"));
                mListView.setOnItemClickListener(new ReservationTimeclick());
                break;
            default:
                break;
        }
    }

    class ReservationTimeclick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The combined time is the JZRQ extra, a space, the row's time and ":00"; a row time
            // of 09:30 gives a value ending in " 09:30:00".
            String yysj2 = (String) adpterDataList.get(position).get("YYSJ");
            String fzxh = (String) adpterDataList.get(position).get("FZXH");
            String yysj1 = getIntent().getExtras().getString("JZRQ");
            String yysj = yysj1 + " " + yysj2 + ":00";

            Intent intent1 = getIntent();
            Class<?> classObject = null;
            if (intent1.getExtras() != null && intent1.getExtras().containsKey("nextactivity")) {
                classObject = (Class<?>) intent1.getExtras().get("nextactivity");
            }
            // When the caller named a next screen in nextactivity, that screen opens without any
            // extras; otherwise the completion screen gets all incoming extras plus the chosen
            // time and FZXH.
            if (classObject != null) {
                Intent intent = new Intent(context, classObject);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, ReservationCompletionActivity.class);
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("YYSJ", yysj);
                intent.putExtra("FZXH", fzxh);
                startActivity(intent);
            }
        }
    }

    class RegistTimeTask extends AsyncTask<String, String, Integer> {
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... params) {
            // Requests times for the PBID given to execute; isOK 0 in the reply means success.
            String url = B.getURLB009(params[0]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                // Rows are read from data.body.list; each becomes a display row whose "text" is
                // its time, also kept under YYSJ and FZXH for the click handler.
                List<HashMap<String, String>> resultList = (List<HashMap<String, String>>) ((Map<String, Object>) ((Map<String, Object>) resultData.get("data")).get("body")).get("list");
                for (HashMap<String, String> map : resultList) {
                    HashMap<String, String> row = new HashMap<>();
                    row.put(text, map.get("yysj"));
                    row.put("YYSJ", map.get("yysj"));
                    row.put("FZXH", map.get("fzxh"));
                    adpterDataList.add(row);
                }
                adapter.notifyDataSetChanged();

            } else {
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // The progress dialog is closed on both success and failure.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

    private class TestListClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of the TESTLIST names built in onCreate.
            switch (position) {
                case 0:
                    startActivity(new Intent(context, AllCardListActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(context, AgreementAcitivty.class));
                    break;
                default:
                    break;
            }
        }
    }
    //选择城市并切换到下一级
    private class SelectCityClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(position);
            SharedPreferences sp = context.getSharedPreferences(Address, Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();
            // A missing whice extra is treated as 0, the pregnant registered address; other values
            // write nothing but still go on to load the next level.
            switch (getIntent().getIntExtra(Whice, 0)) {
                case pregnantHjAddress:
                    // Stores the full path name, earlier levels plus this one, and only this
                    // level's code.
                    editor.putString("hjdzmc", address + data.get("dzmc"));
                    editor.putString("hjdzbm", data.get("dzbh"));
                    break;
                case pregnantXzAddress:
                    editor.putString("xzdzmc", address + data.get("dzmc"));
                    editor.putString("xzdzbm", data.get("dzbh"));
                    break;
                case babyHjAddress:
                    editor.putString("babyhjdzmc", address + data.get("dzmc"));
                    editor.putString("babyhjdzbm", data.get("dzbh"));
                    break;
                case babyXzAddress:
                    editor.putString("babyxzdzmc", address + data.get("dzmc"));
                    editor.putString("babyxzdzbm", data.get("dzbh"));
                    break;
                default:
                    break;
            }
            // False marks the address as still incomplete until a level with no children is
            // reached.
            editor.putBoolean("Finish", false);
            editor.apply();
            // Loads children of the chosen code; the second argument adds a trailing space, so
            // with address "A " and choice "B" the next level receives "A B ".
            new GetAddressListTask().execute(data.get("dzbh"), address + data.get("dzmc") + " ");
        }

    }

    public class GetAddressListTask extends AsyncTask<String, String, Integer> {

        private Map<String, Object> resultStr;
        /**
         * Progress dialog shown for the request; cancelling it cancels whatever task the outer
         * task field holds if that task has not finished.
         */
        private Dialog dialog;
        private String nextAddress;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the parent address code and params[1] the accumulated address text for
            // the next level.
            nextAddress = params[1];
            String url = WC.getURLWC004(params[0]);
            NetTool netTool = new NetTool();
            resultStr = netTool.getPublicMap(url);
            return (Integer) resultStr.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                List<HashMap<String, String>> addressList = (List<HashMap<String, String>>) ((Map<String, Object>) ((Map<String, Object>) resultStr.get("data")).get("body")).get("list");
                // No children means the chosen address is the last level, so Finish is set true
                // and the form for the current whice opens.
                if (addressList.size() == 0) {
                    SharedPreferences sp = context.getSharedPreferences(Address, Context.MODE_APPEND);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Finish", true);
                    editor.apply();
                    // Values 0 and 1 open the pregnant screen and 2 and 3 the baby screen; any
                    // other value opens nothing.
                    switch (getIntent().getIntExtra(Whice, 0)) {
                        case pregnantHjAddress:
                            startActivity(new Intent(context, PregnantActivity.class));
                            break;
                        case pregnantXzAddress:
                            startActivity(new Intent(context, PregnantActivity.class));
                            break;
                        case babyHjAddress:
                            context.startActivity(new Intent(context, BabyActivity.class));
                            break;
                        case babyXzAddress:
                            context.startActivity(new Intent(context, BabyActivity.class));
                            break;
                        default:
                            break;
                    }
                } else {
                    // With children, the same screen opens again at the next level, keeping
                    // purpose 1, the same whice and the longer address text.
                    Intent intent = new Intent(context, SimpleListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(Purpose, 1);
                    bundle.putSerializable(DepartmentList, (Serializable) addressList);
                    bundle.putInt(Whice, getIntent().getIntExtra(SimpleListActivity.Whice, 0));
                    bundle.putString(Address, nextAddress);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                // On failure only the Error text is logged, and the screen stays on the current
                // level.
                Log.e("SimpleListActivity", resultStr.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

}
