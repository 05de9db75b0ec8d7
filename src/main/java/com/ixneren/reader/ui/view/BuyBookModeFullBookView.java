/*
 * Shows the full-book purchase panel. setData stores the activity, book and pay mode and fills the
 * name, chapter count and price labels. The pay button builds an Order from those same fields, so
 * setData must run before the button can be pressed. When the price is within the balance,
 * PayCenter buys directly through the buying activity; otherwise the mode, book and order go to
 * ChargeTypeActivity to choose a top-up method.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.ixneren.readerapi.entity.ChapterDownloadIntentData;
import com.ixneren.readerapi.entity.Order;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 全本订购：书名、价格和支付按钮；余额够时直接用余额买，不够时进入充值方式选择
 */
public class BuyBookModeFullBookView extends LinearLayout {
    private TextView txtBookName;
    private TextView txtPayDetail;
    private TextView txtPrice;

    private BookPayMode mode;
    private Bookbase bookData;
    private BuyBookActivity mBuyBookActivity;

    public BuyBookModeFullBookView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.buy_book_mode_fullbook_content_view, this);
        txtBookName = (TextView)findViewById(R.id.txt_book_name);
        txtPayDetail = (TextView)findViewById(R.id.txt_order_detail);
        txtPrice = (TextView)findViewById(R.id.txt_price);
        Button btnPay = (Button)findViewById(R.id.btn_pay);

        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Order order = new Order();
                order.payMode = mode.mode;
                // amount and needPayPrice are both set to the full price of the mode, with no
                // adjustment made in this panel.
                order.bookId = bookData.getBookId();
                order.amount = mode.price;
                order.needPayPrice = mode.price;
                order.yue = mode.yue;
                // Equal counts as enough. A price of 100 with a balance of 100 buys directly,
                // while a balance of 99 goes to top-up.
                if( order.needPayPrice <= mode.yue ){
                    PayCenter pc = new PayCenter(mBuyBookActivity);
                    // This analytics event is logged only on the direct-purchase path.
                    MobclickAgent.onEvent(getContext(), "qurendingdan");
                    pc.buyBook(order);
                }else{
                    Intent intent = new Intent(getContext(), ChargeTypeActivity.class);
                    intent.putExtra("pay_mode_data", mode);
                    intent.putExtra("book_data", bookData);
                    // The mode and order are sent twice: once as separate extras and once wrapped
                    // together in ChapterDownloadIntentData.
                    ChapterDownloadIntentData downloadData = new ChapterDownloadIntentData();
                    downloadData.mode = mode;
                    downloadData.mOrder = order;
                    intent.putExtra("download_data", downloadData);
                    intent.putExtra("order_data", order);
                    AutoFinishedActivity.startAutoFinishedAcitivty(getContext(), intent);
                }
            }
        });
    }

    public void setData(BuyBookActivity act, Bookbase book, BookPayMode mode){
        this.mode = mode;
        this.bookData = book;
        this.mBuyBookActivity = act;

        txtBookName.setText("作品名称：" + book.getBookName());
        txtPayDetail.setText("订购明细：全本" + mode.number + "章");
        // The HTML colours only the amount red, between two black labels.
        String strPrice = "<font color=\"#000000\">所需铜币</font><font color=\"#ff0000\">" + mode.price + "</font><font color=\"#000000\">铜币</font>";
        txtPrice.setText(Html.fromHtml(strPrice));
    }
}
