/*
 * Checks runtime permissions and asks only for the missing ones, through a headless support
 * Fragment attached to the FragmentActivity under a fixed tag. request() filters out granted
 * permissions, then finds the tagged Fragment or adds one, and passes it the remaining names with
 * the caller's callback. The Fragment stores each callback and name list under its own request
 * code. It turns the system's answer into onPermissionGranted() or onPermissionDenied() with only
 * the refused names.
 */
package com.fenrivio.liuliang.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

// 同包下也有PermissionResultCallBack（三个方法），这里用的是callback包里的
import com.fenrivio.liuliang.permission.callback.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。已全部授权时直接回调onPermissionGranted()；
 * 否则通过加在FragmentActivity上的无界面Fragment申请，结果由它自己接收后回调
 * onPermissionGranted()（全部同意）或onPermissionDenied(被拒的权限)。
 */
public class PermissionUtil {

    /**
     * Tag for finding an already attached Fragment, so repeated requests on one Activity share one
     * instance and its request-code counter.
     */
    private static final String FRAGMENT_TAG = "PermissionUtil";
    private static PermissionUtil instance;

    private PermissionUtil() {
    }

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls still produce
     * one instance.
     */
    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * @param activity 须为FragmentActivity才能弹出申请；其他Activity有未授权的权限时直接回调onPermissionDenied
     */
    public void request(Activity activity, String[] permissions, PermissionResultCallBack callBack) {
        List<String> deniedList = new ArrayList<String>();
        for (String permission : permissions) {
            // Granted permissions are dropped here: of two permissions where only the first is
            // granted, only the second goes on to the dialog.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        // An empty permissions array also arrives here and reports success.
        if (deniedList.isEmpty()) {
            callBack.onPermissionGranted();
            return;
        }
        String[] denied = deniedList.toArray(new String[deniedList.size()]);
        if (!(activity instanceof FragmentActivity)) {
            callBack.onPermissionDenied(denied);
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNowAllowingStateLoss attaches the Fragment synchronously, so the
            // requestPermissions call below runs on an added Fragment; the state-loss variant
            // avoids an exception when called after the Activity saved its state.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.request(denied, callBack);
    }

    /**
     * 无界面的Fragment，申请权限并接收结果
     */
    public static class PermissionFragment extends Fragment {

        private SparseArray<PermissionResultCallBack> callBacks = new SparseArray<PermissionResultCallBack>();
        private SparseArray<String[]> requested = new SparseArray<String[]>();
        private int nextRequestCode = 1;

        void request(String[] permissions, PermissionResultCallBack callBack) {
            int requestCode = nextRequestCode;
            // Fragment的请求码只能用低16位
            nextRequestCode = nextRequestCode % 0xff + 1;
            // Callback and asked names share one key so a result can be matched to its request,
            // even with several requests pending.
            callBacks.put(requestCode, callBack);
            requested.put(requestCode, permissions);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionResultCallBack callBack = callBacks.get(requestCode);
            String[] asked = requested.get(requestCode);
            // Entries are removed before any callback, so each code is answered once and the
            // arrays do not grow.
            callBacks.remove(requestCode);
            requested.remove(requestCode);
            // No entry means this instance never issued the code, for example a fresh Fragment
            // whose maps are empty, and the result is dropped.
            if (callBack == null) {
                return;
            }
            List<String> deniedList = new ArrayList<String>();
            if (grantResults == null || grantResults.length == 0) {
                // 申请被打断，没有结果：按全部拒绝处理
                for (String permission : asked) {
                    deniedList.add(permission);
                }
            } else {
                // Each name is judged by the result at the same index, and a missing result counts
                // as denied: two names with results [GRANTED] leave only the second as denied.
                for (int i = 0; i < permissions.length; i++) {
                    if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permissions[i]);
                    }
                }
            }
            if (deniedList.isEmpty()) {
                callBack.onPermissionGranted();
            } else {
                callBack.onPermissionDenied(deniedList.toArray(new String[deniedList.size()]));
            }
        }
    }
}
