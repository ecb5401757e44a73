/*
 * Ties an ad container that promotes an app to that app's download and install lifecycle. The
 * constructor registers the container with DownloadStatusManager. The on... callbacks write a new
 * status into the shared mAdInfo and then call the subclass's updateDownloadStatus, and some of
 * them send a report first when the status actually changes. bind sets the starting status from
 * the local file and the installed-package list before the base bind runs. Clicks enter through
 * handleAdClickAll, which tries a deeplink and then goes either to the download state machine in
 * doClickWithAppType or to the landing page or app launch in doClickWithJumpType;
 * updateDownloadProgress turns the current status into the progress bar's text and icons.
 */
package com.kwad.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.R;
import com.kwad.sdk.log.ExceptionLogger;
import com.kwad.sdk.export.download.DOWNLOADSTAUS;
import com.kwad.sdk.export.download.DownloadStatusManager;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReportManager;
import com.kwad.sdk.support.ActionJump;
import com.kwad.sdk.support.DownloadUtil;
import com.kwad.sdk.sync.AdDownloadProxy;
import com.kwad.sdk.sync.AdDownloadProxyV2;
import com.kwad.sdk.sync.DownloadSyncInterface;
import com.kwad.sdk.utils.BitmapUtil;
import com.kwad.sdk.utils.DensityUtil;
import com.kwad.sdk.utils.PackageUtil;
import com.kwad.sdk.widget.TextProgressBar;

import java.io.File;

public abstract class AdContainerBaseSsp extends AdContainerBase<AdTemplateSsp>  implements DownloadSyncInterface {

    /**
     * Download and install state that every callback and click handler reads and writes. No code
     * in this class assigns it, yet most methods dereference it without a check, so it must be set
     * before clicks or callbacks reach this container.
     */
    protected AdInfo mAdInfo;

    public AdContainerBaseSsp(Context context, AdTemplateBase template) {
        super(context, template);

        // Registers this container, as a DownloadSyncInterface, at construction time, which is
        // before bind has run.
        DownloadStatusManager.register(this);
    }

    /**
     * Moves the status to INSTALL_FINSHED when the ad's package is already on the device, so a
     * click on an installed app opens it instead of downloading it again. Otherwise the status is
     * left unchanged.
     */
    private void initLocalStatus() {
        String pkg = mAdInfo.adBaseInfo.appPackageName;
        if (PackageUtil.isPkgInstalled(getContext(), pkg)) {
            mAdInfo.status = DOWNLOADSTAUS.INSTALL_FINSHED;
        }
    }

    /**
     * Passes the recorded download path to the installer. With an empty path, as before bind or
     * onDownloadFinished has set one, nothing happens.
     */
    private void installApp() {
        String filePath = mAdInfo.dowloadFilePath;
        if (!TextUtils.isEmpty(filePath)) {
            PackageUtil.installApp(getContext(),filePath);
        }
    }

    /**
     * Corrects the template's default AdInfo status from local facts before the base bind. An
     * existing file at the URL's download path gives FINISHED, and an installed package then
     * overrides that with INSTALL_FINSHED because that check runs second. Any exception is logged
     * and swallowed, so the base bind runs in every case.
     */
    @Override
    public void bind(AdTemplateSsp template) {

        try {
            AdDownloadProxy downloadProxy = KsAdSDK.getProxyForDownload();

            // Only the V2 proxy has a lookup from download URL to file path, so with any other
            // proxy this check is skipped.
            if (downloadProxy instanceof AdDownloadProxyV2) { //防止同地址文件已下载
                String url = template.getDefaultAdInfo().adConversionInfo.appDownloadUrl;
                if (!TextUtils.isEmpty(url)) {
                    String filePath = ((AdDownloadProxyV2)downloadProxy).getDownloadFilePath(url);

                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // Only a file that still exists counts; a path whose file was removed
                        // leaves the status as it was.
                        if (file.exists()) {
                            template.getDefaultAdInfo().status = DOWNLOADSTAUS.FINISHED;
                            template.getDefaultAdInfo().dowloadFilePath  = filePath;
                        }
                    }
                }
            }

            String pkg = template.getDefaultAdInfo().adBaseInfo.appPackageName;
            if (PackageUtil.isPkgInstalled(getContext(), pkg)) {
                template.getDefaultAdInfo().status = DOWNLOADSTAUS.INSTALL_FINSHED;
            }

        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        super.bind(template);
    }

