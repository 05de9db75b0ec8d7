/*
 * Shows one discount record passed in by the list screen and lets the user delete it on the
 * server. The record comes in as the "youhui_action_data" serializable extra. DeleteDataTask calls
 * the delete service off the UI thread. On success it returns the same record to the caller with
 * RESULT_OK, so the list can drop it; the back button returns RESULT_CANCELED.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.readerapi.entity.YouHuiActionRecord;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

/**
 *优惠券详情界面的ui类，该类继承自AnalyticsSupportedActivity
 */
public class YouHuiActionDetailActivity extends AnalyticsSupportedActivity {

    private YouHuiActionRecord mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (YouHuiActionRecord) getIntent().getSerializableExtra("youhui_action_data");

        setContentView(R.layout.youhui_action_detail_act);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the list screen that nothing was deleted, so it keeps its
                // data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        //为删除按钮设置点击监听事件，当点击该按钮后，开启异步任务，执行删除内容。
        findViewById(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteDataTask().execute("");
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtGenerateDate = (TextView) findViewById(R.id.txt_generate_date);
        TextView txtContent = (TextView) findViewById(R.id.txt_content);
        TextView txtDate = (TextView) findViewById(R.id.txt_date);

        //设置内容
        txtTitle.setText(mData.getTitle());
        txtGenerateDate.setText(mData.getGenerateDate());
        txtContent.setText(mData.getContent());
        // The validity line joins the start and end dates with "至", as in "有效期:A至B".
        txtDate.setText("有效期:" + mData.getStartDate() + "至" + mData.getEndDate());
    }
    class DeleteDataTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog pd;
        /**
         * The default failure text is kept unless the service throws an ErrorMsgException, whose
         * message replaces it.
         */
        private String errMsg = "操作失败!";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YouHuiActionDetailActivity.this);
            pd.setMessage("正在删除...");
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task, and the isCancelled check in
                    // onPostExecute then skips both the success and failure handling.
                    DeleteDataTask.this.cancel(true);
                }
            });
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
            } catch (Exception e) {
            }

            if (!isCancelled()) {
                if (result) {
                    Toast.makeText(YouHuiActionDetailActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The deleted record goes back under the same extra key, so the list screen
                    // can find and remove it.
                    intent.putExtra("youhui_action_data", mData);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(YouHuiActionDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Success is assumed unless the delete call throws ErrorMsgException.
            boolean ret = true;
            try {
                new ContentService(getApplicationContext()).deleteYouHuiQuan(mData.getId());
            } catch (ErrorMsgException e) {
                errMsg = e.getLocalizedMessage();
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

    }
}
