/*
 * Shows the user's bookshelf as a list read from the local database, keeps that list in step with
 * broadcast messages, and offers open, detail, remove and delete-file actions per book. onResume
 * runs LoadShelfDataAsyncTask once: it reads all records off the main thread, then on the main
 * thread refills shelfData, the same list the adapter displays. A Handler registered with
 * MessageCenter in onCreate, and removed in onDestroy, moves added or updated books to the top and
 * refreshes the list. A long press opens a dialog; after confirmation DelShelfBookAsynTask deletes
 * the database row, and optionally the book's folder, then removeItem drops the entry.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.ShelfListAdatper;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.db.DBUtils;
import com.ixneren.readerapi.entity.IBook;
import com.ixneren.readerapi.entity.ReadIntent;
import com.ixneren.readerapi.entity.SOURCE_TYPE;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.Url;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.readerapi.utils.Util;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BookShelfActivity extends AnalyticsSupportedActivity {
	
	/**
	 * Wraps the shelfData instance itself, so any change to shelfData must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private ShelfListAdatper shelfAdapter;
	private ListView shelfListView;
	private List<IBook>  shelfData = new ArrayList<IBook>();	
	SystemSettingSharedPreferencesUtils sp;
	DBUtils dbUtil = null;
	/**
	 * Set only after the first load finishes; later changes reach the list through handler
	 * messages or local deletions, not by reloading.
	 */
	private boolean mDataLoaded=false;
	/**
	 * Created without an explicit Looper while the activity is being built, so it binds to the
	 * main thread and handleMessage may touch shelfData and the adapter directly.
	 */
	private Handler mShelfDataChangedHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MessageCenter.MSG_ADD_SHELF){
                try {
                    // Remove then insert at index 0 moves the book to the top; if it was absent,
                    // remove does nothing and the book is just added first.
                    shelfData.remove(msg.obj);
                    shelfData.add(0,(ShelfBook)msg.obj);
                    shelfAdapter.notifyDataSetChanged(); 
                } catch (Exception e) {
                }
            }else if(msg.what==MessageCenter.MSG_UPDATE_SHELF_BOOK){
                // Same move-to-top as for an added book.
                shelfData.remove(msg.obj);
                shelfData.add(0,(ShelfBook)msg.obj);
                try {
                    shelfAdapter.notifyDataSetChanged(); 
                } catch (Exception e) {
                }
            }else if(msg.what==MessageCenter.MSG_NEW_DOWNLOAD_TASK){
                try {
                	shelfAdapter.notifyDataSetChanged(); 
                } catch (Exception e) {
                }
            }else if(msg.what==MessageCenter.MSG_FINISHED_DOWNLOAD_TASK){
                try {
                    shelfAdapter.notifyDataSetChanged(); 
                } catch (Exception e) {
                }
                // Here msg.obj is a book id, so a ShelfBook carrying only that id is used to find
                // the full shelf entry for its name; nothing is shown if the book is not on the
                // shelf.
                String bookId=(String)msg.obj;
                ShelfBook book=new ShelfBook();
                book.setBookId(bookId);
                if(shelfData.contains(book)){
                    book=(ShelfBook)shelfData.get(shelfData.indexOf(book));
                    String bookName=book.getBookName();
                    Toast.makeText(BookShelfActivity.this, "《"+bookName+"》下载完成", Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what==MessageCenter.MSG_UPDATE_DOWNLOAD_STATE){
                try {
                    shelfAdapter.notifyDataSetChanged(); 
                } catch (Exception e) {
                }
            }
        }           
        
    };
	
	
    /**
     * With Integer.MAX_VALUE as the limit, getBooks returns every record from the offset onward.
     */
    public static final int maxLoadRecordCount=Integer.MAX_VALUE;
	/**
	 * Counts loaded rows: set to the list size after a load and decremented by removeItem.
	 */
	private int shelfRecordOffset=0;
	private List<Url> notifyUrls = new ArrayList<Url>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 LogUtil.e(this, "onCreate"); 
		 // Must come before setContentView, or Android throws when the content is already set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.tab_content_book_shelf);			
		 
		 dbUtil = DBUtils.getIntstance(this);
		 sp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
		 initView();
		 // Paired with removeObserver in onDestroy; messages that arrive before the first load
		 // finishes edit shelfData, which the load then clears and refills.
		 MessageCenter.addNewObserver(mShelfDataChangedHandler);
		 // The network call runs on its own thread; the result is broadcast with
		 // MSG_UPADATE_NOTICE_MSG, which this activity's handler does not handle. Errors are only
		 // printed.
		 new Thread(new Runnable() {
         @Override
         public void run() {
             try {
                 List<Url> notifyUrls = new ContentService(getApplicationContext()).getNotify();
                 MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_UPADATE_NOTICE_MSG, notifyUrls));
             } catch (ErrorMsgException e) {
                 e.printStackTrace();
             }
         }
		 }).start();
	}
	
	
	@Override
	public void onResume() {
		MobclickAgent.onEvent(this, "shujia");
		super.onResume();		
		if (!mDataLoaded) {
			new LoadShelfDataAsyncTask().execute("");
		}
	}
	
	/**
	 * Returns an intent without a target class, so the caller must set one; the ReadIntent goes in
	 * under the extra key ChapterIntent.
	 */
	private Intent setReadingShelfBookIntent(ShelfBook book){
        ReadIntent chapter = new ReadIntent();
        chapter.setChapterId("");
        chapter.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        chapter.setShelfBook(book);
        bundle.putSerializable("ChapterIntent", chapter);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
	}
	
	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mShelfDataChangedHandler);
		super.onDestroy();
	}

	private void initView() {
		initShelfView();
	}
	
	private void initShelfView() {
		shelfListView = (ListView)findViewById(R.id.content_list_view);
		shelfAdapter = new ShelfListAdatper(BookShelfActivity.this,shelfData);
		shelfListView.setAdapter(shelfAdapter);
		// The ListView handles no row clicks itself; onBookItemClick and onBookItemLongClick are
		// the public entry points for that.
		shelfListView.setOnItemClickListener(null);
		shelfListView.setOnItemLongClickListener(null);
		shelfAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs on the main thread from onPostExecute; decrementing keeps shelfRecordOffset equal to
	 * the list size.
	 */
	private void removeItem(ShelfBook book){
		shelfData.remove(book);
		shelfRecordOffset--;
		shelfAdapter.setData(shelfData);
	}
	
	/**
	 * Voice books open their own page without the SD card check; every other book needs the card
	 * ready before ReadActivity starts.
	 */
	public void onBookItemClick(ShelfBook book) {
		if(KConstants.BOOKTYPE_VOICE.equals(book.getBookType())){
			// 有声书打开它的有声书页
			Intent intent = new Intent(this, VoiceIntroductionActivity.class);
			intent.putExtra("bookId", book.getBookId());
			startActivity(intent);
		}else if(Util.sdcardReady(this)){
			Intent intent=setReadingShelfBookIntent(book);
			intent.setClass(this,ReadActivity.class);
			startActivity(intent);
			
		}else{
			Toast.makeText(this, "无法检测到手机SDCard,请仔细检查自己的手机扩展卡是否正常", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Does nothing for null. The pay and comment buttons are hidden, so only detail, remove and
	 * delete-file act.
	 */
	public void onBookItemLongClick(final ShelfBook book) {
		if(book!=null){	
			
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(this,R.style.dialog_noboder);
			dialog.setCanceledOnTouchOutside(true);
			View v = inflater.inflate(R.layout.shelf_item_context_dialog, null);
			dialog.setContentView(v);
			
			TextView txtBookName = (TextView)v.findViewById(R.id.txt_bookname);
			final View btnDetail = v.findViewById(R.id.btn_detail);
			final View btnComment = v.findViewById(R.id.btn_book_dir);
			final View btnDelete = v.findViewById(R.id.btn_delete_book);
			View btnPay = v.findViewById(R.id.btn_pay);
			final View btnDeleteFile = v.findViewById(R.id.btn_delete_file);
			btnPay.setVisibility(View.GONE);
			
			//屏蔽书评按钮
			btnComment.setVisibility(View.GONE);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v==btnDetail){
						dialog.dismiss();
				        // The detail page needs the network; offline, only a toast is shown.
				        if(AndroidUtils.isOnline(BookShelfActivity.this)){
				            new BookIntroductionActivity.GetRemoteBookIntroductionInfo(BookShelfActivity.this).execute(new String[]{book.getBookId()});
				        }else{
				        	Toast.makeText(BookShelfActivity.this, "手机网络不可用、无法进入图书详细页面。", Toast.LENGTH_SHORT).show();
				        }
					}else if(v==btnComment){
						
					}else if(v==btnDelete){
						dialog.dismiss();
						// Neutral is the confirm button and negative cancels; passing false
						// removes the book from the shelf but keeps its files.
						DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == Dialog.BUTTON_NEGATIVE){
									dialog.dismiss();
								}else if(which == Dialog.BUTTON_NEUTRAL){
									dialog.dismiss();
									new DelShelfBookAsynTask(false,book).execute(new Boolean[]{true});
								}
								
							}
						};
						AlertDialog.Builder dialog=new AlertDialog.Builder(BookShelfActivity.this)
						.setTitle("将图书移出书架")
						.setNeutralButton("确定",l)
						.setNegativeButton("取消", l);
						dialog.show();
					}else if(v==btnDeleteFile){
						dialog.dismiss();
						//查询是否删除文件
						final View tipV =  ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_deletefile_dialog, null);
						// Same confirm flow, but passing true also deletes the book's folder.
						DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == Dialog.BUTTON_NEGATIVE){
									dialog.dismiss();
								}else if(which == Dialog.BUTTON_NEUTRAL){
									dialog.dismiss();
									new DelShelfBookAsynTask(true,book).execute(new Boolean[]{true});
								}
								
							}
						};
						AlertDialog.Builder dialog=new AlertDialog.Builder(BookShelfActivity.this)
						.setView(tipV)
						.setNeutralButton("删除",l)
						.setNegativeButton("取消", l);
						dialog.show();
					}
				}
			};
			txtBookName.setText(book.getBookName());
			
			btnDelete.setOnClickListener(listener);
			btnDeleteFile.setOnClickListener(listener);
			btnComment.setOnClickListener(listener);
			btnDetail.setOnClickListener(listener);
			dialog.show();
			
		}
	}
	
	/**
	 * The Boolean passed to execute is ignored; delFlag alone decides whether files are deleted.
	 */
	public class DelShelfBookAsynTask extends AsyncTask<Boolean, String, Boolean>{

		private ProgressDialog pd=new ProgressDialog(BookShelfActivity.this);
		private ShelfBook book;
		private boolean delFlag;
		DelShelfBookAsynTask(boolean delFlag,ShelfBook book){
			pd.setMessage("正在删除");
			// Swaps in the instance held in shelfData so removeItem drops that exact entry; the
			// book must be in the list, since indexOf gives -1 otherwise and get throws.
			this.book = (ShelfBook) shelfData.get(shelfData.indexOf(book));
			this.delFlag=delFlag;
		}
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				pd.cancel();
			} catch (Exception e) {

			} finally {
				// The dialog is not reused once the task ends.
				pd = null;
			}
			if (result) {
				Toast.makeText(BookShelfActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				removeItem(book);
			}else{
				Toast.makeText(BookShelfActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The result is always true here, so onPostExecute always shows success and removes
			// the item.
			boolean nRet = true;
			DBUtils.getIntstance(BookShelfActivity.this).bookShelfDelegate.delBookById(book.getBookId());
			if(delFlag){
				
				// Each book's files live in a folder named by its id under BOOK_PATH.
				String path=GlobalConstants.BOOK_PATH+"/"+(book.getBookId());
				FileUtils.deletfDirectory(path);
			}
			return nRet;
		}
	}
	
	
	
	/**
	 * 程序升级逻辑
	 * 1 下载新版本的APK
	 * 2 安装新版本的APK
	 * */
	private class DownloadUpdateTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Created in onPreExecute, which runs before doInBackground can publish progress.
		 */
		private ProgressDialog pd = null;
		private Context mContext;
		
		public DownloadUpdateTask(Context ctx) {
			mContext = ctx;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			
			if (!isCancelled()) {
				if (result) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// Must match destFile in doInBackground, where the package was saved.
					File file = new File(GlobalConstants.CACHE_PATH + "/" + UrlManager.CNID + ".apk");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "下载新版本失败,请检查网络及手机扩展卡是否正常。", Toast.LENGTH_SHORT).show();
				}

			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is a whole percent as text, such as 25.
			pd.setMessage("正在下载,进度" + values[0] + "%");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress("0");
			String apkUrl = UrlManager.getUpdateUrl();
			boolean bRet = false;
			try {
				URL myURL = new URL(apkUrl);
				URLConnection conn = myURL.openConnection();

				// The connect and read timeouts are 5 seconds each; a timeout surfaces as an
				// IOException and a false result.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.connect();
				InputStream input = conn.getInputStream();
				// 这里需要注意，如果文件过大，已正文中的size需要使用long
				long totalSize = conn.getContentLength();
				File cacheDir = new File(GlobalConstants.CACHE_PATH + "/");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				File destFile = new File(GlobalConstants.CACHE_PATH + "/" + UrlManager.CNID + ".apk");
				// Any earlier file is deleted so a previous partial download never mixes with the
				// new bytes.
				if (destFile.exists()) {
					destFile.delete();
				}
				destFile.createNewFile();
				FileOutputStream dos = new FileOutputStream(destFile);
				// Reads in chunks of up to 100 KB.
				byte[] buffer = new byte[100 * 1024];
				int len = 0;
				long downloadSize = 0;
				do {
					len = input.read(buffer);
					downloadSize += len;
					if (len < 0) {
						break;
					} else {
						dos.write(buffer, 0, len);
						// Multiplying in long avoids int overflow; for a total of 2,000,000 bytes
						// and 500,000 downloaded, 50,000,000 / 2,000,000 gives 25.
						int progress = (int) (((downloadSize * 100) / totalSize));
						// Progress is published only when the length is known.
						if (totalSize > 0)
							publishProgress(progress + "");
					}
				} while (true);
				dos.flush();
				dos.close();
				input.close();
				bRet = true;
			} catch (IOException e) {
				bRet = false;
				e.printStackTrace();
			}catch (Exception e) {
			}

			// 100 is published even when the download failed.
			publishProgress("100");
			return bRet;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BookShelfActivity.this);
			pd.setMessage("正在准备下载...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
	}
	
	public class LoadShelfDataAsyncTask extends AsyncTask<String, String, Boolean>{
		ProgressDialog pd = null;
		@Override
		protected Boolean doInBackground(String... params) {
			// Reads into the task's own list off the main thread; shelfData is only touched later
			// in onPostExecute.
			List<IBook> addData = DBUtils.getIntstance(BookShelfActivity.this).bookShelfDelegate.getBooks(shelfRecordOffset, maxLoadRecordCount);
		    data.addAll(addData);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        try{
	            pd.cancel();
	        }catch(Exception ex){
	            
	        }
			// Cleared and refilled in place because the adapter holds this list reference; a new
			// list would not be shown.
			shelfData.clear();
			shelfData.addAll(data);
			// After the refill the offset equals the number of loaded records.
			shelfRecordOffset=0;
			shelfRecordOffset+=data.size();
	         //初始化列表数据
			shelfListView.setAdapter(shelfAdapter);
	        shelfAdapter.notifyDataSetChanged();
	        mDataLoaded = true;
		}
		private List<IBook> data=new ArrayList<IBook>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        pd=new ProgressDialog(BookShelfActivity.this);
	        pd.setMessage("正在加载书架数据..");
	        // Not cancelable, so the user waits until the load ends.
	        pd.setCancelable(false);
	        pd.show();
		}
		
	}

}
