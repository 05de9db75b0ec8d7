/*
 * Lists the user's discount records and opens one in the detail screen when tapped. onCreate
 * attaches an adapter over the shared data list, then starts LoadDataAsyncTask, which fetches the
 * records in the background and appends them on the UI thread. The detail screen is started with
 * request code 100. When it reports a deletion, onActivityResult removes the returned record from
 * data and redraws the list, so both screens agree without reloading.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.readerapi.entity.YouHuiActionRecord;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 *优惠活动的ui类，该类继承自AnalyticsSupportedActivity
 */
public class YouHuiActionListActivity extends AnalyticsSupportedActivity {
    /**
     * Filled by LoadDataAsyncTask on the UI thread once its records have loaded, and read by the
     * adapter. The list is redrawn only after loading finishes.
     */
    List<YouHuiActionRecord> data = new ArrayList<YouHuiActionRecord>();
    ListView contentListView;
    YouHuiActionListAdapter mAdapter;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youhui_action_list_act);
        
        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouHuiActionListActivity.this.finish();
            }
        });

        contentListView = (ListView) findViewById(R.id.content_list_view);
        emptyView = findViewById(R.id.empty_view);
        mAdapter = new YouHuiActionListAdapter();
        // The empty view is shown whenever the adapter reports no items, which includes the time
        // before loading finishes.
        contentListView.setEmptyView(emptyView);
        contentListView.setAdapter(mAdapter);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                Intent intent = new Intent(YouHuiActionListActivity.this,YouHuiActionDetailActivity.class);
                // The tapped record is passed as a serializable extra under the key the detail
                // screen reads.
                intent.putExtra("youhui_action_data",mAdapter.getItem(position));
                // Request code 100 is matched in onActivityResult to recognise a result from the
                // detail screen.
                startActivityForResult(intent, 100);
			}
        });
        // data is still empty here, so this draws the empty state until the task adds records.
        mAdapter.notifyDataSetChanged();
        
        //开启异步加载数据任务
        new LoadDataAsyncTask().execute("");
    }

    /**
     *处理详情页返回的结果：删除成功后，从列表中移除对应的优惠记录并刷新列表
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 100 && resultCode == RESULT_OK){
            YouHuiActionRecord r = (YouHuiActionRecord) intent.getSerializableExtra("youhui_action_data");
            // contains and remove compare with equals, so the record returned by the detail screen
            // must be equal to the one in the list to be removed; otherwise the list stays
            // unchanged.
            if(data.contains(r)){
                data.remove(r);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    class LoadDataAsyncTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog pd;
        /**
         * The default failure text is replaced by the exception message when the service throws
         * ErrorMsgException.
         */
        private String errMsg = "获取数据失败!";
        private List<YouHuiActionRecord> records;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YouHuiActionListActivity.this);
            pd.setMessage("正在获取数据...");
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task, and the isCancelled check in
                    // onPostExecute then skips adding data and the error toast.
                    LoadDataAsyncTask.this.cancel(true);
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
                    // The fetched records are appended on the UI thread, so the adapter only sees
                    // data change on that thread.
                    data.addAll(records);
                    contentListView.setEmptyView(emptyView);
                    // Setting the empty view and adapter again and then notifying forces the list
                    // to redraw with the new records.
                    contentListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(YouHuiActionListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = true;
            try {
                // onPostExecute appends them and data is not cleared first, so every run adds to
                // the existing records.
                records = new ContentService(getApplicationContext()).getYouHuiRecords(null);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                errMsg = e.getLocalizedMessage();
                // Only ErrorMsgException is caught; in that case records stays unset and the false
                // result stops onPostExecute from reading it.
                ret = false;
            }
            return ret;
        }

    }


    class YouHuiActionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter has no copy of its own; it reads the activity's data list directly, so
            // changes there show after notifyDataSetChanged.
            return data.size();
        }

        @Override
        public YouHuiActionRecord getItem(int pos) {
            return data.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0, so the click listener finds the record by position instead.
            return 0;
        }

        /**
         * 重用convertView，通过ViewHolder缓存子view，不用每次都findViewById(...);
         * @param pos
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is passed in; recycled rows keep
                // their ViewHolder in the tag.
                convertView = getLayoutInflater().inflate(R.layout.youhui_action_list_item, null);
                ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.setData(getItem(pos));
            return convertView;
        }

        class ViewHolder {
            TextView txtTitle;
            TextView txtGenerateDate;
            TextView txtContent;

            //找到并保存view
            public ViewHolder(View v) {
                txtTitle = (TextView) v.findViewById(R.id.txt_title);
                txtGenerateDate = (TextView) v.findViewById(R.id.txt_generate_date);
                txtContent = (TextView) v.findViewById(R.id.txt_content);
            }

            //更新view
            public void setData(YouHuiActionRecord item) {
                txtTitle.setText(item.getTitle());
                txtGenerateDate.setText(item.getGenerateDate());
                // The content and validity period are joined into one text view, with the dates on
                // a new line after the content.
                txtContent.setText(item.getContent() + "\n有效期:" + item.getStartDate() + "至" + item.getEndDate());
            }
        }

    }


}
