/*
 * Collects feedback text and an optional phone number, and sends them in the background through
 * SubmitFeedbackTask when the user taps submit. A progress dialog stays open while the request
 * runs. A result code of 0 shows a thank-you toast and closes the screen; any other code goes to
 * handleExceptions with the Error text.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltanix.android.createUrl.bodyUrl.J;
import com.veltanix.android.createUrl.domain.FeedBack;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    @Bind(R.id.content_editText)
    EditText mETContent;
    @Bind(R.id.phone_editText)
    EditText mETPhone;
    @Bind(R.id.submit_textView)
    TextView mTVSubmit;

    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        // ButterKnife.bind must come after setContentView, because it looks up the bound views in
        // the layout that was just set.
        ButterKnife.bind(this);

        initTitle(R.string.title_user_feedBack,R.id.submit_textView);

        mTVSubmit.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.submit_textView)
    public void clickSubmit() {
        // Only the content is required; an empty phone is allowed.
        if (TextUtils.isEmpty(mETContent.getText())){
            ToastUtil.showToast(this,"请输入意见内容。", Toast.LENGTH_LONG);
        }else {
            // params[0] is the untrimmed content and params[1] is the trimmed phone, in the order
            // doInBackground reads them.
            new SubmitFeedbackTask().execute(mETContent.getText().toString(),mETPhone.getText().toString().trim());
        }
    }

    /**
     * 提交意见反馈
     */
    private class SubmitFeedbackTask extends AsyncTask<String, Integer, Integer> {
        private Map<String, Object> resultStr;

        @Override
        protected void onPreExecute() {
            DialogManage.showProgressDialog(context,this);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // An empty phone is sent as "空" rather than an empty string.
            FeedBack feedBack = new FeedBack(code,"1",params[0],params[1].equals("")?"空":params[1]);
            String url = J.getURLJ001(feedBack);
            //请求数据
            NetTool netTool = new NetTool();
            resultStr = netTool.getPublicMap(url);

            return (Integer) resultStr.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk.intValue() == 0) {
                ToastUtil.showToast(FeedBackActivity.this, "提交成功，感谢您为我们提出的宝贵意见，我们将及时进行处理。", Toast.LENGTH_SHORT);
                // The screen is finished only on success, so a failed submission keeps the typed
                // text for a retry.
                finish();
            } else {
                FeedBackActivity.this.handleExceptions(isOk,resultStr.get("Error").toString());

            }

            //关闭ProgressDialog窗体
            DialogManage.closeProgressDialog();

            super.onPostExecute(isOk);
        }
    }
}
