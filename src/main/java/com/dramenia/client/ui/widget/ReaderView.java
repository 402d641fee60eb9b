/*
 * Shows either a document or a web page inside this layout. A URL that ends in a PDF or office
 * extension is saved into the app cache dir, or reused if that file already exists, and is then
 * drawn by a PDFView or a TbsReaderView. Any other URL loads in the embedded X5 web view. Finished
 * downloads, download retries, deferred office opens and countdown ticks all go through one
 * main-looper Handler, which ensureHandler creates lazily and releaseHandler clears with
 * everything pending on it. Once content is ready, a one-second Timer runs the countdown label.
 * Reaching the end of the document reveals buttons that post take-photo or next-video events on
 * LiveEventBus.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jzvd.JZUtils;
import cn.jzvd.LoadingText;

import com.dramenia.base.view.X5WebView;
import com.dramenia.client.FBApplication;
import com.dramenia.client.R;
import com.dramenia.client.downloader.listener.DownloadListener;
import com.dramenia.client.downloader.manager.DownloadManager;
import com.dramenia.client.event.VipNextVideoEvent;
import com.dramenia.client.event.VipTakePhotoEvent;
import com.dramenia.client.util.FunctionsKt;
import com.dramenia.client.util.LogKt;
import com.dramenia.client.util.NetworkUtils;
import com.dramenia.client.util.ToastUtilKt;
import com.dramenia.client.util.UrlUtilKt;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 文件阅读组件；
 * 支持文件：pdf、ppt、pptx、doc、docx、txt、xlsx格式文件；
 * 如果是网站链接则内嵌显示网页
 */
public class ReaderView extends RelativeLayout implements LiveEventListener {

    private String TAG = "ReaderView";
    private View rootView;

    private PDFView pdfView;
    private RelativeLayout officeContainer;
    private RelativeLayout pdfLoadingLayout;
    private LoadingText pdfLoadingText;
    private TextView countdownText;

    private TextView takePhotoText;// 拍照按钮
    private TextView takePhotoAgainText;// 拍照按钮
    private TextView nextVideoText;// 下一个视频按钮

    private RelativeLayout actionLayout;
    private RelativeLayout actionLayout2;

    private Context context;
    private Handler handler;
    private Timer timer;
    /**
     * Shared delay in milliseconds for both download retries and deferred office-open attempts.
     */
    private final int RETRY_DELAY_MS = 5000;// 5s

    /**
     * Decremented once per tick and allowed to go below zero, where the label switches to showing
     * overtime; a negative value passed to open means no Timer is started.
     */
    private long countdownSeconds = 0;// 倒计时
    /**
     * Total page count parsed from the office reader's "x/y" text, compared against the scroll
     * ratio in onOfficeEvent.
     */
    private int pageCount = 0;

    /**
     * 官方文件预览工具
     */
    private TbsReaderView officeReaderView;
    private X5WebView webView;

    private String downloadUrl = "";// 文件下载地址
    private String currentUrl = "";// 当前打开的URL

    private boolean paused = false;// 是否已暂停
    /**
     * Cleared only in showPdf, so next-video is posted at most once per PDF shown.
     */
    private boolean nextVideoSent = false;// 视频是否发送，防止重复发送

    /**
     * Together with downloaded, tells cancelDownload whether a task is running and whether its
     * partial file should be deleted.
     */
    private boolean downloading = false;// 当前是否在下载中
    private boolean downloaded = false;// 下载是否完成
    private final int TYPE_PDF = 1;// pdf
    private final int TYPE_OFFICE = 2;// office文件
    private final int TYPE_WEB = 3;// 网页
    /**
     * Set only once content is shown, so while a download is pending getContentView still returns
     * the previous type's view.
     */
    private int contentType = TYPE_PDF;

    /**
     * Read when showPdf builds the PDF configuration, so it must be set before a PDF is shown to
     * take effect for it.
     */
    private OnTapListener pdfTapListener = null;