    /**
     * Runs one click through the state machine in the comment below. Examples: with status
     * PROGRESS, a TYPE_BUTTON click pauses and a TYPE_IMAGE click does nothing; with PAUSED the
     * click resumes; with null, UNKNOWN or FAILED it falls through to startDownloadApp.
     */
    public void doClickWithAppType(CLICKTYPE type){

        // A click the base class judges too fast does nothing, not even the installed-package
        // refresh.
        if (isClickTooFast()) {
            return;
        }

        // Refreshes from the package list first, so an app installed outside this ad still reaches
        // the open branch.
        initLocalStatus();

        /* 点击后逻辑
         * 下载逻辑：
         * 1、未下载，点击 -》开始下载
         * 2、下载中 点击 -》暂停下载
         * 3、暂停下载 点击-》继续下载
         * 4、下载完成 点击 -》 开始安装
         * 5、安装状态更新 -》 打开
         */
        if (mAdInfo.status != null	&&
            mAdInfo.status != DOWNLOADSTAUS.UNKNOWN	&&
            mAdInfo.status != DOWNLOADSTAUS.START	&&
            mAdInfo.status != DOWNLOADSTAUS.PAUSED	&&
            mAdInfo.status != DOWNLOADSTAUS.CANCELLED	&&
            mAdInfo.status != DOWNLOADSTAUS.DELETED	&&
            mAdInfo.status != DOWNLOADSTAUS.FAILED	) {

            // Both running states always return here, so a click never restarts a download that is
            // in progress.
            if (mAdInfo.status == DOWNLOADSTAUS.DOWNLOADING ||
                mAdInfo.status == DOWNLOADSTAUS.PROGRESS) {

                /* 点击图片不暂停下载 */
                if (type != CLICKTYPE.TYPE_IMAGE) {
                    pauseDownloadApp();
                }
                return;
            }

            // If the package was removed after INSTALL_FINSHED was set, no return below fires, and
            // control drops to startDownloadApp, which downloads again.
            if (mAdInfo.status == DOWNLOADSTAUS.INSTALL_FINSHED)
            {
                String pkg = mAdInfo.adBaseInfo.appPackageName;
                if (PackageUtil.isPkgInstalled(getContext(), pkg)) {
                    openApp();
                    return;
                }
            } else if (mAdInfo.status == DOWNLOADSTAUS.FINISHED ||
                    mAdInfo.status == DOWNLOADSTAUS.INSTALL ||
                    mAdInfo.status == DOWNLOADSTAUS.INSTALL_FAILED) {

                installApp();
                return;
            } else {
                // Any other state reaching this point, such as INSTALLING, ignores the click.
                return;
            }

        } else if (mAdInfo.status == DOWNLOADSTAUS.PAUSED) {
            // Resuming uses the same DownloadUtil call as a fresh start but sends no click report.
            resumeDownloadApp();
            return;
        }

        // Reached for null, UNKNOWN, START, CANCELLED, DELETED and FAILED, and for an
        // INSTALL_FINSHED app that is no longer installed.
        startDownloadApp(type);
    }

