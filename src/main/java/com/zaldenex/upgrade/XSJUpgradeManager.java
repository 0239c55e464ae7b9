/*
 * Runs an in-app upgrade flow: checkUpgrade starts an UpgradeCheckThread, and requestVersionInfo
 * posts the server's version answer, or the failure, as a message to an UpgradeHandler. The answer
 * then moves through a chain of dialogs: upgrade offer, mobile-network warning, download progress,
 * install prompt and forced-upgrade warning. Each dialog button or back key is a listener object
 * built with this manager, and those listeners read and change its private state through the
 * static accessors. The state they share is the activity, versionInfo, the requesting and
 * serviceBound flags, and the progress views. onCreate must run before a check, because it
 * registers the broadcast receiver and reads the app version code; onDestroy undoes both and
 * closes any open dialog.
 */
package com.zaldenex.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.core.utils.ConfigUtil;
import com.zaldenex.core.utils.XSJConstInfo;
import com.zaldenex.core.utils.XSJNetworkHelper;
import com.zaldenex.data.UpgradeStatus;
import com.zaldenex.data.UpgradeStrings;
import com.zaldenex.data.UpgradeHandler;
import com.zaldenex.data.UpgradeConfirmClickListener;
import com.zaldenex.data.DialogBackKeyListener;
import com.zaldenex.data.InstallApkClickListener;
import com.zaldenex.data.RetryDownloadClickListener;
import com.zaldenex.data.DownloadBackKeyListener;
import com.zaldenex.data.UpgradeNowClickListener;
import com.zaldenex.data.DelayUpgradeClickListener;
import com.zaldenex.data.ErrorBackKeyListener;
import com.zaldenex.data.UpgradeServiceConnection;
import com.zaldenex.data.UpgradeListenerProxy;
import com.zaldenex.data.ConfirmDownloadClickListener;
import com.zaldenex.data.ExitAppClickListener;
import com.zaldenex.data.ExitBackKeyListener;
import com.zaldenex.data.NoOpClickListener;
import com.zaldenex.data.EnforcedUpgradeClickListener;
import com.zaldenex.data.EnforcedBackKeyListener;
import com.zaldenex.data.DownloadClickListener;
import com.zaldenex.data.UpgradeCheckThread;
import com.zaldenex.data.UpgradeInfoReceiver;
import com.zaldenex.data.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Process-wide singleton that drives the whole upgrade flow: the version check, the dialogs, the
 * download service and the install prompt. Callback classes in com.zaldenex.data reach its private
 * state only through the static accessors at the bottom.
 */
public class XSJUpgradeManager {

    /**
     * Created lazily by getInstance and never reset, so the one manager and everything it holds,
     * including the last Activity, live as long as the process.
     */
    private static XSJUpgradeManager instance;

    /**
     * Set by setUpgradeService from the service connection callback; it stays null until that
     * runs, which is why cancelDownload checks it.
     */
    private IUpgradeService upgradeService;
    private ProgressBar progressBar;
    private TextView progressText;
    private LinearLayout progressLayout;

    private Activity activity;
    private VersionInfo versionInfo;
    /**
     * Registered for the "com.zaldenex.upgrade.RECEIVER" action in onCreate and unregistered in
     * onDestroy.
     */
    private UpgradeInfoReceiver receiver = new UpgradeInfoReceiver(this);
    private IUpgradeListener listener;

    /**
     * Blocks a second check while one is in flight. It is set only through setRequesting and is
     * cleared in the finally block of requestVersionInfo, whether the request succeeds or fails.
     */
    private boolean requesting = false;
    private boolean serviceBound = false;
    /**
     * Overwritten on every checkUpgrade call, so the last caller's choice applies to the whole
     * flow that follows.
     */
    private boolean showDialog = true;
    /**
     * Stays 0 until onCreate reads the installed version code, so getAppVersionCode returns 0 if a
     * check runs before onCreate.
     */
    private int appVersionCode = 0;
    /**
     * The guards in onCreate and onDestroy keep this at 0 or 1. Two onCreate calls register the
     * receiver once, and two onDestroy calls unregister it once.
     */
    private int receiverCount = 0;

