/*
 * Singleton over the private "userInfo" preferences file. init creates the instance, and
 * getUserInfo returns null until init runs. Each setter and dealUser commits at once, and every
 * getter reads straight from the file.
 */
package com.galtenor.coach.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.coach.entity.Member;

/**
 * 当前登录的会员信息，保存在SharedPreferences中
 */
public class UserInfo {

	private static UserInfo userInfo;
	private SharedPreferences sp;

	private UserInfo(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Calling init again replaces the instance with one bound to the new context.
		userInfo = new UserInfo(context);
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public void dealUser(Member member) {
		// A null member leaves the stored profile unchanged.
		if (member == null) {
			return;
		}
		// All fields go in one editor and one commit. sex is stored as a string, so getSex returns
		// for example "1". isPro stays an int.
		sp.edit().putString("memberId", member.memberId).putInt("isPro", member.isPro)
				.putString("head", member.head).putString("realname", member.realname)
				.putString("solgan", member.solgan).putString("sex", String.valueOf(member.sex))
				.putString("rongToken", member.rongToken).putString("qrcode", member.qrcode).commit();
	}

	public void clear() {
		// Removes every key in the file, including login, mobile and password.
		sp.edit().clear().commit();
	}

	public void setLogin(boolean login) {
		sp.edit().putBoolean("login", login).commit();
	}

	public void setMobile(String mobile) {
		sp.edit().putString("mobile", mobile).commit();
	}

	public void setPassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	public String getMemberId() {
		return sp.getString("memberId", "");
	}

	public int getIsPro() {
		// Returns -1 when isPro was never stored, so it cannot be confused with a stored 0.
		return sp.getInt("isPro", -1);
	}

	public String getSex() {
		return sp.getString("sex", "");
	}

	public String getRongToken() {
		return sp.getString("rongToken", "");
	}

	public String getQrcode() {
		return sp.getString("qrcode", "");
	}

	public String getHead() {
		return sp.getString("head", "");
	}

	public String getRealname() {
		return sp.getString("realname", "");
	}

	public String getSolgan() {
		return sp.getString("solgan", "");
	}
}
