/*
 * Looks up entries by an area keyword in a paged list that fetches further pages as the user
 * scrolls to the bottom. onCreate sets up the search button, the adapter, the footer and the
 * scroll listener, then loads page 1 for the default keyword. Each DepartmentListTask requests
 * pageCount rows for keyArea and page, adds them to dataList behind simpleAdapter and moves page
 * forward. Searching resets page and clears dataList before the request, so further scroll loads
 * page through the new keyword.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.veltanix.android.createUrl.bodyUrl.WC;
import com.veltanix.android.view.LoadMoreView;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构查询
 *
 */
public class BirthAgenciesActivity extends BaseActivity {
    private EditText etKeyName;
    private LoadMoreView loadMoreView;
    private ListView lvDepartment;

    private SimpleAdapter simpleAdapter;

    /**
     * Page number sent with the next request, counting from 1; each successful onPostExecute adds
     * one, whatever the size of the list returned.
     */
    private int page = 1;
    private String keyArea = "鹿城区";
    /**
     * Page size sent to the server and compared against each result; a shorter result ends paging.
     */
    private int pageCount = 20;
    /**
     * Rows shown by simpleAdapter, each a map with the keys dizhi, jgmc and lianxifs; it is
     * cleared on search and appended to on success.
     */
    private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    DepartmentListTask task;

    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // True whenever the last adapter position is visible at a scroll state change; with
            // the footer attached, that position is the footer. Example: 40 rows plus the footer
            // give a count of 41, so position 40 triggers the load.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                loadMoreView.toLoadingState();
                // The listener is detached while a page is loading so more scroll events cannot
                // request the same page twice; it is reattached after a full page or a failed
                // request.
                lvDepartment.setOnScrollListener(null);
                new DepartmentListTask().execute(keyArea, page + "", pageCount + "");
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_agencies);
        initTitle("机构查询");
        etKeyName = (EditText) findViewById(R.id.search_edit);
        Button btnSearch = (Button) findViewById(R.id.searchButton);
        lvDepartment = (ListView) findViewById(android.R.id.list);
        loadMoreView = new LoadMoreView(this, null);

        etKeyName.setHint("请输入搜索的地址名称");
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(etKeyName.getText().toString())) {
                    ToastUtil.showToast(context, "请输入名称");
                } else {
                    // The page and the rows are reset before the request, so the result is treated
                    // as a first page and an empty one shows the nothing layout.
                    page = 1;
                    keyArea = etKeyName.getText().toString();
                    dataList.clear();
                    simpleAdapter.notifyDataSetChanged();
                    new DepartmentListTask().execute(keyArea, page + "", pageCount + "");
                }
            }
        });

        // Keys and view ids pair by position: dizhi goes to the address text, jgmc to the name
        // text and lianxifs to the phone text. The click listener set earlier runs only on a later
        // click, after this assignment.
        simpleAdapter = new SimpleAdapter(context, dataList,
                R.layout.list_view_area_department, new String[]{"dizhi", "jgmc",
                "lianxifs"}, new int[]{R.id.department_address_textView,
                R.id.department_name_textView,
                R.id.department_phone_textView});
        lvDepartment.setAdapter(simpleAdapter);
        lvDepartment.setOnScrollListener(listener);
        // LoadMoreView as the footer displays the loading or ready state and is the last position
        // that the scroll check waits for.
        lvDepartment.addFooterView(loadMoreView);
        // Page 1 for the default keyArea is loaded at once, before any search.
        new DepartmentListTask().execute(keyArea, page + "", pageCount + "");

    }


    //异步加载List表
    class DepartmentListTask extends AsyncTask<String, String, Integer> {
        /**
         * Filled by getPublicMap in the background and read on the UI thread: isOK holds the
         * status code, data the payload on success and Error the message on failure.
         */
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every request, including scroll loads, shows a progress dialog, which
            // DialogManage.closeProgressDialog hides at the end of onPostExecute.
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Only the task stored in the outer task field is cancelled, and only while
                    // that field is non-null and the task is unfinished.
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(String... params) {
            //0  地址名称；1  页码；2   页数
            String url = WC.getURLWC008(params[0], params[1], params[2]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // Zero signals success; any other code ends up in handleExceptions.
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // On success, data.body.list is read and its size picks a case. Example with pageCount
            // 20: an empty page 1 shows the nothing layout; 12 rows are appended and the footer is
            // dropped; 20 rows are appended and scrolling is armed again.
            if (isOk == 0) {
                Map<String, Object> dataMap = (Map<String, Object>) (resultData.get("data"));
                Map<String, Object> bodyMap = (Map<String, Object>) dataMap.get("body");
                List<HashMap<String, String>> list = (List<HashMap<String, String>>) bodyMap.get("list");

                // An empty list on page 2 or later takes the next branch, since 0 < pageCount, and
                // drops the footer without adding rows.
                if (list.size() == 0 && page == 1) {
                    ApplicationUtil.showNothingLayout(BirthAgenciesActivity.this.getWindow(), R.drawable.no_list,
                            "没有相关部门");
                } else if (list.size() < pageCount) {
                    ApplicationUtil.dismissNothingLayout(BirthAgenciesActivity.this.getWindow());
                    dataList.addAll(list);
                    simpleAdapter.notifyDataSetChanged();
                    lvDepartment.removeFooterView(loadMoreView);
                    if (page > 1) {
                        ToastUtil.showToast(context, "已经是最后一页了", Toast.LENGTH_SHORT);
                    }
                } else {
                    ApplicationUtil.dismissNothingLayout(BirthAgenciesActivity.this.getWindow());
                    dataList.addAll(list);
                    simpleAdapter.notifyDataSetChanged();
                    lvDepartment.setOnScrollListener(listener);
                    loadMoreView.toReadyState();
                }
                // Runs in all three success cases, so even an empty first page moves page to 2.
                page++;

            } else {
                ApplicationUtil.showNothingLayout(BirthAgenciesActivity.this.getWindow(), R.drawable.no_list,
                        "没有相关部门");
                // On failure, the rows already loaded stay in the list behind the no-results
                // layout, and the scroll listener is reattached so the page can be requested again.
                lvDepartment.setOnScrollListener(listener);
                loadMoreView.toReadyState();
                // The non-zero isOK code and the response's Error text go to handleExceptions last
                // in this branch, after the list is ready for another scroll attempt.
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // The dialog is closed whether the request succeeded or failed.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }

    }
}
