/*
 * Shows a scrolling home-tab page of book category blocks loaded from the content service. init()
 * records an analytics event and, until a load has succeeded, starts LoadDataTask, which fetches
 * the main categories off the UI thread, shows a progress dialog, and on success hands them to
 * setData. setData builds one CategoryBlockContentView per non-empty main category, and each block
 * lays out its categories four to a row. Tapping a category either opens the voice-book list or
 * preloads a first page of books before opening the category list. doRefresh clears the loaded
 * flag so the next init() fetches again.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.CategoryListActivity;
import com.ixneren.reader.ui.CommonBookListActivity;
import com.ixneren.reader.ui.ILoadData;
import com.ixneren.reader.ui.TabHomeActivity;
import com.ixneren.reader.ui.VoiceClassifyContentActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.BookbaseType;
import com.ixneren.readerapi.entity.MainCategory;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socom.Log;

import java.util.ArrayList;
import java.util.List;

public class TabHomeCategoryContentView extends ScrollView implements TabHomeActivity.TabHomeContentView {

    private TabHomeActivity mOwnActivity;
    private LinearLayout mContentLinearLayout;

    /**
     * Set only after a successful load. It stops init() from reloading each time the tab is shown,
     * and doRefresh clears it.
     */
    private boolean mDataLoaded;

    public TabHomeCategoryContentView(TabHomeActivity context) {
        super(context);
        mOwnActivity = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rank_content_view_layout, this);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.content_view);
    }

    @Override
    public void init() {
        // The event is recorded on every call, even when no load follows.
        MobclickAgent.onEvent(this.getContext(), "fenlei");
        if (!mDataLoaded) {
            new LoadDataTask().execute("");
        }
    }

    private void setData(List<MainCategory> data) {
        // Clearing first lets a refresh replace the blocks instead of appending a second copy.
        mContentLinearLayout.removeAllViews();
        String ids[] = new String[]{"nanpin", "nvpin", "chuban"};
        for (int i = 0; i < data.size(); i++) {
            MainCategory item = data.get(i);
            // Empty categories are skipped, but i still counts them, so prefixes and backgrounds
            // follow the position in the full list. For example, i = 4 gets prefix ids[1] and
            // background style_1 + 1, even if earlier entries produced no block.
            if (!item.categorys.isEmpty()) {
                CategoryBlockContentView mView = new CategoryBlockContentView(mOwnActivity);
                mView.setTagPrex(ids[i % ids.length]);
                // title background cycles through three consecutive drawable resources
                mView.setData(item, i % 3 + R.drawable.category_nagv_bg_style_1);
                mContentLinearLayout.addView(mView.getView());
            }
        }
    }

    /**
     * Results go into the task's own list and reach setData only in onPostExecute, so the UI is
     * touched only on the main thread.
     */
    private class LoadDataTask extends AsyncTask<String, String, Boolean> {
        List<MainCategory> mData = new ArrayList<MainCategory>();
        /**
         * Default message for the toast. Only an ErrorMsgException replaces it with its own
         * message; any other exception keeps this text.
         */
        private String errMsg = "操作失败，稍候重试！";
        private ProgressDialog mProgressDialog = null;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = true;
            try {
                // One service call returns every main category. Any exception from it turns the
                // whole load into a failure.
                mData.addAll(new ContentService(mOwnActivity).getMainCategorys());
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
            if (!mDataLoaded) {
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
            // A cancelled task leaves the dialog and the views as they are.
            if (!isCancelled()) {
                super.onPostExecute(result);
                // A failure while dismissing is swallowed so the result is still applied below.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                if (result) {
                    mDataLoaded = true;
                    setData(mData);
                    mOwnActivity.hideNoNetworkView();
                } else {
                    // On failure the current blocks stay in place, the activity shows its
                    // no-network view, and a toast shows errMsg.
                    mOwnActivity.showNoneNetworkView();
                    Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void doRefresh() {
        mDataLoaded = false;
        init();
    }

    /**
     * Holds one inflated block: a title plus a column of rows. setTagPrex must be called before
     * setData, because the tags are assigned while the rows are built.
     */
    static class CategoryBlockContentView {
        private LinearLayout contentView;
        private TextView txtTitle;

        private View vRoot;

        private Context mCtx;

        public CategoryBlockContentView(Context context) {
            mCtx = context;
            initView();
        }

        public Context getContext() {
            return mCtx;
        }

        public View getView() {
            return vRoot;
        }

        private void initView() {
            vRoot = LayoutInflater.from(getContext()).inflate(R.layout.category_block_view, null);
            txtTitle = (TextView) vRoot.findViewById(R.id.txt_title);
            contentView = (LinearLayout) vRoot.findViewById(R.id.content_view);
        }

        public void setData(MainCategory data, int bgResId) {
            if (data != null && !data.categorys.isEmpty()) {
                // Stored before the rows are built. The click listeners read it at tap time to
                // decide which screen to open.
                mType = data.type;
                contentView.setBackgroundResource(R.drawable.category_block_bg);
                contentView.removeAllViews();
                txtTitle.setText(data.name);
                txtTitle.setTextColor(Color.WHITE);
                txtTitle.setBackgroundResource(bgResId);
                List<BookbaseType> categories = data.categorys;
                // four categories per row
                int rowCount = categories.size() / 4 + (categories.size() % 4 == 0 ? 0 : 1);
                rowCount = rowCount < 0 ? 1 : rowCount;
                for (int i = 0; i < rowCount; ++i) {
                    // Cells past the end of the list get null, so a short last row still has four
                    // cells, with the missing ones blank.
                    int index = 4 * i;
                    BookbaseType t1 = index < categories.size() ? categories.get(index) : null;
                    ++index;
                    BookbaseType t2 = index < categories.size() ? categories.get(index) : null;
                    ++index;
                    BookbaseType t3 = index < categories.size() ? categories.get(index) : null;
                    ++index;
                    BookbaseType t4 = index < categories.size() ? categories.get(index) : null;
                    ++index;
                    // baseIndex is 4 * i, which is the position of the row's first category before
                    // the 1-based increment in createRowView.
                    View v = createRowView(t1, t2, t3, t4, i == rowCount - 1, i * 4);
                    contentView.addView(v);
                }
            }
        }

        private String mTagPrex;
        private String mType;

        /**
         * Because of the pre-increment, the four cells get 1-based indexes. Row 0 gets 1 to 4, and
         * row 2 gets baseIndex 8, so 9 to 12.
         */
        private View createRowView(BookbaseType t1, BookbaseType t2, BookbaseType t3, BookbaseType t4, boolean isLast, int baseIndex) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.category_row_layout, null);
            final View t1View = v.findViewById(R.id.txt_type1);
            setItemData(t1View, t1, isLast, ++baseIndex);
            final View t2View = v.findViewById(R.id.txt_type2);
            setItemData(t2View, t2, isLast, ++baseIndex);
            final View t3View = v.findViewById(R.id.txt_type3);
            setItemData(t3View, t3, isLast, ++baseIndex);
            final View t4View = v.findViewById(R.id.txt_type4);
            setItemData(t4View, t4, isLast, ++baseIndex);

            return v;
        }

        private void setItemData(View itemView, final BookbaseType category, boolean isLast, int index) {
            // The tag is prefix plus index, for example "nanpin1" for the first cell of a block
            // whose prefix is "nanpin". Blank cells are tagged too.
            if (mTagPrex != null) {
                itemView.setTag(mTagPrex + index);
            }
            if (category == null) {
                // A blank cell gets no listener, so tapping it does nothing.
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag() != null){
                            Log.d("LLOG", "MobclickAgent.onEvent(getContext(), " + v.getTag());
                            // The cell's tag doubles as the analytics event ID.
                            MobclickAgent.onEvent(getContext(), v.getTag() + "");
                        }
                        // 有声书的分类打开有声书列表
                        if (KConstants.BOOKTYPE_VOICE.equals(mType)) {
                            Intent intent = new Intent(getContext(), VoiceClassifyContentActivity.class);
                            intent.putExtra("typeId", category.getId());
                            intent.putExtra("typeName", category.getName());
                            getContext().startActivity(intent);
                            return;
                        }
                        // For ordinary categories, books are loaded before navigating.
                        // getDataWithPage fetches classification books by category ID with the
                        // given offset and count. doLoadFinished then starts CategoryListActivity
                        // with that data and the hasNextPage flag, so the list opens already
                        // filled.
                        new CommonBookListActivity.LoadDataTaskWithPage(getContext(), new ILoadData<Bookbase>() {
                            @Override
                            public void doLoadFinished(boolean isFinished, List<Bookbase> data, boolean hasNextPage) {
                                Intent intent = new Intent(getContext(), CategoryListActivity.class);
                                intent.putExtra("category_id", category.getId());
                                intent.putExtra("category_title", category.getName());
                                CommonBookListActivity.LoadDataStartIntentData bookData = new CommonBookListActivity.LoadDataStartIntentData();
                                bookData.hasNextPage = hasNextPage;
                                bookData.mBookData.addAll(data);
                                intent.putExtra("book_data", bookData);
                                getContext().startActivity(intent);
                            }

                            @Override
                            public List<Bookbase> getDataWithPage(int offset, int pageCount)
                                    throws Exception {
                                String typeId = category.getId();

                                return new ContentService(getContext()).getClassificationBooks(typeId, offset, pageCount);
                            }
                        }).execute("");
                    }
                });
            }
            TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtTitle.setText(category == null ? "" : category.getName());
            // Only the last row of a block hides its bottom divider.
            itemView.findViewById(R.id.bottom_divider).setVisibility(isLast ? View.GONE : View.VISIBLE);
        }

        public String getTagPrex() {
            return mTagPrex;
        }

        public void setTagPrex(String mTagPrex) {
            this.mTagPrex = mTagPrex;
        }
    }
}
