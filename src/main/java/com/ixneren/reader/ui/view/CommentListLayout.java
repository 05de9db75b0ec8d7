/*
 * A vertical list that adds one inflated row per comment, showing the last replier's nickname and
 * the comment content.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.readerapi.entity.Comment;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍评论列表：每条评论一行(评论人、内容)
 */
public class CommentListLayout extends LinearLayout {
	private List<Comment> comments = new ArrayList<Comment>();

	public CommentListLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CommentListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setData(List<Comment> comments) {
		// Replaces only the list reference. No rows change until resfhView is called.
		this.comments = comments;
	}

	/**
	 * 从第 start 条评论起逐条加一行，start 为已显示的行数
	 */
	public void resfhView(int start) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Existing rows are kept, so passing the number already shown appends only the new
		// comments. For example, with 10 shown and the list now at 15, start 10 adds 5 rows. start
		// 0 on a filled layout adds every row again.
		for (int i = start; i < comments.size(); i++) {
			View row = inflater.inflate(R.layout.bookintroduction_comment_item, this, false);
			((TextView) row.findViewById(R.id.commentlist_username)).setText(comments.get(i).getLastReplyNickName());
			((TextView) row.findViewById(R.id.commentlist_content)).setText(comments.get(i).getContent());
			addView(row);
		}
	}
}
