/*
 * Shows the no_netwrok layout. A tap on its retry button is forwarded to the doRefreshListener set
 * through setListener, and the tap is ignored while no listener is set.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyroren.ledushu.R;

public class NoNetwokView extends LinearLayout
{
	public NoNetwokView(Context context)
	{
		super(context);
		initView();
	}

	public NoNetwokView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	/**
	 * The click handler reads this field when the tap happens, so the listener can be set or
	 * replaced at any time after construction.
	 */
	private doRefreshListener mListener = null;
	
	public void setListener(doRefreshListener l){
		mListener = l;
	}

	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.no_netwrok, this);
		findViewById(R.id.btn_retry).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null){
					mListener.doRefresh();
				}
			}
		});
	}
	
	public interface doRefreshListener {
		public void doRefresh();
	}
}
