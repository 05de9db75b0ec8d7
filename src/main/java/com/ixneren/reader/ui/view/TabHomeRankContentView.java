/*
 * Shows the home screen's ranking tab as a scrolling column of ranking blocks. init logs an
 * analytics event and, unless data is already loaded, starts LoadDataTask, which fetches the
 * ranking lists off the UI thread while a progress dialog shows. On success the task marks the
 * view loaded and setData rebuilds the column with one RankBlockContentView per list. On failure
 * it toasts a message and asks the owning TabHomeActivity to show its no-network view. doRefresh
 * clears the loaded flag before calling init, so it always starts a new fetch.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.reader.ui.TabHomeActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.PaiHang;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabHomeRankContentView extends ScrollView implements TabHomeActivity.TabHomeContentView {
    private LinearLayout mContentLinearLayout;
    private TabHomeActivity mOwnActivity;
    /**
     * Set to true only after a successful load; while it is false, every init call starts a fetch.
     */
    private boolean mDataLoaded;//数据是否已加载

    public TabHomeRankContentView(TabHomeActivity context) {
        super(context);
        // initView inflates the layout into this view and uses only getContext(), so it can run
        // before mOwnActivity is assigned.
        initView();
        this.mOwnActivity = context;
        // Opaque light grey; 0xf0f0f0 had alpha 0 and so drew nothing.
        setBackgroundColor(0xFFF0F0F0);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rank_content_view_layout, this);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.content_view);
    }

    @Override
    public void init() {
        // The analytics event fires on every call, including calls that find the data already
        // loaded and fetch nothing.
        MobclickAgent.onEvent(getContext(), "paihang");
        if (!mDataLoaded) {
            new LoadDataTask().execute("");
        }
    }

    //显示排行数据
    private void setData(List<PaiHang> data) {
        // Clears earlier blocks first, so a reload replaces the column instead of appending a
        // second copy.
        mContentLinearLayout.removeAllViews();
        for (PaiHang item : data) {
            // Each ranking list gets its own block, built with the owning activity as its context.
            RankBlockContentView mView = new RankBlockContentView(mOwnActivity);
            mView.setData(item);
            mContentLinearLayout.addView(mView.getView());
        }
    }

    @Override
    public void doRefresh() {
        mDataLoaded = false;
        init();
    }

    //获取排行数据的异步任务
    private class LoadDataTask extends AsyncTask<String, String, Boolean> {
        /**
         * Filled on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
         * on the UI thread after doInBackground returns, so no locking is needed.
         */
        List<PaiHang> mData = new ArrayList<PaiHang>();
        private ProgressDialog mProgressDialog = null;
        /**
         * Default toast text, replaced only when the failure is an ErrorMsgException, whose
         * localized message is shown instead.
         */
        private String errMsg = "操作失败，稍候重试！";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = true;
            try {
                // Any exception from the service call marks the load failed, not only network
                // errors.
                mData.addAll(new ContentService(mOwnActivity).getPaiHangList());
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                if (e instanceof ErrorMsgException) {
                    errMsg = e.getLocalizedMessage();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mOwnActivity);
            // Picks the wording from mDataLoaded as it stands when the task starts.
            if (!mDataLoaded) {
                mProgressDialog.setMessage("正在请求数据...");
            } else {
                mProgressDialog.setMessage("正在刷新数据...");
            }
            mProgressDialog.setIndeterminate(false);
            // Cancelable lets the user dismiss the dialog; that closes only the dialog, and the
            // fetch keeps running.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task applies nothing.
            if (!isCancelled()) {
                super.onPostExecute(result);
                // Any exception from dismiss is swallowed so the result is still applied.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                }
                if (result) {
                    mDataLoaded = true;
                    setData(mData);
                    mOwnActivity.hideNoNetworkView();
                } else {
                    Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
                    mOwnActivity.showNoneNetworkView();
                }
            }
        }
    }

    /**
     * 排行榜块显示控件
     */
    static class RankBlockContentView {
        /**
         * Root inflated without a parent; the caller adds it to the column through getView.
         */
        private View vRoot;
        private LinearLayout contentView;
        private TextView txtTitle;
        private Context mCtx;

        public RankBlockContentView(Context context) {
            this.mCtx = context;
            initView();
        }

        public Context getContext() {
            return mCtx;
        }

        public View getView() {
            return vRoot;
        }

        private void initView() {
            // With a null parent the root's own layout parameters from the XML are not applied;
            // the column's addView supplies defaults instead.
            vRoot = LayoutInflater.from(getContext()).inflate(R.layout.rank_block_view, null);
            txtTitle = (TextView) vRoot.findViewById(R.id.txt_title);
            contentView = (LinearLayout) vRoot.findViewById(R.id.content_view);
        }

        public void setData(final PaiHang data) {
            // A null or empty ranking returns before touching the views, so the block keeps its
            // inflated defaults and no rows; the caller still adds it.
            if (data == null || data.getBooks().isEmpty()) {
                return;
            }
            // Clearing first lets the same block be filled again without duplicate rows.
            contentView.removeAllViews();
            txtTitle.setText(data.getPhName());
            List<Bookbase> books = data.getBooks();
            Bookbase book = books.get(0);
            // The top book always uses the larger first-row layout with rank 1, and it is also the
            // last row when the list holds one book.
            View v = createFirstRankItem(book, books.size() == 1, 1);
            contentView.addView(v);
            int i;
            // Middle rows run from index 1 to size - 2 with rank index + 1, leaving the last book
            // for the bottom-styled row. With 3 books, index 1 becomes rank 2, the loop stops at i
            // = 2, and index 2 follows as rank 3. With 2 books the loop does not run and index 1
            // is the bottom row, ranked 2.
            for (i = 1; i < books.size() - 1; i++) {
                View itemView = createCommonRankItem(books.get(i), false, i + 1);
                contentView.addView(itemView);
            }
            // With one book i is 1, which is not below the size, so no extra row is added and the
            // single first row carries the bottom background.
            if (i < books.size()) {
                // books.size() equals i + 1 here, so the numbering stays continuous.
                v = createCommonRankItem(books.get(i), true, books.size());
                contentView.addView(v);
            }
        }

        private View createFirstRankItem(final Bookbase book, boolean isEnd, int rank) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_rank_book_item_1, null);
            // The bottom background closes the block when this row is last; otherwise the middle
            // background joins it to the next row.
            v.setBackgroundResource(isEnd ? R.drawable.boutique_book_item_bottom_bg : R.drawable.boutique_book_item_mid_bg);
            View contentView = v.findViewById(R.id.content_view);
            TextView txtRank = (TextView) v.findViewById(R.id.txt_rank);
            txtRank.setText("" + rank);
            // Ranks 1 and 2 get an orange badge and others grey; this method is only called with
            // rank 1.
            txtRank.setBackgroundColor(rank < 3 ? 0xFFFC8302 : 0xFFA0A0A5);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts BookIntroductionActivity.GetRemoteBookIntroductionInfo with the book
                    // id; the listener sits on the inner content view, not on the whole row.
                    new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext()).execute(book.getBookId());
                }
            });
            ImageView ivCover = (ImageView) v.findViewById(R.id.ranking_content_img);
            // UrlManager builds the cover URL from the stored image URL and the book id, and
            // AsyncRecylingImageLoader puts the image into the view.
            AsyncRecylingImageLoader.loadBookCoverImage(UrlManager.getBookCoverImg(book.getCoverImageUrl(), book.getBookId()), ivCover);
            TextView txtBookName = (TextView) v.findViewById(R.id.ranking_bookName);
            txtBookName.setText(book.getBookName());
            TextView txtDesc = (TextView) v.findViewById(R.id.ranking_brief);
            txtDesc.setText(book.getBookDesp());
            TextView txtBookType = (TextView) v.findViewById(R.id.ranking_book_type);
            txtBookType.setText("作者：" + book.getAuthorPenName());
            return v;
        }

        private View createCommonRankItem(final Bookbase book, boolean isEnd, int rank) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_rank_book_item_2, null);
            View contentView = v.findViewById(R.id.content_view);
            TextView txtTitle = (TextView) v.findViewById(R.id.ranking_bookName);
            txtTitle.setText(book.getBookName());
            TextView txtBookType = (TextView) v.findViewById(R.id.ranking_type);
            txtBookType.setText("分类：" + book.getCategoryName());
            TextView txtDesc = (TextView) v.findViewById(R.id.ranking_brief);
            // In this layout the brief field shows the author, while the category goes into the
            // type field.
            txtDesc.setText("作者:" + book.getAuthorPenName());
            TextView txtRank = (TextView) v.findViewById(R.id.txt_rank);
            txtRank.setText("" + rank);
            // Same top-two rule as the first row, but with drawable backgrounds; ranks here start
            // at 2, so only rank 2 gets the hot background.
            txtRank.setBackgroundResource(rank < 3 ? R.drawable.rank_hot_bg : R.drawable.rank_common_bg);
            v.setBackgroundResource(isEnd ? R.drawable.boutique_book_item_bottom_bg : R.drawable.boutique_book_item_mid_bg);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext()).execute(book.getBookId());
                }
            });
            return v;
        }
    }
}
