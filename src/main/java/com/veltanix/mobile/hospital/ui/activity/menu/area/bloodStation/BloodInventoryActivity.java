/*
 * Shows how much blood each blood station holds, one list row per station. onCreate reads the card
 * type and number from the launching intent, binds an adapter to the shared inventoryData list and
 * starts CardNum2List. That task fetches the response for the URL built by BS.getURLBS006 off the
 * main thread. On success it appends the rows from data.body.list into inventoryData and tells the
 * adapter to redraw; otherwise it shows an empty-state layout. For each station row, the adapter
 * maps every blood type's level code "0" to "3" to a label, a text colour and one of four progress
 * bars for that type.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.BS;
import com.veltanix.android.view.HorizontalProgressBarWithNumber;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血液库存界面，种类型分别列出存血量，以进度条形式提醒客户端存血情况
 */
public class BloodInventoryActivity extends BaseActivity {

    /**
     * Uses the standard android.R.id.list id, so the layout must declare its ListView with that
     * id.
     */
    private ListView lvInventorys;//列表控件
    private InventoryAdapter adapter;
    private CardNum2List task;

    /**
     * Request parameters read from the "cardnum" and "cardType" intent extras; both go into the
     * URL built in doInBackground.
     */
    private String _cardNum;
    private String _cardType;
    /**
     * The adapter holds this same list object, so the task fills it in place. Assigning a new list
     * to this field would leave the adapter showing the old one.
     */
    private List<HashMap<String, Object>> inventoryData = new ArrayList<>();//存血量列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blood_inventory);
        initTitle("血液库存");

        //获取用户信息
        _cardType = getIntent().getStringExtra("cardType");
        _cardNum = getIntent().getStringExtra("cardnum");
        // Opened through the login gate, it has no card number: the signed-in user's ID card is used.
        if (_cardNum == null) _cardNum = mUserInfo.getIdCard();

        lvInventorys = (ListView) findViewById(android.R.id.list);
        // Passes the list by reference, not as a copy; that is what lets onPostExecute add rows
        // later and only call notifyDataSetChanged.
        adapter = new InventoryAdapter(context, inventoryData);
        lvInventorys.setAdapter(adapter);

