/*
 * Adapter that lists Bookbase items with name, author and category, with or without a cover
 * depending on a stored setting. getView recycles rows through an ItemHolder tag and binds the
 * book at its position. It also sets a click listener that opens VoiceIntroductionActivity with
 * the book id. setImage separately layers a shadow bitmap behind a given bitmap.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.VoiceIntroductionActivity;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Bookbase;
import com.cyroren.ledushu.R;

import java.util.List;

public class VoiceContentAdapter extends BaseAdapter{

	private Context context ;
	private List<Bookbase> books ;
	private ItemHolder holder ;
	private Bookbase book ;
	private static final String cacheDir =GlobalConstants.CACHE_PATH + "/img";
    private SystemSettingSharedPreferencesUtils sssp;
    private LayoutInflater mInflater;
	
	
	public VoiceContentAdapter(Context ctx,List<Bookbase> books){
		this.context = ctx ;
		// The list is kept by reference, so getCount and getView read whatever it holds at call
		// time.
		this.books = books ;
		// Preferences helper, read on every getView for the cover setting.
		this.sssp = new SystemSettingSharedPreferencesUtils(context);
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Bookbase book = books.get(position);
		ItemHolder holder;
		// Only a new row is inflated and looked up; recycled rows get their holder from the tag.
		if(convertView==null){
			holder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.ranking_content_item, null);
			holder.bookImg = (ImageView) convertView.findViewById(R.id.ranking_content_img);
			holder.bookName = (TextView) convertView.findViewById(R.id.ranking_bookName);
			holder.bookAuthor = (TextView) convertView.findViewById(R.id.ranking_bookAuthor);
			holder.bookType = (TextView) convertView.findViewById(R.id.ranking_bookType);
			holder.bookDesp = (TextView) convertView.findViewById(R.id.ranking_bookNum);
			holder.picLayout = (FrameLayout) convertView.findViewById(R.id.picLayout);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		
		// A null entry binds nothing, so no text or click listener is set for that row in this
		// call.
		if(book!=null){
			// Each text is trimmed before display; author and category get fixed prefixes.
			holder.bookName.setText(book.getBookName().trim());
			holder.bookAuthor.setText("作者:" +book.getAuthorPenName().trim());
			holder.bookType.setText("类型:"+book.getCategoryName().trim());
			// The fourth text field is hidden on every bind.
			holder.bookDesp.setVisibility(View.GONE);
            holder.position = position;

            // Cover preference, defaulting to true when never set. With covers off the cover is
            // hidden; the click listener is set either way.
            boolean flag = sssp.readBool("isCheckedCover", true);
            if (flag) {
                holder.picLayout.setVisibility(View.VISIBLE);
            	ImageView v = holder.bookImg;
                AsyncRecylingImageLoader.loadBookCoverImage(book.getCoverImageUrl(), v);
            } else {
                holder.picLayout.setVisibility(View.GONE);
            }
            // A new listener replaces the old one on each bind because rows are recycled. It looks
            // up books at click time, so it uses whatever the list holds at that position then.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bookbase bb = books.get(position);
                    Intent intent = new Intent(context, VoiceIntroductionActivity.class);
                    // The introduction screen receives the book id under the bookId key.
                    intent.putExtra("bookId", bb.getBookId());
                    context.startActivity(intent);
                }
            });
		}
		return convertView;
	}
	private class ItemHolder{
		 private TextView bookName ;
		 private TextView bookAuthor ;
		 private TextView bookType ;
		 private TextView bookDesp ;
		 private ImageView bookImg ;
         private FrameLayout picLayout;
         private int position;
	}
	
	public void setImage(ImageView v, Bitmap bmp) {
		// The shadow resource must be a BitmapDrawable for this cast to succeed.
		Bitmap shadow = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.book_shadow)).getBitmap();
		Drawable[] array = { new BitmapDrawable(shadow),
				new BitmapDrawable(bmp) };
		LayerDrawable la = new LayerDrawable(array);
		// Layer 0, the shadow, fills the whole bounds, and layer 1, the bitmap, is inset 3 pixels
		// on every side, so the shadow shows as a 3-pixel border around it.
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 3, 3, 3, 3);
		v.setImageDrawable(la);
	}


}
