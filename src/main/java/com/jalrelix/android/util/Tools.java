package com.jalrelix.android.util;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.android.R;
import com.jalrelix.android.bean.pull.Card;
import com.jalrelix.android.bean.pull.Country;
import com.jalrelix.android.bean.pull.Select;

import java.io.File;
import java.util.List;

public class Tools {

    public static void ToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A centred toast with the icon above the text. Must run on a thread with a Looper.
     */
    public static void ToastMessage(Context context, String msg, int iconRes) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        int pad = dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, pad / 2, 0, 0);
        layout.addView(text);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The server's msg for a result code: 0 shows the success icon, any other code the failure one.
     */
    public static void ToastMessageByCode(Context context, int code, String msg) {
        ToastMessage(context, msg, code == 0 ? R.mipmap.icon_succeed : R.mipmap.icon_failure);
    }

    public static void hideInput(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openInput(Context context, View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean getNetWorkAble(Context context) {
        return NetUtil.isNetAvailable(context);
    }

    /**
     * versionName of this package, or null if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The last two labels of the host: "https://m.a.example.com/x" gives "example.com".
     */
    public static String getTopDomain(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return "";
        }
        String[] parts = host.split("\\.");
        if (parts.length < 2) {
            return host;
        }
        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    /**
     * Gives the page the signed-in user's TOKEN and UID, the same values GsonRequest sends as headers.
     */
    public static void setCookie(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "TOKEN=" + SaveUtil.getIntance().getSaveUser("utoken"));
        cookieManager.setCookie(url, "UID=" + SaveUtil.getIntance().getSaveUserInt("uid"));
        cookieManager.flush();
    }

    /**
     * json is a JSON array of {"no":..,"name":..}, e.g. the select_identity string.
     */
    @SuppressWarnings("unchecked")
    public static List<Select> getSelectList(Context context, String json) {
        return SaveUtil.getIntance().parseArray(json, Select.class);
    }

    /**
     * Dial codes from the country_list string, a JSON array of {"no":"86","name":..}.
     */
    @SuppressWarnings("unchecked")
    public static List<Country> getCountryList(Context context) {
        return SaveUtil.getIntance().parseArray(context.getString(R.string.country_list), Country.class);
    }

    public static String getAliInfo(Context context, Card card) {
        return context.getString(R.string.alipay) + " " + card.getCard();
    }

    /**
     * Bank name and the last four digits, e.g. "招商银行(1234)".
     */
    public static String getBankInfo(Context context, Card card) {
        String no = card.getCard() == null ? "" : card.getCard();
        String tail = no.length() > 4 ? no.substring(no.length() - 4) : no;
        return card.getCardname() + "(" + tail + ")";
    }

    /**
     * Deletes the directory and everything in it. False if it is not a directory or a file could
     * not be removed.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                boolean ok = f.isDirectory() ? deleteDirectory(f.getPath()) : f.delete();
                if (!ok) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * True only if the file existed and was removed.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