        // Kept in a field so the progress dialog's cancel listener can reach it. It is started
        // only after the adapter is set, because onPostExecute uses both adapter and lvInventorys.
        task = new CardNum2List();
        task.execute();
    }

    /**
     * Runs in three steps: onPreExecute shows a progress dialog on the UI thread, doInBackground
     * does the network call, and onPostExecute parses the result on the UI thread. It is executed
     * with no parameters, and no progress is published.
     */
    class CardNum2List extends AsyncTask<String, String, Integer> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            // Cancelling the dialog cancels an unfinished task with interruption. AsyncTask then
            // calls onCancelled instead of onPostExecute, so the list stays empty and no
            // empty-state layout appears.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (task != null) {
                        if (task.getStatus() != Status.FINISHED) {
                            task.cancel(true);
                            Log.e("dialog", "is cancel And cancel task");
                        }
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(String... strings) {
            String url = BS.getURLBS006(_cardType, _cardNum);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // onPostExecute compares this value with 0, which unboxes it, so the response map must
            // hold an Integer under "isOK".
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            // 0 is the only success code; any other value shows the "no list information" layout
            // instead of rows.
            if (isOK == 0) {
                // The response is expected to nest as data → body → list. Each list entry is one
                // station, with "blood_station_name" and its own "list" of per-type entries.
                Map<String, Object> maparray = (Map<String, Object>) resultData.get("data");
                HashMap<String,Object> bodyMap = (HashMap<String,Object>)maparray.get("body");
                List<HashMap<String,Object>> datalist =(List<HashMap<String,Object>>)bodyMap.get("list");
                // Appends rather than replaces; the list starts empty because the task runs once
                // per onCreate.
                inventoryData.addAll(datalist);
                adapter.notifyDataSetChanged();
                // The list is made visible only on success; on failure it keeps whatever
                // visibility the layout gives it.
                lvInventorys.setVisibility(View.VISIBLE);
            } else {
                ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "没有列表信息");
            }
            // Runs on both branches and goes through DialogManage's static close rather than the
            // dialog field.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

    /**
     * 血液列表控件适配器
     */
    class InventoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> inventoryData;

        /**
         * Keeps the caller's list itself, so any rows added to it show after notifyDataSetChanged.
         */
        public InventoryAdapter(Context context, List<HashMap<String, Object>> adapterData) {
            mInflater = LayoutInflater.from(context);
            inventoryData = adapterData;
        }

        @Override
        public int getCount() {
            return inventoryData.size();
        }

        @Override
        public Object getItem(int i) {
            return inventoryData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its ID.
            return i;
        }


        /**
         * Uses the holder pattern: views are found once per inflated row, stored in the tag and
         * reused when the ListView recycles convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewBoard viewBoard;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_blood_inventory, null);
                viewBoard = new ViewBoard();
                viewBoard.tvOrgName = (TextView) convertView.findViewById(R.id.org_name_textview);
                viewBoard.tvBloodA = (TextView) convertView.findViewById(R.id.blood_A_textview);
                viewBoard.tvBloodB = (TextView) convertView.findViewById(R.id.blood_B_textview);
                viewBoard.tvBloodAB = (TextView) convertView.findViewById(R.id.blood_AB_textview);
                viewBoard.tvBloodO = (TextView) convertView.findViewById(R.id.blood_O_textview);
                convertView.setTag(viewBoard);
            } else {
                viewBoard = (ViewBoard) convertView.getTag();
            }
            // Calls toString on the station name, so every row must carry a non-null
            // "blood_station_name".
            viewBoard.tvOrgName.setText(inventoryData.get(position).get("blood_station_name").toString());
            // Each entry looks like {"blood_type":"A","blood_required":"2"}. Only the types A, B,
            // AB and O update views. A type with no entry in this row leaves its views as they are
            // in the recycled convertView.
            List<HashMap<String, String>> bloodList = (List<HashMap<String, String>>) (inventoryData.get(position).get("list"));
            for (HashMap<String, String> tempMap : bloodList) {
                // A switch on a String needs a non-null blood_type. Example: type "B" with level
                // "0" shows the B_0 bar, the scarce label and the blood_0_first colour.
                switch (tempMap.get("blood_type")) {
                    case "A":
                        NumtoShowA(convertView, tempMap.get("blood_required"));
                        viewBoard.tvBloodA.setText(NumtoString(tempMap.get("blood_required")));
                        SetTextViewColor(viewBoard.tvBloodA, tempMap.get("blood_required"));
                        // continue moves to the next entry, the same as break would here.
                        continue;
                    case "B":
                        NumtoShowB(convertView, tempMap.get("blood_required"));
                        viewBoard.tvBloodB.setText(NumtoString(tempMap.get("blood_required")));
                        SetTextViewColor(viewBoard.tvBloodB, tempMap.get("blood_required"));
                        continue;
                    case "AB":
                        NumtoShowAB(convertView, tempMap.get("blood_required"));
                        viewBoard.tvBloodAB.setText(NumtoString(tempMap.get("blood_required")));
                        SetTextViewColor(viewBoard.tvBloodAB, tempMap.get("blood_required"));
                        continue;
                    case "O":
                        NumtoShowO(convertView, tempMap.get("blood_required"));
                        viewBoard.tvBloodO.setText(NumtoString(tempMap.get("blood_required")));
                        SetTextViewColor(viewBoard.tvBloodO, tempMap.get("blood_required"));
                        continue;
                }

            }

            return convertView;
        }

        /**
         * Caches the station-name view and the four per-type level text views for one inflated
         * row.
         */
        final class ViewBoard {
            public TextView tvOrgName,
                    tvBloodA, tvBloodB, tvBloodAB, tvBloodO;
            public HorizontalProgressBarWithNumber barBloodA;

        }

        /**
         * Codes "0" to "3" pick the matching blood_N_first colour, and null uses blood_3_first.
         * Any other non-null code leaves the colour the TextView already had, which on a recycled
         * row is the previous row's colour.
         */
        private void SetTextViewColor(TextView tv, String num) {
            if (num != null) {
                switch (num) {
                    case "0":
                        tv.setTextColor(getResources().getColor(R.color.blood_0_first));
                        break;
                    case "1":
                        tv.setTextColor(getResources().getColor(R.color.blood_1_first));
                        break;
                    case "2":
                        tv.setTextColor(getResources().getColor(R.color.blood_2_first));
                        break;
                    case "3":
                        tv.setTextColor(getResources().getColor(R.color.blood_3_first));
                        break;
                }

            } else {
                tv.setTextColor(getResources().getColor(R.color.blood_3_first));
            }
        }

        /**
         * All four A bars are hidden first, so a recycled row never shows two at once. Then one
         * bar is shown: the bar matching the code, or bar 1 for null or any other value. For
         * example, "7" shows blood_A_1_progressbar, the same as "1".
         */
        private void NumtoShowA(View convertView, String num) {

            (convertView.findViewById(R.id.blood_A_0_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_A_1_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_A_2_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_A_3_progressbar)).setVisibility(View.GONE);
            switch (num == null ? "" : num) {
                case "0":
                    (convertView.findViewById(R.id.blood_A_0_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "1":
                    (convertView.findViewById(R.id.blood_A_1_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "2":
                    (convertView.findViewById(R.id.blood_A_2_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "3":
                    (convertView.findViewById(R.id.blood_A_3_progressbar)).setVisibility(View.VISIBLE);
                    break;
                default:
                    (convertView.findViewById(R.id.blood_A_1_progressbar)).setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Same hide-then-show rule for the B bars: codes "0" to "3" pick their bar, and null or
         * any other code shows bar 1.
         */
        private void NumtoShowB(View convertView, String num) {
            (convertView.findViewById(R.id.blood_B_0_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_B_1_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_B_2_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_B_3_progressbar)).setVisibility(View.GONE);
            switch (num == null ? "" : num) {
                case "0":
                    (convertView.findViewById(R.id.blood_B_0_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "1":
                    (convertView.findViewById(R.id.blood_B_1_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "2":
                    (convertView.findViewById(R.id.blood_B_2_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "3":
                    (convertView.findViewById(R.id.blood_B_3_progressbar)).setVisibility(View.VISIBLE);
                    break;
                default:
                    (convertView.findViewById(R.id.blood_B_1_progressbar)).setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Same hide-then-show rule for the AB bars, with bar 1 for null or an unknown code.
         */
        private void NumtoShowAB(View convertView, String num) {
            (convertView.findViewById(R.id.blood_AB_0_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_AB_1_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_AB_2_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_AB_3_progressbar)).setVisibility(View.GONE);
            switch (num == null ? "" : num) {
                case "0":
                    (convertView.findViewById(R.id.blood_AB_0_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "1":
                    (convertView.findViewById(R.id.blood_AB_1_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "2":
                    (convertView.findViewById(R.id.blood_AB_2_progressbar)).setVisibility(View.VISIBLE);
                    break;
                case "3":
                    (convertView.findViewById(R.id.blood_AB_3_progressbar)).setVisibility(View.VISIBLE);
                    break;
                default:
                    (convertView.findViewById(R.id.blood_AB_1_progressbar)).setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Same result as the other three methods for the O bars, but null is handled by an
         * explicit else branch instead of mapping it to "".
         */
        private void NumtoShowO(View convertView, String num) {
            (convertView.findViewById(R.id.blood_O_0_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_O_1_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_O_2_progressbar)).setVisibility(View.GONE);
            (convertView.findViewById(R.id.blood_O_3_progressbar)).setVisibility(View.GONE);
            if (num != null){
                switch (num) {
                    case "0":
                        (convertView.findViewById(R.id.blood_O_0_progressbar)).setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        (convertView.findViewById(R.id.blood_O_1_progressbar)).setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        (convertView.findViewById(R.id.blood_O_2_progressbar)).setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        (convertView.findViewById(R.id.blood_O_3_progressbar)).setVisibility(View.VISIBLE);
                        break;
                    default:
                        (convertView.findViewById(R.id.blood_O_1_progressbar)).setVisibility(View.VISIBLE);
                        break;
                }
            }else{
                (convertView.findViewById(R.id.blood_O_1_progressbar)).setVisibility(View.VISIBLE);
            }

        }

        /**
         * Maps the level code to a label: "0" scarce, "1" short, "2" normal, "3" plentiful. Null
         * or any other code gives the "no information yet" label.
         */
        private String NumtoString(String num) {
            String result;
            if(num != null){
            switch (num) {
                case "0":
                    result = "紧缺";
                    break;
                case "1":
                    result = "缺少";
                    break;
                case "2":
                    result = "正常";
                    break;
                case "3":
                    result = "偏多";
                    break;
                default:
                    result = "暂无信息";
            }}else{
                result = "暂无信息";
            }


            return result;
        }

        /**
         * Returns a colour resource ID, not a colour value, so a caller must resolve it through
         * getResources. Unknown codes keep the blood_1_first default, and a null code throws in
         * the String switch.
         */
        private int NumtoFristColor(String num) {
            int result = R.color.blood_1_first;
            switch (num) {
                case "0":
                    result = R.color.blood_0_first;
                    break;
                case "1":
                    result = R.color.blood_1_first;
                    break;
                case "2":
                    result = R.color.blood_2_first;
                    break;
                case "3":
                    result = R.color.blood_3_first;
                    break;

            }

            return result;
        }

        /**
         * Same mapping as NumtoFristColor but to the blood_N_second colours, with blood_1_second
         * as the default for unknown codes.
         */
        private int NumtoSecondColor(String num) {
            int result = R.color.blood_1_second;
            switch (num) {
                case "0":
                    result = R.color.blood_0_second;
                    break;
                case "1":
                    result = R.color.blood_1_second;
                    break;
                case "2":
                    result = R.color.blood_2_second;
                    break;
                case "3":
                    result = R.color.blood_3_second;
                    break;

            }
            return result;
        }

        /**
         * Turns a level code into a percentage: "0" gives 15, "1" 35, "2" 65 and "3" 100. Any
         * other non-null code keeps 50; for example, "5" returns 50.
         */
        private int NumtoProgress(String num) {
            int result = 50;
            switch (num) {
                case "0":
                    result = 15;
                    break;
                case "1":
                    result = 35;
                    break;
                case "2":
                    result = 65;
                    break;
                case "3":
                    result = 100;
                    break;

            }

            return result;
        }


    }


}
