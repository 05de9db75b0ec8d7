/*
 * Lists one buy option per batch entry of a pay mode, each built by
 * BuyBookModeChapterView.BuyChapterInBatchView.createView and added to the content_view container.
 * Both constructors inflate the layout first, so contentView exists before setData.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixneren.reader.ui.BuyBookActivity;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.PiLiangPayData;
import com.cyroren.ledushu.R;

public class BuyBookModeBatchView extends LinearLayout {
    
    private LinearLayout contentView;


    public BuyBookModeBatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }

    public BuyBookModeBatchView(Context context) {
        super(context);

        initView();
    }

    public void setData(BuyBookActivity act, BookPayMode mode, Bookbase book, Chapter chapter){
        // Only mode 1 produces rows; any other mode leaves the container empty.
        if( mode.mode == 1 ){
            for(PiLiangPayData data : mode.piliangPayData){
                View v = BuyBookModeChapterView.BuyChapterInBatchView.createView(act, mode, book, data);
                // The row's click handler sends this tag, "piliang" plus the batch count, as its
                // analytics event name.
                v.setTag("piliang"+data.count);
                contentView.addView(v);
            }
        }
    }
    
    

    private void initView(){        
        LayoutInflater.from(getContext()).inflate(R.layout.buy_book_mode_batch_content_view, this);
        contentView = (LinearLayout)findViewById(R.id.content_view);
    }
}