    /**
     * dialogs
     */
    private AlertDialog upgradeDialog;
    /**
     * Each dialog field holds the last dialog built. The show methods build a new one only when
     * that reference is null or not showing, so repeated calls never stack duplicates.
     */
    private AlertDialog downloadDialog;
    private AlertDialog mobileNetworkDialog;
    private AlertDialog installDialog;
    private AlertDialog forceUpgradeDialog;

    private Handler handler = new UpgradeHandler(this);
    /**
     * Handed to startUpgradeService callers through getListenerProxy and used here to report the
     * START status, so the upgrade service notifications go to one fixed object even when the
     * caller's listener changes.
     */
    private final IUpgradeListener listenerProxy = new UpgradeListenerProxy(this);
    /**
     * The same instance must be passed to bindService and unbindService; unbinding a different
     * connection object would not release the binding.
     */
    private ServiceConnection serviceConnection = new UpgradeServiceConnection(
            this);

    private XSJUpgradeManager() {

    }

    /**
     * A global switch: when false, checkUpgrade only logs and returns, although it has already
     * stored the activity and showDialog.
     */
    public static boolean CHECK_ENABLE = true;

    /**
     * Double-checked locking: the outer null test skips the lock after the first creation, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static XSJUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (XSJUpgradeManager.class) {
                if (instance == null) {
                    instance = new XSJUpgradeManager();
                }
            }
        }
        return instance;
    }


    public void checkUpgrade(Activity activity, IUpgradeListener listener) {
        checkUpgrade(activity, listener, true);
    }

    public void checkUpgrade(Activity activity) {
        checkUpgrade(activity, null);
    }

    /**
     * The activity and showDialog are stored before the CHECK_ENABLE test, so a disabled check
     * still replaces them.
     */
    public void checkUpgrade(Activity activity, IUpgradeListener listener, boolean showDialog) {
        this.showDialog = showDialog;
        this.activity = activity;
        if(!CHECK_ENABLE) {
            Logger.w("XSJUpgrade" , "CHECK_ENABLE is " + CHECK_ENABLE + ", not checking version.");
            return;
        }
        Logger.w("XSJUpgrade" , "start checking version.");
        // A null listener keeps the previously registered listener instead of clearing it, so
        // checkUpgrade(activity) after checkUpgrade(activity, l) still reports to l.
        if (listener != null) {
            this.listener = listener;
        }
        // Only the requesting flag prevents overlap. Two calls before the check thread marks the
        // flag can both start threads.
        if (!requesting) {
            new UpgradeCheckThread(this, activity).start();
        } else {
            Log.w("XSJUpgrade", "Requesting,no need to repeat request.");
        }
    }

    /**
     * 显示更新对话框
     *
     * @param activity
     * @param info
     * @param force
     */
    private void showUpgradeDialog(final Activity activity,
                                   final VersionInfo info, boolean force) {
        if (upgradeDialog == null || !upgradeDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A forced upgrade gets only the "upgrade now" button, so the dialog cannot be
            // declined by a button. Both variants route the back key to ErrorBackKeyListener.
            if (!force) {
                builder.setPositiveButton(UpgradeStrings.STR_UPGRADE_NOW, new UpgradeNowClickListener(
                        this, activity, info));
                builder.setNegativeButton(UpgradeStrings.STR_UPGRADE_LATER, new DelayUpgradeClickListener(
                        this));
            } else {
                builder.setPositiveButton(UpgradeStrings.STR_UPGRADE_NOW, new UpgradeNowClickListener(
                        this, activity, info));
            }
            builder.setOnKeyListener(new ErrorBackKeyListener(this));
            upgradeDialog = builder.create();
            upgradeDialog.setMessage(info.mDescription);
            upgradeDialog.setTitle(UpgradeStrings.STR_FOUND_NEW_VERSION + info.mVersionName);
            // Touches outside the dialog are ignored, so the dialog closes only through its
            // buttons or the back-key listener.
            upgradeDialog.setCanceledOnTouchOutside(false);
            upgradeDialog.show();
        }
    }

