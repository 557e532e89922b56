/*
 * Keeps the app's locally stored state in Android SharedPreferences files: the signed-in user's
 * profile and certification in a file named through setContext, cached defaults and server lists
 * in "save", string entries in "release", a serialized list in "payoff_list" and ignored versions
 * in "versionName". setContext must run before the user-file methods and before
 * getSharedPreferenceSave, because it supplies the Context and the user preferences they use. User
 * data comes in through setSaveUser, which also binds the JPush alias to the uid, and leaves
 * through clearUser, which wipes the user file and rebinds the alias to the device id.
 * Authentication is rebuilt from stored keys on first access and cached in memory, and setSaveUser
 * and clearUser keep that cache in step. updateNowUrl copies server-supplied addresses into
 * RequestUrl's static fields, and several getters fall back to bundled string resources when
 * nothing is stored.
 */
package com.jalrelix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalrelix.android.R;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.bean.pull.Api;
import com.jalrelix.android.bean.pull.ApiURL;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.bean.pull.DelReason;
import com.jalrelix.android.bean.pull.H5ApiUrl;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.util.volley.RequestUrl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SaveUtil {
	/**
	 * Created on the first getIntance call and returned by every later call.
	 */
	private static SaveUtil mSaveUtil;
	/**
	 * Static, so every SaveUtil instance shares it; null until setContext runs, and switched to
	 * another file whenever setContext is called with a different name.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Opened once by getSharedPreferenceSave from the Context held at that moment, then reused; it
	 * always refers to the "save" file.
	 */
	private static SharedPreferences mSaveSharedPreferences;

	/**
	 * Held only in memory; nothing in this class writes it to preferences.
	 */
	private boolean isHasVirbar = false;
	/**
	 * In-memory cache of the certification record: null means getmAuthentiaction rebuilds it from
	 * the user file on its next call; clearUser sets it back to null.
	 */
	private Authentication mAuthentiaction;
	/**
	 * Set by setContext and used for resources, JPush calls, starting activities and opening the
	 * "save" file, so methods that use it need setContext to have run.
	 */
	private Context context;
	/**
	 * Key under which updateObject stores the Base64 text of the serialized list inside the
	 * payoff_list file.
	 */
	private static final String SAVETAG = "list";
	public static final String SHARE_SAVE = "save";
	public static final String SAVE_PAYOFF_LIST = "payoff_list";
	public static final String USER_CONTACT = "ucontact";
	public static final String USER_CONTACT_NAME = "ucontactname";
	public static final String USER_CONTACT_ADDRESS = "uaddress";
	public static final String DEL_REASON_LIST = "del_reason";
	public static final String PROJECT_CONFIRM_TYPE = "confirm_type";

	/**
	 * Not synchronized; the instance is created on the first call. The constructor is public, so
	 * other instances can exist: they share the static preference fields but each has its own
	 * context and Authentication cache.
	 */
	public static SaveUtil getIntance() {
		if (mSaveUtil == null) {
			mSaveUtil = new SaveUtil();
		}
		return mSaveUtil;
	}

	public SaveUtil() {
	}

	public boolean isHasVirbar() {
		return isHasVirbar;
	}

	public void setIsHasVirbar(boolean isHasVirbar) {
		this.isHasVirbar = isHasVirbar;
	}

	/**
	 * Treats the user as signed in when the "user" key, which setSaveUser fills with the
	 * ThirdUser's toString(), is non-empty; clearUser removes that key.
	 */
	public boolean isLogin() {
		return !StringUtils.isEmpty(getSaveUser("user"));
	}

	/**
	 * Builds the object from individual keys only while the cache is null, so keys later changed
	 * through updataUserInfoBean or updataUserInfoBeanInt show up only after the cache is rebuilt.
	 * Absent keys give cert_status 1, cert_type 1, is_group 0, ctime 0, uid 0 and empty strings.
	 */
	public synchronized Authentication getmAuthentiaction() {

		L.e("mAuthentiaction===" + mAuthentiaction);

		if (mAuthentiaction == null) {

			mAuthentiaction = new Authentication();
			mAuthentiaction.setCert(mSharedPreferences.getString("cert", ""));
			mAuthentiaction.setCert_status(mSharedPreferences.getInt(
					"cert_status", 1));
			mAuthentiaction.setCert_type(mSharedPreferences.getInt("cert_type",
					1));
			mAuthentiaction.setIs_group(mSharedPreferences.getInt("is_group",
					0));
			// cert_thumbs is stored as values each followed by '#'; for example "a#b#" splits into
			// ["a", "b"] because split drops trailing empty strings. An empty value leaves the
			// thumbs unset.
			if (!StringUtils.isEmpty(mSharedPreferences.getString("cert_thumbs",
					"")))
				mAuthentiaction.setCert_thumbs(mSharedPreferences.getString(
						"cert_thumbs", "").split("#"));
			mAuthentiaction.setCtime(mSharedPreferences.getLong("ctime",
					0L));
			mAuthentiaction.setReal_name(mSharedPreferences.getString(
					"real_name", ""));
			// The key "reamrk" matches the one setmAuthentiaction writes, so both places must
			// change together.
			mAuthentiaction
					.setRemark(mSharedPreferences.getString("reamrk", ""));
			// uid is never written by setmAuthentiaction; it comes from setSaveUser or
			// updataUserInfoBeanInt.
			mAuthentiaction
					.setUid(mSharedPreferences.getInt("uid", 0));
			mAuthentiaction.setGroup_name(mSharedPreferences.getString(
					"group_name", ""));
			mAuthentiaction.setGroup_address(mSharedPreferences.getString(
					"group_address", ""));
		}
		return mAuthentiaction;
	}

	/**
	 * Replaces the cache and writes its fields in one commit. uid is not written here, and
	 * is_group and cert_status share keys with setSaveUser, so whichever of the two runs last
	 * decides those values.
	 */
	public void setmAuthentiaction(Authentication mAuthentiaction) {
		L.e("mAuthentiaction===" + this.mAuthentiaction);
		this.mAuthentiaction = mAuthentiaction;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("cert", mAuthentiaction.getCert());
		editor.putString("group_name", mAuthentiaction.getGroup_name());
		editor.putString("group_address", mAuthentiaction.getGroup_address());
		editor.putInt("cert_status", mAuthentiaction.getCert_status());
		editor.putInt("cert_type", mAuthentiaction.getCert_type());
		editor.putInt("is_group", mAuthentiaction.getIs_group());
		editor.putLong("ctime", mAuthentiaction.getCtime());
		editor.putString("real_name", mAuthentiaction.getReal_name());
		editor.putString("reamrk", mAuthentiaction.getRemark());

		// Only the first two thumbs are kept: ["a", "b", "c"] yields "a#b#", and a null array
		// stores an empty string, which getmAuthentiaction reads as no thumbs.
		String cert_thumbs = "";
		if (null != mAuthentiaction.getCert_thumbs()) {
			for (int i = 0; i < mAuthentiaction.getCert_thumbs().length; i++)
				if (i < 2)
					cert_thumbs += mAuthentiaction.getCert_thumbs()[i] + "#";
		}

		editor.putString("cert_thumbs", cert_thumbs);
		editor.commit();
	}

	/**
	 * Compares with the stored uid; with no user stored that reads as 0, so isMy(0) then returns
	 * true.
	 */
	public boolean isMy(int uid) {
		if (uid == getSaveUserInt("uid")) {

			return true;
		}
		return false;
	}

	/**
	 * Copies oldPath to newPath in fixed-size chunks, overwriting an existing target. Any failure,
	 * such as a missing source, is printed and swallowed, so the caller gets no signal and the
	 * target may be left partly written.
	 */
	public static void copyFile(String oldPath, String newPath) {

		L.e("sourcePath = " + oldPath + "--\n" + " targetPath = "
				+ newPath);
		try {
			InputStream inStream = new FileInputStream(oldPath);
			// The nested try/finally blocks close the output and then the input even when a read
			// or write throws.
			try {
			FileOutputStream fs = new FileOutputStream(newPath);
			try {
			byte[] buffer = new byte[1444];
			int bytesum = 0;
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread;
				// Prints the running byte total after each chunk.
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			} finally {
				fs.close();
			}
			} finally {
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling it again with another file name switches the user file for every instance, but
	 * leaves an already built Authentication cache and the already opened "save" preferences as
	 * they were.
	 */
	public void setContext(Context context, String saveFile) {
		this.context = context;
		mSharedPreferences = context.getSharedPreferences(saveFile,
				Context.MODE_PRIVATE);

	}

	public String getSaveUser(String key) {
		return mSharedPreferences.getString(key, "");
	}

	/**
	 * Falls back to the add_info resource both when the key is absent and when the stored value is
	 * empty, so an empty stored value comes back as that resource text.
	 */
	public String getSaveUserWithDefaultString(String key) {

		String value = mSharedPreferences.getString(key, context.getString(R.string.add_info));

		if (StringUtils.isEmpty(value)) {
			value = context.getString(R.string.add_info);
		}

		return value;
	}

	public int getSaveUserInt(String key) {
		return mSharedPreferences.getInt(key, 0);
	}

	/**
	 * Returns 0 when the key is absent, for example the utime value before setSaveUser has stored
	 * one.
	 */
	public long getTime(String key) {
		return mSharedPreferences.getLong(key, 0);
	}

	/**
	 * Push is resumed first if it was stopped, then the JPush alias is set to the uid; the
	 * callback only logs. All profile fields are then written in a single commit.
	 */
	public void setSaveUser(ThirdUser gsUser) {

		if (JPushInterface.isPushStopped(context)) {
			JPushInterface.resumePush(context);
		}
		JPushInterface.setAlias(context,
				String.valueOf(gsUser.getUid()),
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias, Set<String> tags) {

						L.i("jpush", "--Jpush setalias util uid = " + alias);
					}
				});

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("user", gsUser.toString());
		editor.putInt("uid", gsUser.getUid());
		editor.putInt("uschoolid",
				gsUser.getSchool_id());
		editor.putInt("ucompanyid",
				gsUser.getCompany_id());
		editor.putInt("is_group",
				gsUser.getIs_group());
		editor.putString("uprovince", gsUser.getProvince());
		editor.putString("ucity", gsUser.getCity());
		editor.putString("udistrict", gsUser.getDistrict());
		editor.putString("ucompany", gsUser.getCompany());
		editor.putString("uschool", gsUser.getSchool());
		editor.putString("umoney", gsUser.getMoney());
		editor.putString("uname", gsUser.getUname());
		editor.putString("uavatar", gsUser.getAvatar());
		editor.putString("uphone", gsUser.getPhone());
		editor.putString("uemail", gsUser.getEmail());
		editor.putString("utoken", gsUser.getToken());
		editor.putString("ucontact", gsUser.getContact());
		editor.putString("uweixin", gsUser.getWeixin());
		editor.putString("uweibo", gsUser.getWeibo());
		editor.putString("description", gsUser.getDescription());
		editor.putString("ucontactname", gsUser.getContact_name());
		editor.putString("uaddress", gsUser.getAddress());

		// utime is set to the current time only when the token has a positive lifetime; otherwise
		// any earlier utime stays as it was.
		if (gsUser.getToken_expires() > 0) {
			editor.putLong("utime", System.currentTimeMillis());
		}

		// A cert_status of 0 is replaced with ConstantString.CERT_STATUS_NOT_AUTHENTICATION before
		// saving, and the ThirdUser passed in is changed as well.
		if (gsUser.getCert_status() == 0) {
			gsUser.setCert_status(ConstantString.CERT_STATUS_NOT_AUTHENTICATION);
		}
		
		editor.putInt("cert_status", gsUser.getCert_status());

		// Keeps an already built Authentication cache in step with the new status; when the cache
		// is null the next getmAuthentiaction reads the stored key instead.
		if (null != mAuthentiaction) {
			mAuthentiaction.setCert_status(gsUser.getCert_status());
		}
		editor.commit();
	}

	/**
	 * Moves the JPush alias from the uid to the "android_id" value read from Settings.System; when
	 * that value is empty no alias call is made.
	 */
	public void resetJpush() {
		String deviceIMEI = Settings.System.getString(
				context.getContentResolver(), "android_id");
		if(!StringUtils.isEmpty(deviceIMEI))
		JPushInterface.setAlias(context, deviceIMEI,
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias, Set<String> tags) {

						L.e("jpush", "util --Jpush setalias = " + alias);

					}

				});
	}

	/**
	 * Writes any string into the user file, so clearUser erases it along with the profile.
	 */
	public void setStr(String first, String str) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(first, str);
		editor.commit();
	}

	public String getStr(String first) {
		return mSharedPreferences.getString(first, "");
	}

	/**
	 * 调用前调用setContext方法
	 */
	public synchronized void clearUser() {
		// Also run on a network thread (GsonRequest on 300001/300002), so it waits for a cache being built.
		// This clears every key in the user file, including the Authentication keys, so the cache
		// is dropped too. The "save", "release" and "payoff_list" files are not touched.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		mAuthentiaction = null;
		editor.commit();
		// Runs after the commit, so the alias moves to the device id only once the user data is
		// gone.
		resetJpush();

	}

	/**
	 * Tests the stored uid rather than the "user" key used by isLogin(); a uid of 0 or below
	 * starts LoginActivity. The Intent is built from mBaseActivity but started through the stored
	 * context.
	 */
	public void isLogin(BaseActivity mBaseActivity) {
		if (getSaveUserInt("uid") <= 0) {

			Intent intent = new Intent(mBaseActivity, LoginActivity.class);

			context.startActivity(intent);

		}
	}

	/**
	 * Writes one string into the user file and does nothing before setContext has run. It leaves
	 * the Authentication cache alone, so keys shared with getmAuthentiaction only show there after
	 * the cache is rebuilt.
	 */
	public void updataUserInfoBean(String key, String value) {

		if (null != mSharedPreferences) {

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Integer form of updataUserInfoBean; for example updataUserInfoBeanInt("uid", 5) makes
	 * isMy(5) return true.
	 */
	public void updataUserInfoBeanInt(String key, int value) {

		if (null != mSharedPreferences) {

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * Empties the whole release file and, in the same call, both static lists on Bimp, so the
	 * stored values and those lists are reset together.
	 */
	public void cleanReleaseInfoBean(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"release", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		Bimp.imageInfoBeans.clear();
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * Opens the release file by name from the passed context rather than the stored one, so it
	 * does not depend on setContext.
	 */
	public void updataReleaseInfoBean(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"release", Context.MODE_PRIVATE);

		if (null != sharedPreferences) {

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Returns an empty string for a key never written or after cleanReleaseInfoBean.
	 */
	public String getReleaseInfoBean(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"release", Context.MODE_PRIVATE);

		if (null != sharedPreferences) {
			return sharedPreferences.getString(key, "");
		}
		return "";

	}

	/**
	 * Tip flags live in the "save" file, which clearUser does not touch, so they survive sign-out;
	 * absent keys read as false.
	 */
	public boolean getTipShowed(String key) {
		SharedPreferences mSharedPreferences = getSharedPreferenceSave();
		if (null != mSharedPreferences) {
			return mSharedPreferences.getBoolean(key, false);
		}
		return false;
	}

	/**
	 * Only ever stores true; no method in this class sets a flag back to false.
	 */
	public void setTipShowed(String key) {

		SharedPreferences mSharedPreferences = getSharedPreferenceSave();
		if (null != mSharedPreferences) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(key, true);
			editor.commit();
		}
	}

	/**
	 * Reads the Base64 text under SAVETAG, decodes it and deserializes it as a list. When nothing
	 * is stored or the bytes are not a valid serialized stream, the exception is printed and null
	 * is returned, which updateObject turns into a new empty list.
	 */
	public static List<Object> getObject(Context context) {

		SharedPreferences mProductPreferences;

		mProductPreferences = context.getSharedPreferences(SAVE_PAYOFF_LIST,
				Context.MODE_PRIVATE);

		String string = mProductPreferences.getString(SAVETAG, "");

		byte[] stringdecode = Base64.decode(string.getBytes(), Base64.DEFAULT);

		ByteArrayInputStream byteinput = new ByteArrayInputStream(stringdecode);
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream = new ObjectInputStream(byteinput);
			List<Object> readObject = (List<Object>) objectInputStream
					.readObject();
			objectInputStream.close();
			return readObject;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} finally {
			// Runs on every path, including the successful return, so the input stream is always
			// closed.
			try {
				byteinput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * index and the flags pick the mode: -2 with isDel clears the whole payoff_list file; 0 or
	 * more with isUpdate replaces that element; 0 or more with isDel removes it; anything else
	 * appends object. isUpdate is checked first, so passing both flags replaces.
	 */
	public static void updateObject(Object object, Context context,
			boolean isUpdate , boolean isDel , int index) {

		SharedPreferences mProductPreferences;
		mProductPreferences = context.getSharedPreferences(SAVE_PAYOFF_LIST,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mProductPreferences.edit();

		if (index == -2 && isDel) {

			editor.clear();
			editor.commit();
		} else {

			List<Object> objects = getObject(context);

			if (objects == null) {
				objects = new ArrayList<Object>();
			}

			// Example: for [A, B, C], index 1 with isUpdate gives [A, X, C], index 1 with isDel
			// gives [A, C], and index -1 gives [A, B, C, X]. index must lie within the list, since
			// remove throws otherwise and that throw is not caught here.
			if (index > -1 && isUpdate) {
				objects.remove(index);
				objects.add(index, object);
			} else if (index > -1 && isDel) {
				objects.remove(index);
			} else {
				objects.add(object);
			}

			// The whole list is serialized again and written back on each change; every element
			// must be Serializable, otherwise writeObject throws, the error is printed and the
			// stored list stays as it was because commit is never reached.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = null;

			try {

				oos = new ObjectOutputStream(baos);

				oos.writeObject(objects);

				String objectVal = new String(Base64.encode(baos.toByteArray(),
						Base64.DEFAULT));
				editor.putString(SAVETAG, objectVal);
				editor.commit();
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same effect as updateObject with index -2 and isDel true.
	 */
	public void clearObjectList(Context context) {

		SharedPreferences mProductPreferences;
		mProductPreferences = context.getSharedPreferences(SAVE_PAYOFF_LIST,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mProductPreferences.edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * Ignored-version entries live in their own "versionName" file, so neither clearUser nor the
	 * release and payoff clears remove them.
	 */
	public String getIgnoreVersionName(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"versionName", Context.MODE_PRIVATE);

		if (null != sharedPreferences) {
			return sharedPreferences.getString(key, "");
		}
		return "";

	}

	public void updataIgnoreVersionName(Context context, String key,
			String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"versionName", Context.MODE_PRIVATE);

		if (null != sharedPreferences) {

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * 更新并保存删除原因列表
	 */
	public void updateDelReasonList(DelReason delReason) {

		// Stores the DelReason as Gson JSON under DEL_REASON_LIST in the "save" file, replacing
		// any seeded or earlier value; an empty JSON result writes nothing.
		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		if (null != sharedPreferences) {

			Gson gson = new Gson();
			String delList = gson.toJson(delReason);

			if (!StringUtils.isEmpty(delList)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(DEL_REASON_LIST, delList);
				editor.commit();
			}
		}

	}

	/**
	 * Prefers the stored JSON and falls back to the bundled del_reason_list resource; malformed
	 * JSON in either makes Gson throw, and that reaches the caller.
	 */
	public DelReason getDelReasonList() throws Exception {

		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		String delList = sharedPreferences.getString(
				DEL_REASON_LIST, "");

		if (!StringUtils.isEmpty(delList)) {
			Gson gson = new Gson();
			DelReason delReason = gson.fromJson(delList, DelReason.class);
			return delReason;
		}

		String localDelList = context.getResources().getString(
				R.string.del_reason_list);
		Gson gson1 = new Gson();
		DelReason delReason1 = gson1.fromJson(localDelList, DelReason.class);

		return delReason1;
	}

	/**
	 * Stores the raw string under "urllist"; nothing in this class parses it or applies it to
	 * RequestUrl.
	 */
	public void setURLList(String list) {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("urllist", list);
		editor.commit();
	}

	public String getURLList() {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		return sharedPreferences.getString("urllist", "");
	}

	/**
	 * Copies each non-empty address into the matching static RequestUrl field, so an entry the
	 * server leaves empty keeps what that field already held. The values live only in those static
	 * fields and nothing here saves them, so they last until the process ends or the next call. A
	 * null H5 or API part is skipped.
	 */
	public void updateNowUrl(Api api) {

		if (null == api) {
			return;
		}

		ApiURL mApiURL = api.getApi();
		H5ApiUrl mH5ApiUrl = api.getH5();

		

		// Web page addresses from the H5 part.
		if (null != mH5ApiUrl) {
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_payrule())) {
				RequestUrl.PAYRULE_H5 = mH5ApiUrl.getMisc_payrule();
			}
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_support())) {
				RequestUrl.SUPPORT_H5 = mH5ApiUrl.getMisc_support();
			}
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_term())) {
				RequestUrl.CROWD_H5 = mH5ApiUrl.getMisc_term();
			}

			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_faq())) {
				RequestUrl.QUESTION_H5 = mH5ApiUrl.getMisc_faq();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_projectWithdraw())) {
				RequestUrl.WEB_URL_WITHDRAW_PROJECT = mH5ApiUrl.getMisc_projectWithdraw();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_cashWithdraw())) {
				RequestUrl.WEB_URL_WITHDRAW_WASH = mH5ApiUrl.getMisc_cashWithdraw();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_projectFee())) {
				RequestUrl.WEB_URL_CROW_TARGET = mH5ApiUrl.getMisc_projectFee();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getWallet_detail())) {
				RequestUrl.USER_WITHDRAW_DETAIL = mH5ApiUrl.getWallet_detail();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getSupport_showPayoff())) {
				RequestUrl.MY_PAYOFF_H5 = mH5ApiUrl.getSupport_showPayoff();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_projectSuccess())) {
				RequestUrl.PROJECT_SUCCESS_EXPLAIN = mH5ApiUrl.getMisc_projectSuccess();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_projectFail())) {
				RequestUrl.PROJECT_FAIL_EXPLAIN = mH5ApiUrl.getMisc_projectFail();
			}
			
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_supportNotes())) {
				RequestUrl.WEB_BEFORE_SUPPORT = mH5ApiUrl.getMisc_supportNotes();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_publishGuide())) {
				RequestUrl.PUBLISHER_HELPER_H5 = mH5ApiUrl.getMisc_publishGuide();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_supportGuide())) {
				RequestUrl.SUPPORTER_HELPER_H5 = mH5ApiUrl.getMisc_supportGuide();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_projectNotes())) {
				RequestUrl.CROWD_URL_H5 = mH5ApiUrl.getMisc_projectNotes();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_serviceAgreement())) {
				RequestUrl.COPYRIGHT_URL_H5 = mH5ApiUrl.getMisc_serviceAgreement();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getMisc_projectPayoffNotes())) {
				RequestUrl.REPAY_URL_H5 = mH5ApiUrl.getMisc_projectPayoffNotes();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getVerify_manage())) {
				RequestUrl.MANAGE_VERIFY = mH5ApiUrl.getVerify_manage();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getVerify_show())) {
				RequestUrl.VERIFY_SHOW = mH5ApiUrl.getVerify_show();
			}
			
			if (!StringUtils.isEmpty(mH5ApiUrl.getVerify_list())) {
				RequestUrl.CONFIRM_LIST_SHOW = mH5ApiUrl.getVerify_list();
			}
			
		
			
		}

		// Endpoint addresses from the API part; the getter and field names differ, so each pair is
		// listed by hand and a new endpoint needs its own branch here.
		if (null != mApiURL) {

			if (!StringUtils.isEmpty(mApiURL.getAuth_phoneLogin())) {
				RequestUrl.MOBILE_LOGIN = mApiURL.getAuth_phoneLogin();
			}
			if (!StringUtils.isEmpty(mApiURL.getAuth_captcha())) {
				RequestUrl.VERCODE_URL = mApiURL.getAuth_captcha();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getAuth_refreshToken())) {
				RequestUrl.REFRESH_TOKEN = mApiURL.getAuth_refreshToken();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getGeo_decoder())) {
				RequestUrl.LOCATION = mApiURL.getGeo_decoder();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getInit_scene())) {
				RequestUrl.SCENE_LIST = mApiURL.getInit_scene();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getInit_banner())) {
				RequestUrl.BANNER_LIST = mApiURL.getInit_banner();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getLib_deleteProjectReason())) {
				RequestUrl.DEL_REASON_LIST = mApiURL.getLib_deleteProjectReason();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getLib_publishInfo())) {
				RequestUrl.LAUNCH_HINT_GUIDE = mApiURL.getLib_publishInfo();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getLib_searchProfileLib())) {
				RequestUrl.PROFILE_LIST = mApiURL.getLib_searchProfileLib();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getLib_addProfileLib())) {
				RequestUrl.PROFILE_ADD = mApiURL.getLib_addProfileLib();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getManage_finish())) {
				RequestUrl.FINISH_PROJECT = mApiURL.getManage_finish();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getManage_delete())) {
				RequestUrl.DEL_USER_PROJECT = mApiURL.getManage_delete();
			}

			
			if (!StringUtils.isEmpty(mApiURL.getManage_addUpdate())) {
				RequestUrl.UPDATE_PROJECT = mApiURL.getManage_addUpdate();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getManage_supports())) {
				RequestUrl.PROJECT_PAYOFF = mApiURL.getManage_supports();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getManage_showSupport())) {
				RequestUrl.SHOW_PAYOFF = mApiURL.getManage_showSupport();
			}
			
			
			
			if (!StringUtils.isEmpty(mApiURL.getManage_searchSupport())) {
				RequestUrl.PROJECT_DETAIL_SUPPORT_SEARCH = mApiURL.getManage_searchSupport();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getManage_commitPayoff())) {
				RequestUrl.COMMIT_PAYOFF = mApiURL.getManage_commitPayoff();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getMsg_pushList())) {
				RequestUrl.MESSAGE = mApiURL.getMsg_pushList();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getMsg_setRead())) {
				RequestUrl.SET_READ = mApiURL.getMsg_setRead();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getMsg_unreadCount())) {
				RequestUrl.UNREAD_COUNT = mApiURL.getMsg_unreadCount();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getMsg_setNotify())) {
				RequestUrl.PROJECT_DETAIL_NOTIFY = mApiURL.getMsg_setNotify();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getSupport_support())) {
				RequestUrl.SUPPORT_PROJECT = mApiURL.getSupport_support();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getPublish_saveProject())) {
				RequestUrl.UPLOAD_RELEASE_TEXT = mApiURL.getPublish_saveProject();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getPublish_savePayoff())) {
				RequestUrl.SAVE_PAY_OFF = mApiURL.getPublish_savePayoff();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getPublish_deletePayoff())) {
				RequestUrl.DELETE_PAY_OFF = mApiURL.getPublish_deletePayoff();
			}
		
			if (!StringUtils.isEmpty(mApiURL.getOauth_weixin())) {
				RequestUrl.THIRD_WX_LOGIN = mApiURL.getOauth_weixin();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getOauth_weibo())) {
				RequestUrl.THIRD_SINA_LOGIN = mApiURL.getOauth_weibo();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getOauth_qq())) {
				RequestUrl.THIRD_QQ_LOGIN = mApiURL.getOauth_qq();
			}
			
			
			
			if (!StringUtils.isEmpty(mApiURL.getProject_list())) {
				RequestUrl.MAIN_LIST = mApiURL.getProject_list();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_view())) {
				RequestUrl.PROJECT_DETAIL_VIEW = mApiURL.getProject_view();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_supports())) {
				RequestUrl.PROJECT_DETAIL_SUPPORT = mApiURL.getProject_supports();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_payoffs())) {
				RequestUrl.PROJECT_DETAIL_PAYOFFS = mApiURL.getProject_payoffs();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_updates())) {
				RequestUrl.PROJECT_DETAIL_UPDATE = mApiURL.getProject_updates();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_comments())) {
				RequestUrl.PROJECT_DETAIL_COMMENT = mApiURL.getProject_comments();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_showComment())) {
				RequestUrl.PROJECT_DETAIL_COMMENT_REPLY = mApiURL.getProject_showComment();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_addComment())) {
				RequestUrl.UPLOAD_PROJECT_REPLY = mApiURL.getProject_addComment();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_replyUpdate())) {
				RequestUrl.UPDATE_PROJECT_UPDATE = mApiURL.getProject_replyUpdate();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getSns_feedList())) {
				RequestUrl.DYNAMIC = mApiURL.getSns_feedList();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getSns_follow())) {
				RequestUrl.ATTENTION = mApiURL.getSns_follow();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getSpace_summary())) {
				RequestUrl.DYNAMIC_USER = mApiURL.getSpace_summary();
			}
		
			
			if (!StringUtils.isEmpty(mApiURL.getSpace_supports())) {
				RequestUrl.MY_SUPPORT = mApiURL.getSpace_supports();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getSpace_publish())) {
				RequestUrl.MY_PROJECT = mApiURL.getSpace_publish();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getSpace_focus())) {
				RequestUrl.MY_ATTENTION = mApiURL.getSpace_focus();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getSpace_follow())) {
				RequestUrl.MY_FOLLOW = mApiURL.getSpace_follow();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getSpace_feed())) {
				RequestUrl.DYNAMIC_PERSON = mApiURL.getSpace_feed();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getUpload_projectImage())) {
				RequestUrl.UPLOAD_RELEASE_CROWFUND = mApiURL.getUpload_projectImage();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUpload_projectUpdate())) {
				RequestUrl.UPDATE_PROJECT_IMG = mApiURL.getUpload_projectUpdate();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUpload_projectSound())) {
				RequestUrl.UPLOAD_RELEASE_VOICE = mApiURL.getUpload_projectSound();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUpload_userAvatar())) {
				RequestUrl.UPLOAD_IMAGE = mApiURL.getUpload_userAvatar();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getUpload_userCert())) {
				RequestUrl.UPLOAD_CERT_IMG = mApiURL.getUpload_userCert();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getUser_billDetail())) {
				RequestUrl.ACCOUNT_BALANCE_DETAILE = mApiURL.getUser_billDetail();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getUser_refreshUser())) {
				RequestUrl.REFRESH_USER = mApiURL.getUser_refreshUser();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getUser_billing())) {
				RequestUrl.ACCOUNT_BALANCE = mApiURL.getUser_billing();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_bindPhone())) {
				RequestUrl.BIND_PHONE = mApiURL.getUser_bindPhone();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_myPayoff())) {
				RequestUrl.MY_PAYOFF = mApiURL.getUser_myPayoff();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_setProfile())) {
				RequestUrl.UPDATE_PROFILE = mApiURL.getUser_setProfile();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_addCert())) {
				RequestUrl.UPLOAD_CERT_CONTEXT = mApiURL.getUser_addCert();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_certStatus())) {
				RequestUrl.AUTHENTICATION = mApiURL.getUser_certStatus();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_cardList())) {
				RequestUrl.USER_CARD_LIST = mApiURL.getUser_cardList();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_cardAdd())) {
				RequestUrl.USER_ADD_CARD = mApiURL.getUser_cardAdd();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_cardDrop())) {
				RequestUrl.USER_DELETE_CARD = mApiURL.getUser_cardDrop();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_setName())) {
				RequestUrl.USET_SET_NAME = mApiURL.getUser_setName();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getWallet_list())) {
				RequestUrl.USER_WALLET_LIST = mApiURL.getWallet_list();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getWallet_withdraw())) {
				RequestUrl.USER_WALLET_WITHDRAW = mApiURL.getWallet_withdraw();
			}
			
			
			if (!StringUtils.isEmpty(mApiURL.getProject_verifyAdd())) {
				RequestUrl.PROJECT_ADD_CONFIRM = mApiURL.getProject_verifyAdd();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getSys_category())) {
				RequestUrl.PROJECT_CATEGORY = mApiURL.getSys_category();
			}
			
		if (!StringUtils.isEmpty(mApiURL.getUpload_verify())) {
				RequestUrl.PROJECT_ADD_CHALLENGE_IMG = mApiURL.getUpload_verify();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getProject_verifyCheck())) {
				RequestUrl.PROJECT_CHECK = mApiURL.getProject_verifyCheck();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_addUserCert())) {
				RequestUrl.UPLOAD_USE_CERT_CONTEXT = mApiURL.getUser_addUserCert();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_addGroupCert())) {
				RequestUrl.UPLOAD_CERT_GROUP_CONTEXT = mApiURL.getUser_addGroupCert();
			}
			
			if (!StringUtils.isEmpty(mApiURL.getUser_infoCount())) {
				RequestUrl.User_INFO_COUNT = mApiURL.getUser_infoCount();
			}
					
		}

		
	}
	
	/**
	 * Stores raw banner text; getHomeBanner returns it unchanged unless it is empty.
	 */
	public void setHomeBanner(String list) {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("homebanner", list);
		editor.commit();
	}

	/**
	 * An empty stored value falls back to the home_banner resource, which initAllSaveData also
	 * seeds into this key.
	 */
	public String getHomeBanner() {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();
		String banner = sharedPreferences.getString("homebanner", "");
		if(StringUtils.isEmpty(banner)){
			
			banner = context.getString(R.string.home_banner);
		}
		
		return banner;
	}
	
	/**
	 * Same pattern as setHomeBanner, for the "scenelist" key.
	 */
	public void setSceneList(String list) {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("scenelist", list);
		editor.commit();
	}

	/**
	 * Falls back to the scene_list resource when the stored text is empty.
	 */
	public String getSceneList() {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();
		
		String scenelist = sharedPreferences.getString("scenelist", "");
		
		if(StringUtils.isEmpty(scenelist)){
			scenelist = context.getString(R.string.scene_list);
		}
		return scenelist;
	}
	
	/**
	 * initAllSaveData does not seed PROJECT_CONFIRM_TYPE, so the confirm_type_list resource used
	 * here is the only default for this key.
	 */
	public String getProjectConfirm() throws Exception {
		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		String confirm = sharedPreferences.getString(
				PROJECT_CONFIRM_TYPE, "");

		if (StringUtils.isEmpty(confirm)) {

			confirm = context.getResources().getString(R.string.confirm_type_list);
			
		}
		return confirm;
	}

	/**
	 * Overwrites the confirm-type text; storing an empty string makes getProjectConfirm fall back
	 * to the resource again.
	 */
	public void updateProjectConfirm(String str) {

		SharedPreferences sharedPreferences = getSharedPreferenceSave();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PROJECT_CONFIRM_TYPE, str);
		editor.commit();

	}

	/**
	 * Converts each element of a JSON array to _class with Gson and returns a raw list. Any
	 * failure returns an empty list, including input that is not an array: jsonarray stays null,
	 * the loop throws and the catch returns new ArrayList().
	 */
	public List parseArray(String jsonArray, Class _class) {
		
		List list = new ArrayList();
		
		try {
			JsonElement el = new JsonParser().parse(jsonArray);
			JsonArray jsonarray = null;
			if (el.isJsonArray()) {
				jsonarray = el.getAsJsonArray();
			}
			for (JsonElement er : jsonarray) {
				list.add(new Gson().fromJson(er, _class));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}
	}
	
	/**
	 * Opens the "save" file once and caches it statically; the first call needs the context from
	 * setContext, and later calls return the same object.
	 */
	public SharedPreferences getSharedPreferenceSave(){
		
		if(null == mSaveSharedPreferences){
			mSaveSharedPreferences = context.getSharedPreferences(SHARE_SAVE,
					Context.MODE_PRIVATE);
		}
		
		return mSaveSharedPreferences;
	}
	
	/**
	 * Seeds six "save" keys with bundled defaults only where the stored value is empty, all in one
	 * commit, so values already written, such as a list stored by updateDelReasonList, are kept.
	 * On a first run every key is empty and all six are written.
	 */
	public void initAllSaveData(){
		
		SharedPreferences mSharedPreferences = getSharedPreferenceSave();
		
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		
		// The checks read the committed preferences, not the pending edit, but each reads a key no
		// earlier put has touched, so their order does not change the result.
		if(StringUtils.isEmpty(getSharedPreferenceSave().getString(DEL_REASON_LIST, ""))){

			edit.putString(DEL_REASON_LIST, context.getString(R.string.del_reason_list));
		}
		
		if(StringUtils.isEmpty(getSharedPreferenceSave().getString("homebanner", ""))){

			edit.putString("homebanner", context.getString(R.string.home_banner));
		}
		
		if(StringUtils.isEmpty(getSharedPreferenceSave().getString("scenelist", ""))){

			edit.putString("scenelist", context.getString(R.string.scene_list));
		}
		
		if(StringUtils.isEmpty(getSharedPreferenceSave().getString("hintTitle", ""))){

			edit.putString("hintTitle", context.getString(R.string.desc_crowdfund_text));
		}
		
		if(StringUtils.isEmpty(getSharedPreferenceSave().getString("hintDesc", ""))){

			edit.putString("hintDesc", context.getString(R.string.content_crowdfund_text));
		}
		
		// max_money is stored as text, the decimal form of ConstantString.MAX_CROWD_MONEY.
		if(StringUtils.isEmpty(getSharedPreferenceSave().getString("max_money", ""))){

			edit.putString("max_money", String.valueOf(ConstantString.MAX_CROWD_MONEY));
		}
		
		edit.commit();
		
	}
}
