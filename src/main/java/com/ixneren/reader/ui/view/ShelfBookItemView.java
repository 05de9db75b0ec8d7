/*
 * Draws one book on the bookshelf with its cover, its name and, while its chapters are
 * downloading, a progress bar. Taps and long presses go to the BookShelfActivity with the book
 * last passed to setData, so both setBookShelfActivity and setData must come before the user can
 * touch the view. ShelfListAdatper reuses these views across rows, which is why setData resets the
 * progress bar each time.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.BookShelfActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.content.ChapterDownloadManager;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;

public class ShelfBookItemView extends LinearLayout {
    TextView txtBookName;
    ProgressBar progressBar;
    ImageView imgCover;
    /**
     * Set by ShelfListAdatper's holder; the click handlers read it, and the book field, at tap
     * time rather than when they are attached.
     */
    BookShelfActivity mActivity;

    public void setBookShelfActivity(BookShelfActivity activity) {
        mActivity = activity;
    }

    public ShelfBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShelfBookItemView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_shelf_list_item, this);
        txtBookName = (TextView) findViewById(R.id.txt_book_name);
        progressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        imgCover = (ImageView) findViewById(R.id.img_book_cover);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBookItemClick(book);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mActivity.onBookItemLongClick(book);
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });


    }

    ShelfBook book;

    public void setData(ShelfBook book) {
        this.book = book;
        // Hidden first because a recycled view may still show the bar from the book it held
        // before.
        progressBar.setVisibility(View.GONE);
        if (book != null) {
            String coverUrl = UrlManager.getBookCoverImg(book.getCoverImageUrl(), book.getBookId());
            AsyncRecylingImageLoader.loadBookCoverImage(coverUrl, imgCover);
            txtBookName.setText(book.getBookName());
            ChapterDownloadManager chapterDownloadManager = GlobalApp.getInstance().getChapterDownloadManager();
            ChapterDownloadManager.DownloadTask t = chapterDownloadManager.getDownloadTaskByBookId(book.getBookId());
            // The bar shows only while the download manager holds a task for this book; with 50
            // chapters needed and 20 downloaded, it is drawn two-fifths full.
            if (t != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(t.getTotalNeedChapterCount());
                progressBar.setProgress(t.getDownloadedChapterCount());
            }
        }
    }
}
