/*
 * Lets the user write a review for one appointment, named by the YYLSH extra, and submit it. The
 * submit button is enabled only while the comment is non-empty, and a counter shows the current
 * length after every edit. Submit runs DoctorEvaluationTask, which sends the appointment id and
 * the comment text; the testcancel button runs DeleteEvaluationTask, which sends a fixed comment
 * id. Both tasks show a progress dialog and keep the response in the shared resultData field; on
 * isOK 0 they toast and close the screen, otherwise they pass the Error text to handleExceptions.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.createUrl.bodyUrl.F;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

public class DoctorEvaluationActivity extends BaseActivity {
    private EditText etComment;   // 评论内容编辑输入框
    private Button submit;        // 提交按钮
    /**
     * Shows the comment length through the textCount format string.
     */
    private TextView tvTextCount;
    private DoctorEvaluationTask task;
    /**
     * Written by whichever task's background step runs and read in that task's onPostExecute.
     */
    private Map<String, Object> resultData;
    private Button test;
    /**
     * Appointment serial from the launching intent; it is sent with every submitted comment.
     */
    private String yylsh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_evaluation);
        initTitle(R.string.title_doctor_evaluation);

        // The launching intent must carry an extras bundle; the YYLSH entry becomes yylsh.
        yylsh = getIntent().getExtras().getString("YYLSH"); //接收传递来的参数
        test = (Button) findViewById(R.id.testcancel);
        submit = (Button) findViewById(R.id.submit_comment);
        etComment = (EditText) findViewById(R.id.comment);
        // Submit starts disabled because the comment field starts empty; the text watcher turns it
        // on.
        submit.setEnabled(false);


        tvTextCount = (TextView) findViewById(R.id.textCount);
        // The counter starts at 0 to match the empty field.
        tvTextCount.setText(
                String.format(getResources().getString(R.string.textCount), 0));

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteEvaluationTask().execute();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DoctorEvaluationTask().execute();
            }
        });

        etComment.addTextChangedListener(new TextWatcher() {
            // The format string is read once when the watcher is made and reused for every change.
            final String mTextCount = getResources().getString(R.string.textCount);

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The length of the whole field is used, not the count argument; deleting the last
                // character gives 0 and disables submit.
                int len = etComment.getText().length();
                submit.setEnabled(len != 0);// 如果评论内容长度为0，不能提交
                tvTextCount.setText(String.format(mTextCount, len));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /*
	 * 提交评论异步任务
	 */
    class DoctorEvaluationTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context,
                    getResources().getString(R.string.progress_loading_return));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The comment is sent as typed, without trimming, together with the appointment
            // serial.
            String url = F.getURLF001(yylsh, // 预约流水号
                    etComment.getText().toString()); // 具体评价内容

            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);

            // The isOK entry of the response decides the outcome in onPostExecute.
            return (Integer) resultData.get("isOK");
        }

        protected void onPostExecute(Integer iSIOK) {
            // The Integer status is unboxed; 0 means the server accepted the comment.
            if (iSIOK == 0) {
                ToastUtil.showToast(DoctorEvaluationActivity.this,
                        getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT);
                // 关闭此Activity
                DoctorEvaluationActivity.this.finish();

            } else {
                // Any non-zero status goes to handleExceptions with the server's Error text and
                // the screen stays open.
                handleExceptions(iSIOK, resultData.get("Error").toString());
            }
            // The dialog closes on both paths, after finish has been requested on success.
            DialogManage.closeProgressDialog();
            super.onPostExecute(iSIOK);
        }

    }

    /*
	 * 删除评论异步任务
	 */
    class DeleteEvaluationTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context,
                    getResources().getString(R.string.progress_loading_return));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The comment id is a fixed string here, not taken from the intent or from an earlier
            // response.
            String url = F.getURLF006("54894a50b8ef803147ebc371"); // 评论编号
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);

            return (Integer) resultData.get("isOK");
        }

        protected void onPostExecute(Integer iSIOK) {
            // Success shows the same submit-success message as submitting and closes the screen.
            if (iSIOK == 0) {
                ToastUtil.showToast(DoctorEvaluationActivity.this,
                        getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT);
                // 关闭此Activity
                DoctorEvaluationActivity.this.finish();

            } else {
                // A failed delete reports the Error text and leaves the screen open.
                handleExceptions(iSIOK, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(iSIOK);
        }
    }



}