    /**
     * 请求最新版本号
     */
    private void requestVersionInfo(final Context context) {

        // A missing app id, key, channel or ad id is only logged; the request is still sent with
        // the empty or null value in its parameter.
        String xsjId = XSJConstInfo.getAppId(context);
        if(TextUtils.isEmpty(xsjId)) {
            Logger.w("XSJUpgrade", "xsj appId is null");
        }

        String xsjKey = XSJConstInfo.getAppKey(context);
        if(TextUtils.isEmpty(xsjKey)) {
            Logger.w("XSJUpgrade", "xsj appkey is null");
        }

        String xsjChannelId = XSJConstInfo.getChannelId(context);
        if(TextUtils.isEmpty(xsjChannelId)) {
            Logger.w("XSJUpgrade", "xsj channelId is null");
        }

        String xsjAdId = XSJConstInfo.getAdid(context);
        if(TextUtils.isEmpty(xsjAdId)) {
            Logger.w("XSJUpgrade", "xsj adId is null");
        }

        // Collects the response body that httpPostParams writes, and is decoded as UTF-8 only when
        // the status is 200.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("osv", XSJConstInfo
                .getSdkVersion(context)));
        params.add(new BasicNameValuePair("channelId", xsjChannelId));
        params.add(new BasicNameValuePair("adId", xsjAdId));

        params.add(new BasicNameValuePair("packageName", XSJConstInfo.getPackageName(context)));
        params.add(new BasicNameValuePair("versionCode", String.valueOf(XSJConstInfo.getAppVersionCode(context))));
        params.add(new BasicNameValuePair("versionName", XSJConstInfo.getAppVersionName(context)));
        params.add(new BasicNameValuePair("gameId", xsjId));
        params.add(new BasicNameValuePair("appKey", xsjKey));

        String url = ConfigUtil.getServerUrl() + "/version";
        Logger.d("XSJUpgrade", "http request : " + url);
        // the appKey (last entry) is kept out of the log
        Logger.d("XSJUpgrade", "params : " + params.subList(0, params.size() - 1));

        try {
            // A blocking network call, so this method must run off the Android main thread, where
            // network access throws. Results reach the rest of the flow only through the handler
            // messages below.
            int responseCode = XSJNetworkHelper.httpPostParams(url, null,
                    params, baos);


            // Message 1000 carries the response text. Message 1001 carries either the HTTP status
            // as a string (for example "404") or the caught exception, so its handler must accept
            // both payload types.
            if (responseCode == HttpStatus.SC_OK) {
                String response = new String(baos.toByteArray(), "UTF-8");
                handler.obtainMessage(1000, response).sendToTarget();
            } else {
                handler.obtainMessage(1001, String.valueOf(responseCode))
                        .sendToTarget();
            }
        } catch (Exception e) {
            Logger.e("XSJUpgrade", "request version info error ", e);
            handler.obtainMessage(1001, e).sendToTarget();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Logger.e("XSJUpgrade", "close resource error ", e);
            }
            // Clearing the flag in finally lets a new checkUpgrade start even after an exception
            // or a non-200 reply.
            requesting = false;
        }
    }

    /**
     * 启动更新服务
     *
     * @param activity
     * @param info
     */
    private void startUpgradeService(Activity activity, VersionInfo info) {
        try {
            Intent upgradeIntent = new Intent(activity, UpgradeService.class);
            // The cast requires VersionInfo to be Parcelable; otherwise the ClassCastException is
            // caught below and only logged, and the service never starts.
            upgradeIntent.putExtra("version", (Parcelable) info);
            upgradeIntent.putExtra("timestamp", System.currentTimeMillis());
            // Starting the service keeps it running past any unbind. Binding with BIND_AUTO_CREATE
            // then delivers its IUpgradeService to serviceConnection, which fills upgradeService.
            activity.startService(upgradeIntent);
            activity.bindService(upgradeIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            UpgradeInfo upgradeInfo = new UpgradeInfo(UpgradeStatus.START);
            // START is reported as soon as the start and bind requests are issued, before the
            // service has connected or downloaded anything.
            listenerProxy.onUpgrading(upgradeInfo);
        } catch (Exception e) {
            Logger.e("XSJUpgrade", "start upgrade error. " + info, e);
        }
    }

    /**
     * 显示下载对话框
     *
     * @param activity
     * @param info
     */
    private void showDownloadDialog(final Activity activity,
                                    final VersionInfo info) {
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            // New progress views are built for every new download dialog, and getProgressBar and
            // getProgressText return the latest ones, so updates reach only the current dialog.
            progressBar = new ProgressBar(activity, null,
                    android.R.attr.progressBarStyleHorizontal);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(lp);
            // A maximum of 100 means the progress values set on this bar are percentages, for
            // example 45 fills the bar 45%.
            progressBar.setMax(100);

            progressText = new TextView(activity);
            progressText.setGravity(Gravity.RIGHT);
            progressText.setTextColor(Color.WHITE);
            progressText.setLayoutParams(lp);

            progressLayout = new LinearLayout(activity);
            progressLayout.setLayoutParams(lp);
            progressLayout.setOrientation(LinearLayout.VERTICAL);
            progressLayout.setPadding(24, 8, 24, 24);
            progressLayout.removeAllViews();
            progressLayout.addView(progressText);
            progressLayout.addView(progressBar);
            progressLayout.setBackgroundColor(Color.parseColor("#114F4F4F"));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(progressLayout);
            // Any AlertDialog button closes the dialog after its listener runs, so this button
            // hides the progress dialog.
            builder.setPositiveButton(UpgradeStrings.STR_BACKGROUND_DOWNLOAD, new NoOpClickListener(this));
            // Cancel goes to EnforcedUpgradeClickListener, which receives the version info and
            // activity.
            builder.setNegativeButton(UpgradeStrings.STR_CANCEL,
                    new EnforcedUpgradeClickListener(this, info, activity));
            // The back key is routed to EnforcedBackKeyListener.
            builder.setOnKeyListener(new EnforcedBackKeyListener(this));
            downloadDialog = builder.create();
            downloadDialog.setTitle(UpgradeStrings.STR_DOWNLOADING + info.mVersionName);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.show();

        }
    }

    /**
     * 提示用户当前为2G/3G/4G网络，询问用户是否需要继续下载
     *
     * @param activity
     * @param info
     */
    private void showMobileNetworkDialog(final Activity activity,
                                         final VersionInfo info) {
        // Shown to confirm a download on a mobile (non-Wi-Fi) connection: Continue proceeds
        // through DownloadClickListener, Cancel goes to UpgradeConfirmClickListener.
        if (mobileNetworkDialog == null || !mobileNetworkDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(UpgradeStrings.STR_PROMPT);
            builder.setMessage(UpgradeStrings.STR_NOT_WIFI);
            builder.setPositiveButton(UpgradeStrings.STR_CONTINUE, new DownloadClickListener(this,
                    activity, info));
            builder.setNegativeButton(UpgradeStrings.STR_CANCEL, new UpgradeConfirmClickListener(
                    this, activity, info));
            builder.setOnKeyListener(new DialogBackKeyListener(this));
            mobileNetworkDialog = builder.create();
            mobileNetworkDialog.setCanceledOnTouchOutside(false);
            mobileNetworkDialog.show();
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Stops the download through the bound service when the binding has delivered it. The
        // cancel broadcast below is sent either way.
        if (upgradeService != null) {
            try {
                upgradeService.stopDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent("com.zaldenex.upgrade.DOWNLOAD_OPERATION_RECEIVER");
        intent.setAction("action_cancel");
        // Uses the activity stored by the last checkUpgrade, so this throws a NullPointerException
        // if no check has run yet.
        activity.sendBroadcast(intent);
    }

    /**
     * 显示安装对话框
     *
     * @param activity
     * @param info
     */
    private void showInstallDialog(final Activity activity,
                                   final VersionInfo info, final String path) {
        // Offers to install an already downloaded file at path, or to download it again through
        // RetryDownloadClickListener.
        if (installDialog == null || !installDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(UpgradeStrings.STR_PROMPT);
            builder.setMessage(UpgradeStrings.STR_EXIST);
            builder.setPositiveButton(UpgradeStrings.STR_INSTALL, new InstallApkClickListener(this,
                    path));
            builder.setNegativeButton(UpgradeStrings.STR_REDOWNLOAD,
                    new RetryDownloadClickListener(this));
            builder.setOnKeyListener(new DownloadBackKeyListener(this));
            installDialog = builder.create();
            installDialog.setCanceledOnTouchOutside(false);
            installDialog.show();
        }
    }

    /**
     * 显示强制更新对话框
     *
     * @param activity
     * @param versionInfo
     */
    private void showForceUpgradeDialog(final Activity activity, final VersionInfo versionInfo) {
        // Shown when a forced upgrade's download is being cancelled: Continue resumes through
        // ConfirmDownloadClickListener, Stop hands the activity to ExitAppClickListener.
        if (forceUpgradeDialog == null || !forceUpgradeDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(UpgradeStrings.STR_PROMPT);
            builder.setMessage(UpgradeStrings.STR_ENFORCE_CANCEL);
            builder.setPositiveButton(UpgradeStrings.STR_CONTINUE, new ConfirmDownloadClickListener(
                    this, activity, versionInfo));
            builder.setNegativeButton(UpgradeStrings.STR_STOP, new ExitAppClickListener(this, activity));
            builder.setOnKeyListener(new ExitBackKeyListener(this));
            forceUpgradeDialog = builder.create();
            forceUpgradeDialog.setCanceledOnTouchOutside(false);
            forceUpgradeDialog.show();
        }
    }

    public void onCreate(Context context) {
        // The count guard makes repeated onCreate calls register the receiver only once.
        if (receiverCount <= 0) {
            context.registerReceiver(receiver, new IntentFilter(
                    "com.zaldenex.upgrade.RECEIVER"));
            receiverCount++;
        }
        // The network helper sets up its connectivity state once, and the version code is read
        // here so that later comparisons can use getAppVersionCode.
        XSJNetworkHelper.initConnectivityOnce(context);
        appVersionCode = XSJConstInfo.getAppVersionCode(context);
        Logger.w("XSJUpgrade", "upgrade init.");
    }

    public void onDestroy(Context context) {
        // Every step shares one try block, so an exception early on, for example unregistering
        // with a different Context than the one registered, skips the unbinding and the dialog
        // dismissals after it.
        try {
            if (receiverCount > 0) {
                context.unregisterReceiver(receiver);
                receiverCount--;
            }
            // Unbinding happens only when the connection callback has marked the service bound,
            // because unbinding an unbound connection throws.
            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = false;
            }
            // Only showing dialogs are dismissed; the references are kept, and the show methods
            // rebuild a dialog once it is no longer showing.
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            if (mobileNetworkDialog != null && mobileNetworkDialog.isShowing()) {
                mobileNetworkDialog.dismiss();
            }
            if (installDialog != null && installDialog.isShowing()) {
                installDialog.dismiss();
            }
            if (forceUpgradeDialog != null && forceUpgradeDialog.isShowing()) {
                forceUpgradeDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.e("XSJUpgrade", "onDestroy error：" + e.getMessage());
        }
    }

    // accessors used by the upgrade callbacks in com.zaldenex.data

    public static IUpgradeService setUpgradeService(XSJUpgradeManager manager, IUpgradeService upgradeService) {
        // Each setter returns the value it stored, so a callback can assign and use the value in
        // one expression.
        manager.upgradeService = upgradeService;
        return upgradeService;
    }

    public static VersionInfo getVersionInfo(XSJUpgradeManager manager) {
        return manager.versionInfo;
    }

    public static VersionInfo setVersionInfo(XSJUpgradeManager manager, VersionInfo versionInfo) {
        manager.versionInfo = versionInfo;
        return versionInfo;
    }

    public static void invokeShowDownloadDialog(XSJUpgradeManager manager, Activity activity, VersionInfo info) {
        manager.showDownloadDialog(activity, info);
    }

    public static void invokeShowInstallDialog(XSJUpgradeManager manager, Activity activity, VersionInfo info, String path) {
        manager.showInstallDialog(activity, info, path);
    }

    public static void invokeShowUpgradeDialog(XSJUpgradeManager manager, Activity activity, VersionInfo info, boolean force) {
        manager.showUpgradeDialog(activity, info, force);
    }

    public static void invokeRequestVersionInfo(XSJUpgradeManager manager, Context context) {
        manager.requestVersionInfo(context);
    }

    /**
     * The only way the requesting flag becomes true, and UpgradeCheckThread or another callback
     * must call it for checkUpgrade's duplicate guard to work.
     */
    public static boolean setRequesting(XSJUpgradeManager manager, boolean requesting) {
        manager.requesting = requesting;
        return requesting;
    }

    public static int getAppVersionCode(XSJUpgradeManager manager) {
        return manager.appVersionCode;
    }

    public static void invokeShowForceUpgradeDialog(XSJUpgradeManager manager, Activity activity, VersionInfo info) {
        manager.showForceUpgradeDialog(activity, info);
    }

    public static boolean setServiceBound(XSJUpgradeManager manager, boolean serviceBound) {
        manager.serviceBound = serviceBound;
        return serviceBound;
    }

    /**
     * Returns the activity from the most recent checkUpgrade call, which may differ from the
     * activity a dialog was built with.
     */
    public static Activity getActivity(XSJUpgradeManager manager) {
        return manager.activity;
    }

    public static void invokeStartUpgradeService(XSJUpgradeManager manager, Activity activity, VersionInfo info) {
        manager.startUpgradeService(activity, info);
    }

    public static IUpgradeListener getListenerProxy(XSJUpgradeManager manager) {
        return manager.listenerProxy;
    }

    public static void invokeShowMobileNetworkDialog(XSJUpgradeManager manager, Activity activity, VersionInfo info) {
        manager.showMobileNetworkDialog(activity, info);
    }

    /**
     * Reflects the showDialog argument of the most recent checkUpgrade call; it is true by
     * default.
     */
    public static boolean isShowDialog(XSJUpgradeManager manager) {
        return manager.showDialog;
    }

    public static ProgressBar getProgressBar(XSJUpgradeManager manager) {
        return manager.progressBar;
    }

    public static TextView getProgressText(XSJUpgradeManager manager) {
        return manager.progressText;
    }

    public static AlertDialog getDownloadDialog(XSJUpgradeManager manager) {
        return manager.downloadDialog;
    }

    public static IUpgradeListener getListener(XSJUpgradeManager manager) {
        return manager.listener;
    }

    public static boolean isRequesting(XSJUpgradeManager manager) {
        return manager.requesting;
    }

    /**
     * Callbacks reach the private cancelDownload through this, which needs a prior checkUpgrade
     * because it broadcasts through the stored activity.
     */
    public static void invokeCancelDownload(XSJUpgradeManager manager) {
        manager.cancelDownload();
    }

}
