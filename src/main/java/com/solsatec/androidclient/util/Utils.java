/*
 * Static UI and formatting helpers: phone and ID shape checks, package version lookup, formatting
 * of second-based timestamps in three patterns, masking and trimming of display text, dp/sp
 * conversion, clipboard, toast, scroll, cursor and margin tweaks. The date formatters and the
 * toast are static and shared by every call.
 */
package com.solsatec.androidclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Utils {

	private static Toast toast;
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private final static SimpleDateFormat chineseDateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日");
	private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static boolean isPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}
		String phone = phoneNumber.trim();
		// The trimmed text must be exactly 11 digits: a 1, then a digit from 3 to 9, then nine
		// more digits. For example, 13812345678 passes and 12812345678 fails. Null or empty input
		// is rejected before trim.
		return phone
				.matches("[1][3456789]\\d{9}");
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		// Stays an empty string when the package lookup fails.
		String versionName = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * The input is Unix time in seconds, and multiplying by 1000 gives the milliseconds that Date
	 * expects. For example, "86400" formats as 1970-01-02 when the default time zone is UTC. Null
	 * or empty input gives "". Text that is not a whole number comes back unchanged because the
	 * parse error is swallowed.
	 */
	public static String formatDate(String timestamp) {
		String result = timestamp;
		if(TextUtils.isEmpty(timestamp)){
			result = "";
		}else{
			try {
				long times = Long.parseLong(timestamp) * 1000;
				Date date = new Date(times);
				result = dateFormat.format(date);
			} catch (NumberFormatException ne) {
			}
		}
		return result;
	}

	/**
	 * Uses the same conversion and fallbacks as formatDate, with chineseDateFormat as the pattern.
	 */
	public static String formatChineseDate(String timestamp) {
		String result = timestamp;
		if(TextUtils.isEmpty(timestamp)){
			result = "";
		}else{
			try {
				long times = Long.parseLong(timestamp) * 1000;
				Date date = new Date(times);
				result = chineseDateFormat.format(date);
			} catch (NumberFormatException ne) {
			}
		}
		return result;
	}

	/**
	 * Uses the same conversion and fallbacks as formatDate, and adds 24-hour time down to seconds.
	 */
	public static String formatDateTime(String timestamp) {
		String result = timestamp;
		if(TextUtils.isEmpty(timestamp)){
			result = "";
		}else{
			try {
				long times = Long.parseLong(timestamp) * 1000;
				Date date = new Date(times);
				result = dateTimeFormat.format(date);
			} catch (NumberFormatException ne) {
			}
		}
		return result;
	}

	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by x or X. Only the shape is checked,
	 * with no checksum. A null argument throws NullPointerException.
	 */
	public static boolean isIdCard(String idCard){
		return idCard.matches("[0-9]{17}[xX]") || idCard.matches("[0-9]{15}") || idCard.matches("[0-9]{18}");
	}

	/**
	 * 处理银行卡号 除前四位和后四位外都替换为*
	 * 
	 * @param cardNo
	 */
	public static String maskMiddle(String cardNo) {
		// Only strings longer than 8 characters are masked: the first and last four characters
		// stay and everything between becomes a star. For example, "1234567890123" (13 characters)
		// becomes "1234*****0123". Shorter, empty or null input is returned as is.
		if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 8) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < cardNo.length(); i++) {
				if (i >= 4 && i <= cardNo.length() - 5) {
					s.append("*");
				} else {
					s.append(cardNo.charAt(i));
				}
			}
			cardNo = s.toString();
		}
		return cardNo;
	}

	/**
	 * get the float value of corresponding density(dp) value
	 * 
	 * @param res
	 * @param dpValue
	 */
	public static float dpToPx(Resources res, float dpValue) {

		float scale = res.getDisplayMetrics().density;

		// The added 0.5 makes a caller's int cast round to the nearest value instead of
		// truncating. For example, 1 dp at density 1.5 gives 2.0, which casts to 2.
		return dpValue * scale + 0.5f;

	}

	/**
	 * get the value of corresponding SP value
	 * 
	 * @param res
	 * @param spValue
	 */
	public static float spToPx(Resources res, float spValue) {
		float scale = res.getDisplayMetrics().scaledDensity;
		// scaledDensity also follows the user's font-size setting, and no rounding offset is added
		// here.
		return spValue * scale;
	}

	/**
	 * 复制文本到剪贴板
	 * 
	 * @param text
	 * @param context
	 */

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String text, Context context) {
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(text.trim());
	}

	/**
	 * Shows "--" for null or empty content and for any exception. Otherwise it strips the first
	 * matching label tag and keeps at most maxInitialChars characters. It then cuts at the first
	 * ASCII comma, or, if there is none, at the first full-width comma. For example, "【约标】ABC,DEF"
	 * with a limit of 10 shows "ABC". A negative limit makes substring throw, which also ends in
	 * "--".
	 */
	public static void setTrimmedText(String content, TextView targetTv,
			int maxInitialChars) {
		try {
			String trimmedString = "";
			if (content != null && !"".equals(content)) {
				// 去掉可能存在的标签文字
				content = removeLabelTags(content);
				trimmedString = content
						.substring(
								0,
								content.length() <= maxInitialChars ? content
										.length() : maxInitialChars);
				// 截断可能存在的中文或英文逗号后的内容（只留逗号前面的文字）
				if (trimmedString.indexOf(",") != -1) {
					trimmedString = trimmedString.substring(0, trimmedString
							.indexOf(","));
				} else if (trimmedString.indexOf("，") != -1) {
					trimmedString = trimmedString.substring(0, trimmedString
							.indexOf("，"));
				}
				targetTv.setText(trimmedString);
			} else {
				targetTv.setText("--");
			}

		} catch (Exception ex) {
			targetTv.setText("--");
		}
	}

	public static String removeLabelTags(String content) {
		String[] labelArray = new String[] { "【新手标●天标】", "【手动标】",
				"【新手标】", "【机构约标】", "【约标】" };
		// Only the first tag in array order that is present is removed, with all its occurrences;
		// other tags in the same text remain.
		for (String tag : labelArray) {
			if (content.indexOf(tag) != -1) {
				content = content.replace(tag, "");
				break;
			}
		}
		return content;
	}

	/**
	 * 滚动到底
	 * 
	 * @param viewport
	 * @param content
	 */
	public static void scrollToBottom(final View viewport, final View content) {
		// Posting runs the scroll after work already queued on this thread's Looper, such as a
		// pending layout, so sizes are measured. The caller's thread must have a Looper, normally
		// the main thread.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (viewport != null && content != null) {
					// The offset is how far content extends past the viewport, clamped to 0 when
					// content is shorter. For example, 1200 px of content in an 800 px viewport
					// scrolls to 400.
					int offset = content.getMeasuredHeight()
							- viewport.getHeight();
					if (offset < 0) {
						offset = 0;
					}
					viewport.scrollTo(0, offset);
				}
			}
		});
	}

	/**
	 * 弹出提示信息
	 * 
	 * @param context
	 */
	public static void showToast(Context context, String msg, int duration) {

		// The single static Toast is created on first use, so the first caller's context is kept.
		// Later calls only change its text and duration instead of stacking new toasts.
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.setGravity(Gravity.CENTER, 0, 220);
		toast.show();
	}

	public static void setImageFromResource(Context ctx, ImageView imageView,
			int imageId) {
		if (ctx != null) {
			imageView.setImageDrawable(ctx.getResources().getDrawable(imageId));
		}
	}

	public static void moveCursorToEnd(EditText editText) {
		Editable etext = editText.getText();
		Selection.setSelection(etext, etext.length());
	}

	/**
	 * 特殊字符urlEncode
	 * 
	 * @param content
	 *            要被编码的内容
	 */
	public static String urlEncode(String content) {
		// Escapes only % + / ? # & and =. The % is replaced first so the % signs added by later
		// replacements are not escaped again. For example, "a+b" becomes "a%2Bb", not "a%252Bb".
		String returnStr = content;
		if (returnStr.contains("%")) {
			returnStr = returnStr.replace("%", "%25");
		}
		if (returnStr.contains("+")) {
			returnStr = returnStr.replace("+", "%2B");
		}
		if (returnStr.contains("/")) {
			returnStr = returnStr.replace("/", "%2F");
		}
		if (returnStr.contains("?")) {
			returnStr = returnStr.replace("?", "%3F");
		}
		if (returnStr.contains("#")) {
			returnStr = returnStr.replace("#", "%23");
		}
		if (returnStr.contains("&")) {
			returnStr = returnStr.replace("&", "%26");
		}
		if (returnStr.contains("=")) {
			returnStr = returnStr.replace("=", "%3D");
		}

		return returnStr;
	}

	/**
	 * When fromTextChange is true, all four compound drawables are cleared. Otherwise the system
	 * presence_offline drawable is put in the right-hand slot (index 2), but only if that slot is
	 * empty. Its bounds are set by hand because setCompoundDrawables does not size drawables.
	 */
	public static void toggleClearIcon(Context context, boolean fromTextChange,
			EditText editText) {
		@SuppressWarnings("deprecation")
		Drawable drawable = context.getResources().getDrawable(
				android.R.drawable.presence_offline);

		if (fromTextChange) {
			editText.setCompoundDrawables(null, null, null, null);
		} else {
			if (editText.getCompoundDrawables()[2] == null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				editText.setCompoundDrawables(null, null, drawable, null);
			}
		}
	}

	public static void finishRefreshDelayed(final PullToRefreshListView lv) {
		// Ends the pull-to-refresh 400 ms later through the view's own message queue, not
		// immediately.
		lv.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv.onRefreshComplete();
			}
		}, 400);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Views whose layout params carry no margins are left untouched. requestLayout makes the
		// new margins take effect.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}
}
