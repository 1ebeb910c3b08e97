/*
 * Shows one month of blood supply figures as a three-level expandable list: organisation, then
 * blood product, then blood type with head count and amount. onCreateView picks the year and
 * month, either the current ones or ones passed in the fragment arguments, and starts GetBloodList
 * for the span from the first to the last day of that month. The task fetches rows in the
 * background, groups them by org_name and rebuilds the shared items list that MainAdapter reads.
 * It then refreshes and expands the list. The year and month fields are also read later by the
 * adapter to label each row, so they must match the data that was fetched.
 */
package com.veltanix.mobile.hospital.ui.fragment.area.bloodStation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.adapter.ThreeLevelExpandableAdapter;
import com.veltanix.android.createUrl.bodyUrl.BS;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GiveBloodPublicityFragment extends Fragment {

    /**
     * Tree of rows built by GetBloodList.onPostExecute and read directly by MainAdapter; the
     * adapter's counts change as soon as this list changes.
     */
    private ArrayList<Level1> items;

    private ExpandableListView listView;

    private MainAdapter mMainAdapter;

    /**
     * Root view of the fragment, also handed to ApplicationUtil.showNothingLayout when there is
     * nothing to show or the request fails.
     */
    private View view;

    private Context context;

    private  String BloodDate;
    private GetBloodList task;

    private AdapterView.OnItemClickListener mOnItemClickListener;


    /**
     * Number of days in the selected month; it is the last day of the requested time range.
     */
    private int Maxday;
    private int day;
    /**
     * Month is 1-based here (1 to 12), unlike Calendar.MONTH.
     */
    private int month;
    private int year;
    /**
     * Screen size in pixels, which MainAdapter's constructor passes to its parent, so it must be
     * set before the adapter is created.
     */
    int widthPixels;
    int heightPixels;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_give_blood_publicity, null);
        context = view.getContext();


        // Calendar.MONTH is 0-based, so one is added to get the 1-based month used in titles and
        // in the query strings.
        Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
        Date mydate=new Date(); //获取当前日期
        mycalendar.setTime(mydate);
        year = mycalendar.get(Calendar.YEAR);
        month=mycalendar.get(Calendar.MONTH)+1; //获取当前月份
        day=mycalendar.get(Calendar.DAY_OF_MONTH);//获取DAY;


        items = new ArrayList<Level1>();
        //样式

        listView = (ExpandableListView)view.findViewById(R.id.list);
        listView.setGroupIndicator(null);
        Log.i("giveBlood",""+month);

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

         widthPixels = dm.widthPixels;

         heightPixels = dm.heightPixels;

        // Computed for the current month first and recomputed below if the arguments pick another
        // month.
        Maxday = getDaysByYearMonth(year,month);
        // getArguments() must not be null here. A non-null "BloodDate" string switches to the
        // caller's month and year, read from the int arguments "Bloodmonth" and "Bloodyear".
        if(getArguments().getString("BloodDate")==null){
            BloodDate = year+"-"+month;
            Log.i("BloodDate", "默认采血时间："+year+"-"+month);
        }else{
            BloodDate = getArguments().getString("BloodDate");
            month=getArguments().getInt("Bloodmonth");
            year=getArguments().getInt("Bloodyear");
            Maxday = getDaysByYearMonth(year,month);
            Log.i("test", "m:"+month+"Y;"+year);
        }
        // Month and start day are not zero-padded. For month 4 (Maxday 30) the task gets
        // "<year>-4-01 00:00:00" and "<year>-4-30 23:59:59".
        new GetBloodList().execute(year+"-"+month+"-01 00:00:00",year+"-"+month+"-"+Maxday+" 23:59:59");

        mOnItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };

        // Creating the adapter after starting the task still works, because onPostExecute runs on
        // the main thread only after onCreateView has returned.
        mMainAdapter = new MainAdapter(context, mOnItemClickListener);
        listView.setAdapter(mMainAdapter);


        return view;
    }
    /**
     * 根据年 月 获取对应的月份 天数
     * */
    public static int getDaysByYearMonth(int year, int month) {

        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * Maps an empty string to "0" and returns any other value unchanged, so "" gives "0" and "12"
     * gives "12". A null argument throws at the equals call.
     */
    public static String returnZero(String temp){
        String zero = "0";
        if(!temp.equals("")){
            zero=temp;
        }
        return zero;
    }

    /**
     * Background fetch of the month's rows. The result map is kept in resultData so onPostExecute
     * can read the payload, while only the "isOK" code is passed along as the result.
     */
    class GetBloodList extends AsyncTask<String, String, Integer>{
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is closed in onPostExecute through
            // DialogManage.closeProgressDialog.
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancels only while the task has not finished, so cancelling the dialog after
                    // the result arrives does nothing.
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(String... params) {

            // params[0] and params[1] are the start and end timestamps built in onCreateView.
            String url = BS.getURLBS011(params[0],params[1]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // The response must contain "isOK"; a missing value reaches onPostExecute as null and
            // throws when it is unboxed for the comparison with 0.
            return (Integer)resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // Zero means success; the rows are read from data, then body, then list, and each
            // level must be present.
            if(isOk==0){
                Map resData = (Map)resultData.get("data");
                Map body = (Map)resData.get("body");
                List<HashMap<String,String>> list = (List<HashMap<String,String>>)body.get("list");
                // items is cleared only when rows arrived. After an empty list or a failure, the
                // previous contents stay and are redrawn by the notify call below.
                if(list.isEmpty()){
                    ApplicationUtil.showNothingLayout(view, R.drawable.no_list, "没有供血公示信息");
                }else {
                    items.clear();
                    ArrayList<String> hospitallist = new ArrayList<String>();

                    // Collects distinct organisation names in the order they first appear. Rows
                    // for X, Y, X give the names X and Y.
                    for (int i = 0; i < list.size(); i++) {
                        if (!hospitallist.contains(list.get(i).get("org_name").toString())) {
                            hospitallist.add(list.get(i).get("org_name").toString());
                        }
                    }
                    HashMap<String, List<HashMap<String, String>>> allmap = new HashMap<String, List<HashMap<String, String>>>();
                    // Groups the rows per organisation by scanning every row for each name. With
                    // the rows X, Y, X, X maps to rows 0 and 2 and Y maps to row 1.
                    for(int m=0;m<hospitallist.size();m++){
                        ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
                        for(int n=0;n<list.size();n++){
                            if(hospitallist.get(m).equals(list.get(n).get("org_name").toString())){
                                tempList.add(list.get(n));
                            }
                        }
                        allmap.put(hospitallist.get(m),tempList);
                    }

                /*
                    创建列表数据
                 */
                    for (int i = 0; i < hospitallist.size(); i++) {
                        Level1 level1 = new Level1();
                        // Group title is the organisation name followed by the queried year and
                        // month.
                        level1.title = (String) hospitallist.get(i)+"("+year+"年"+month+"月)";
                        Log.i("getblood",list.get(i).get("org_name").toString());
                        items.add(level1);
                        for (int l = 0; l < allmap.get(hospitallist.get(i)).size(); l++) {
                            Level2 level2 = new Level2();
                            // The product "单采" is shown as "成分血". The level-three unit below still
                            // keeps the raw blood_name, because that is what selects ml or U in
                            // getThreeLevleView.
                            if (allmap.get(hospitallist.get(i)).get(l).get("blood_name").equals("单采")) {
                                level2.title = "成分血";
                            } else {
                                level2.title = allmap.get(hospitallist.get(i)).get(l).get("blood_name");
                            }
                            level1.child.add(level2);
                            // Each product always gets five children in this fixed order: A, B,
                            // AB, O and the total. Each one reads the matching "_count" and
                            // "_amount" keys. A missing key throws at toString, and an empty value
                            // becomes "0".
                            for (int k = 1; k < 6; k++) {
                                Level3 level3 = new Level3();
                                switch (k) {
                                    case 1:
                                        level3.title = "A型血";
                                        level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("a_count").toString());
                                        level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("a_amount").toString());
                                        level3.unit = allmap.get(hospitallist.get(i)).get(l).get("blood_name");
                                        break;
                                    case 2:
                                        level3.title = "B型血";
                                        level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("b_count").toString());
                                        level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("b_amount").toString());
                                        level3.unit = allmap.get(hospitallist.get(i)).get(l).get("blood_name");
                                        break;
                                    case 3:
                                        level3.title = "AB型血";
                                        level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("ab_count").toString());
                                        level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("ab_amount").toString());
                                        level3.unit = allmap.get(hospitallist.get(i)).get(l).get("blood_name");
                                        break;
                                    case 4:
                                        level3.title = "O型血";
                                        level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("o_count").toString());
                                        level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("o_amount").toString());
                                        level3.unit = allmap.get(hospitallist.get(i)).get(l).get("blood_name");
                                        break;
                                    case 5:
                                        level3.title = "总量";
                                        level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("all_count").toString());
                                        level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("all_amount").toString());
                                        level3.unit = allmap.get(hospitallist.get(i)).get(l).get("blood_name");
                                        break;
                                }
                                level2.child.add(level3);
                            }
                        }
                    }
                    Log.i("getblood2","getGroupCount"+mMainAdapter.getGroupCount());
                    // getGroupCount reads items directly, so the new groups can be expanded before
                    // notifyDataSetChanged is called.
                    for (int i = 0; i < mMainAdapter.getGroupCount(); i++){
                        Log.i("getblood2","getGroupCount"+i);
                        listView.expandGroup(i);
                    }
                }
            }else {
                ApplicationUtil.showNothingLayout(view, R.drawable.no_list, "信息获取失败");
            }
            // Runs on every path, so the list is redrawn after success, an empty result or a
            // failure.
            mMainAdapter.notifyDataSetChanged();
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }
    /**
     * 三级列表
     */
    class MainAdapter extends ThreeLevelExpandableAdapter {

        public MainAdapter(Context context, AdapterView.OnItemClickListener litener) {
            //必须调用父类的
            super(context, litener,widthPixels,heightPixels);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).child.size();
        }

        @Override
        public Level1 getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public Level2 getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).child.get(childPosition);
        }


        /**
         * Every id is 0 and hasStableIds is false, so ids cannot be used to tell rows apart.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds a new TextView on each call and ignores convertView; the style is fixed height,
         * grey background and a 20px left indent.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(18);
            Level1 level1 = getGroup(groupPosition);
            textView.setBackgroundColor(getResources().getColor(R.color.title_gray));
            textView.setHeight(80);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(level1.title);
            textView.setPadding(20, 0, 0, 0);
            return textView;
        }

        @Override
        public int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition) {
            // Five for every product built by GetBloodList.
            return  getGroup(firstLevelPosition).child.get(secondLevelPosition).child.size();
        }

        /**
         * Same approach as the group view but taller, with an 80px indent to show nesting under
         * the organisation.
         */
        @Override
        public View getSecondLevleView(int firstLevelPosition, int secondLevelPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView parentTextView = new TextView(mContext);
            Level2 level2 = getChild(firstLevelPosition, secondLevelPosition);
            parentTextView.setBackgroundColor(getResources().getColor(R.color.global_simple_doctorslist_bg_color));
            parentTextView.setText(level2.title);
            parentTextView.setHeight(100);

            parentTextView.setTextSize(18);
            parentTextView.setGravity(Gravity.CENTER_VERTICAL);
            parentTextView.setPadding(80, 0, 0, 0);
            return parentTextView;
        }

        /**
         * Inflates the child layout on each call and fills in the type, head count and amount. The
         * labels use the fragment's current month field rather than a value stored with the row.
         */
        @Override
        public View getThreeLevleView(int firstLevelPosition, int secondLevelPosition, int ThreeLevelPosition, View convertView, ViewGroup parent) {
            Level3 level3 = getGrandChild(firstLevelPosition, secondLevelPosition, ThreeLevelPosition);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params_next = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout boold = new LinearLayout(mContext);
            boold.setOrientation(LinearLayout.VERTICAL);
            View mview=View.inflate(getActivity(),R.layout.list_view_style_bloodpublicity_child, null);
            LinearLayout mlinear=(LinearLayout)mview.findViewById(R.id.boold_linear);
            TextView mtitle_one=(TextView)mview.findViewById(R.id.tv_blood_list1);
            TextView mtitle_two=(TextView)mview.findViewById(R.id.tv_blood_list2);
            TextView mnumber=(TextView)mview.findViewById(R.id.tv_blood_list3);
            TextView mperson=(TextView)mview.findViewById(R.id.tv_blood_list4);
            TextView mtitle_three=(TextView)mview.findViewById(R.id.tv_blood_list5);
            TextView mamount=(TextView)mview.findViewById(R.id.tv_blood_list6);
            TextView munit=(TextView)mview.findViewById(R.id.tv_blood_list7);
            mtitle_one.setText(level3.title);
            mtitle_one.setTextSize(18);
            mtitle_two.setText(level3.title + month + "月份供血人数");
            mnumber.setText(level3.number);
            mnumber.setTextColor(getResources().getColor(R.color.global_blue));
            mperson.setText("人");
            mtitle_three.setText(month + "月份供血量");
            mamount.setText(level3.amount);
            mamount.setTextColor(getResources().getColor(R.color.global_blue));
            // A raw product name of "全血" is shown in ml; every other product, including "单采", is
            // shown in U.
            if(level3.unit.equals("全血")) {
                munit.setText("ml");
            }else{
                munit.setText("U");
            }
            return mlinear;

        }

        @Override
        public Level3 getGrandChild(int groupPosition, int childPosition, int grandChildPosition) {
            return getChild(groupPosition, childPosition).child.get(grandChildPosition);
        }
    }

    /**
     * Organisation node; title carries the name plus year and month.
     */
    class Level1 {
        String title;//一级标题
        ArrayList<Level2> child = new ArrayList<Level2>();//该条目包含的二级标题
    }

    /**
     * Product node; title is the display name after the "单采" rename.
     */
    class Level2 {
        String title;

        ArrayList<Level3> child = new ArrayList<Level3>();//该条目包含的三级标题
    }

    /**
     * Blood-type row. number and amount are strings with empty values already turned into "0", and
     * unit holds the raw blood_name used to pick ml or U.
     */
    class Level3 {
        String title;
        String number;
        String amount;
        String unit;
    }
}
