package com.ixneren.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.utils.FileUtils;

/**
 * 公用对话框
 *
 */
public class CommonDialog {

	/**
	 * 清除数据：确认后删除缓存目录(图片、安装包等)
	 */
	public static void showClearDataDialog(final Activity activity) {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					FileUtils.deletfDirectory(GlobalConstants.CACHE_PATH);
					Toast.makeText(activity, "清除成功", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new AlertDialog.Builder(activity).setTitle("清除数据")
				.setMessage("确定要清除缓存数据(图片、安装包等)吗？")
				.setPositiveButton("确定", l).setNegativeButton("取消", l).show();
	}
}
