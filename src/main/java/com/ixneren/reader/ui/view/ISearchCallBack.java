/*
 * A single callback that hands a search keyword to whoever implements it.
 */
package com.ixneren.reader.ui.view;

/**
 * 搜索回调：搜索栏和热点词把要检索的关键词交给搜索界面
 */
public interface ISearchCallBack {
	public void serachKey(String keyWord);
}
