/*
 * Shows the chapters of one book in an expandable list, fifty per group, so the user can tick
 * chapters for download. On start, a background task logs in with saved credentials to read the
 * balance, fetches the pay mode and the volumes, flattens the volumes into one chapter list, and
 * zeroes the prices of paid and trial chapters. The download button turns the selection into a pay
 * mode and opens BuyBookActivity. When doHandlePaySuccessMsg runs, it shelves the book, queues a
 * download task, broadcasts both events, reports the paid chapters and then opens the reader. The
 * adapter, the view holders and refreshView all read and change the shared chapters and
 * selectedChapter lists.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.content.ChapterDownloadManager;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.ShiDu;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadActivity extends AutoFinishedActivity {

    private Bookbase book;
    /**
     * 书ID
     */
    private String bookId;
    /**
     * All chapters in volume order, replaced only in LoadingDataAsyncTask.onPostExecute. The
     * adapter reads it by index, so this order decides which group each chapter falls in.
     */
    private List<Chapter> chapters = new ArrayList<Chapter>();
    /**
     * Ticked chapters. Membership is tested with contains, containsAll and remove, so it depends
     * on Chapter equality. The same list object is handed to the download task and to the report
     * task.
     */
    private List<Chapter> selectedChapter = new ArrayList<Chapter>();
    private ExpandableListView dataListView;
    private MyDataAdapter dataApdater;
    private View emptyView;

    private TextView vDownload;
    private Button btnSelectAll;

    /**
     * Stays null until the background load sets it. mBalance stays 0 when the saved login fails or
     * throws.
     */
    BookPayMode payMode = null;
    int mBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either extra may be absent. A null book is handled in doHandlePaySuccessMsg and in the
        // report task.
        bookId = getIntent().getStringExtra("bookId");
        book = (Bookbase) getIntent().getSerializableExtra("book");

        setContentView(R.layout.chapter_download_act);
        initView();

        Log.e("onNewIntent", "onCreate called");
        // Started after initView, so the adapter, list and buttons already exist when
        // onPostExecute refreshes them. The string argument is not read by doInBackground.
        new LoadingDataAsyncTask().execute(new String[]{""});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void doHandlePaySuccessMsg() {
        // The shelf step runs only when a book was passed in. A failed addBookToBookShelf is only
        // printed, and the MSG_ADD_SHELF broadcast is still sent.
        if (book != null) {
            ShelfBook shelfBook = new ShelfBook();
            shelfBook.setBookId(book.getBookId());
            shelfBook.setBookName(book.getBookName());
            shelfBook.setAuthorId(book.getAuthorId());
            shelfBook.setAuthorPenname(book.getAuthorPenName());
            shelfBook.setBookType(book.getTypeId());
            try {
                ContentService contentService = new ContentService(getApplicationContext());
                contentService.addBookToBookShelf(shelfBook);
            } catch (ErrorMsgException ex) {
                ex.printStackTrace();
            }
            Message addShelfMsg = Message.obtain();
            addShelfMsg.what = MessageCenter.MSG_ADD_SHELF;
            addShelfMsg.obj = shelfBook;
            MessageCenter.broadcast(addShelfMsg);
        }
        // Each selected chapter is stamped with bookId before the DownloadTask is built, so the
        // queued entries carry the book they belong to.
        ChapterDownloadManager manager = GlobalApp.getInstance().getChapterDownloadManager();
        for(Chapter chapter:selectedChapter)
        {
            chapter.setBookId(bookId);
        }
        ChapterDownloadManager.DownloadTask task = new ChapterDownloadManager.DownloadTask(bookId, selectedChapter);
        manager.addDownloadTask(task);
        Message newTaskMsg = Message.obtain();
        newTaskMsg.what = MessageCenter.MSG_NEW_DOWNLOAD_TASK;
        MessageCenter.broadcast(newTaskMsg);

        // The report task gets the live selectedChapter list. After reporting, it opens the reader
        // at that list's first chapter and finishes this activity.
        new NotifyReportChaptersAsyncTask(this, bookId, book != null ? book.getBookName() : "", selectedChapter)
                .execute(new String[]{""});
    }

    /**
     * Builds a reader intent with no target component; the caller sets the class. NEW_TASK with
     * CLEAR_TOP is set, and the ReadIntent travels as a serializable under "ChapterIntent". The
     * parameter hides the book field.
     */
    private Intent setChapterIntent(ShelfBook book, String chapterId) {
        ReadIntent readIntent = new ReadIntent();

        readIntent.setChapterId(chapterId);
        readIntent.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        Bundle bundle = new Bundle();

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        readIntent.setShelfBook(book);
        bundle.putSerializable("ChapterIntent", readIntent);
        intent.putExtras(bundle);
        return intent;
    }

    private void initView() {
        dataListView = (ExpandableListView) findViewById(R.id.list_content);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vDownload = (TextView) findViewById(R.id.btn_download);
        vDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three selected chapters priced 10, 0 and 20, totalPrice is 30. It is used
                // only when the book is not free and mode is 1. A free book gets price 0, and any
                // other mode keeps the price the server returned.
                if (!selectedChapter.isEmpty()) {
                    int totalPrice = 0;
                    for (Chapter c : selectedChapter) {
                        totalPrice += c.getPrice();
                    }

                    Intent intent = new Intent(ChapterDownloadActivity.this, BuyBookActivity.class);
                    // Balance, price and the chapter count are written into payMode before it is
                    // put into the intent for BuyBookActivity.
                    payMode.yue = mBalance;
                    if (payMode.isFree == 1) payMode.price = 0;
                    else if (payMode.mode == 1) payMode.price = totalPrice;
                    payMode.batchPayChapterCount = selectedChapter.size(); // 下载章节的数量
                    intent.putExtra("pay_mode", payMode);
                    intent.putExtra("book_data", book);
                    intent.putExtra("balance", mBalance);
                    AutoFinishedActivity.startAutoFinishedAcitivty(ChapterDownloadActivity.this, intent);
                } else {
                    Toast.makeText(ChapterDownloadActivity.this, "您没有选择章节", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the label that refreshView sets: "全选" means not every
                // chapter is selected yet. Both branches expand group 0 and collapse the rest, so
                // the list shape is the same after either toggle.
                if (btnSelectAll.getText().toString().equals("全选")) {
                    selectedChapter.clear();
                    selectedChapter.addAll(chapters);
                    if (dataApdater.getGroupCount() > 0)
                        dataListView.expandGroup(0);

                    // 默认所有分组关闭
                    for (int i = 1; i < dataApdater.getGroupCount(); i++) {
                        dataListView.collapseGroup(i);
                    }
                    dataApdater.notifyDataSetChanged();
                } else {
                    selectedChapter.clear();
                    // 展开第一个分组
                    if (dataApdater.getGroupCount() > 0)
                        dataListView.expandGroup(0);

                    // 默认所有分组关闭
                    for (int i = 1; i < dataApdater.getGroupCount(); i++) {
                        dataListView.collapseGroup(i);
                    }
                    dataApdater.notifyDataSetChanged();
                }
                refreshView();
            }
        });
        emptyView = findViewById(R.id.v_empty);

        dataApdater = new MyDataAdapter();
        dataListView.setAdapter(dataApdater);
        dataListView.setEmptyView(emptyView);
        dataApdater.notifyDataSetChanged();
        refreshView();
    }

    private void refreshView() {
        // containsAll on an empty chapters list is true, so with no chapters loaded the label
        // reads "反选".
        if (selectedChapter.containsAll(chapters))
            btnSelectAll.setText("反选");
        else
            btnSelectAll.setText("全选");

        // Counts only selected chapters not already downloaded. With 3 selected, 2 of them
        // downloaded, count is 1 and the button is enabled. A selection of only downloaded
        // chapters disables it.
        int count = 0;
        for (Chapter c : selectedChapter) {
            count += Chapter.hasDownload(bookId, c.getId()) ? 0 : 1;
        }
        if (count > 0) {
            vDownload.setText("下载");
            vDownload.setClickable(true);
            vDownload.setBackgroundColor(0xffdb1a14);
        } else {
            vDownload.setClickable(false);
            vDownload.setText("请选择章节");
            vDownload.setBackgroundColor(0xff888888);
        }
    }

    /**
     * Builds its result in its own data list and copies it into the activity's list on the UI
     * thread in onPostExecute, so the adapter never reads a half-built list.
     */
    private class LoadingDataAsyncTask extends AsyncTask<String, String, Boolean> {
        String errorMsg = "数据加载失败！";
        private ProgressDialog mProgressDialog = null;
        List<Chapter> data = new ArrayList<Chapter>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ChapterDownloadActivity.this);
            mProgressDialog.setMessage("正在获取内容...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        /**
         * Concatenates each volume's chapters in volume order. A null volume list yields an empty
         * list.
         */
        private List<Chapter> buildChapterList(List<Volume> vs) {
            List<Chapter> data = new ArrayList<Chapter>();
            if (null != vs) {
                for (Volume v : vs) {
                    data.addAll(v.getChapterList());
                }
                return data;
            } else {
                return data;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Logs in again with the saved name and password to read the account amount. Any
                // exception is swallowed and the balance keeps its current value.
                SharedPreferences sp = getSharedPreferences(AccountUtils.SAVED_USER_INFO, Context.MODE_PRIVATE);
                String savedName = sp.getString("name", null);
                String savedPwd = sp.getString("password", null);
                if (AccountUtils.login(getApplicationContext(), savedName, savedPwd)) {
                    mBalance = AccountUtils.getAmount();
                }
            } catch (Exception e) {
            }
            // 获取支付方式
            try {
                // If this fails, payMode keeps its earlier value, null on first load.
                payMode = new ContentService(getApplicationContext()).getBookPayMode(bookId, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            List<Volume> vs = null;
            try {
                vs = new ContentService(getApplicationContext()).getVolumeWithCharge(bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Chapter> chapters = null;
            if (null != vs) {
                chapters = buildChapterList(vs);
            }
            // 获取已购买的章节
            List<Chapter> payedChapters = null;
            try {
                payedChapters = new ContentService(getApplicationContext()).getBookPayedChapters(bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 修改章节中已购买章节的价格
            if (payedChapters != null && !payedChapters.isEmpty()) {
                if (chapters != null) {
                    for (int i = 0; i < payedChapters.size(); i++) {
                        Chapter chapter = payedChapters.get(i);
                        if (chapters.contains(chapter)) {
                            int idx = chapters.indexOf(chapter);
                            chapters.get(idx).setChapterPrice("0");
                        }
                    }
                }
            }
            // 修改章节中是否是试读的价格
            ShiDu shiDu = payMode != null ? payMode.shiDu : null;
            // Makes the first shiDu.num chapters free, but only if the list has at least that
            // many. With num 5 and only 3 chapters, none are changed.
            if (shiDu != null && shiDu.hasShiDu == 1 && chapters != null && chapters.size() >= shiDu.num) {
                for (int i = 0; i < shiDu.num; i++) {
                    Chapter chapter = chapters.get(i);
                    chapter.setChapterPrice("0");
                }
            }

            // 刷新已购买章节数据
            if (chapters != null) {
                data.clear();
                data.addAll(chapters);
            }
            // Returns true on every path, so failed fetches show as an empty list rather than the
            // error toast.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            // A cancelled task only dismisses its dialog and leaves the current list untouched.
            if (!isCancelled()) {
                if (result) {
                    ChapterDownloadActivity.this.chapters.clear();
                    ChapterDownloadActivity.this.chapters.addAll(data);
                    // Setting the adapter again after the data swap makes the list rebuild its
                    // groups for the new chapter count.
                    dataListView.setAdapter(dataApdater);
                    dataListView.setEmptyView(emptyView);
                    dataApdater.notifyDataSetChanged();
                    refreshView();
                } else {
                    Toast.makeText(ChapterDownloadActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Number of chapters per group. Child index, group labels and group check ranges all derive
     * from it.
     */
    final int groupSize = 50;

    class MyDataAdapter extends BaseExpandableListAdapter {

        @Override
        public Chapter getChild(int groupPosition, int childPosition) {
            // Flat index is group times 50 plus child: group 2, child 3 gives chapter index 103.
            return chapters.get(groupPosition * groupSize + childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        private boolean isChecked(Chapter c) {
            return selectedChapter.contains(c);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // 每次都新建条目视图，不复用 convertView
            convertView = getLayoutInflater().inflate(R.layout.chatper_download_item_view, null);
            // Building a new ChapterViewHolder also attaches the row click listener that toggles
            // this chapter's selection.
            convertView.setTag(new ChapterViewHolder(convertView));
            Chapter data = getChild(groupPosition, childPosition);
            ChapterViewHolder vh = (ChapterViewHolder) convertView.getTag();
            vh.data = data;
            // A downloaded chapter hides its checkbox and shows the downloaded flag instead. Both
            // tests use the same Chapter.hasDownload call.
            vh.btnChecked.setVisibility(Chapter.hasDownload(bookId, data.getId()) ? View.GONE : View.VISIBLE);
            vh.btnChecked.setImageResource(isChecked(data) ? R.drawable.checkbox_on : R.drawable.checkbox_off);
            vh.txtDownloadFlag.setVisibility(Chapter.hasDownload(bookId, data.getId()) ? View.VISIBLE : View.GONE);
            vh.txtFreeFlag.setVisibility(data.isFree() ? View.VISIBLE : View.GONE);
            vh.txtTitle.setText(data.getName());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group but the last holds 50. With 120 chapters there are 3 groups, and the
            // last holds 120 - 2*50 = 20.
            return groupPosition < (getGroupCount() - 1) ? groupSize
                    : chapters.size() - (getGroupCount() - 1) * groupSize;
        }

        @Override
        public String getGroup(int groupPosition) {
            // The labels are 1-based. For 120 chapters, group 2 reads 第101章-第120章.
            int startId = groupPosition * groupSize + 1;
            int endId = groupPosition * groupSize + (groupPosition < (getGroupCount() - 1) ? groupSize
                    : chapters.size() - (getGroupCount() - 1) * groupSize);
            return String.format("第%d章-第%d章", startId, endId);

        }

        @Override
        public int getGroupCount() {
            // Rounds up: 100 chapters give 2 groups, 101 give 3, and 0 give 0.
            return (int) Math.ceil(chapters.size() / (float) groupSize);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // 每次都新建分组视图，不复用 convertView
            convertView = getLayoutInflater().inflate(R.layout.download_chapter_group_view, null);
            convertView.setTag(new GroupViewHolder(convertView));
            GroupViewHolder vh = (GroupViewHolder) convertView.getTag();
            vh.txtTitle.setText(getGroup(groupPosition));
            vh.groupId = groupPosition;
            vh.btnChecked.setFocusable(false);
            vh.btnChecked.setClickable(true);
            vh.btnChecked.setVisibility(View.VISIBLE);

            // Same range as the group click handler. The group box shows checked only when every
            // chapter in its slice is selected; for 120 chapters, group 2 checks indices 100 to
            // 119.
            int startid = groupPosition * groupSize;
            int endid = (groupPosition + 1) * groupSize;
            endid = endid > chapters.size() ? chapters.size() : endid;
            boolean isChecked = selectedChapter.containsAll(chapters.subList(startid, endid));
            vh.btnChecked.setImageResource(isChecked ? R.drawable.checkbox_on : R.drawable.checkbox_off);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not list-selectable. Taps are handled by the row listener set in
            // ChapterViewHolder.
            return false;
        }
    }

    class ChapterViewHolder {
        TextView txtTitle;
        ImageView btnChecked;
        Chapter data;
        TextView txtFreeFlag;
        TextView txtDownloadFlag;

        public ChapterViewHolder(View view) {
            txtDownloadFlag = (TextView) view.findViewById(R.id.chapter_download_status);
            txtTitle = (TextView) view.findViewById(R.id.chapter_title);
            btnChecked = (ImageView) view.findViewById(R.id.btn_checked);
            txtFreeFlag = (TextView) view.findViewById(R.id.chapterlist_free_flag);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The holder reads data at click time, the chapter set last in getChildView.
                    // After the toggle, refreshView updates the buttons and notifyDataSetChanged
                    // redraws the row and group checkboxes.
                    Chapter c = data;
                    boolean isChecked = dataApdater.isChecked(c);
                    if (isChecked) {
                        selectedChapter.remove(c);
                    } else {
                        selectedChapter.add(c);
                    }
                    refreshView();
                    dataApdater.notifyDataSetChanged();
                }
            });
        }
    }

    class GroupViewHolder {
        TextView txtTitle;
        ImageButton btnChecked;
        int groupId;

        public GroupViewHolder(View view) {
            txtTitle = (TextView) view.findViewById(R.id.txt_title);
            btnChecked = (ImageButton) view.findViewById(R.id.btn_checked);
            // A focusable button inside a list row would take the touch focus, so it is made
            // non-focusable to keep the group header clickable for expand and collapse.
            btnChecked.setFocusable(false);
            btnChecked.setClickable(true);
            btnChecked.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For groupId 1 and 120 chapters, the slice is indices 50 to 99. For groupId
                    // 2, endid is capped from 150 to 120.
                    int startid = groupId * groupSize;
                    int endid = (groupId + 1) * groupSize;
                    endid = endid > chapters.size() ? chapters.size() : endid;
                    // A fully selected group is cleared. Otherwise its chapters are removed first
                    // and then all added back, so chapters that were already ticked are not listed
                    // twice.
                    if (selectedChapter.containsAll(chapters.subList(startid, endid)))
                        selectedChapter.removeAll(chapters.subList(startid, endid));
                    else {
                        selectedChapter.removeAll(chapters.subList(startid, endid));
                        selectedChapter.addAll(chapters.subList(startid, endid));
                    }
                    refreshView();
                    // Expands the toggled group so the user can see the checkbox change on its
                    // chapters.
                    dataListView.expandGroup(groupId);
                    dataApdater.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reports the purchased chapters to the server behind a progress dialog, then opens the reader
     * and finishes the activity.
     */
    public class NotifyReportChaptersAsyncTask extends AsyncTask<String, String, String> {

        private Context context;
        private String bookId;
        private String bookName;
        private List<Chapter> chapterList;
        private ProgressDialog mProgressDialog = null;

        public NotifyReportChaptersAsyncTask(Context context, String bookId, String bookName, List<Chapter> chapterList) {
            this.context = context;
            this.bookId = bookId;
            this.bookName = bookName;
            this.chapterList = chapterList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ChapterDownloadActivity.this);
            mProgressDialog.setMessage("正在同步付费信息...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ContentService cs = new ContentService(context);
            try {
                // A failed report is only printed. "ok" is returned either way, so the reader
                // opens regardless.
                cs.reportPayedChapters(chapterList, bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            ShelfBook sbook = new ShelfBook();
            sbook.setBookId(bookId);
            // Uses the outer activity's book, not the bookName field, with a fixed name when none
            // was passed.
            sbook.setBookName(book == null ? "爱看书" : book.getBookName());
            // The reader opens at the first chapter of the reported list, the first one the user
            // ticked.
            Intent intent = setChapterIntent(sbook, chapterList.get(0).getId());
            intent.setClass(getApplicationContext(), ReadActivity.class);
            startActivity(intent);
            ChapterDownloadActivity.this.finish();
        }
    }
}