    /**
     * Handles clicks on ads that are not downloads. It reports the click once, opens the h5
     * landing page when one is set, and launches the ad's app by package name only when there is
     * no landing page. With no template nothing is reported.
     */
    public void doClickWithJumpType() {

        if (getTemplate() != null) {

            reportAdClick();

            boolean isJump = false;

            String h5Url = mAdInfo.adConversionInfo.h5Url;
            if (!TextUtils.isEmpty(h5Url)) {
                ActionJump.jumpWebviewActivity(getContext(), h5Url, mTemplate, null);
                isJump = true;
            }

            if (!isJump && !TextUtils.isEmpty(mAdInfo.adBaseInfo.appPackageName)) {
                try {
                    PackageManager packageManager = getContext().getPackageManager();
                    // getLaunchIntentForPackage returns null for a package with no launcher entry,
                    // including one that is not installed; the exception this causes is caught and
                    // logged below.
                    Intent intent = packageManager.getLaunchIntentForPackage(mAdInfo.adBaseInfo.appPackageName);

                    // NEW_TASK lets a context that is not an Activity start the launch; the other
                    // two flags reuse the app's existing task where there is one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }
    }

    /**
     * Answers DownloadSyncInterface straight from the current mAdInfo.
     */
    @Override
    public String getDownloadId() {
        return mAdInfo.downloadId;
    }

    @Override
    public String getPkgName() {
        return mAdInfo.adBaseInfo.appPackageName;
    }

    /**
     * Top-level click entry. Deeplink result 1 reports the click and event 320, then stops. Result
     * -1 reports event 321 and falls through, as does any other result or an empty deeplink. After
     * that, adOperationType 1 goes to the download flow as a button click, and every other value
     * goes to the jump flow.
     */
    public void handleAdClickAll(){

        String url = mTemplate.getDefaultAdInfo().adConversionInfo.deeplinkUrl;
        if (!TextUtils.isEmpty(url)) {
            int result = ActionJump.handleDeepLink(getContext(), url, null);
            if(result == 1) {
                reportAdClick();
                AdReportManager.reportSSpEvent(mTemplate, 320);
                return;
            }else if(result == -1){
                AdReportManager.reportSSpEvent(mTemplate, 321);
            }
        }
        if(mTemplate.getDefaultAdInfo().adBaseInfo.adOperationType == 1) {
            doClickWithAppType(CLICKTYPE.TYPE_BUTTON);
        }else {
            doClickWithJumpType();
        }
    }

    public void handleAppInstalled(){

    }

    /**
     * Each callback below overwrites mAdInfo.status and then calls updateDownloadStatus so the
     * subclass can redraw. The clickUrl and size arguments are not used.
     */
    @Override
    public void onApkInstallFailed(String clickUrl) {
        mAdInfo.status = DOWNLOADSTAUS.INSTALL_FAILED;
        updateDownloadStatus();
    }

    @Override
    public void onApkInstalled(String clickUrl, int size) {
        mAdInfo.status = DOWNLOADSTAUS.INSTALL_FINSHED;
        updateDownloadStatus();
    }

    @Override
    public void onDownloadCanceled(String clickUrl) {
        // Reports only on entering CANCELLED, so repeated cancel callbacks produce a single
        // deletion report.
        if (mAdInfo.status != DOWNLOADSTAUS.CANCELLED) {
            AdReportManager.reportAdDownloadDeleted(getTemplate());
        }

        mAdInfo.status = DOWNLOADSTAUS.CANCELLED;
        updateDownloadStatus();
    }

    @Override
    public void onDownloadFailed(String clickUrl, int size) {
        mAdInfo.status = DOWNLOADSTAUS.FAILED;
        updateDownloadStatus();
    }

    @Override
    public void onDownloadFinished(String clickUrl, String dowloadFilePath) {
        // Reports completion only on entering FINISHED. The stored path is what installApp later
        // uses.
        if (mAdInfo.status != DOWNLOADSTAUS.FINISHED) {
            AdReportManager.reportAdDownloadComplete(getTemplate());
        }

        mAdInfo.status = DOWNLOADSTAUS.FINISHED;
        mAdInfo.dowloadFilePath = dowloadFilePath;
        updateDownloadStatus();
    }

    @Override
    public void onDownloadPaused(String clickUrl) {
        // Reports a pause only on entering PAUSED.
        if (mAdInfo.status != DOWNLOADSTAUS.PAUSED) {
            AdReportManager.reportAdDownloadPaused(getTemplate());
        }

        mAdInfo.status = DOWNLOADSTAUS.PAUSED;
        updateDownloadStatus();
    }

    @Override
    public void onDownloadResumed(String clickUrl) {
        // Reports a resume unless the status is already DOWNLOADING. A resume arriving after
        // progress updates is still reported, because PROGRESS is a different state.
        if (mAdInfo.status != DOWNLOADSTAUS.DOWNLOADING) {
            AdReportManager.reportAdDownloadResumed(getTemplate());
        }

        mAdInfo.status = DOWNLOADSTAUS.DOWNLOADING;
        updateDownloadStatus();
    }

    @Override
    public void onDownloadStart(String clickUrl) {
        // On entering START, reports the start and registers the template for install events, both
        // once per entry. A repeated START does neither.
        if (mAdInfo.status != DOWNLOADSTAUS.START) {
            AdReportManager.reportAdDownloadStart(getTemplate());

            DownloadStatusManager.registerInstallListener(getTemplate());
        }

        mAdInfo.status = DOWNLOADSTAUS.START;
        updateDownloadStatus();
    }

    @Override
    public void onInstallingApk(String clickUrl) {
        mAdInfo.status = DOWNLOADSTAUS.INSTALLING;
        updateDownloadStatus();
    }

    @Override
    public void onProgressUpdate(String clickUrl, int progress) {
        mAdInfo.status = DOWNLOADSTAUS.PROGRESS;
        mAdInfo.progress = progress;
        updateDownloadStatus();
    }

    @Override
    public void onStartInstallApk(String clickUrl) {
        mAdInfo.status = DOWNLOADSTAUS.INSTALL;
        updateDownloadStatus();
    }

    /**
     * Reports the click first, then tries the deeplink with the same 320 and 321 reporting as
     * handleAdClickAll. It launches by package name only when the deeplink result is not 1. A
     * failed launch is swallowed without logging, unlike in doClickWithJumpType.
     */
    @SuppressLint("NewApi")
    protected void openApp() {

        reportAdClick();

        String url = mTemplate.getDefaultAdInfo().adConversionInfo.deeplinkUrl;
        if (!TextUtils.isEmpty(url)) {
            int result = ActionJump.handleDeepLink(getContext(), url, null);
            if(result == 1) {
                AdReportManager.reportSSpEvent(mTemplate, 320);
                return;
            }else if(result == -1){
                AdReportManager.reportSSpEvent(mTemplate, 321);
            }
        }
        String pkg = mAdInfo.adBaseInfo.appPackageName;
        if (!TextUtils.isEmpty(pkg)) {
            try {
                PackageManager packageManager = getContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(pkg);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pausing goes by download id, while resuming and starting pass the whole mAdInfo.
     */
    public void pauseDownloadApp() {
        DownloadUtil.pauseDownloadApp(getContext(), mAdInfo.downloadId);
    }

    protected void reportAdClick() {
        AdReportManager.reportAdClick(getTemplate());
    }

    public void resumeDownloadApp() {
        DownloadUtil.startDownloadApp(getContext(), mAdInfo);
    }

    /**
     * Only this path reports a click before downloading; the type argument is not used.
     */
    public void startDownloadApp(CLICKTYPE type) {

        reportAdClick();
        DownloadUtil.startDownloadApp(getContext(), mAdInfo);
    }

    /**
     * Draws mAdInfo.status onto the bar, and a null bar or status leaves the bar untouched.
     * UNKNOWN and START leave the switch and show their text at zero progress. The other handled
     * states set text and progress themselves and return early, and the four install states plus
     * FINISHED also swap in a solid drawable built from 12dp and a fixed colour.
     */
    protected void updateDownloadProgress(TextProgressBar progressBar) {
        if (progressBar == null || mAdInfo.status == null)  {
            return;
        }

        // START keeps this default, so it shows "0%" with no icon.
        String text = "0%";
        switch (mAdInfo.status) {
            case UNKNOWN:
                /*
                 * 优先显示广告描述，为空时使用默认文案
                 */
                if (mAdInfo.isDownloadType()) {
                    progressBar.setDrawableLeft(getContext().getResources().getDrawable(R.drawable.kwad_ic_appdownload_white_s_normal));
                } else {
                    progressBar.setDrawableLeft(getContext().getResources().getDrawable(R.drawable.kwad_ic_checkdetail_white_s_normal));
                }

                text = mAdInfo.adBaseInfo.adActionDescription;
                if (TextUtils.isEmpty(text)){
                    if (mAdInfo.isDownloadType()) {
                        text = getContext().getString(R.string.kwad_dowanload_now);
                    } else {
                        text = getContext().getString(R.string.kwad_look_detail);
                    }
                }
                break;
            case START:
                progressBar.setDrawableLeft(null);
                break;
            case PROGRESS:
            case DOWNLOADING:
                progressBar.setDrawableLeft(null);
                // For example, progress 42 shows "42%" with the bar filled to 42.
                progressBar.setProgressText(mAdInfo.progress + "%", mAdInfo.progress);
                return;
            case FINISHED:
            case INSTALL:
                progressBar.setDrawableLeft(getContext().getResources().getDrawable(R.drawable.kwad_ic_appdownload_white_s_normal));
                progressBar.setProgressText(getContext().getString(R.string.kwad_download_install), mAdInfo.progress);

                progressBar.setProgressDrawable(
                        BitmapUtil.createSolidDrawable(
                                getContext(), DensityUtil.dip2px(getContext(), 12), 0, Color.parseColor("#eb9e18"), false));

                return;
            case INSTALLING:
                progressBar.setDrawableLeft(null);
                progressBar.setProgressText(getContext().getString(R.string.kwad_download_installing), mAdInfo.progress);

                progressBar.setProgressDrawable(
                        BitmapUtil.createSolidDrawable(
                                getContext(), DensityUtil.dip2px(getContext(), 12), 0, Color.parseColor("#eb9e18"), false));
                return;
            case INSTALL_FAILED:
                progressBar.setDrawableLeft(null);
                progressBar.setProgressText(getContext().getString(R.string.kwad_install_failed), mAdInfo.progress);

                progressBar.setProgressDrawable(
                        BitmapUtil.createSolidDrawable(
                                getContext(), DensityUtil.dip2px(getContext(), 12), 0, Color.parseColor("#eb9e18"), false));
                return;
            case INSTALL_FINSHED:
                progressBar.setDrawableLeft(getContext().getResources().getDrawable(R.drawable.kwad_ic_appdownload_white_s_normal));
                progressBar.setProgressText(getContext().getString(R.string.kwad_download_open), mAdInfo.progress);

                progressBar.setProgressDrawable(
                        BitmapUtil.createSolidDrawable(
                                getContext(), DensityUtil.dip2px(getContext(), 12), 0, Color.parseColor("#eb9e18"), false));

                return;
            // Other states, such as PAUSED, CANCELLED or FAILED, leave the bar as the last handled
            // state drew it.
            default:
                return;
        }
        progressBar.setProgressText(text, 0);
    }

    /**
     * Called by every callback right after it writes the new status.
     */
    public abstract void updateDownloadStatus();

    /**
     * Matters only in doClickWithAppType's pause branch, where TYPE_IMAGE skips the pause.
     */
    public enum CLICKTYPE {
        TYPE_BUTTON,
        TYPE_IMAGE,
    }
}
