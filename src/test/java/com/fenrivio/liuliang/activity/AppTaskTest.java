/*
 * Covers the task screens against the local Backend. That includes the paged high-price list and
 * the task detail screen with its steps, case images and neighbour navigation. It also covers
 * starting a task by download link or by launching an installed app that TaskService watches,
 * sharing, screenshot upload through the picture picker and the runtime permission prompt.
 * Robolectric shadows supply the package manager, running processes, permissions and results
 * passed between screens, and the Pictures provider answers MediaStore queries. Detail screens are
 * opened as the home list opens them, with a list of AppInfo ids placed in CustomApplication and a
 * position extra, and every wait for asynchronous answers goes through TestSupport.waitFor.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.pull;
import static com.fenrivio.liuliang.TestSupport.rows;
import static com.fenrivio.liuliang.TestSupport.rowsAre;
import static com.fenrivio.liuliang.TestSupport.scrollToEdge;
import static com.fenrivio.liuliang.TestSupport.text;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.bean.MonitorInfo;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.service.TaskService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String tv(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The on-screen view of a list or grid position. */
    private static View cell(AbsListView list, int position) {
        // getChildAt counts only the views currently on screen, headers included, so the adapter
        // position is shifted by the header count and the first visible position. For example,
        // position 1 with one header and first visible 0 is child 2. A position scrolled off
        // screen gives null.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getChildAt(position + headers - list.getFirstVisiblePosition());
    }

    private static Callable<Boolean> textIs(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(tv(a, id));
            }
        };
    }

    /** Waits until the activity has started an activity, then takes it. */
    private static Intent nextStarted(final Activity a) {
        // Peeks until something has been started, then takes it, so a later call sees only the
        // start that follows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    /** The detail screen as HomeFragment opens it: a list of AppInfo with only app_id (1..12), and a position. */
    private static TaskDetailActivity openDetail(int position) {
        // Only app_id is set on each entry; the detail screen loads the rest from the Backend and
        // stores it as app_detail in CustomApplication.
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (int id = 1; id <= 12; id++) {
            AppInfo info = new AppInfo();
            info.setApp_id(id);
            list.add(info);
        }
        CustomApplication.getInstance().setAppinfo_list(list);
        // Clearing app_detail first means the wait below ends only on data loaded for this screen,
        // not on data left by an earlier screen.
        CustomApplication.getInstance().setApp_detail(null);
        Intent intent = new Intent(app(), TaskDetailActivity.class).putExtra("position", position);
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CustomApplication.getInstance().getApp_detail() != null;
            }
        });
        return a;
    }

    private static void install(String pkg, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installing a PackageInfo makes the package known to the package manager; a launchable
        // one also gets a MAIN/LAUNCHER activity so a launch intent for it resolves.
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first with the root checked before its children and children in index
        // order, returning the first match or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void highPriceListPagesAndOpensLoginOrTheTask() {
        freshBackend(0);
        HighPriceActivity activity = Robolectric.buildActivity(HighPriceActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.task_high_price_listview);
        ListView list = ptr.getRefreshableView();
        // The first page holds ten rows below the pull-to-refresh header.
        waitFor(rowsAre(list, 10));
        assertEquals("极速浏览", text(list, 0, R.id.high_price_item_appName));
        assertEquals("￥3.00", text(list, 0, R.id.high_price_item_totalPrice));
        assertEquals("已完成128份", text(list, 0, R.id.high_price_item_completeNum));
        assertEquals("上传截图", text(list, 0, R.id.high_price_item_button));
        // The sold-out task's row reused for an open one drops the gray button.
        assertEquals("已抢光", text(list, 6, R.id.high_price_item_button));
        // Row 6 is the sold-out task; its view is passed as convertView when drawing row 0, so the
        // adapter must set the theme color again instead of keeping the gray. A background that is
        // not a ColorDrawable compares as 0 and fails.
        View reused = list.getAdapter().getView(6 + list.getHeaderViewsCount(), null, list);
        Drawable bg = list.getAdapter().getView(list.getHeaderViewsCount(), reused, list).findViewById(R.id.high_price_item_button).getBackground();
        assertEquals(app().getColor(R.color.app_theme_color), bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0);

        // The list is scrolled to its bottom before pull(ptr, false), which puts the finger 10 px
        // above the bottom and moves it up 400 px to load the next page.
        scrollToEdge(list, true);
        pull(ptr, false);
        // The second page adds two rows, for 12 in all.
        waitFor(rowsAre(list, 12));
        // Past the last page: the stand-in's msg, the rows stay and only pulling down is left.
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(toastIs("没有更多了"));
        // Past the last page the 12 rows stay and the mode drops to pull-down only, so the list
        // cannot ask for more pages.
        assertEquals(12, rows(list));
        assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, ptr.getMode());
        scrollToEdge(list, false);
        pull(ptr, true);
        // Pulling down from the top reloads only the first page, back to ten rows.
        waitFor(rowsAre(list, 10));

        // cell() only reaches rows on screen, so this relies on the list being back at its top
        // after the refresh.
        cell(list, 1).findViewById(R.id.high_price_item_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // While logged out, a row's button opens login with request code 1 instead of the task.
        assertEquals(1, login.requestCode);

        // Storing a user id is enough for the button to open the detail screen with the row's
        // position; the list put in CustomApplication holds app_id 2 at position 1.
        SharedUtils.putUserId(app(), 10001);
        cell(list, 1).findViewById(R.id.high_price_item_button).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("position", -1));
        assertEquals(2, CustomApplication.getInstance().getAppinfo_list().get(1).getApp_id());
    }

    @Test
    public void taskDetailShowsTheTaskStepsThroughTheListAndOpensCaseImages() {
        freshBackend(10001);
        TaskDetailActivity a = openDetail(0);
        assertEquals("极速浏览", tv(a, R.id.task_detail_app_name));
        assertEquals("12.5M", tv(a, R.id.task_detail_app_size));
        assertEquals("50次", tv(a, R.id.task_detail_task_left));
        assertEquals("3.00元", tv(a, R.id.task_detail_total_price));
        assertEquals("下载应用", tv(a, R.id.task_detail_do_task));
        assertEquals("上传截图", tv(a, R.id.task_detail_upload_screenshot));
        ListView steps = (ListView) a.findViewById(R.id.task_detail_step_listview);
        // Three steps; getView is called on the adapter directly, so the checks do not depend on
        // which steps are on screen.
        assertEquals(3, steps.getAdapter().getCount());
        View step = steps.getAdapter().getView(2, null, steps);
        assertEquals("S3", ((TextView) step.findViewById(R.id.detail_step_task_order)).getText().toString());
        assertEquals("浏览首页30秒并截图上传", ((TextView) step.findViewById(R.id.detail_step_task_title)).getText().toString());

        // The second case image opens the full-screen viewer on it.
        ViewPager cases = (ViewPager) a.findViewById(R.id.task_detail_viewpager_cases);
        assertEquals(View.VISIBLE, a.findViewById(R.id.task_detail_viewpager_cases_linear).getVisibility());
        assertEquals(2, cases.getAdapter().getCount());
        // The pager's second child is clicked, which opens a full-screen dialog whose pager starts
        // at index 1 and whose first TextView, in depth-first order, reads 2/2.
        cases.getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        View root = viewer.getWindow().getDecorView();
        assertEquals(1, find(root, ViewPager.class).getCurrentItem());
        assertEquals("2/2", find(root, TextView.class).getText().toString());
        viewer.dismiss();

        // Left of the first task is the end; right is the next one (a normal task: no price, no cases).
        a.findViewById(R.id.task_detail_toLeft).performClick();
        waitFor(toastIs("到尽头啦O(∩_∩)O"));
        a.findViewById(R.id.task_detail_toRight).performClick();
        waitFor(textIs(a, R.id.task_detail_app_name, "天天阅读"));
        assertEquals(View.GONE, a.findViewById(R.id.task_detail_total_price).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.task_detail_viewpager_cases_linear).getVisibility());
        assertEquals("下载并打开", tv(a, R.id.task_detail_do_task));
        step = steps.getAdapter().getView(1, null, steps);
        assertEquals("+1.00元", ((TextView) step.findViewById(R.id.detail_step_task_price)).getText().toString());
    }

    @Test
    public void taskDetailByAppIdHasNoNeighboursAndAnUnknownIdIsRefused() {
        freshBackend(10001);
        // Opened by app_id rather than by list and position, the screen has no neighbours, so
        // moving right only toasts.
        Intent intent = new Intent(app(), TaskDetailActivity.class).putExtra("app_id", 3);
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        waitFor(textIs(a, R.id.task_detail_app_name, "好运记账"));
        a.findViewById(R.id.task_detail_toRight).performClick();
        waitFor(toastIs("到尽头啦O(∩_∩)O"));

        // An app_id the Backend does not know is refused with a toast; the built activity is not
        // kept because only the toast matters.
        intent = new Intent(app(), TaskDetailActivity.class).putExtra("app_id", 99);
        Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        waitFor(toastIs("任务不存在"));
    }

    @Test
    public void doTaskOpensTheDownloadLinkWhenNotInstalledAndRefusesWhenNoneIsLeft() {
        freshBackend(10001);
        // GET_TASKS is granted up front so the click goes straight to the task instead of asking
        // for the permission.
        shadowOf(app()).grantPermissions(Manifest.permission.GET_TASKS);
        TaskDetailActivity a = openDetail(1);
        a.findViewById(R.id.task_detail_do_task).performClick();
        // The app at position 1 (app_id 2) is not installed, so a VIEW intent for its download
        // page is started and no watching service.
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Backend.URL + "page/download/app_2", download.getDataString());
        assertNull(shadowOf(app()).getNextStartedService());

        // Position 6 has no runs left: the click only toasts and starts nothing.
        TaskDetailActivity none = openDetail(6);
        assertEquals("0次", tv(none, R.id.task_detail_task_left));
        none.findViewById(R.id.task_detail_do_task).performClick();
        waitFor(toastIs("剩余次数为0！"));
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void doTaskLaunchesTheInstalledAppAndTheServiceReportsItDone() {
        freshBackend(10001);
        shadowOf(app()).grantPermissions(Manifest.permission.GET_TASKS);
        String pkg = "com.example.dailyread";
        // Installed with a launcher activity so the detail screen can find a launch intent for the
        // package.
        install(pkg, true);
        TaskDetailActivity a = openDetail(1);
        a.findViewById(R.id.task_detail_do_task).performClick();
        // Robolectric keeps the started Intent itself, which the screen then points at TaskService.
        Intent launched = shadowOf(a).getNextStartedActivity();
        assertEquals(pkg, launched.getPackage());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The monitor extra names the installed package as the process the service watches.
        Intent watch = shadowOf(app()).getNextStartedService();
        assertEquals(TaskService.class.getName(), watch.getComponent().getClassName());
        assertEquals(pkg, ((MonitorInfo) watch.getSerializableExtra("monitor")).getProcess_name());

        // startCommand with flags 0 and start id 1 delivers the watch intent as a plain start
        // would.
        Robolectric.buildService(TaskService.class, watch).create().startCommand(0, 1);
        // The app is not seen running yet: nothing is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals("已完成", tv(a, R.id.task_detail_do_task));
        ActivityManager am = (ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE);
        // Once the process shows as running, the task is still not done after 2 more seconds but
        // is done after 4, and the do-task button then stops being clickable.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(pkg, 4242, new String[]{pkg})));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("已完成", tv(a, R.id.task_detail_do_task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已完成", tv(a, R.id.task_detail_do_task));
        assertFalse(a.findViewById(R.id.task_detail_do_task).isClickable());
    }

    @Test
    public void shareSheetHandsTheShareTextToWeChatAndQq() {
        freshBackend(10001);
        // The share packages are installed without launcher activities; this test passes with them
        // only present.
        install("com.tencent.mm", false);
        install("com.tencent.mobileqq", false);
        TaskDetailActivity a = openDetail(0);
        a.findViewById(R.id.titlebar_share_relative).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        sheet.findViewById(R.id.share_wechat_friend).performClick();
        Intent wx = nextStarted(a);
        assertEquals("com.tencent.mm", wx.getPackage());
        // The invite link carries the logged-in id 10001 as its code, and the friend target uses
        // scene 0.
        assertEquals(Backend.URL + "page/invite?code=10001", wx.getStringExtra("url"));
        assertEquals("邀请你一起转发赚流量", wx.getStringExtra("title"));
        assertEquals(0, wx.getIntExtra("scene", -1));

        sheet.findViewById(R.id.share_qq_friend).performClick();
        Intent qq = nextStarted(a);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals(Backend.URL + "page/invite?code=10001", qq.getStringExtra("targetUrl"));
        assertEquals("转发文章、完成任务就能换流量，快来加入！", qq.getStringExtra("summary"));
    }

    @Test
    public void aShareWhoseLogoCannotBeHadGoesWithoutAThumbnail() {
        freshBackend(10001);
        install("com.tencent.mm", false);
        // The share entry points its logo at a path the Backend cannot serve, so the share must
        // still go out with its title and no thumb bytes.
        Backend.change("share", "{\"title\":\"邀请你一起转发赚流量\",\"content\":\"快来加入！\",\"logo\":\"logo/gone.png\"}");
        TaskDetailActivity a = openDetail(0);
        a.findViewById(R.id.titlebar_share_relative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_moments).performClick();
        Intent wx = nextStarted(a);
        assertEquals("邀请你一起转发赚流量", wx.getStringExtra("title"));
        assertNull(wx.getByteArrayExtra("thumb"));
    }

    /** The device's pictures, as MediaStore gives them to PhotoActivity. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so a test can fill it before Robolectric creates the provider; it outlives each
         * test, which is why openPicker clears it first.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns all stored paths in the DATA column, ignoring the projection,
            // selection and sort it is given.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Pictures on the device, the task detail at a position, its upload screen and the picker from its add cell. */
    private Activity[] openPicker(int position, int pictures) throws Exception {
        // Storage permissions are granted so the picker and upload screens can read the image
        // files.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Pictures.paths.clear();
        for (int i = 0; i < pictures; i++) {
            File file = tmp.newFile("shot" + i + ".png");
            // Each path points to a real 64x48 PNG, so anything that decodes or compresses the
            // pictures gets valid images.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            Pictures.paths.add(file.getAbsolutePath());
        }
        // Registers Pictures under the MediaStore authority so the picker's queries reach it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        TaskDetailActivity detail = openDetail(position);
        detail.findViewById(R.id.task_detail_upload_screenshot).performClick();
        // peek leaves the detail's request in place for the upload test to take later with
        // getNextStartedActivityForResult.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
        // In an empty grid cell 0 is the add cell, and its image opens the picker.
        cell((GridView) upload.findViewById(R.id.upload_gridView), 0).findViewById(R.id.id_start_item_image).performClick();
        Intent toPhotos = shadowOf(upload).peekNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), toPhotos.getComponent().getClassName());
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, toPhotos).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned in the order detail, upload, picker, matching how callers index the array.
        return new Activity[]{detail, upload, photos};
    }

    /** Taps the pictures, then 完成, and hands the picker's result back to the upload screen. */
    private static void pick(Activity upload, Activity photos, int... positions) {
        GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
        for (int position : positions) {
            // The on-screen cell is passed as the item view, so every position tapped must be
            // visible.
            grid.performItemClick(cell(grid, position), position, 0);
        }
        photos.findViewById(R.id.photo_done).performClick();
        assertTrue(photos.isFinishing());
        // Takes the upload screen's pending picker request and replays the picker's result to it,
        // as a real return would.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent,
                shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
    }

    private static Callable<Boolean> cellsAre(final GridView grid, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts the grid's children on screen, which equals its cell count only while
                // every cell fits.
                return grid.getChildCount() == n;
            }
        };
    }

    @Test
    public void uploadSendsOnlyTheScreenshotsLeftAfterARemoval() throws Exception {
        freshBackend(10001);
        Activity[] screens = openPicker(0, 2);
        TaskDetailActivity detail = (TaskDetailActivity) screens[0];
        final UploadActivity upload = (UploadActivity) screens[1];
        assertEquals("极速浏览", tv(upload, R.id.upload_app_name));
        GridView grid = (GridView) upload.findViewById(R.id.upload_gridView);
        pick(upload, screens[2], 0, 1);

        // Two pictures and the add cell, each a full 80dp tall; the first picture is removed again.
        waitFor(cellsAre(grid, 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(Math.round(80 * upload.getResources().getDisplayMetrics().density), cell(grid, i).getHeight());
        }
        // Removing the first picture leaves the second picture and the add cell.
        cell(grid, 0).findViewById(R.id.id_start_item_delete).performClick();
        waitFor(cellsAre(grid, 2));
        ((EditText) upload.findViewById(R.id.upload_task_remarks)).setText("已注册");
        upload.findViewById(R.id.upload_start).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.isFinishing();
            }
        });
        // The upload's result is handed to the detail screen, which then shows the review status
        // and hides the do-task button.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertEquals("审核中", tv(detail, R.id.task_detail_upload_screenshot));
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_do_task).getVisibility());

        // What the stand-in keeps: the remaining picture only, with the remark.
        InputStream in = new URL(Backend.URL + "api/task/detail?app_id=1&device_id=10001").openStream();
        JSONObject data = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                .getJSONObject("data");
        in.close();
        assertEquals("审核中", data.getString("status_desc"));
        JSONObject kept = data.getJSONObject("upload");
        assertEquals("已注册", kept.getString("remark"));
        JSONArray files = kept.getJSONArray("files");
        assertEquals(1, files.length());
        assertEquals("upfile_1", files.getJSONObject(0).getString("field"));
        String second = Pictures.paths.get(1);
        assertEquals("compress_" + Integer.toHexString(second.hashCode()) + ".jpg", files.getJSONObject(0).getString("name"));
    }

    @Test
    public void thePickerStopsAtTheTasksScreenshotLimit() throws Exception {
        freshBackend(10001);
        Activity[] screens = openPicker(0, 4);
        GridView grid = (GridView) screens[1].findViewById(R.id.upload_gridView);
        // The task takes 3 screenshots: a 4th pick is refused, and the full grid has no add cell.
        pick(screens[1], screens[2], 0, 1, 2, 3);
        waitFor(toastIs("最多只能选择3张图片"));
        waitFor(cellsAre(grid, 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, cell(grid, i).findViewById(R.id.id_start_item_delete).getVisibility());
        }
    }

    @Test
    public void theAskedPermissionIsAnsweredOnTheDetailScreen() {
        freshBackend(10001);
        // Declined: nothing opens. Allowed (on a new screen): the task goes on.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            TaskDetailActivity a = openDetail(1);
            // Without GET_TASKS the click asks for it; Robolectric records the request and the
            // permission activity it starts, which is consumed here so the next read sees only
            // what follows the answer.
            a.findViewById(R.id.task_detail_do_task).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(Collections.singletonList(Manifest.permission.GET_TASKS), Arrays.asList(asked.requestedPermissions));
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
            // The answer is delivered directly: denied starts nothing, and granted continues to
            // the download page of app_id 2, which is not installed.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
            Intent next = shadowOf(a).getNextStartedActivity();
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertNull(next);
            } else {
                assertEquals(Backend.URL + "page/download/app_2", next.getDataString());
            }
        }
    }
}
