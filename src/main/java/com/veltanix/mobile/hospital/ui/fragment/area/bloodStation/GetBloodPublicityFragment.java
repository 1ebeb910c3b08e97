/*
 * Builds a monthly blood-collection summary as a three-level expandable list: collection site,
 * then donation kind, then per-blood-type counts and amounts. onCreateView works out the target
 * month, taken from the arguments or the current date, and starts GetBloodList with a
 * first-to-last-day time range. In onPostExecute the task groups the returned rows by org_name
 * into Level1, Level2 and Level3 objects stored in items. MainAdapter reads items directly for
 * every count and view, so the list only changes when notifyDataSetChanged is called after items
 * is rebuilt. The month and year fields are shared by the query range, the group titles and the
 * labels on the leaf rows.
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

/**
 * ClassName:     GetBloodPublicityFragment
 * 功能描述: 显示公告类表
 */
public class GetBloodPublicityFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View view;
    /**
     * Shared model of the expandable list: the task fills it and MainAdapter reads it for every
     * count and view.
     */
    private ArrayList<Level1> items;
    private ExpandableListView listView;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private MainAdapter mMainAdapter;
    /**
     * Month counted from 1, as it appears in the query strings and in the "月" labels.
     */
    private int month;
    private int year;
    /**
     * Query prefix in "year-month" form with no zero padding, for example "Y-4" for April.
     */
    private String BloodDate;
    private GetBloodList task;
    private int day;
    /**
     * Screen size in pixels, passed to the ThreeLevelExpandableAdapter constructor.
     */
    int heightPixels;
    int widthPixels;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = View.inflate(getActivity(), R.layout.fragment_get_blood_publicity, null);
        context = view.getContext();

        items = new ArrayList<Level1>();
        listView = view.findViewById(R.id.list);
        listView.setGroupIndicator(null);

        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);// 给 myCalendar 设置当前日期

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        year = mycalendar.get(Calendar.YEAR); // 获取当前年份
        // Calendar.MONTH starts at 0, so 1 is added to get the month number used in labels and
        // queries.
        month = mycalendar.get(Calendar.MONTH) + 1;// 获取当前月份
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        int Maxday = getDaysByYearMonth(year, month);
        // When no "BloodDate" argument is given, the current month is used; otherwise the caller
        // must also supply "Bloodmonth" and "Bloodyear", and Maxday is worked out again for that
        // month.
        if (getArguments().getString("BloodDate") == null) {
            BloodDate = year + "-" + month;
            Log.i("BloodDate", "默认采血时间：" + year + "-" + month);
        } else {
            BloodDate = getArguments().getString("BloodDate");
            month = getArguments().getInt("Bloodmonth");
            year = getArguments().getInt("Bloodyear");
            Maxday = getDaysByYearMonth(year, month);
        }
        Log.i("Date", BloodDate);
        task = new GetBloodList();
        // Sends the whole month as a range: for April, Maxday is 30, so the two strings are
        // BloodDate + "-01 00:00:00" and BloodDate + "-30 23:59:59".
        task.execute(BloodDate + "-01 00:00:00", BloodDate + "-" + Maxday + " 23:59:59");
        /**
         * listView 子项点击的响应（空实现）
         */
        mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };

        mMainAdapter = new MainAdapter(context, mOnItemClickListener);


        // At this point items has not been filled, because onPostExecute runs on the main thread
        // only after this method returns; the expansion that shows data happens in onPostExecute.
        for (int i = 0; i < mMainAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);        //参数是 被展开的 组的 position
        }
        listView.setAdapter(mMainAdapter);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取指定年月的天数
     */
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
     * Fetches the month's rows and rebuilds items; params[0] and params[1] are the start and end
     * strings passed to execute.
     */
    class GetBloodList extends AsyncTask<String, String, Integer> {

        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling through the dialog stops the task, and then onPostExecute is
                    // skipped, so items is left as it was.
                    if ((task != null) && (task.getStatus() != Status.FINISHED)) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = BS.getURLBS010(params[0], params[1]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {

            // On any status other than 0, items keeps its previous content and the empty-state
            // layout is shown instead.
            if (isOk == 0) {
                Map<String, Map<String, Object>> allmap2 = (Map<String, Map<String, Object>>)
                        resultData.get("data");
                List<HashMap<String, String>> list = (List<HashMap<String, String>>) allmap2.get("body").get("list");
                items.clear();
                // Collects the distinct org_name values in the order they first appear; each row
                // must have a non-null org_name.
                ArrayList<String> hospitallist = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (!hospitallist.contains(list.get(i).get("org_name").toString())) {
                        hospitallist.add(list.get(i).get("org_name").toString());
                    }
                }
                // Maps each site name to all of its rows. Example: rows [X/全血, Y/单采, X/单采] give
                // hospitallist [X, Y], where X holds two rows and Y holds one.
                HashMap<String, List<HashMap<String, String>>> allmap = new HashMap<>();
                for (int m = 0; m < hospitallist.size(); m++) {
                    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
                    for (int n = 0; n < list.size(); n++) {
                        if (hospitallist.get(m).equals(list.get(n).get("org_name").toString())) {
                            tempList.add(list.get(n));
                        }
                    }
                    allmap.put(hospitallist.get(m), tempList);
                }
                for (int i = 0; i < hospitallist.size(); i++) {
                    Level1 level1 = new Level1();
                    // Each site becomes a group titled with its name and the queried year and
                    // month.
                    level1.title = hospitallist.get(i) + "(" + year + "年" + month + "月" + ")";
                    Log.i("getblood", list.get(i).get("org_name").toString());
                    items.add(level1);
                    for (int l = 0; l < allmap.get(hospitallist.get(i)).size(); l++) {
                        Level2 level2 = new Level2();
                        // Rows whose don_what is "单采" are shown as "成分血"; any other value is used
                        // as the second-level title unchanged.
                        if (allmap.get(hospitallist.get(i)).get(l).get("don_what").equals("单采")) {
                            level2.title = "成分血";
                        } else {
                            level2.title = allmap.get(hospitallist.get(i)).get(l).get("don_what");
                        }

                        level1.child.add(level2);
                        // k runs from 1 to 5 and builds one leaf each for A, B, AB and O, plus the
                        // total, always in that order.
                        for (int k = 1; k < 6; k++) {
                            Level3 level3 = new Level3();
                            switch (k) {
                                case 1:
                                    level3.title = "A型血";
                                    // Counts and amounts must be present as strings; an empty
                                    // string is shown as "0".
                                    level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("a_count").toString());
                                    level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("a_amount").toString());
                                    // The leaf keeps the raw don_what, not the renamed title,
                                    // because getThreeLevleView picks the unit from it.
                                    level3.unit = allmap.get(hospitallist.get(i)).get(l).get("don_what");
                                    break;
                                case 2:
                                    level3.title = "B型血";
                                    level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("b_count").toString());
                                    level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("b_amount").toString());
                                    level3.unit = allmap.get(hospitallist.get(i)).get(l).get("don_what");
                                    break;
                                case 3:
                                    level3.title = "AB型血";
                                    level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("ab_count").toString());
                                    level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("ab_amount").toString());
                                    level3.unit = allmap.get(hospitallist.get(i)).get(l).get("don_what");
                                    break;
                                case 4:
                                    level3.title = "O型血";
                                    level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("o_count").toString());
                                    level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("o_amount").toString());
                                    level3.unit = allmap.get(hospitallist.get(i)).get(l).get("don_what");
                                    break;
                                case 5:
                                    level3.title = "总量";
                                    level3.number = returnZero(allmap.get(hospitallist.get(i)).get(l).get("all_count").toString());
                                    level3.amount = returnZero(allmap.get(hospitallist.get(i)).get(l).get("all_amount").toString());
                                    level3.unit = allmap.get(hospitallist.get(i)).get(l).get("don_what");
                                    break;

                            }
                            level2.child.add(level3);
                        }
                    }
                }
                Log.i("getblood", "getGroupCount" + mMainAdapter.getGroupCount());
                // Expands each new group so the second level is visible without a tap.
                for (int i = 0; i < mMainAdapter.getGroupCount(); i++) {
                    Log.i("getblood", "getGroupCount" + i);
                    listView.expandGroup(i);        //参数是 被展开的 组的 position
                }

            } else {
                ApplicationUtil.showNothingLayout(view, R.drawable.no_list, "没有采血信息");
            }

            // Called on both branches, so the adapter redraws after items is rebuilt, or with the
            // old data after a failure.
            mMainAdapter.notifyDataSetChanged();
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }

    }

    /**
     * Turns an empty string into "0" and returns any other string unchanged; expects a non-null
     * argument because equals is called on it.
     */
    public static String returnZero(String temp) {
        String zero = "0";
        if (!temp.equals("")) {
            zero = temp;
        }
        return zero;
    }

    /**
     * 一级目录
     */
    class Level1 {
        /**
         * Group title (site name with month), and its donation-kind children.
         */
        String title;
        ArrayList<Level2> child = new ArrayList<Level2>();
    }

    /**
     * 二级目录
     */
    class Level2 {
        /**
         * Donation-kind title and its five leaves.
         */
        String title;
        ArrayList<Level3> child = new ArrayList<Level3>();
    }

    /**
     * 三级目录
     */
    class Level3 {
        /**
         * number and amount are display strings; unit holds the raw don_what used to choose the
         * unit label.
         */
        String number;
        String amount;
        String unit;
        String title;
    }

    /**
     * 适配器
     */
    class MainAdapter extends ThreeLevelExpandableAdapter {

        /**
         * Passes the screen size on to the three-level base adapter, which uses mContext for
         * building views.
         */
        public MainAdapter(Context context, AdapterView.OnItemClickListener litener) {
            super(context, litener, widthPixels, heightPixels);
        }

        @Override
        public int getGroupCount() {
            // All counts and lookups read items at call time, so its size must not change between
            // a change to items and notifyDataSetChanged.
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
         * Every id is 0 and hasStableIds is false, so the list identifies rows by position only.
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
         * Builds a new TextView on each call instead of reusing convertView.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(18);
            Level1 item = getGroup(groupPosition);
            textView.setBackgroundColor(getResources().getColor(R.color.title_gray));
            textView.setHeight(80);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(item.title);
            textView.setPadding(20, 0, 0, 0);
            return textView;
        }

        /**
         * Leaf count of one donation-kind row, which is five for every row the task builds.
         */
        @Override
        public int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition) {
            return getGroup(firstLevelPosition).child.get(secondLevelPosition).child.size();
        }

        @Override
        public View getSecondLevleView(int firstLevelPosition, int secondLevelPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView parentTextView = new TextView(mContext);
            Level2 item2 = getChild(firstLevelPosition, secondLevelPosition);
            parentTextView.setBackgroundColor(getResources().getColor(R.color.global_simple_doctorslist_bg_color));
            parentTextView.setText(item2.title);
            parentTextView.setHeight(100);
            parentTextView.setTextSize(18);
            parentTextView.setGravity(Gravity.CENTER_VERTICAL);
            parentTextView.setPadding(80, 0, 0, 0);
            return parentTextView;
        }

        @Override
        public View getThreeLevleView(int firstLevelPosition, int secondLevelPosition, int ThreeLevelPosition, View convertView, ViewGroup parent) {
            Level3 item3 = getGrandChild(firstLevelPosition, secondLevelPosition, ThreeLevelPosition);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams layoutLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linerLayout = new LinearLayout(mContext);
            linerLayout.setOrientation(LinearLayout.VERTICAL);
            View mview = View.inflate(getActivity(), R.layout.list_view_style_bloodpublicity_child, null);
            LinearLayout linearLayout1 = mview.findViewById(R.id.boold_linear);
            TextView textView1 = mview.findViewById(R.id.tv_blood_list1);
            TextView textView2 = mview.findViewById(R.id.tv_blood_list2);
            TextView textView3 = mview.findViewById(R.id.tv_blood_list3);
            TextView textView4 = mview.findViewById(R.id.tv_blood_list4);
            TextView textView5 = mview.findViewById(R.id.tv_blood_list5);
            TextView textView6 = mview.findViewById(R.id.tv_blood_list6);
            TextView textView7 = mview.findViewById(R.id.tv_blood_list7);
            textView1.setText(item3.title);
            textView1.setTextSize(18);
            textView2.setText(item3.title + month + "月份献血人数");
            textView3.setText(item3.number);
            textView3.setTextColor(getResources().getColor(R.color.global_blue));
            textView4.setText("人");
            textView5.setText(month + "月份献血量");
            textView6.setText(item3.amount);
            textView6.setTextColor(getResources().getColor(R.color.global_blue));
            // The unit label is "ml" only when don_what is "全血"; every other kind, including "单采",
            // shows "U".
            if (item3.unit.equals("全血")) {
                textView7.setText("ml");
            } else {
                textView7.setText("U");
            }
            // The returned view is the boold_linear container taken from the inflated layout.
            return linearLayout1;
        }

        @Override
        public Level3 getGrandChild(int groupPosition, int childPosition, int grandChildPosition) {
            // Resolves a leaf through getChild, so all three indexes must be within the ranges
            // given by the count methods.
            return getChild(groupPosition, childPosition).child.get(grandChildPosition);
        }
    }

}