    public ReaderView(Context context) {
        this(context, null);
    }


    /**
     * The other two constructors end here, so every instance inflates its views during
     * construction.
     */
    public ReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated layout directly to this RelativeLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_reader, this);
        pdfView = rootView.findViewById(R.id.reader_pdf_view);
        officeContainer = rootView.findViewById(R.id.reader_office_view);
        webView = rootView.findViewById(R.id.reader_web_view);
        actionLayout = rootView.findViewById(R.id.rl_reader_action);
        actionLayout2 = rootView.findViewById(R.id.rl_reader_action2);
        pdfLoadingLayout = rootView.findViewById(R.id.rl_pdf_first_loading);
        pdfLoadingText = rootView.findViewById(R.id.tv_pdf_first_loading);
        countdownText = rootView.findViewById(R.id.tv_pdf_countdown);

        takePhotoText = rootView.findViewById(R.id.tv_reader_btn1);
        takePhotoAgainText = rootView.findViewById(R.id.tv_reader_btn2);
        nextVideoText = rootView.findViewById(R.id.tv_reader_btn3);
        // Both photo buttons post the same event; only next-video goes through an instance method,
        // because it needs the nextVideoSent guard.
        takePhotoText.setOnClickListener(ReaderView::onTakePhotoClick);
        takePhotoAgainText.setOnClickListener(ReaderView::onTakePhotoAgainClick);
        nextVideoText.setOnClickListener(this::onNextVideoClick);
    }

    private static void onTakePhotoClick(View v) {
        LiveEventBus.get("VIP_TAKE_PHOTO")
                .post(new VipTakePhotoEvent());
    }

    private static void onTakePhotoAgainClick(View v) {
        LiveEventBus.get("VIP_TAKE_PHOTO")
                .post(new VipTakePhotoEvent());
    }

    private void onNextVideoClick(View v) {
        if (!nextVideoSent) {
            LiveEventBus.get("VIP_NEXT_VIDEO")
                    .post(new VipNextVideoEvent());
            nextVideoSent = true;
        }
    }

    /**
     * 开启文档
     *
     * @param url 文档地址，pdf、ppt、pptx、doc、docx、txt、xlsx格式文件，其余按网页打开
     */
    public void open(String url) {
        // Zero seconds still starts a countdown: the first tick moves it to -1, so the label shows
        // one second of overtime.
        open(url, 0);
    }

    /**
     * 开启文档
     *
     * @param url     文档地址，pdf、ppt、pptx、doc、docx、txt、xlsx格式文件，其余按网页打开
     * @param seconds 需要倒计时的秒数，小于0则表示不计时
     */
    public void open(String url, long seconds) {
        // Opening the URL that is already open does nothing; reset empties currentUrl so the same
        // URL can be opened again.
        if (!currentUrl.equals(url)) {
            currentUrl = url;
            countdownSeconds = seconds;

            pdfView.setVisibility(GONE);
            officeContainer.setVisibility(GONE);
            webView.setVisibility(GONE);
            // Stops the previous document's download, so that its finish does not show it over
            // this one.
            cancelDownload();

            if (isPdf(url) || isOfficeFile(url)) {// pdf/office文件
                // Drops pending retries, deferred office opens and queued ticks left over from the
                // previous document.
                releaseHandler();
                // The cache file is named from the URL's last path segment, so two URLs with the
                // same final segment map to the same file and the second one is shown without
                // downloading.
                String filePath = getDownloadPath() + "/" + getFileName(url);
                File file = new File(filePath);
                if (file.exists()) {
                    downloading = false;
                    downloaded = true;
                    LogKt.errorLog(TAG, "文件已存在");
                    showFile(file);// 文件已下载，直接显示
                } else {
                    downloading = true;
                    downloaded = false;
                    LogKt.errorLog(TAG, "开始下载文件");
                    showLoading();
                    startDownload(url);
                }
            } else {// 网页
                // Fresh web and chrome clients are installed on every web open; contentType is set
                // right away here, unlike the file branches.
                setupWebView();
                webView.setVisibility(VISIBLE);
                webView.loadUrl(url);
                contentType = TYPE_WEB;
            }
        }
    }

    /**
     * 下载文件
     */
    private void startDownload(String url) {
        // The prefixed URL is the key used later for start, cancel and the cached file name.
        downloadUrl = UrlUtilKt.addHttpPrefix(url);
        DownloadManager.getInstance(FBApplication.app)
                .addTask(downloadUrl, getDownloadPath(), (getFileName(downloadUrl)), 2);
        startDownloadTask();
    }


    /**
     * 下载任务
     */
    private void startDownloadTask() {
        LogKt.errorLog(TAG, "startDownload");
        DownloadManager.getInstance(FBApplication.app).start(downloadUrl);
        // The listener is installed after start, and again every time retryDownload calls this
        // method.
        DownloadManager.getInstance(FBApplication.app).setListener(new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDownloading(long current, long total, float percent) {

            }

            @Override
            public void onProgress(long current, long total, float percent) {
                LogKt.errorLog(TAG, "onProgress: " + percent);
            }

            @Override
            public void onFinish(File file) {
                // 下载完成，显示文件
                downloaded = true;
                // downloaded is set before showFile, so a later cancelDownload does not delete the
                // completed file.
                showFile(file);
                LogKt.errorLog(TAG, "onFinish");
            }

            @Override
            public void onError(String error) {
                // Each error shows a toast and schedules another attempt, so failures repeat every
                // RETRY_DELAY_MS until a download finishes or the handler is released.
                ToastUtilKt.showToast("当前网络状况不稳定~");
                restartDownload();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // 下载中出现异常则重新下载
    private void restartDownload() {
        LogKt.errorLog(TAG, "restartDownload");
        ensureHandler();
        // The retry is posted on the shared handler, so releaseHandler in open or reset discards
        // it.
        handler.postDelayed(this::retryDownload, RETRY_DELAY_MS);
    }

    // 重新下载文件
    private void retryDownload() {
        // While offline, check again every RETRY_DELAY_MS instead of starting a task.
        if (NetworkUtils.INSTANCE.isConnected(FBApplication.app)) {
            startDownloadTask();
        } else {
            restartDownload();
        }
    }

    /**
     * 显示文件,判断显示的文件类型
     */
    private void showFile(File file) {
        ensureHandler();
        // Rendering is posted to the main looper, so it runs on the UI thread whichever thread
        // calls showFile.
        handler.post(() -> showFileByType(file));
    }

    private void showFileByType(File file) {
        // Only a path ending in ".pdf" goes to the PDF view; every other cached file goes to the
        // office reader.
        if (isPdf(file.getPath())) {
            showPdf(file);
            contentType = TYPE_PDF;
        } else {
            showOffice(file);
            contentType = TYPE_OFFICE;
        }
    }

    /**
     * 显示pdf文件
     */
    private void showPdf(File file) {
        // Resetting the guard and hiding the buttons means they come back only when this PDF
        // reaches its last page; the countdown starts before the PDF has finished rendering.
        nextVideoSent = false;
        showLoadingDone();
        hideActionButtons();
        pdfView.setVisibility(VISIBLE);
        // Vertical continuous scrolling, with each page fitted to the view width and opening at
        // the first page.
        pdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .spacing(0)
                .linkHandler(event -> {
                    onLinkTap(event);
                })
                .onPageChange((page, pageCount) -> {
                    onPdfPageChanged(page, pageCount);
                })
                .onTap(pdfTapListener)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(false)
                .pageSnap(false)
                .pageFling(false)
                .nightMode(false)
                .load();
    }

    // 忽略pdf中的链接点击
    private static void onLinkTap(LinkTapEvent event) {
    }

    private void onPdfPageChanged(int page, int pageCount) {
        // Page numbers start at zero: with 12 pages the buttons appear at page 11, and a one-page
        // PDF shows them on page 0.
        if (page >= pageCount - 1) {
            showActionButtons();
        }
    }


    /**
     * 显示office文件
     */
    private void showOffice(File file) {
        // A new reader view is created on each call and takes the place of the previous one.
        if (officeReaderView != null) {
            officeContainer.removeView(officeReaderView);
            officeReaderView.onStop();
        }
        // The reader's callback is forwarded with its code and two payload objects to
        // onOfficeEvent.
        officeReaderView = new TbsReaderView(context, (code, o, o2) -> {
            onOfficeEvent(code, o, o2);
        });
        officeContainer.setVisibility(VISIBLE);
        officeContainer.addView(officeReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // openOffice may not open the file at once; it keeps rescheduling itself until the SDK
        // accepts the extension.
        openOffice(file);
    }

    private void onOfficeEvent(Integer code, Object o, Object o2) {
        // NOTIFY_CANDISPLAY ends loading and starts the countdown; code 5046 scans the reader's views.
        if (code == TbsReaderView.ReaderCallback.NOTIFY_CANDISPLAY) {
            showLoadingDone();
        } else if (code == 5046) {
            float scrollY = 0F;
            float height = 0F;
            // Walks three levels of children, reading any "x/y" text into pageCount and the last
            // scrolled view's offset and height.
            for (int i = 0; i < officeReaderView.getChildCount(); i++) {
                View child = officeReaderView.getChildAt(i);
                if (child instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                        View info = ((ViewGroup) child).getChildAt(j);
                        if (info instanceof ViewGroup) {
                            for (int k = 0; k < ((ViewGroup) info).getChildCount(); k++) {
                                View v = ((ViewGroup) info).getChildAt(k);
                                if (v instanceof TextView) {
                                    String progressStr = ((TextView) v).getText().toString();
                                    parseProgress(progressStr);
                                }
                                // Views with zero scroll are skipped, so they cannot clear an
                                // offset already found.
                                int scrollYTemp = v.getScrollY();
                                if (scrollYTemp > 0) {
                                    scrollY = scrollYTemp;
                                    height = v.getMeasuredHeight();
                                    LogKt.errorLog("getScrollY " + scrollY);
                                    LogKt.errorLog("getMeasuredHeight " + height);
                                }
                            }
                        }
                        // Second-level TextViews are parsed too, so page text is found at either
                        // depth.
                        if (info instanceof TextView) {
                            String progressStr = ((TextView) info).getText().toString();
                            parseProgress(progressStr);
                        }
                    }
                }
            }
            if (scrollY > 0 && height > 0) {
                // Example: scrollY 10500, height 1000 gives 10.5; with pageCount 10 the buttons
                // show, while 9500 (9.5) does not.
                float currentRatio = scrollY / height;
                if (currentRatio > this.pageCount) {
                    showActionButtons();
                }
            }
        }
    }

    /**
     * 打开office文件，SDK未就绪时延迟重试
     */
    private void openOffice(File file) {
        String filePath = file.getAbsolutePath();
        //传递文件路径
        Bundle bundle = new Bundle();
        // The cache dir serves both as the download location and as the reader's temporary path.
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", getDownloadPath());
        //加载文件
        if (officeReaderView.preOpen(getExtension(getFileName(filePath)), false)) {
            releaseHandler();
            officeReaderView.openFile(bundle);
            LogKt.errorLog(TAG, "支持当前文件格式");
        } else {
            ensureHandler();
            // When the reader cannot open the extension yet, it tries again after RETRY_DELAY_MS,
            // and X5 initialisation is started only while the core reports not initialised.
            handler.postDelayed(() -> openOfficeDelayed(file), RETRY_DELAY_MS);
            if (!QbSdk.isTbsCoreInited()) {
                QbSdk.setDownloadWithoutWifi(true);// 允许非wifi网络下载
                QbSdk.initX5Environment(FBApplication.app, null);
            }
            LogKt.errorLog(TAG, "SDK未加载，重新尝试...");
        }
    }

    private void openOfficeDelayed(File file) {
        openOffice(file);
    }

    /**
     * 隐藏Loading并显示倒计时
     */
    private void showLoadingDone() {
        // Called both when a PDF is shown and when the office reader reports it can display, so
        // the countdown starts at that point.
        hideLoading();
        startCountdown();
    }

    private void startCountdown() {
        // The label is made visible even when seconds are negative; in that case no Timer is
        // started and the label keeps its current text.
        countdownText.setVisibility(VISIBLE);
        if (countdownSeconds >= 0) {
            // Seconds are converted to milliseconds here, so 90 becomes 90000.
            countdownText.setText(JZUtils.stringForTime(countdownSeconds * 1000));
            // Cancelling first means only one Timer ticks at a time; a restart keeps the current
            // count but begins a fresh one-second phase.
            cancelTimer();
            timer = new Timer();
            // The first tick comes after one second, then one every second, on the Timer's own
            // thread rather than the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onCountdownTick();
                }
            }, 1000, 1000);
        }
    }

    /**
     * While paused, ticks are skipped rather than queued, so the countdown freezes and resumes
     * from the same value.
     */
    private void onCountdownTick() {
        ensureHandler();
        // Read once: releaseHandler on the main thread may clear the field meanwhile; this tick
        // is then dropped like the ones it removed.
        Handler tickHandler = handler;
        if (!paused && tickHandler != null) {
            tickHandler.post(this::tickCountdown);
        }
    }

    // 倒计时tick逻辑
    private void tickCountdown() {
        // Starting from 3, the tick to 2 shows 2 in the normal style; the tick to 0 switches to
        // the overtime style showing 0, and -1 shows 1.
        countdownSeconds--;
        if (countdownSeconds > 0) {
            countdownText.setTextColor(ContextCompat.getColor(context, R.color.vip_pdf_countdown_text));
            countdownText.setBackgroundResource(R.mipmap.vip_pdf_intime);
            countdownText.setText(JZUtils.stringForTime(countdownSeconds * 1000));
        } else {
            countdownText.setTextColor(ContextCompat.getColor(context, R.color.vip_pdf_countdown_text2));
            countdownText.setBackgroundResource(R.mipmap.vip_pdf_outoftime);
            countdownText.setText(JZUtils.stringForTime(-countdownSeconds * 1000));
        }
    }

    /**
     * 配置 x5 webview
     */
    private void setupWebView() {
        // http and https links load inside this view; any other scheme is consumed without
        // loading, and an exception returns false so the web view handles the URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // handle onPageStart
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // handle onPageFinished
                startCountdown();
                hideLoading();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // log progress
                LogKt.errorLog(TAG, "onProgress: " + newProgress);
            }


        });
    }


    private void parseProgress(String text) {
        // Keeps the part after the first "/"; "3/10" gives 10. Text without "/" leaves pageCount
        // as it was.
        if (text.contains("/")) {
            String result = text.substring(text.indexOf("/") + 1);
            pageCount = FunctionsKt.parseInt(result);
        }
    }


    /**
     * 显示下载中提示菊花
     */
    private void showLoading() {
        // The same overlay serves both file downloads and web page loads.
        pdfLoadingLayout.setVisibility(VISIBLE);
        pdfLoadingText.start();
    }

    private void hideLoading() {
        pdfLoadingLayout.setVisibility(GONE);
        pdfLoadingText.end();
    }

    private boolean isPdf(String url) {
        // This is an exact, case-sensitive suffix test on the whole string, so "a.PDF" or
        // "a.pdf?x=1" opens as a web page.
        return url.endsWith(".pdf");
    }

    private boolean isOfficeFile(String url) {
        return url.endsWith(".ppt")
                || url.endsWith(".pptx")
                || url.endsWith(".doc")
                || url.endsWith(".docx")
                || url.endsWith(".txt")
                || url.endsWith(".xlsx");
    }

    private String getDownloadPath() {
        return context.getCacheDir().getPath();
    }

    private String getExtension(String fileName) {
        // With no dot, lastIndexOf returns -1, so the whole name is returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    private String getFileName(String url) {
        String name = null;
        try {
            // A URL ending in "/" gives an empty name, which is replaced by the current time in
            // milliseconds; if url is null, the exception still propagates after the finally
            // block.
            name = url.substring(url.lastIndexOf("/") + 1);
        } finally {
            if (TextUtils.isEmpty(name)) {
                name = String.valueOf(System.currentTimeMillis());
            }
        }
        return name;
    }

    public View getContentView() {
        // TYPE_WEB and any other value fall through to the web view.
        if (contentType == TYPE_PDF) {
            return pdfView;
        } else if (contentType == TYPE_OFFICE) {
            return officeContainer;
        } else {
            return webView;
        }
    }

    public void setPdfTapListener(OnTapListener l) {
        this.pdfTapListener = l;
    }

    private void ensureHandler() {
        if (handler == null) {
            // Handlers are always bound to the main looper, so their posts run on the UI thread
            // even when this is called from the Timer thread.
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void releaseHandler() {
        if (handler != null) {
            // Removes every pending post: download retries, office retries, show-file posts and
            // countdown ticks.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void pause() {
        // Only gates countdown ticks; the Timer keeps firing, and downloads and web loading
        // continue.
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public void reset() {
        // Clearing the URL lets open load the same address again; the countdown label stays as it
        // was.
        currentUrl = "";
        hideLoading();
        cancelTimer();
        releaseHandler();
        cancelDownload();
    }

    /**
     * Every content view is released and context is nulled, so the instance must not be opened
     * again after this.
     */
    public void destroy() {
        hideLoading();
        cancelTimer();
        releaseHandler();
        pdfTapListener = null;

        if (pdfView != null) {
            pdfView.recycle();
            pdfView = null;
        }

        if (officeReaderView != null) {
            officeContainer.removeView(officeReaderView);
            officeReaderView.onStop();
            officeReaderView = null;
        }

        if (webView != null) {
            webView.release();
            webView = null;
        }

        // Runs before context is cleared, because cancelDownload builds the cache path from
        // context.
        cancelDownload();
        context = null;
    }

    // 取消下载
    private void cancelDownload() {
        // Does nothing unless a download was in progress; an unfinished download also has its
        // partial cache file removed.
        if (downloading) {
            downloading = false;
            if (!downloaded) {
                DownloadManager.getInstance(FBApplication.app).cancel(downloadUrl);
                String filePath = getDownloadPath() + "/" + getFileName(downloadUrl);
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
            DownloadManager.getInstance(FBApplication.app).cancel(downloadUrl);
        }

    }

    // 显示控制按钮
    private void showActionButtons() {
        // Once onChanged has shown the second row, later end-of-document events leave it unchanged
        // instead of going back to the first row.
        if (actionLayout2.getVisibility() == GONE) {
            actionLayout.setVisibility(VISIBLE);
            actionLayout2.setVisibility(GONE);
            takePhotoText.setVisibility(VISIBLE);
        }
    }

    // 隐藏实操按钮
    private void hideActionButtons() {
        // Hides both rows and all three buttons, so a newly shown PDF starts with no actions
        // visible.
        actionLayout.setVisibility(GONE);
        actionLayout2.setVisibility(GONE);
        takePhotoText.setVisibility(GONE);
        takePhotoAgainText.setVisibility(GONE);
        nextVideoText.setVisibility(GONE);
    }


    @Override
    public void onChanged() {
        // Switches to the second stage: both rows are shown with retake and next-video, and the
        // first photo button is hidden.
        actionLayout.setVisibility(VISIBLE);
        actionLayout2.setVisibility(VISIBLE);
        takePhotoAgainText.setVisibility(VISIBLE);
        nextVideoText.setVisibility(VISIBLE);
        takePhotoText.setVisibility(GONE);
    }
}
