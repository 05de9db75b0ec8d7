/*
 * A list adapter showing one row per chapter of an audiobook, with a label, an icon that reflects
 * whether that chapter's audio file is on disk, a sample-listen button on the first row and a
 * progress bar driven by per-row download flags. Tapping a row plays an existing file in an
 * external app; otherwise it starts a download, going straight ahead for free books and requiring
 * login and a purchase check for paid ones. Before any download, checkAndDownloadVoiceFile makes
 * sure the book is on the shelf, running AddBookToShelfTask if needed. Only then does it queue a
 * DownloadVoiceTask and set the row's flag, which setDownloadComplete clears.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.VoiceIntroductionActivity;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.DownloadBookTaskManager;
import com.ixneren.readerapi.network.DownloadVoiceTask;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.cyroren.ledushu.R;

import java.io.File;

public class VoiceItemAdapter extends BaseAdapter{
    private Activity mAct;
    private Context context;
    private IntroductionBook book;
    private LayoutInflater mInflater;
    /**
     * One flag per chapter, sized once from the chapter count at construction; a flag is true from
     * the moment its download is queued until setDownloadComplete clears it.
     */
    private boolean[] isDownloading;

    public VoiceItemAdapter (Activity act, Context ctx, IntroductionBook book){
        this.mAct = act;
        this.context = ctx;
        this.book = book;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isDownloading = new boolean[this.book.getChapterCount()];
    }

    @Override
    public int getCount() {
        return this.book.getChapterCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the position alone, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDownloadComplete(int pos){
        // Out-of-range positions change no flag, but the list is still refreshed.
        if(pos >= 0 && pos < isDownloading.length) isDownloading[pos] = false;
        notifyDataSetChanged();
    }

    public void setDownloadStart(int pos){
        if(pos >= 0 && pos < isDownloading.length) isDownloading[pos] = true;
        notifyDataSetChanged();
    }

    public boolean isDownloading(int pos){
        return isDownloading[pos];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        // A new row view caches its child lookups in an ItemHolder tag, and a recycled view reuses
        // that holder.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.voice_item_layout, null);
            holder.chapterId = (TextView) convertView.findViewById(R.id.payedBookName);
            holder.chapterName = (TextView) convertView.findViewById(R.id.payedBookPrice);
            holder.downloadBtn = (ImageView) convertView.findViewById(R.id.voice_download);
            holder.testReadBtn = (ImageView) convertView.findViewById(R.id.voice_testlisten);
            holder.isDownloadingBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        if (book != null) {
            holder.chapterId.setText("序号:" + (position + 1));
            holder.chapterName.setText(book.getBookName() + "第" + (position + 1) + "章");
            // Checked against the file system on every bind, so the icon updates once a chapter
            // file appears.
            if(checkChapterFileExist(position)){
                holder.downloadBtn.setImageResource(R.drawable.voice_listen);
            }else
                holder.downloadBtn.setImageResource(R.drawable.voice_download);
            // The sample button shows only on row 0 and only for books with more than four
            // chapters: a 5-chapter book shows it on the first row, a 4-chapter book never does.
            if(book.getChapterCount() > 4 && position == 0){
                holder.testReadBtn.setVisibility(View.VISIBLE);
                holder.testReadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("http://res.reader.example/imgs/mp4file/"+book.getBookId()+"_001.m4a");
                        it.setDataAndType(uri,"video/mp4");
                        // Needed because the stored context may not be an Activity, and starting
                        // an activity from a non-Activity context requires a new task.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }
                });
            }else{
                // Reset explicitly because a recycled view may still have the button visible from
                // row 0; INVISIBLE keeps its layout space.
                holder.testReadBtn.setVisibility(View.INVISIBLE);
            }
            // Set in both branches so a recycled row never keeps another chapter's progress bar
            // state.
            if(isDownloading[position]){
                holder.isDownloadingBar.setVisibility(View.VISIBLE);
            }else{
                holder.isDownloadingBar.setVisibility(View.GONE);
            }
        }
        // Reattached on each bind so the listener captures this row's position, not the one a
        // recycled view had before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkChapterFileExist(position)){ //文件存在，外部播放器播放
                    if(isDownloading[position]){ //正在下载,不让点击
                        Toast.makeText(context, "本章正在下载中请稍后...", 500).show();
                    }else{
                        // Same zero-based path as checkChapterFileExist: row 3, labelled chapter
                        // 4, opens BOOK_PATH/<bookId>/3.dsy.
                        File f = new File(GlobalConstants.BOOK_PATH + "/" + book.getBookId() + "/" + position + ".dsy");
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(f);
                        it.setDataAndType(uri,"audio/mp3");
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }

                }else{                              //文件不存在，免费书籍加入书架并下载，否则先验证购买情况，已购买则开始下载
                    // A price of exactly zero marks a free book, which skips the login and
                    // purchase checks.
                    if(book.getPrice() == 0.00){
                        checkAndDownloadVoiceFile(position);
                    }else{
                        if(AccountUtils.isLogined()){
                            // The download starts only from the hasPayed callback; notHasPayed
                            // takes no action.
                            new AccountUtils.hasPayedAsyncTask(context, book.getBookId(), new AccountUtils.HasPayedCallBack() {
                                @Override
                                public void notHasPayed() throws ErrorMsgException {
                                }

                                @Override
                                public void hasPayed() throws ErrorMsgException {       //书籍已购买,开始下载
                                    checkAndDownloadVoiceFile(position);
                                }
                            }).execute("");
                        }else{
                            // Without a login only the login dialog is shown, and no purchase
                            // check or download starts.
                            AccountUtils.showLoginDialog(context);
                        }

                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 开始下载 并监听该任务
     *
     * @param chapterId
     */
    private void downloadVoiceFile(int chapterId){
        // The voice URL array is indexed with the same zero-based chapter id as the rows and the
        // local file names.
        String url = "http://www.voice.example" + book.getVoiceUrl()[chapterId];
        // Progress messages from the task go to the handler exposed by VoiceIntroductionActivity,
        // and the shared download manager runs the task.
        DownloadVoiceTask task = new DownloadVoiceTask(context,book.getBookId(),chapterId,url,VoiceIntroductionActivity.getHandler());
        DownloadBookTaskManager.getInstance(context).addTask(task);
        // Once the chapter file exists while this flag is set, a tap shows the wait toast instead
        // of opening the file.
        setDownloadStart(chapterId);
    }

    private void checkAndDownloadVoiceFile(int position){
        ContentService cs = new ContentService(context);
        ShelfBook sb = cs.getBook(book.getBookId());
        // A book not yet on the shelf is added first, and the download runs from the callback only
        // if the add succeeded.
        if(sb == null){
            new AddBookToShelfTask(context, book.getShelfBook(), position, new AddShelfCallBack() {
                @Override
                public void doActionAfterAddShelf(int downloadChapterId) {
                    // This runs only once the book is on the shelf.
                    downloadVoiceFile(downloadChapterId);
                }
            }).execute();
        }else{
            downloadVoiceFile(position);
        }
    }


    private class ItemHolder{
        private TextView chapterId;
        private TextView chapterName;
        private ImageView downloadBtn;
        private ImageView testReadBtn;
        private ProgressBar isDownloadingBar;
    }

    /**
     * A chapter counts as downloaded when its file exists, whatever its size or content.
     */
    private boolean checkChapterFileExist(int chapterId){
        String chapterPath = GlobalConstants.BOOK_PATH + "/" + book.getBookId() + "/" +chapterId+".dsy";
        File chapterFile = new File(chapterPath);
        return chapterFile.exists();
    }



    /**
     * 加入书架后的回调接口
     */
    public interface AddShelfCallBack{
        public void doActionAfterAddShelf(int chapterId);
    }

    /**
     * onPreExecute shows a non-cancellable progress dialog, doInBackground adds the book or
     * refreshes its shelf entry, and onPostExecute dismisses the dialog, runs the callback on
     * success and toasts the resulting message.
     */
    public class AddBookToShelfTask extends AsyncTask{
        private boolean addRet =false;
        private String errMsg;
        private Context context;
        private ShelfBook book;
        private ProgressDialog pd;
        private AddShelfCallBack callBack;
        private int chapterId;
        public AddBookToShelfTask(Context c,ShelfBook book,int chapterId,AddShelfCallBack callBack){
            this.context = c;
            this.book = book;
            this.chapterId = chapterId;
            this.callBack = callBack;
        }
        @Override
        protected void onPostExecute(Object result) {
            try{
                // Dismissal failures are swallowed so the callback and toast still run.
                pd.dismiss();
                pd = null;
            }catch(Exception exception){
            }
            if (addRet)
                callBack.doActionAfterAddShelf(chapterId);
            // Shown in every outcome: errMsg holds the success, already-added or network-error
            // text.
            Toast.makeText(context,errMsg, 2*1000).show();
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("正在添加到书架..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            ContentService cs = new ContentService(context);
            try{
                ShelfBook shelfbook =   cs.getBook(book.getBookId());
                // If the book is already on the shelf, its create date is set to now and the add
                // counts as a success, so the download still proceeds.
                if(shelfbook != null  ){
                    shelfbook.setCreateDate(System.currentTimeMillis()+"");
                    cs.updateBook(shelfbook);
                    addRet = true;
                    errMsg = "该图书已加入书架，无需重复添加";
                }else{
                    cs.addBookToBookShelf(book);
                    errMsg = "成功添加到书架";
                    addRet =true;
                }
            }catch(ErrorMsgException e){
                e.printStackTrace();
                errMsg = "网络错误、稍候再试";
                addRet =false;
            }
            return addRet;
        }

    }

}
