/*
 * Wraps the private preferences file "infos", opened through the application instance, with typed
 * getters and setters plus named accessors for stored user fields such as id, password, invite
 * code, avatar, session id and a popup flag. getInstance lazily creates one shared object, though
 * the public constructor allows more, all reading the same file. Every put writes with commit, so
 * the value is persisted before the call returns.
 */
package com.solsatec.androidclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatec.androidclient.MyApplication;

/**
 * 提供存取SharedPreferences的功能
 */
public class PrefsManager {

	private static PrefsManager instance;
	private SharedPreferences prefs;

	/**
	 * The SharedPreferences handle is fetched once here from MyApplication.getInstance() and kept
	 * for the object's lifetime.
	 */
	public PrefsManager() {
		prefs = MyApplication.getInstance()
				.getSharedPreferences("infos", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so concurrent first calls cannot each create their own instance.
	 */
	public synchronized static PrefsManager getInstance() {
		if (instance == null) {
			instance = new PrefsManager();
		}
		return instance;
	}

	/**
	 * 保存字符串类型的值
	 * 
	 * @param key
	 *            key值
	 * @param value
	 *            value值
	 */
	public void putString(String key, String value) {
		// Each put opens its own editor, so several puts are several separate blocking writes.
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * 获取字符串类型的值
	 * 
	 * @param key
	 *            key值
	 * @param defValue
	 *            默认返回值
	 * @return 返回获取到的字符串值
	 */
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * 保存boolean类型的值
	 * 
	 * @param key
	 *            key值
	 * @param value
	 *            value值
	 */
	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取boolean类型的值
	 * 
	 * @param key
	 *            key值
	 * @param defValue
	 *            默认值
	 * @return 返回获取到的boolean值
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * 保存int类型的值
	 * 
	 * @param key
	 *            key值
	 * @param value
	 *            value值
	 */
	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void setUserId(String userId) {
		this.putString("user_id", userId);
	}

	public void setUserPwd(String userPwd) {
		this.putString("user_pwd", userPwd);
	}

	/**
	 * String getters return an empty string for a key never stored, so an unset value looks the
	 * same as one saved as empty.
	 */
	public String getUserId() {
		return getString("user_id", "");
	}

	public void setInviteCode(String inviteCode) {
		this.putString("invite_code", inviteCode);
	}

	public String getInviteCode() {
		return getString("invite_code", "");
	}

	public String getUserPwd() {
		return getString("user_pwd", "");
	}

	public void setUser58SolsatecId(String usernName) {
		this.putString("user_58_solsatec_id", usernName);
	}

	public String getUser58SolsatecId() {
		return getString("user_58_solsatec_id", "");
	}

	public void setUser58Avatar(String avatarUrl) {
		this.putString("user_58_avatar", avatarUrl);
	}

	public String getUser58Avatar() {
		return getString("user_58_avatar", "");
	}

	public void setPhpSessId(String sid) {
		this.putString("PHPSESSID", sid);
	}

	public String getPhpSessId() {
		return getString("PHPSESSID", "");
	}
	
	public void setPopupOnce(int popupOnce){
		this.putInt("popup_once", popupOnce);
	}
	
	/**
	 * Returns 0 until setPopupOnce has stored a value.
	 */
	public int getPopupOnce(){
		return getInt("popup_once", 0);
	}

}
