/*
 * Searches for entries by an area keyword and shows them in a paged list that loads the next page
 * when the user scrolls to its end. onCreate wires up the search button, the adapter, the scroll
 * listener and the footer, then starts a first DepartmentListTask with the default keyword. Each
 * task fetches one page of pageCount rows for keyArea and page, appends the rows to dataList,
 * which backs simpleAdapter, and advances page. A new search resets page to 1 and clears dataList
 * before its request, so later scroll loads continue with the new keyword.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby;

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
 * 家到您住地址查询
 *
 */
public class SreachAddressActivity extends BaseActivity {
    private EditText etKeyName;
    private LoadMoreView loadMoreView;
    private ListView lvDepartment;

    private SimpleAdapter simpleAdapter;

    /**
     * Next page to request, counting from 1; onPostExecute increments it after every successful
     * response, including an empty or short one.
     */
    private int page = 1;
    private String keyArea = "鹿城区";
    /**
     * Rows requested per page; a response with fewer rows than this is treated as the last page.
     */
    private int pageCount = 20;
    /**
     * Backing list of simpleAdapter, holding rows keyed dizhi, jgmc and lianxifs; every change to
     * it is followed by notifyDataSetChanged.
     */
    private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    DepartmentListTask task;

    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Matches on any scroll state change while the last position is visible; once the
            // footer is added, that position is the footer. Example: 20 rows plus the footer give
            // a count of 21, so the load starts when position 20 is on screen.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                loadMoreView.toLoadingState();
                // The listener is removed before the request so further scroll events cannot start
                // a second request for the same page; onPostExecute puts it back when a full page
                // arrives or the request fails.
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
        setContentView(R.layout.activity_area_sreach_address);
        initTitle(R.string.title_area_sreachAddress);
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
                    // Resetting page and clearing the rows first makes the response land as page 1
                    // of the new keyword, so an empty result shows the nothing layout.
                    page = 1;
                    keyArea = etKeyName.getText().toString();
                    dataList.clear();
                    simpleAdapter.notifyDataSetChanged();
                    new DepartmentListTask().execute(keyArea, page + "", pageCount + "");
                }
            }
        });

        // The from and to arrays pair by index: dizhi goes to the address view, jgmc to the name
        // view and lianxifs to the phone view. The click listener above only runs on a later
        // click, by which time simpleAdapter is assigned.
        simpleAdapter = new SimpleAdapter(context, dataList,
                R.layout.list_view_area_department, new String[]{"dizhi", "jgmc",
                "lianxifs"}, new int[]{R.id.department_address_textView,
                R.id.department_name_textView,
                R.id.department_phone_textView});
        lvDepartment.setAdapter(simpleAdapter);
        lvDepartment.setOnScrollListener(listener);
        // The footer shows the loading or ready state of LoadMoreView and is the last list
        // position that the scroll listener checks for.
        lvDepartment.addFooterView(loadMoreView);
        // The first load uses the default keyArea and page 1, without waiting for a search.
        new DepartmentListTask().execute(keyArea, page + "", pageCount + "");

    }


    //异步加载List表
    class DepartmentListTask extends AsyncTask<String, String, Integer> {
        /**
         * Response map written in doInBackground and read in onPostExecute: an isOK Integer, a
         * data map on success and an Error entry on failure.
         */
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog is shown for every request, including scroll loads; it is closed
            // at the end of onPostExecute through DialogManage, not through this field.
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Acts only on the task held in the outer task field, and only if that field
                    // is set and the task has not finished.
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
            // An isOK of 0 means success; onPostExecute passes any other code to handleExceptions.
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            // The success path reads data.body.list and picks a case by its size. Example with
            // pageCount 20: 0 rows on page 1 show the nothing layout; 7 rows are appended and the
            // footer is removed; 20 rows are appended and the scroll listener is reattached for
            // the next page.
            if (isOk == 0) {
                Map<String, Object> dataMap = (Map<String, Object>) (resultData.get("data"));
                Map<String, Object> bodyMap = (Map<String, Object>) dataMap.get("body");
                List<HashMap<String, String>> list = (List<HashMap<String, String>>) bodyMap.get("list");

                // An empty list on page 2 or later falls into the next branch, since 0 <
                // pageCount, and removes the footer without adding rows.
                if (list.size() == 0 && page == 1) {
                    ApplicationUtil.showNothingLayout(SreachAddressActivity.this.getWindow(), R.drawable.no_list,
                            "没有相关部门");
                } else if (list.size() < pageCount) {
                    ApplicationUtil.dismissNothingLayout(SreachAddressActivity.this.getWindow());
                    dataList.addAll(list);
                    simpleAdapter.notifyDataSetChanged();
                    lvDepartment.removeFooterView(loadMoreView);
                    if (page > 1) {
                        ToastUtil.showToast(context, "已经是最后一页了", Toast.LENGTH_SHORT);
                    }
                } else {
                    ApplicationUtil.dismissNothingLayout(SreachAddressActivity.this.getWindow());
                    dataList.addAll(list);
                    simpleAdapter.notifyDataSetChanged();
                    lvDepartment.setOnScrollListener(listener);
                    loadMoreView.toReadyState();
                }
                // Runs in all three success cases, so page also becomes 2 after an empty first
                // page.
                page++;

            } else {
                // Page is not advanced on failure, so the next scroll load asks for the same page
                // again.
                ApplicationUtil.showNothingLayout(SreachAddressActivity.this.getWindow(), R.drawable.no_list,
                        "没有相关部门");
                handleExceptions(isOk, resultData.get("Error").toString());
                lvDepartment.setOnScrollListener(listener);
                loadMoreView.toReadyState();
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }

    }

}
