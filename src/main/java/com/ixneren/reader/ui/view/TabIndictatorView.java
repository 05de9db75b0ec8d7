/*
 * Tab indicator made of an icon, a title and a count badge, inflated from a layout. setChecked
 * drives the selected state of the tab area and the icon, and switches the title between white and
 * grey. setMessageCount shows the badge only for positive counts. init sets the title, the icon as
 * a background, and this view's own background.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.ledushu.R;

public class TabIndictatorView extends LinearLayout {
  private View tabContent;

  private TextView mCountView;

  private TextView txtTitle;

  private ImageView tabImageView;

  public TabIndictatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TabIndictatorView(Context context) {
    super(context);
    initView();
  }

  private void initView() {
    // attachToRoot is true, so the returned view is this layout and the lookups search its new
    // children.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_widget_view, this, true);
    this.tabImageView = ((ImageView) view.findViewById(R.id.main_tab_image));
    this.txtTitle = ((TextView) view.findViewById(R.id.tabName));
    this.tabContent = view.findViewById(R.id.tabsLayout);
    this.tabContent.setSelected(false);
    mCountView = (TextView) view.findViewById(R.id.new_flag);
  }

  /**
   * 设置tab选中状态
   *
   * @param isChecked
   */
  public void setChecked(boolean isChecked) {
    this.tabContent.setSelected(isChecked);
    this.tabImageView.setSelected(isChecked);
    if (isChecked) {
      txtTitle.setTextColor(Color.WHITE);
    } else {
      txtTitle.setTextColor(0xFF858585);
    }
  }

  /**
   * 设置未读消息数
   * @param msgCount
   */
  public void setMessageCount(int msgCount) {
    if (msgCount > 0) {
      mCountView.setVisibility(View.VISIBLE);
      // Counts above 99 show two dots instead of a number: 100 gives "..", 42 gives "42"; zero or
      // a negative count hides the badge.
      mCountView.setText(msgCount > 99 ? ".." : "" + msgCount);
    } else {
      mCountView.setVisibility(View.GONE);
    }
  }

    /**
     * 初始化界面
     * @param title
     * @param resId 图片ID
     * @param bgResId 背景资源ID
     */
  public void init(String title, int resId, int bgResId) {
	  txtTitle.setText(title);
	  // The icon is set as a background, not as the image source.
	  tabImageView.setBackgroundResource(resId);
	  this.setBackgroundResource(bgResId);
  }
}
