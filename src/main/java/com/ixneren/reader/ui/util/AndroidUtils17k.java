/*
 * Static Android helpers that share no state and can be called in any order: display metrics,
 * fullscreen window setup, a heap-size string, Drawable-to-Bitmap rendering, option-menu list
 * builders, inflating a no-network view, and stripping HTML tags from text. The only fields are
 * three static layout-param presets. TestMemory is an instance method that keeps growing a string
 * until the JVM throws an Error, then prints the size it reached.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AndroidUtils17k
{
	public final static ViewGroup.LayoutParams FILL_FILL = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	public final static ViewGroup.LayoutParams FILL_WRAP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public final static ViewGroup.LayoutParams WRAP_WRAP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	/**
	 * Goes through the application context's resources, so any Context works as the argument.
	 */
	public static DisplayMetrics getDisplayMetrics(final Context context)
	{
		return context.getApplicationContext().getResources().getDisplayMetrics();
	}
	
	/**
	 * Window features must be requested before the activity sets its content view, so call this
	 * early in onCreate. The theme, the no-title feature and the fullscreen flag together hide
	 * both the title bar and the status bar.
	 */
	public static void setFullNoTitleScreen(Activity context)
	{
		context.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Converts the current heap size from bytes to megabytes rounded to two decimals. For
	 * 5,000,000 bytes that is 4.768 MB; times 100 rounds to 477, and dividing by 100 gives
	 * "4.77m".
	 */
	public static String getTotalMemory()
	{
		float value = Runtime.getRuntime().totalMemory();
		value = Math.round((value/1024)/1024*100);
		
		return String.valueOf((value/100))+"m";
	}
	
	/**
	 * 将Drawable转化为Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// Non-opaque drawables get ARGB_8888 so alpha is kept; opaque ones use the smaller
		// RGB_565. createBitmap rejects a width or height of zero or less, so the drawable needs a
		// positive intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before drawing, otherwise the drawable paints into whatever bounds it
		// had before instead of filling the bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		
		return bitmap;
	}
	
	public void TestMemory()
	{
		String toLarge = "abbbbb";
		System.out.println("JVM MAX MEMORY: "+Runtime.getRuntime().maxMemory()/1024f/1024f+"M");
		System.out.println("JVM IS USING MEMORY:"+Runtime.getRuntime().totalMemory()/1024f/1024f+"M");
		while (true)
		{
			try
			{
				// Each pass doubles the string, so its length goes 6, 12, 24 and so on. Only an
				// Error, such as OutOfMemoryError, leaves the loop, after the size and heap usage
				// are printed.
				toLarge += toLarge;
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			catch (Error e)
			{
				String sizeb = "byte";
				int size = toLarge.length();
				int i = 0;
				// Divides by 1024 while the character count is above 1024 to pick a unit. For
				// 3,000,000 characters this gives 2929, then 2, with i=2, so it prints "2M".
				for (i = 0; size > 1024; i++)
				{
					size = size / 1024;
				}
				switch (i)
				{
					case 0:
						sizeb = "byte";
						break;
					case 1:
						sizeb = "k";
						break;
					case 2:
						sizeb = "M";
						break;
				}
				System.out.println("String has used memory:"+size+sizeb);
				System.out.println("JVM IS USING MEMORY:"+Runtime.getRuntime().totalMemory()/1024f/1024f+"M");
				System.out.println("MemoryError:"+e);
				break;
			}
		}
	}
	
	/**
	 * Copies the array into a new list in the same order. A null array throws NullPointerException
	 * in the for-each.
	 */
	private static List<Integer> addItems(Integer[] values)
	{
		List<Integer> mList = new ArrayList<Integer>();
		
		for (Integer value : values)
		{
			mList.add(value);
		}
		
		return mList;
	}
	
	private static List<String> addItems(String[] values)
	{
		List<String> mList = new ArrayList<String>();
		
		for (String value : values)
		{
			mList.add(value);
		}
		
		return mList;
	}
	
	/**
	 * Builds a new list of the four fixed menu labels on each call, so callers can change it
	 * freely.
	 */
	public static ArrayList<String> initOptionMenuNames()
	{
		ArrayList<String> menu_item_names = new ArrayList<String>();
		
		menu_item_names.addAll(addItems(new String[] { "账号", "设置", "反馈意见", "更多" }));
		
		return menu_item_names;
	}
	
	/**
	 * The new list keeps the order of imageIds.
	 */
	public static ArrayList<Integer> initOptionMenuImages(Integer[] imageIds)
	{
		ArrayList<Integer> menu_item_images = new ArrayList<Integer>();
		
		menu_item_images.addAll(addItems(imageIds));
		
		return menu_item_images;
		
	}
	
	public static View getHasnoNetWorkView(Context context)
	{
		
		// Because the view is inflated with a null parent, the layout_ attributes on the layout's
		// root are not applied until the view is added to a parent.
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.system_nonetwork, null);
	}
	
	/**
	 * Null or empty input returns "". Breaks become CRLF before the tag regex runs, since that
	 * regex would otherwise delete them: "a<br>b<p>c</p>" becomes "a\r\nbc". The break replacement
	 * is case-sensitive, so "<BR>" is simply removed by the case-insensitive regex. If any step
	 * throws, the stack trace is printed and the partly cleaned text is returned.
	 */
	public static String clearHtmlTag(String content)
	{
		try
		{
			if (null != content && content.length() != 0)
			{
				content = content.replaceAll("<br>", "\r\n");
				content = content.replaceAll("</br>", "\r\n");
				content = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(content).replaceAll("");
				content = content.length() > content.length() ? content.substring(0, content.length()) : content;
				
				// These entities are deleted, not turned into characters, e.g. "a&nbsp;b" becomes
				// "ab".
				content = content.replaceAll("&nbsp;", "");
				content = content.replaceAll("&quot;", "");
				content = content.replaceAll("&lsquo;", "");
				content = content.replaceAll("&rdquo;", "");
				content = content.replaceAll("&middot;", "");
				content = content.replaceAll("&ldquo;", "");
				content = content.replaceAll("&rsquo;", "");
				content = content.replaceAll("&hellip;", "");
				content = content.replaceAll("&mdash;", "");
			}
			else
			{
				content = "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return content;
	}
}
