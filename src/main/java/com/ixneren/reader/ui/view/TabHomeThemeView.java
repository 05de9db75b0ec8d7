/*
 * Shows the home screen's theme tab as a list of themes, each with a name, introduction and cover.
 * init starts LoadDataTask unless themes are already loaded. On success, setData refills the
 * shared mData list that ZhuanTiAdapter reads and notifies the list; on failure, the owning
 * TabHomeActivity shows its no-network view. Tapping a theme first fetches a page of its books
 * through CommonBookListActivity.LoadDataTaskWithPage, then opens ThemeListActivity with that page
 * in the intent. doRefresh clears the loaded flag so init fetches again.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.CommonBookListActivity;
import com.ixneren.reader.ui.ILoadData;
import com.ixneren.reader.ui.TabHomeActivity;
import com.ixneren.reader.ui.ThemeListActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.ZhuanTi;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
public class TabHomeThemeView extends LinearLayout implements TabHomeActivity.TabHomeContentView {
    /**
     * Shared by setData and the adapter. It is changed in place and never reassigned, so the
     * adapter always reads the current list.
     */
    private List<ZhuanTi> mData = new ArrayList<ZhuanTi>();
    private ListView contentListView;
    private ZhuanTiAdapter myAdapter;
    private boolean dataLoaded;
    private TabHomeActivity mOwnActivity;

    public TabHomeThemeView(TabHomeActivity context) {
        super(context);
        // mOwnActivity is assigned after initView runs; initView uses only getContext().
        initView();
        this.mOwnActivity = context;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_list_content_layout, this);
        contentListView = (ListView) findViewById(R.id.content_list_view);
        myAdapter = new ZhuanTiAdapter();
        contentListView.setAdapter(myAdapter);
        // The ListView shows this view while mData is empty, including before the first load
        // finishes.
        contentListView.setEmptyView(findViewById(R.id.empty_view));
        myAdapter.notifyDataSetChanged();
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A click first fetches the theme's first page of books. It then opens
                // ThemeListActivity with that page, so the list screen starts already filled.
                // The theme is taken at click time, so a refresh of mData meanwhile changes nothing.
                final ZhuanTi theme = myAdapter.getItem(position);
                // LoadDataTaskWithPage gets a callback: getDataWithPage supplies books for an
                // offset and page size, and doLoadFinished receives the resulting page.
                new CommonBookListActivity.LoadDataTaskWithPage(getContext(), new ILoadData<Bookbase>() {
                    @Override
                    public void doLoadFinished(boolean isFinished, List<Bookbase> data, boolean hasNextPage) {
                        Intent intent = new Intent(getContext(), ThemeListActivity.class);
                        // ThemeListActivity gets the theme id and title under these keys, and the
                        // first page under book_data.
                        intent.putExtra("theme_id", theme.ztId);
                        intent.putExtra("theme_title", theme.ztName);
                        CommonBookListActivity.LoadDataStartIntentData bookData = new CommonBookListActivity.LoadDataStartIntentData();
                        // The page's books and hasNextPage are wrapped in LoadDataStartIntentData
                        // so they travel as one extra.
                        bookData.mBookData.addAll(data);
                        bookData.hasNextPage = hasNextPage;
                        intent.putExtra("book_data", bookData);
                        // Started from getContext(), which is the TabHomeActivity passed to the
                        // constructor.
                        getContext().startActivity(intent);
                    }

                    @Override
                    public List<Bookbase> getDataWithPage(int offset, int pageCount) throws Exception {
                        String themeId = theme.ztId;
                        // offset and pageCount come from the task and are passed unchanged to the
                        // theme-books request.
                        return new ContentService(getContext()).getZhuanTiBooks(themeId, offset, pageCount);
                    }
                }).execute("");
            }
        });
    }

    @Override
    public void init() {
        // Only fetches while dataLoaded is false; a failed load leaves it false, so calling init
        // again retries.
        if (!dataLoaded) {
            new LoadDataTask().execute("");
        }
    }

    //显示专题数据
    private void setData(List<ZhuanTi> data) {
        // Clears and refills in place, then notifies, so the adapter shows the new themes on its
        // next getView; this runs on the UI thread from onPostExecute.
        mData.clear();
        mData.addAll(data);
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void doRefresh() {
        dataLoaded = false;
        init();
    }

    //获取专题数据的异步任务
    private class LoadDataTask extends AsyncTask<String, String, Boolean> {
        /**
         * Task-local result list; mData is not touched until onPostExecute succeeds, so a failed
         * fetch leaves the shown themes as they were.
         */
        List<ZhuanTi> data = new ArrayList<ZhuanTi>();
        private ProgressDialog mProgressDialog = null;
        private String errMsg = "操作失败，稍候重试！";

        @Override
        protected Boolean doInBackground(String... params) {
            // Starts false and becomes true only after addAll returns, so any exception leaves it
            // false.
            Boolean isSuccess = false;
            try {
                data.addAll(new ContentService(mOwnActivity).getZhuanti());
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Only an ErrorMsgException replaces the default toast text with its own localized
                // message.
                if (e instanceof ErrorMsgException) {
                    errMsg = e.getLocalizedMessage();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mOwnActivity);
            if (!dataLoaded) {
                mProgressDialog.setMessage("正在请求数据...");
            } else {
                mProgressDialog.setMessage("正在刷新数据...");
            }
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task applies nothing.
            if (!isCancelled()) {
                super.onPostExecute(result);
                // Any exception from dismiss is swallowed so the result is still handled.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                }
                if (result) {
                    dataLoaded = true;
                    setData(data);
                    mOwnActivity.hideNoNetworkView();
                } else {
                    Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
                    mOwnActivity.showNoneNetworkView();
                }
            }
        }
    }

    private class ZhuanTiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The size is read live from mData, so the count follows setData once it notifies.
            return mData.size();
        }

        @Override
        public ZhuanTi getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and tagged with a ViewHolder; recycled rows reuse the
            // tag, so findViewById runs only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.boutique_book_item_view, null);
                ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.setData(getItem(position));
            return convertView;
        }

        class ViewHolder {
            /**
             * Holds the theme last bound to this row and changes each time the row is recycled.
             */
            ZhuanTi bookData;
            TextView txtBookName, txtBookBrief, txtBookType;
            ImageView ivCover;

            public ViewHolder(View v) {
                txtBookName = (TextView) v.findViewById(R.id.ranking_bookName);
                txtBookBrief = (TextView) v.findViewById(R.id.ranking_brief);
                txtBookType = (TextView) v.findViewById(R.id.ranking_bookType);
                ivCover = (ImageView) v.findViewById(R.id.ranking_content_img);
            }

            public void setData(ZhuanTi data) {
                this.bookData = data;
                txtBookName.setText(data.ztName);
                txtBookBrief.setText(data.ztIntroduction);
                // Themes have no type line, so the type field is hidden on every bind.
                txtBookType.setVisibility(View.GONE);
                // The cover URL is built from the theme id, with no stored image URL.
                AsyncRecylingImageLoader.loadBookCoverImage(UrlManager.getBookCoverImg("", data.ztId), ivCover);
            }
        }
    }
}
