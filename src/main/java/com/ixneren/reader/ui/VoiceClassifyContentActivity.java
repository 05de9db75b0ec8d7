/*
 * Lists the voice books of one category, named by the intent extras typeId and typeName, fetched
 * from ContentService.getRemoteVoiceBooks in pages of count items starting at offset start.
 * GetContentThread loads the first page into the shared books list and adds a "load more" footer
 * only when a full page came back. Tapping the footer runs LoadMoreTask, which appends the next
 * page and moves start forward. The Refresh menu item runs RefreshTask, which reloads from offset
 * 0 as many books as are already shown. The classify button and the back key both save "classify"
 * under "selectedTab" and open FrameActivity.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.VoiceContentAdapter;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;

import java.util.List;

public class VoiceClassifyContentActivity extends AnalyticsSupportedActivity implements View.OnClickListener {
    private String typeId;
    private String typeName;
    private ListView content_listview;
    private TextView typename;
    private ImageButton classifyBtn;
    /**
     * Shared by all three tasks and null until the first load; LoadMoreTask and RefreshTask change
     * it in place.
     */
    private List<Bookbase> books;
    private ContentService cs;
    /**
     * Offset of the next page, set to books.size() after each successful first or next-page load.
     */
    private int start = 0;
    /**
     * Page size; a page shorter than this means there is no more data, and the footer is removed.
     */
    private int count = 20;
    private TextView noContentAlart;
    private SystemSettingSharedPreferencesUtils sssp;
    private VoiceContentAdapter contentAdapter;
    /**
     * Created by GetContentThread and kept so LoadMoreTask can remove the same footer later.
     */
    private View footerView;

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        public void onClick(View v) {
            new LoadMoreTask().execute("");
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classify_content_listview);
        this.cs = new ContentService(this);
        this.sssp = new SystemSettingSharedPreferencesUtils(this);
        this.typeId = getIntent().getStringExtra("typeId");
        this.typeName = getIntent().getStringExtra("typeName");
        this.classifyBtn = ((ImageButton) findViewById(R.id.classifyBtn));
        this.typename = ((TextView) findViewById(R.id.typename));
        this.content_listview = ((ListView) findViewById(R.id.content_listview));
        this.noContentAlart = ((TextView) findViewById(R.id.no_content_alart));
        // Only a warning; initData still runs, and GetContentThread checks connectivity again
        // before touching the list.
        if (!isOnline()) {
            Toast.makeText(this, "没有网络连接！", Toast.LENGTH_SHORT).show();
        }

        this.classifyBtn.setOnClickListener(this);
        initData();
    }


    public boolean isOnline() {
        return AndroidUtils.isOnline(this);
    }

    /**
     * Without a non-empty typeId no request is made, and the list stays empty with the no-content
     * text hidden.
     */
    public void initData() {
        if ((this.typeId != null) && (!this.typeId.equals(""))) {
            try {
                this.typename.setText(this.typeName);
                new GetContentThread().execute("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.classifyBtn) {
            Intent intent = new Intent(VoiceClassifyContentActivity.this, FrameActivity.class);
            sssp.saveStr("selectedTab", "classify");
            this.startActivity(intent);
        }
    }

    /**
     * The back key returns to FrameActivity and finishes this screen, returning true so the key is
     * consumed; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = true;
        switch (keyCode) { //当点击返回键时执行此选项
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(VoiceClassifyContentActivity.this, FrameActivity.class);
                sssp.saveStr("selectedTab", "classify");
                this.startActivity(intent);
                this.finish();
                break;
            default:
                isKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyDown;
    }

    /**
     * Inflates the footer row and wires it to loadMoreListener; GetContentThread calls it once
     * when it builds the list.
     */
    public View getView() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.ranking_loadmore, null);
        v.setOnClickListener(this.loadMoreListener);

        return v;
    }

    /**
     * Fetches the page at start and, if it is non-empty, appends it, updates start, binds a new
     * adapter and scrolls to the last row shown before. With 20 books and 20 new ones, start
     * becomes 40 and the selection is 40 - 20 - 1 = 19. A null or empty result leaves the list and
     * its footer unchanged.
     */
    private class LoadMoreTask extends AsyncTask<String, Integer, List<Bookbase>> {
        private ProgressDialog pd;

        private LoadMoreTask() {
        }

        protected void onPostExecute(List<Bookbase> result) {
            try {
                this.pd.cancel();
            } catch (Exception e) {
            }
            if ((result != null) && (result.size() > 0)) {
                books.addAll(result);
                VoiceClassifyContentActivity.this.start = VoiceClassifyContentActivity.this.books.size();
                VoiceContentAdapter adapter = new VoiceContentAdapter(VoiceClassifyContentActivity.this, books);
                adapter.notifyDataSetChanged();
                content_listview.setAdapter(adapter);
                content_listview.setSelection(VoiceClassifyContentActivity.this.start - result.size() - 1);

                // A short page such as 7 of 20 removes the footer, so no further load can be
                // started.
                if (result.size() < VoiceClassifyContentActivity.this.count) {
                    content_listview.removeFooterView(footerView);
                    content_listview.invalidate();
                }
            }
        }

        protected void onPreExecute() {
            this.pd = new ProgressDialog(VoiceClassifyContentActivity.this);
            this.pd.setMessage("正在加载图书...");
            this.pd.show();
        }

        protected List<Bookbase> doInBackground(String... params) {
            List<Bookbase> result = null;
            try {
                result = cs.getRemoteVoiceBooks(VoiceClassifyContentActivity.this.typeId, start, VoiceClassifyContentActivity.this.count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The three ids Menu.FIRST, FIRST + 1 and FIRST + 2 are matched one to one in
        // onOptionsItemSelected.
        int base = Menu.FIRST;
        menu.add(0, base, base, "刷新").setIcon(
                R.drawable.menu_refresh);
        menu.add(0, base + 1, base + 1, "设置")
                .setIcon(R.drawable.menu_setting);
        menu.add(0, base + 2, base + 2, "书架").setIcon(
                R.drawable.menu_bookshelf);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                if (AndroidUtils.isOnline(this)) {
                    new RefreshTask().execute("");
                } else {
                    Toast.makeText(this, "没有网络连接、请检查手机网络设置。", 300).show();
                }
                break;
            case Menu.FIRST + 1:
                Intent setIntent = new Intent(this, SystemSettingActivity.class);
                startActivity(setIntent);
                break;
            case Menu.FIRST + 2:
                Intent shelfIntent = new Intent(this, FrameActivity.class);
                // CLEAR_TOP together with the tab_activity_id extra asks FrameActivity to show the
                // bookshelf tab.
                shelfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shelfIntent.putExtra("tab_activity_id",
                        BookShelfActivity.class.getSimpleName());
                startActivity(shelfIntent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Reloads from offset 0 with a length of books.size(), so 40 shown books request 0..40 again,
     * and start is left as it was. Only a non-empty result replaces the list; a failure or empty
     * answer keeps the old contents.
     */
    private class RefreshTask extends AsyncTask<String, Integer, List<Bookbase>> {
        ProgressDialog mProgressDialog = null;

        private RefreshTask() {
        }

        @Override
        protected void onPostExecute(List<Bookbase> result) {
            try {
                this.mProgressDialog.cancel();
            } catch (Exception e) {
            }
            if ((result != null) && (result.size() > 0)) {
                books.clear();
                books.addAll(result);
                VoiceContentAdapter adapter = new VoiceContentAdapter(VoiceClassifyContentActivity.this, books);
                adapter.notifyDataSetChanged();
                content_listview.setAdapter(adapter);
            }
        }

        protected void onPreExecute() {
            this.mProgressDialog = new ProgressDialog(VoiceClassifyContentActivity.this);
            this.mProgressDialog.setMessage("正在刷新数据...");
            this.mProgressDialog.setIndeterminate(true);
            this.mProgressDialog.setCancelable(true);
            this.mProgressDialog.show();
        }

        protected List<Bookbase> doInBackground(String... params) {
            List<Bookbase> result = null;
            try {
                result = cs.getRemoteVoiceBooks(VoiceClassifyContentActivity.this.typeId, 0, books.size());
                // The two-second pause runs after the fetch while the progress dialog stays
                // visible.
                Thread.sleep(2000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Loads the first page into books and sets start from its size. If the request throws, books
     * keeps its previous value, which is null on the first run.
     */
    private class GetContentThread extends AsyncTask<String, Integer, Integer> {
        private ProgressDialog mProgressDialog = null;

        private GetContentThread() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.mProgressDialog = new ProgressDialog(VoiceClassifyContentActivity.this);
            this.mProgressDialog.setMessage("正在获取内容...");
            this.mProgressDialog.setIndeterminate(true);
            this.mProgressDialog.setCancelable(true);
            this.mProgressDialog.show();
        }

        protected Integer doInBackground(String... params) {
            try {
                books = cs.getRemoteVoiceBooks(VoiceClassifyContentActivity.this.typeId, start, count);
                start = books.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            LogUtil.d(this, "onPostExecute()");
            try {
                this.mProgressDialog.cancel();
            } catch (Exception e) {
            }
            // When offline at this point nothing is shown: the list is neither filled nor replaced
            // by the no-content text.
            if (isOnline()) {
                if ((books != null) && (books.size() > 0)) {
                    contentAdapter = new VoiceContentAdapter(VoiceClassifyContentActivity.this, books);
                    footerView = getView();
                    // The footer is added before setAdapter, as ListView on older Android
                    // requires, and it is not selectable.
                    content_listview.addFooterView(footerView, null, false);
                    content_listview.setAdapter(contentAdapter);

                    // Fewer than count books, for example 12 of 20, means everything fits on one
                    // page, so the footer is removed straight away.
                    if (books.size() < count) {
                        content_listview.removeFooterView(footerView);
                    }
                } else {
                    // An empty or missing result hides the list and shows the no-content text
                    // instead.
                    content_listview.setVisibility(View.GONE);
                    noContentAlart.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
