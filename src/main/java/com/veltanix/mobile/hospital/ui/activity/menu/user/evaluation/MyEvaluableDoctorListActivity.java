/*
 * Lists the signed-in user's doctor evaluations and lets each one be deleted. Every resume checks
 * the session: without one it sends the user to login and finishes, and with one it builds a new
 * empty row list, binds MyAdapter to it and starts EvaluableDoctorTask. That task reads data →
 * body → list from the response and reshapes each entry into a display row in that same shared
 * list, then notifies the adapter. A delete runs EvaluableDeleteTask. On success it posts message
 * 1 to handler, which starts a new fetch, so the row disappears only when the list is reloaded
 * from the server.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.F;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.layout.SwipeLayout;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyEvaluableDoctorListActivity extends BaseActivity {
    private ListView mListView = null;
    /**
     * Row list shared by MyAdapter and initConfigsListData. It is replaced on every resume, and
     * the adapter built right after holds that same instance, so later fetches fill it in place
     * instead of reassigning it.
     */
    private List<HashMap<String, String>> map_list_register = null;
    private SimpleAdapter adapter_register;
    private EvaluableDoctorTask task;
    private MyAdapter myAdapter = null;

    /**
     * Only the layout and title are set here. Loading is left to onResume so it also runs when the
     * activity comes back to the foreground.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_evaluable_list);
        initTitle(getResources().getString(R.string.title_doctor_evaluation));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login or another screen refetches the whole
        // list.
        initEvaluable();
    }

    /**
     * 初始化评价页面数据
     */
    public void initEvaluable() {

        // Without a session the user gets a toast and goes to LoginActivity with this class as
        // "nextactivity". finish() then drops this screen from the back stack.
        if (AppContext.userSession == null) {
            ToastUtil.showToast(context,
                    R.string.user_error_nologin, 0);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("nextactivity", this.getClass());
            startActivity(intent);
            finish();
        } else {

            // A fresh list per resume; MyAdapter below is bound to this instance, not to any
            // earlier one.
            map_list_register = new ArrayList<HashMap<String, String>>();

            // 生成适配器，数据项的键与视图一一对应
            adapter_register = new SimpleAdapter(this,
                    map_list_register,// 数据源

                    R.layout.list_view_style_evaluable_item,// ListItem的XML实现

                    new String[]{"commenttime", "hospitalname",
                            "departmentname", "doctorname", "commentcontent"},

                    new int[]{R.id.diagnostic_time, R.id.diagnostic_hospital,
                            R.id.diagnostic_section, R.id.diagnostic_doctor,
                            R.id.my_comment});

            // The rows are bound by MyAdapter, which also wires the delete button. It reads the
            // same keys that initConfigsListData writes.
            myAdapter = new MyAdapter(this, map_list_register); //建立适配器
            // The layout must contain a ListView with the platform id android.R.id.list.
            mListView = (ListView) findViewById(android.R.id.list);
            mListView.setAdapter(myAdapter);


            // 执行后台任务，刷新数据
            new EvaluableDoctorTask().execute();
        }
    }

    /**
     * 初始化已评价医生信息
     */
    private void initConfigsListData(List<HashMap<String, String>> resultList,
                                     List<Map<String, String>> map_list) {

        // Clearing first keeps rows from a previous fetch from being listed twice when a refetch
        // fills the same list.
        if (resultList != null) {
            resultList.clear();
        }

        // Each server entry becomes one row. Id and code keys are copied as they are so that
        // delete can read orderobjectid later.
        for (Map<String, String> map : map_list) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("orderobjectid", map.get("orderobjectid"));
            row.put("hospitalcode", map.get("hospitalcode"));
            row.put("doctorcode", map.get("doctorcode"));
            row.put("hospitalname", map.get("hospitalname"));
            // Department and doctor get label prefixes for display; for example, departmentname
            // "X" becomes "就诊科室 ：X".
            row.put("departmentname", "就诊科室 ：" + map.get("departmentname"));
            row.put("doctorname", "就诊医生 ：" + map.get("doctorname"));
            row.put("commenttime", map.get("commenttime"));
            row.put("anonymous", map.get("anonymous"));
            row.put("usercode", map.get("usercode"));
            row.put("realname", map.get("realname"));
            // An empty comment shows "    暂无评价". Any other comment is shown with four leading
            // spaces, so "good" becomes "    good".
            row.put("commentcontent", map.get("commentcontent").isEmpty() ? "    暂无评价" : "    " + map.get("commentcontent"));

            resultList.add(row);

        }

    }

    /**
     * 自定义list适配器
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The same list object the activity fills, so getCount and getView see new rows once
         * notifyDataSetChanged is called.
         */
        private List<HashMap<String, String>> data;


        public MyAdapter(Context c, List<HashMap<String, String>> list) {
            inflater = LayoutInflater.from(c);
            data = list;

        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id; the rows have no separate stable id.
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // Inflates a new view on every call and never reuses convertView, so each row gets its
            // own SwipeLayout and its own click listener.
            View myView = inflater.inflate(R.layout.list_view_style_evaluable_item, null);


            final SwipeLayout layout = (SwipeLayout) myView.findViewById(R.id.evaluation_SwipeLayout);
            RelativeLayout relativeLayout_Delete = (RelativeLayout) myView.findViewById(R.id.evaluable_delete_button);
            TextView tv_diagnostic_hospital = (TextView) myView.findViewById(R.id.diagnostic_hospital);
            TextView tv_diagnostic_section = (TextView) myView.findViewById(R.id.diagnostic_section);
            TextView tv_diagnostic_doctor = (TextView) myView.findViewById(R.id.diagnostic_doctor);
            TextView tv_diagnostic_time = (TextView) myView.findViewById(R.id.diagnostic_time);
            TextView tv_my_comment = (TextView) myView.findViewById(R.id.my_comment);
            tv_diagnostic_hospital.setText(data.get(position).get("hospitalname"));
            tv_diagnostic_section.setText(data.get(position).get("departmentname"));
            tv_diagnostic_doctor.setText(data.get(position).get("doctorname"));
            tv_diagnostic_time.setText(data.get(position).get("commenttime"));
            tv_my_comment.setText(data.get(position).get("commentcontent"));

            // Keeps the delete area from taking focus away from the list row it sits in.
            relativeLayout_Delete.setFocusable(false);
            // The listener captures position and reads orderobjectid from data when clicked, so it
            // deletes whatever row is at that index at click time.
            relativeLayout_Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //评价删除
                    new EvaluableDeleteTask(data.get(position).get("orderobjectid")).execute();
                }
            });

            return myView;
        }
    }

    /**
     * 删除评价task
     */
    class EvaluableDeleteTask extends AsyncTask<Void, String, Integer> {
        private Map<String, Object> resultData;
        private String orderobjectid;

        public EvaluableDeleteTask(String orderobjectid) {
            this.orderobjectid = orderobjectid;
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // 0 in "isOK" means success. Any other value falls to the else branch, which shows the
            // server's "Error" text.
            if (isOk == 0) {
                ToastUtil.showToast(context, "评价删除成功", 0);
                // what = 1 is the only case handler acts on: it starts a new EvaluableDoctorTask,
                // so the list reloads.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            } else {
                ToastUtil.showToast(context,
                        resultData.get("Error").toString(), 0);
            }
            super.onPostExecute(isOk);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Void... params) {

            // The delete request URL is built from the row's orderobjectid only.
            String url = F.getURLF006(orderobjectid);
            NetTool netTool = new NetTool();
            this.resultData = netTool.getPrivateMap(url);
            // The status is whatever getPrivateMap stored under "isOK"; it is cast to Integer for
            // onPostExecute.
            return (Integer) this.resultData.get("isOK");
        }
    }


    /**
     * Created as a field, so it is bound to the main thread's looper and its handleMessage runs on
     * the UI thread; messages other than 1 are ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 执行后台任务，刷新数据
                    new EvaluableDoctorTask().execute();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 后台异步任务-获取已评价医生列表
     */
    class EvaluableDoctorTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            // A progress dialog covers the fetch. Cancelling it cancels the task held in the task
            // field if that task has not finished.
            this.dialog = DialogManage.showProgressDialog(context,
                    R.string.progress_loading_return);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if ((task != null)
                            && (task.getStatus() != Status.FINISHED)) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");

                    }
                }
            });
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Void... params) {

            // The list URL takes no arguments; which evaluations come back depends on what
            // getPrivateMap sends.
            String url = F.getURLF002();
            NetTool netTool = new NetTool();
            this.resultData = netTool.getPrivateMap(url);
            return (Integer) this.resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {

                // Expected response shape: data → body → list, where each list element is a string
                // map with the keys copied in initConfigsListData.
                Map<String, Map<String, List<Map<String, String>>>> data =
                        (Map<String, Map<String, List<Map<String, String>>>>) this.resultData.get("data");

                Map<String, List<Map<String, String>>> body =
                        (Map<String, List<Map<String, String>>>) data.get("body");
                List<Map<String, String>> resultList = (List<Map<String, String>>) body.get("list");

                // Rewrites map_list_register in place, the list MyAdapter holds, before the
                // adapter is told to redraw.
                initConfigsListData(map_list_register, resultList);

                // 查看初始化数据
                Log.i("map_list_register", "map_list_register1:" + map_list_register.toString());
                myAdapter.notifyDataSetChanged();

                // After the refresh, zero rows means the user has no evaluations, which is shown
                // as a toast.
                if (mListView.getCount() == 0) {
                    ToastUtil.showToast(context, "您还没有评价医生", 0);
                }
            } else {
                // A non-zero status goes to handleExceptions along with the server's "Error" text.
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // The progress dialog is closed on both the success and the error path.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }
}
