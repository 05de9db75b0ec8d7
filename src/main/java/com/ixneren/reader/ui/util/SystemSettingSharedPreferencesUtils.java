/*
 * Typed wrapper over one private SharedPreferences file. The constructor opens the file and
 * creates a single Editor that every write reuses, and each write commits synchronously. Reads use
 * either a caller-given default or a fixed one: false, 0, "", or true for cover loading. Named
 * helpers store the account as a string under "account_k1", plus the login name and a message
 * count and date. The public constants are key names.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.readerapi.entity.Account;

public class SystemSettingSharedPreferencesUtils
{
	public static final String selectedKey 				= "selected";
	
	/**
	 * Scratch field for readStr, shared by every call on the same object.
	 */
	private String getStr;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	private static final int MODE = Context.MODE_PRIVATE;
	private static final String appPrefs = "17kAppPrefs";
	public static final String shelfLastReadBookName = "shelfLastReadBookNameKey";
	public static final String localLastReadBookName = "localLastReadBookNameKey";
	public static final String lastReadBookName = "LastReadBookNameKey";
	public static final String needAddToShelfBookIdsKey = "needAddToShelfBookIdsKey";
	public static final String lastUpdateShelfDateKey = "lastUpdateShelfDateKey";
	
	public static final String userTokenId = "userTokenId";
	public static final String isFirstRunKey = "firstRun";
	public static final String pushSettingKey = "pushSettingKey";
	public static final String downloadBookCoverKey ="isCheckedCover";
	public static final String downLoadStatus = "downloadStatusFlag";
	public static final String downloadingStatus = "downloadingFlag";
	
	public static final String isStartFromShelfActivityKey = "startActivityKey";

	public SystemSettingSharedPreferencesUtils(Context ctx)
	{
		// getSharedPreferences(String name, int mode)
		sp = ctx.getSharedPreferences(appPrefs, MODE);
		// 记得用edit和commit方法
		editor = sp.edit();
	}
	
	public SharedPreferences getSharedPreferences(){
		return sp;
	}

	/**
	 * The only write that returns the commit result; the other save methods ignore it.
	 */
	public boolean saveBool(String key, Boolean bool)
	{
		editor.putBoolean(key, bool);
		return editor.commit();
	}

	public boolean readBool(String key, boolean defaultBool)
	{
		return sp.getBoolean(key, defaultBool);
	}
	
	public boolean readBool(String key)
	{
		return sp.getBoolean(key, false);
	}
	
	/**
	 * Unlike readBool, a missing key defaults to true here.
	 */
	public boolean isLoadPicCover(String key)
	{
		return sp.getBoolean(key, true);
	}
	
	public void saveStr(String key, String str)
	{
		editor.putString(key, str);
		editor.commit();
	}

	/**
	 * A missing key gives "". getString throws ClassCastException when the key holds a non-string
	 * value, and that case also gives "".
	 */
	public String readStr(String key)
	{
		
		try
		{
			getStr = sp.getString(key, "");
		}
		catch (Exception e)
		{
			getStr = "";
		}
		return getStr;
	}

	public void register(SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener)
	{
		sp.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
	}
	
	public void putInt(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getInt(String key)
	{
		return sp.getInt(key, 0);
	}
	
	public int getInt(String key, int defVal){
		return sp.getInt(key, defVal);
	}
	
	public void putFloat(String key, float value){
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public float getFloat(String key)
	{
		return sp.getFloat(key, 0F);
	}
	
	public Account readAccount()
	{
		String strAccount = readStr("account_k1");
		return Account.parseFromStr(strAccount);
	}
	
	/**
	 * A null account is stored as "", which overwrites any account saved before.
	 */
	public void saveAccount(Account account)
	{
		if (account != null)
		{
			saveStr("account_k1", account.getStrAccount());
		}
		else
		{
			saveStr("account_k1", "");
		}
	}
	
	public String getUserLoginName()
	{
		return readStr("userName");
	}
	
	/**
	 * A null name is stored as "".
	 */
	public void saveUserLoginName(String strName)
	{
		if (strName == null)
		{
			strName = "";
		}
		saveStr("userName", strName);
	}
	
	public long readLong(String key, long defValue){
		return sp.getLong(key, defValue);
	}
	
	public void saveLong(String key, long value){
		editor.putLong(key, value);
		editor.commit();
	}
	
	public int getYouHuiMessageCount()
	{
		return getInt("you_hui_msg_count", 0);
	}
	
	public void setYouHuiMessageCount(int count)
	{
		putInt("you_hui_msg_count", count);
	}
	
	/**
	 * An empty stored date, which includes a missing key, is returned as null.
	 */
	public String getYouHuiMessageCreateDate()
	{
		String data = readStr("you_hui_msg_createdate");
		if (data != null && data.length() <= 0)
		{
			data = null;
		}
		return data;
	}
	
	public void setYouHuiMessageCreate(String createDate)
	{
		saveStr("you_hui_msg_createdate", createDate);
	}
}
