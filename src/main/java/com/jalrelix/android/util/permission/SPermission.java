/*
 * Runs runtime permission requests keyed by request code. The with factories create or reuse an
 * instance and register it in a static SparseArray, and chained setters then add the permissions,
 * the listeners and the model. requestPermissions grants everything at once below Marshmallow;
 * otherwise it may first hand a rationale to the RationaleListener, then prompts for the
 * permissions that are still denied. The host Activity must forward its result to the static
 * onRequestPermissionsResult, which finds the instance by code and reports granted, denied or
 * denied-always. MODEL_ONCE instances are unregistered when a result is delivered; MODEL_ALWAYS
 * instances stay until onDestroy, with isActive and isDialogShow controlling further prompts.
 */
package com.jalrelix.android.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SPermission {

    /**
     * Shared by all instances, so the static result hook can route a request code back to the
     * instance that asked.
     */
    private static SparseArray<SPermission> sPermissionSparseArray = new SparseArray<>();
    /**
     * Next automatic code. It is read into mRequestCode when an instance is built, and only
     * with(Context) advances it, so successive calls get 30000, 30001 and so on.
     */
    private static int objNum = 30000;
    private int model = MODEL_ONCE;
    private OnPermissionListener mOnPermissionListener;
    private RationaleListener rationaleListener;
    /**
     * Set from objNum at construction; the two-argument constructor then overwrites it with the
     * caller's code.
     */
    private int mRequestCode = objNum;
    private Context context;
    /**
     * Keeps insertion order and drops duplicates, so the rationale scan and the denied list follow
     * the order in which permissions were added.
     */
    private Set<String> permissionsSet = new LinkedHashSet<>();
    /**
     * Cleared after a MODEL_ALWAYS denial, which stops requestPermissions from prompting until
     * onStop sets it again.
     */
    private boolean isActive = true;
    /**
     * Set once a rationale has been handed out; while it is true, onStop does not reactivate the
     * instance.
     */
    private boolean isDialogShow = false;

    public static final int MODEL_ONCE = 1;
    // 一直流程变化后继续使用，如 通过mOnPermissionListener 获取结果
    public static final int MODEL_ALWAYS = 2;

    /**
     * Marker on setModel's parameter. It has no members, so the comparison inside setModel is the
     * real check.
     */
    private @interface ReqModule {
    }

    private SPermission(Context context) {
        this.context = context;
    }

    private SPermission(Context context, int requestCode) {
        this.context = context;
        this.mRequestCode = requestCode;
    }

    /**
     * 重新请求
     */
    public void requestPermissionsAgain() {
        // Guards the cast below, since ActivityCompat needs an Activity to show the prompt.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an Activity");
        }
        // 继续剩下的权限申请
        List<String> deniedPermissions = getDeniedPermissions(context, permissionsSet);
        // Prompts only for permissions still denied. The answer comes back through the Activity,
        // which must pass the same code to the static onRequestPermissionsResult.
        ActivityCompat.requestPermissions((Activity) context,
                deniedPermissions.toArray(new String[0]), mRequestCode);
    }

    /**
     * 请求权限
     */
    public void requestPermissions() {
        // Permissions are granted at install time below Marshmallow, so success is reported
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //callback all sucess
            callbackSucceed();
            return;
        }
        if (rationaleListener != null) {
            String permission = null;
            // Scans in insertion order, and the first permission that should show a rationale
            // wins.
            for (String per : permissionsSet) {
                if (((Activity) context).shouldShowRequestPermissionRationale(per)) {
                    permission = per;
                    break;
                }
            }
            // Returns while a rationale is showing, whether or not any permission needs one.
            if (isDialogShow) {
                return; // 当前对象，处于申请状态
            } else if (permission != null && isActive) {
                // Hands over the request code so the listener's dialog can resume this same
                // instance later.
                rationaleListener.onRationaleResult(permission, mRequestCode);
                //dialog 显示中 恢复前台不再请求新的权限dialog
                setDialogShow(true);
                // Clearing the listener means a rationale is offered at most once per instance,
                // and the isDialogShow check above is skipped on later calls.
                rationaleListener = null;
                return;
            }
        }
        // An instance deactivated by a MODEL_ALWAYS denial stops here without prompting or
        // reporting.
        if (!isActive) return;
        if (getDeniedPermissions(context, permissionsSet).size() > 0 && Build.VERSION.SDK_INT >= 23) {
            requestPermissionsAgain();
        } else {
            // has granted all permission
            if (mOnPermissionListener != null) {
                mOnPermissionListener.onPermissionGranted();
                if (model == MODEL_ONCE) {
                    sPermissionSparseArray.remove(mRequestCode);
                }
            }
        }
    }


    /**
     * Codes that were never registered, or were already removed, are ignored, so unrelated
     * requests from the Activity pass through harmlessly.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 回调给对应 requestCode 的请求对象
        SPermission sPermission = sPermissionSparseArray.get(requestCode);
        if (sPermission != null) {
            // The grant results are not forwarded; the instance checks each permission again with
            // checkSelfPermission.
            sPermission.onRequestPermissionsResult(requestCode, permissions);
        }
    }

    /**
     * 退出流程，或者特殊情况 删除 request
     */
    public static void onDestroy(int requestCode) {
        // An unregistered requestCode is ignored. MODEL_ONCE entries are never removed here because
        // they drop out after their result.
        SPermission sPermission = getsPermission(requestCode);
        if (sPermission != null && sPermission.model == MODEL_ALWAYS) sPermissionSparseArray.remove(requestCode);
    }

    /**
     * 非destroy 恢复前台
     */
    public void onStop() {
        // 没有显示 dialog 时，恢复为可以重新申请
        if (!isDialogShow) setActive(true);
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Does nothing unless requestCode equals this instance's code.
     */
    public void onRequestPermissionsResult(int requestCode, String... permissions) {
        if (mRequestCode > -1 && requestCode == mRequestCode) {
            if (mOnPermissionListener != null) {
                Set<String> permissionsSet;
                // A null or empty array falls back to every permission registered on this
                // instance.
                if (permissions == null || permissions.length == 0) {
                    permissionsSet = this.permissionsSet;
                } else {
                    permissionsSet = new LinkedHashSet<>();
                    permissionsSet.addAll(Arrays.asList(permissions));

                }
                List<String> deniedPermissions = getDeniedPermissions(context, permissionsSet);
                if (deniedPermissions.size() > 0) {
                    // Denied permissions for which the system would no longer show a rationale are
                    // reported as always denied.
                    List<String> hasAlwaysDeniedPermission = hasAlwaysDeniedPermission(context, deniedPermissions);
                    if (hasAlwaysDeniedPermission.size() > 0) {
                        // In MODEL_ALWAYS, isActive is cleared before the callback, so any
                        // requestPermissions call made from the listener does nothing.
                        if (model == MODEL_ALWAYS) isActive = false; // DenyAlaways 结束流程
                        mOnPermissionListener.onPermissionDeniedAlways(deniedPermissions, hasAlwaysDeniedPermission);
                        // Returns early after unregistering, so the removal at the end does not
                        // run again.
                        if (model == MODEL_ONCE) sPermissionSparseArray.remove(requestCode);
                        return;
                    } else {
                        if (model == MODEL_ALWAYS) isActive = false; // Deny 结束流程
                        mOnPermissionListener.onPermissionDenied(deniedPermissions);
                    }
                } else {
                    // has granted all permission
                    mOnPermissionListener.onPermissionGranted();
                }
            }
            // Runs even when no listener is set, so a MODEL_ONCE code is always freed once its
            // result arrives.
            if (model == MODEL_ONCE) sPermissionSparseArray.remove(requestCode);
        }
    }

    /**
     * Callback permission request grant success.
     */
    private void callbackSucceed() {
        // Without a listener nothing is reported and the instance stays registered.
        if (mOnPermissionListener != null) {
            mOnPermissionListener.onPermissionGranted();
            if (model == MODEL_ONCE) sPermissionSparseArray.remove(mRequestCode);
        }
    }

    /**
     * Take out the permission not agree in the collection of permissions.
     */
    private List<String> getDeniedPermissions(Context context, Set<String> permissionsSet) {
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissionsSet) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                permissionDeniedList.add(permission);
            }
        }
        return permissionDeniedList;
    }

    /**
     * Determine the denied permissions that no longer show a rationale.
     *
     * @return the always denied permissions, empty below api 23.
     */
    private List<String> hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        List<String> alwaysDeniedPermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 23) {
            return alwaysDeniedPermissionList;
        }
        for (String deniedPermission : deniedPermissions) {
            // Casts the context to Activity, as the rationale query requires.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, deniedPermission)) {
                alwaysDeniedPermissionList.add(deniedPermission);
            }
        }
        return alwaysDeniedPermissionList;
    }

    /**
     * @param isActive 标识当前恢复前台 其他权限是否可以继续申请
     */
    private void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Until this is set back to false, onStop leaves isActive unchanged.
     */
    public void setDialogShow(boolean dialogShow) {
        isDialogShow = dialogShow;
    }

    /**
     * 根据requestCode 获取
     */
    public static SPermission getsPermission(int requestCode) {
        // Returns null for a code that is not registered.
        return sPermissionSparseArray.get(requestCode);
    }

    /**
     * 权限动作回调
     *
     * @param l 回调
     */
    public SPermission setmOnPermissionListener(OnPermissionListener l) {
        this.mOnPermissionListener = l;
        return this;
    }

    /**
     * 权限规则描述
     */
    public SPermission setRationaleListener(RationaleListener r) {
        this.rationaleListener = r;
        return this;
    }

    /**
     * 需要申请权限 数组
     */
    public SPermission setPermissions(String[] permissions) {
        // Adds to the existing set rather than replacing it, so permissions build up on an
        // instance reused through with(Context, int).
        this.permissionsSet.addAll(Arrays.asList(permissions));
        return this;
    }

    public SPermission setPermissions(List<String> permissions) {
        this.permissionsSet.addAll(permissions);
        return this;
    }

    /**
     * MODEL_ONCE 处理完成权限申请结束流程，未处理 申请下一个权限
     * MODEL_ALWAYS
     *
     * @param m 标志
     */
    public SPermission setModel(@ReqModule int m) {
        // Any value other than the two model constants is rejected.
        if (m == MODEL_ONCE || m == MODEL_ALWAYS) {
            model = m;
        } else throw new IllegalArgumentException("Not support model");
        return this;
    }

    /**
     * 自动分配 requestCode 创建请求对象
     */
    public static SPermission with(Context context) {
        // Registered right away so the static result hook can find it; objNum is advanced
        // afterwards, so each call gets a fresh code.
        SPermission sPermission = new SPermission(context);
        sPermissionSparseArray.put(sPermission.mRequestCode, sPermission);
        objNum++;
        return sPermission;
    }

    /**
     * 传入 requestCode 自主判断 哪里 复用改对象，注意相同requestCode的 model
     * @param requestCode  0<=requestCode<=30000
     */
    public static SPermission with(Context context, int requestCode) {
        // Both bounds are inclusive. An existing instance for the code is returned as it is, with
        // its old context, listeners, permissions and model; the context passed in is ignored.
        if (requestCode >= 0 && requestCode <= 30000) {
            SPermission sPermission = sPermissionSparseArray.get(requestCode);
            if (sPermission == null) {
                sPermission = new SPermission(context, requestCode);
                sPermissionSparseArray.put(requestCode, sPermission);
            }
            return sPermission;
        }
        throw new IllegalArgumentException("requestCode must be 0 < requestCode < 30000");
    }


}
