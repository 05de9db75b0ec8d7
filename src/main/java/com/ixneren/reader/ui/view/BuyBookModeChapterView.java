/*
 * Shows the order summary for buying one chapter or a set of chapters, and starts payment. setData
 * fills the book name, detail and price fields and stores the pay mode, book and chapter that the
 * click handlers read. The chapter overload also adds one BuyChapterInBatchView per batch entry
 * when the mode is 1. Pressing pay, or a batch row, builds an Order. If needPayPrice is no more
 * than mode.yue, it goes straight to PayCenter.buyBook; otherwise ChargeTypeActivity is started
 * through AutoFinishedActivity with the pay mode, book, order and a ChapterDownloadIntentData as
 * extras.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.AutoFinishedActivity;
import com.ixneren.reader.ui.BuyBookActivity;
import com.ixneren.reader.ui.ChargeTypeActivity;
import com.ixneren.reader.util.PayCenter;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChapterDownloadIntentData;
import com.ixneren.readerapi.entity.Order;
import com.ixneren.readerapi.entity.PiLiangPayData;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

public class BuyBookModeChapterView extends LinearLayout {
    private TextView txtBookName;
    private TextView txtPayDetail;
    private TextView txtWordCount;
    private TextView txtPrice;
    private LinearLayout contentView;
    private Button btnPay;

    private BookPayMode mode;
    private Bookbase bookData;
    private Chapter payChapter;

    /**
     * Passed to PayCenter when the order can be paid at once.
     */
    private BuyBookActivity mBuyBookActivity;

    public BuyBookModeChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }

    public BuyBookModeChapterView(Context context) {
        super(context);

        initView();
    }


    private void initView(){        
        LayoutInflater.from(getContext()).inflate(R.layout.buy_book_mode_chapter_content_view, this);
        txtBookName = (TextView)findViewById(R.id.txt_book_name);
        txtPayDetail = (TextView)findViewById(R.id.txt_order_detail);
        txtWordCount = (TextView)findViewById(R.id.txt_word_count);
        txtPrice = (TextView)findViewById(R.id.txt_price);
        contentView = (LinearLayout)findViewById(R.id.content_view);
        btnPay = (Button)findViewById(R.id.btn_pay);
        
        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts when there is a single chapter to buy or the pay mode has a non-zero
                // batchPayChapterCount; mode is read here, so setData must have run.
                if( payChapter != null || mode.batchPayChapterCount != 0 ){

                    Intent intent = new Intent(getContext(), ChargeTypeActivity.class);
                    intent.putExtra("pay_mode_data", mode);
                    intent.putExtra("book_data", bookData);

                    Order order = new Order();
                    order.payMode = mode.mode;
                    order.bookId = bookData.getBookId();
                    // Both amount and needPayPrice take mode.price here; batch rows instead take
                    // needPayPrice from their batch entry.
                    order.amount = mode.price;
                    order.needPayPrice = mode.price;
                    order.yue = mode.yue;
                    if( payChapter != null ) {

                        // -1 marks a chapter id that could not be parsed, and such a click then
                        // does nothing.
                        int chapterId = -1;
                        try{
                            chapterId = Integer.parseInt(payChapter.getId());
                        }catch (Exception e){}

                        if( chapterId < 0 && payChapter != null ){
                            return;
                        }
                        order.beginChapterId = chapterId;
                        // A single chapter order begins and ends at the same id.
                        order.endChapterId = order.beginChapterId;
                    }
                    // Example: price 30 with yue 50 calls buyBook at once; price 30 with yue 10
                    // opens the charge screen instead.
                    if( mode != null && order.needPayPrice <= mode.yue ){
                        PayCenter pc = new PayCenter(mBuyBookActivity);
                        // Records an analytics event through MobclickAgent before paying.
                        MobclickAgent.onEvent(getContext(), "qurendingdan");
                        pc.buyBook(order);
                    }else{
                        // The charge screen gets the order both alone and wrapped with the pay
                        // mode in ChapterDownloadIntentData.
                        ChapterDownloadIntentData downloadData = new ChapterDownloadIntentData();
                        downloadData.mode = mode;
                        downloadData.mOrder = order;
                        intent.putExtra("download_data", downloadData);
                        intent.putExtra("order_data", order);
                        AutoFinishedActivity.startAutoFinishedAcitivty(getContext(), intent);
                    }
                }
            }
        });
    }

    public void setData(BuyBookActivity act, BookPayMode mode, Bookbase book, Chapter chapter){
        this.payChapter = chapter;
        this.mode = mode;
        this.bookData = book;
        this.mBuyBookActivity = act;

        this.txtBookName.setText("作品名称：" + book.getBookName());
        // The chapter must be non-null here; this overload is the one that sets payChapter.
        this.txtPayDetail.setText("订购明细：" + chapter.getName());
        this.txtWordCount.setText("本章字数：" + chapter.getWordCount());
        // The price is shown in red between two black labels through Html.fromHtml.
        String strPrice = "<font color=\"#000000\">所需铜币</font><font color=\"#ff0000\">" + mode.price + "</font><font color=\"#000000\">铜币</font>";
        txtPrice.setText(Html.fromHtml(strPrice));

        if( mode.mode == 1 ){
            for(PiLiangPayData data : mode.piliangPayData){
                // Each call appends batch rows to contentView without removing earlier ones.
                View v = BuyChapterInBatchView.createView(act, mode, book, data);
                this.contentView.addView(v);
            }
        }
    }

    /**
     * Overload for several chapters: payChapter is null, so the pay button depends on
     * batchPayChapterCount, and chapterCount appears only in the detail text.
     */
    public void setData(BuyBookActivity act, BookPayMode mode, Bookbase book, int chapterCount, int totalPrice){
        this.payChapter = null;
        this.mode = mode;
        this.bookData = book;
        this.mBuyBookActivity = act;

        this.txtBookName.setText("作品名称：" + book.getBookName());
        this.txtPayDetail.setText("订购明细：" + "共"+chapterCount+"章");
        // The word count and batch rows apply only to a single chapter, so they are hidden.
        this.txtWordCount.setVisibility(View.GONE);
        String strPrice = "<font color=\"#000000\">所需铜币</font><font color=\"#ff0000\">" + mode.price + "</font><font color=\"#000000\">铜币</font>";
        txtPrice.setText(Html.fromHtml(strPrice));
        contentView.setVisibility(View.GONE);
    }

    /**
     * One clickable row for a batch entry; a click orders the chapters from the entry's start,
     * priced at the entry's price.
     */
    public static class BuyChapterInBatchView extends LinearLayout {
        private TextView txtTitle;
        private TextView txtPrice;

        PiLiangPayData batchData;
        Bookbase bookData;
        BookPayMode mode;
        BuyBookActivity mBuyBookActivity;

        public BuyChapterInBatchView(Context context) {
            super(context);
            initView();
        }

        public BuyChapterInBatchView(Context context, AttributeSet attr){
            super(context, attr);
            initView();
        }


        private void initView(){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.buy_book_mode_batch_item_layout,  this);
            txtTitle = (TextView)findViewById(R.id.txt_title);
            // inflate with this as root returns this view, so the listener makes the whole row
            // clickable.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag, such as the one BuyBookModeBatchView sets, is sent as an analytics
                    // event name.
                    if( getTag() != null ){
                        MobclickAgent.onEvent(getContext(), ""+getTag());
                    }
                    Intent intent = new Intent(getContext(), ChargeTypeActivity.class);
                    intent.putExtra("pay_mode_data", mode);
                    intent.putExtra("book_data", bookData);

                    Order order = new Order();
                    order.payMode = mode.mode;
                    order.bookId = bookData.getBookId();
                    order.amount = mode.price;
                    order.needPayPrice = batchData.price;
                    order.beginChapterId = batchData.start;
                    // Example: start 100 and count 20 give begin 100 and end 120.
                    order.endChapterId = batchData.start + batchData.count;
                    order.yue = mode.yue;
                    // The same pay-now-or-charge split as the single-chapter button, but compared
                    // against the batch price rather than mode.price.
                    if( mode != null && order.needPayPrice <= mode.yue ){
                        PayCenter pc = new PayCenter(mBuyBookActivity);
                        MobclickAgent.onEvent(getContext(), "qurendingdan");
                        pc.buyBook(order);
                    }else{
                        ChapterDownloadIntentData downloadData = new ChapterDownloadIntentData();
                        downloadData.mode = mode;
                        downloadData.mOrder = order;
                        intent.putExtra("download_data", downloadData);
                        intent.putExtra("order_data", order);
                        AutoFinishedActivity.startAutoFinishedAcitivty(getContext(), intent);
                    }
                }
            });
            // Looked up in the constructor, so setData can use it at once.
            txtPrice = (TextView)findViewById(R.id.txt_price);
        }

        /**
         * Stores what the click handler needs and shows the note as title with the price, chapter
         * count and free chapter count.
         */
        public void setData(BuyBookActivity activity, BookPayMode mode, Bookbase book, PiLiangPayData data){
            batchData = data;
            bookData = book;
            this.mode = mode;
            this.mBuyBookActivity = activity;
            txtTitle.setText(data.note);
            String strPrice = "<font color=\"#ff0000\">"+data.price+"</font><font color=\"#000000\">铜币, 共</font><font color=\"#ff0000\">"+data.count+"</font><font color=\"#000000\">章节, 其中</font><font color=\"#ff0000\">"+data.free+"</font><font color=\"#000000\">章免费.</font>";
            txtPrice.setText(Html.fromHtml(strPrice));
        }

        /**
         * Creates the row with the activity as context and fills it at once, so callers get a view
         * ready to add.
         */
        public static BuyChapterInBatchView createView(BuyBookActivity ctx, BookPayMode mode, Bookbase book, PiLiangPayData data){
            BuyChapterInBatchView v = new  BuyChapterInBatchView(ctx);
            v.setData(ctx, mode, book, data);
            return v;
        }

    }
}
