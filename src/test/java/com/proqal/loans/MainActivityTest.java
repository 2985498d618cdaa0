/*
 * Robolectric tests that start MainActivity under a shadowed connectivity state, call its WebView
 * client and chrome client callbacks by hand, and check visibilities, started intents, toasts and
 * written files. setOnline must come before start, because the activity reads connectivity during
 * onCreate. The request and accepting helpers build the smallest framework objects the callbacks
 * accept. Toasts and work posted to the UI thread only show up after the main looper is idled,
 * which toast, savePdf and awaitToast each do.
 */
package com.proqal.loans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webview.MainWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the screen, run from MainActivity as the app creates it; the tests play the WebView. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PROFILE_URL = MainActivity.HOME_URL + "#/profile";

    /**
     * Gives the active network a capabilities object with INTERNET when online and null when
     * offline, which isOnline reads as no connection.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online ? capabilities : null);
    }

    /**
     * setup() drives the activity through onCreate, start and resume, so connectivity must be set
     * before; calling start again builds a second, independent activity.
     */
    private static MainActivity start(boolean online) {
        setOnline(online);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only the URL and the main-frame flag vary; the tests use the flag to show that subframe
     * requests and main-frame requests are handled differently.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Only the accept types carry data; createIntent returns null, so the assertions concern the
     * chooser intent the activity itself starts.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Records what the page's file input is answered with. */
    private static final class PageCallback implements ValueCallback<Uri[]> {
        Uri[] value;
        /**
         * Tells a null answer apart from no answer at all, since the page may legitimately be
         * answered with null.
         */
        boolean answered;

        public void onReceiveValue(Uri[] value) {
            this.value = value;
            answered = true;
        }
    }

    private static String errorText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString();
    }

    /**
     * Idling first runs any posted Toast.show; the result is null when no toast has been shown
     * since the last reset.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startOpensTheHomePageOnlineAndShowsNoConnectionOffline() {
        MainActivity activity = start(true);
        assertEquals(MainActivity.HOME_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.errorPanel.getVisibility());

        // The offline activity never gets a URL; its error text comes from loadHomePage's
        // no-connection branch.
        activity = start(false);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(activity.getString(R.string.no_connection), errorText(activity));
    }

    @Test
    public void linksStayInThePortalOpenOutsideOrAreRefused() {
        MainActivity activity = start(true);
        WebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // False lets the WebView load the portal page itself, and no outside activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://portal.example/loans", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Foreign https, mailto and tel links are handed to the system as ACTION_VIEW with the
        // exact URL, and returning true cancels the load in the WebView.
        for (String url : new String[]{"https://elsewhere.example/x", "mailto:a@b.example", "tel:123"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, request(url, true)));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        assertNull(toast());

        // Plain http, https with user info and javascript URLs are refused with the
        // invalid-address toast; the reset on each pass keeps an earlier toast from satisfying the
        // check.
        for (String url : new String[]{"http://x.example", "https://user@x.example/", "javascript:alert(1)"}) {
            ShadowToast.reset();
            assertTrue(client.shouldOverrideUrlLoading(view, request(url, true)));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.webaddress_invalid), toast());
        }

        ShadowToast.reset();
        // A subframe navigation to a foreign host is swallowed: nothing is started and no toast
        // appears.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://elsewhere.example/x", false)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(toast());

        // With checkActivities on, Robolectric makes startActivity throw when nothing resolves the
        // intent; the screen then reports the no_pdf string as a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://elsewhere.example/x", true)));
        assertEquals(activity.getString(R.string.no_pdf), toast());
    }

    @Test
    public void pageStateFollowsLoadingProgressAndTitle() {
        MainActivity activity = start(true);
        WebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Starting from an error panel and a spinning refresh lets onPageFinished be seen clearing
        // both.
        activity.showError("old error");
        activity.refresh.setRefreshing(true);

        // The start records the URL in the back-press handler and shows the progress bar at 8
        // before any chrome progress arrives.
        client.onPageStarted(view, MainActivity.HOME_URL, null);
        assertEquals(activity.getString(R.string.configuring_connection), activity.connectionStatus.getText().toString());
        assertEquals(MainActivity.HOME_URL, activity.backPressHandler.hostUrl);
        assertEquals(View.VISIBLE, activity.pageProgress.getVisibility());
        assertEquals(8, activity.pageProgress.getProgress());

        chrome.onProgressChanged(view, 50);
        assertEquals(View.VISIBLE, activity.pageProgress.getVisibility());
        assertEquals(50, activity.pageProgress.getProgress());
        // Progress 100 counts as finished, so the bar hides.
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, activity.pageProgress.getVisibility());

        // A title that is itself a URL and a blank title both leave the first, real title in
        // place.
        chrome.onReceivedTitle(view, "My loans");
        chrome.onReceivedTitle(view, "https://portal.example/");
        chrome.onReceivedTitle(view, "  ");
        assertEquals("My loans", activity.getTitle().toString());

        // Another page finishing leaves the error panel up; the tracked page shows the content.
        client.onPageFinished(view, "https://portal.example/other");
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        // Finishing the tracked URL stops the refresh spinner, hides the bar and switches back to
        // the WebView.
        client.onPageFinished(view, MainActivity.HOME_URL);
        assertFalse(activity.refresh.isRefreshing());
        assertEquals(View.GONE, activity.pageProgress.getVisibility());
        assertEquals(View.GONE, activity.errorPanel.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void loadErrorsShowTheErrorPanelOnlyForTheMainFrame() {
        MainActivity activity = start(true);
        WebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Network and HTTP failures of subresources such as images and scripts leave the page on
        // screen.
        client.onPageStarted(view, MainActivity.HOME_URL, null);
        client.onReceivedError(view, request("https://portal.example/logo.png", false), null);
        client.onReceivedHttpError(view, request("https://portal.example/app.js", false), null);
        assertEquals(View.GONE, activity.errorPanel.getVisibility());

        client.onReceivedError(view, request(MainActivity.HOME_URL, true), null);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(activity.getString(R.string.no_load), errorText(activity));
        // A failed main-frame load keeps the panel up through onPageFinished, so finishing does
        // not hide the error.
        client.onPageFinished(view, MainActivity.HOME_URL);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());

        // A new start does not protect the page: a main-frame HTTP error still makes the next
        // finish keep the panel.
        client.onPageStarted(view, MainActivity.HOME_URL, null);
        client.onReceivedHttpError(view, request(MainActivity.HOME_URL, true), null);
        client.onPageFinished(view, MainActivity.HOME_URL);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());

        // The shadow handler records the decision: the SSL error cancels, never proceeds, and
        // shows ssl_error.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(view, handler, null);
        ShadowSslErrorHandler shadowHandler = Shadow.extract(handler);
        assertTrue(shadowHandler.wasCancelCalled());
        assertFalse(shadowHandler.wasProceedCalled());
        assertEquals(activity.getString(R.string.ssl_error), errorText(activity));

        // MainWebViewClient is built directly and given a real WebResourceError and SslError; the
        // last start and finish, with no error between them, show that an error-free load hides
        // the panel again.
        WebViewClient older = new MainWebViewClient(activity);
        older.onPageStarted(view, MainActivity.HOME_URL, null);
        older.onReceivedError(view, request(MainActivity.HOME_URL, true), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "refused"; }
        });
        older.onPageFinished(view, MainActivity.HOME_URL);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        older.onPageStarted(view, MainActivity.HOME_URL, null);
        older.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, MainActivity.HOME_URL));
        older.onPageFinished(view, MainActivity.HOME_URL);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        older.onPageStarted(view, MainActivity.HOME_URL, null);
        older.onPageFinished(view, MainActivity.HOME_URL);
        assertEquals(View.GONE, activity.errorPanel.getVisibility());
    }

    @Test
    public void navigationButtonsAndPullToRefreshLoadWithTheirOnlineChecks() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.profile).performClick();
        assertEquals(PROFILE_URL, shadowOf(activity.webView).getLastLoadedUrl());
        activity.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.HOME_URL, shadowOf(activity.webView).getLastLoadedUrl());

        // Online, retry hides the panel and reloads the current page instead of loading a URL.
        activity.showError("old error");
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, activity.errorPanel.getVisibility());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field; calling it reloads a second time.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(activity.refresh, "mListener");
        listener.onRefresh();
        assertEquals(2, shadowOf(activity.webView).getReloadInvocations());

        // Offline, retry shows no_connection without reloading, and profile shows the error panel
        // while the last loaded URL stays the home page.
        setOnline(false);
        activity.showContent();
        activity.findViewById(R.id.retry).performClick();
        assertEquals(activity.getString(R.string.no_connection), errorText(activity));
        assertEquals(2, shadowOf(activity.webView).getReloadInvocations());
        activity.showContent();
        activity.findViewById(R.id.profile).performClick();
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        assertEquals(MainActivity.HOME_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void fileUploadOffersCaptureForImagesAndHandsTheFileToThePage() throws Exception {
        MainActivity activity = start(true);
        WebView view = activity.webView;
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // A capture file backdated two days (2 * 86400000 ms) in cache/capture must be deleted
        // when a chooser opens.
        File captureDir = new File(activity.getCacheDir(), "capture");
        captureDir.mkdirs();
        File stale = new File(captureDir, "old.jpg");
        stale.createNewFile();
        stale.setLastModified(System.currentTimeMillis() - 2 * 86400000L);

        PageCallback first = new PageCallback();
        // For an image type the chooser wraps an ACTION_OPEN_DOCUMENT intent and offers a camera
        // capture whose output is a content URI under the app's files authority; it names the only
        // file left in the capture directory.
        assertTrue(chrome.onShowFileChooser(view, first, accepting("image/*")));
        assertFalse(stale.exists());
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent documents = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        assertEquals("image/*", documents.getType());
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.proqal.loans.files/capture/" + captureDir.list()[0], output.toString());

        // A new chooser answers the pending one with null; a capture result without data hands on its file.
        PageCallback second = new PageCallback();
        chrome.onShowFileChooser(view, second, accepting("image/*"));
        assertTrue(first.answered);
        assertNull(first.value);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // pendingUri holds the capture target until the result arrives; RESULT_OK without data
        // answers the page with it and clears both fields.
        Uri captured = activity.pendingUri;
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{captured}, second.value);
        assertNull(activity.filePathCallback);
        assertNull(activity.pendingUri);

        PageCallback third = new PageCallback();
        // A non-image type offers no capture intent, and the data URI of a picked document is
        // handed on as the single result.
        chrome.onShowFileChooser(view, third, accepting("application/pdf"));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        Uri picked = Uri.parse("content://documents/statement.pdf");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, third.value);

        // A cancelled chooser still answers the page, with null, so the file input is not left
        // waiting.
        PageCallback cancelled = new PageCallback();
        chrome.onShowFileChooser(view, cancelled, accepting("image/*"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);

        // Once the WebView is off the portal host, a chooser request is answered with null at once
        // and no activity starts, though the call still returns true.
        view.loadUrl("https://elsewhere.example/");
        PageCallback outside = new PageCallback();
        assertTrue(chrome.onShowFileChooser(view, outside, accepting("image/*")));
        assertTrue(outside.answered);
        assertNull(outside.value);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * The activity posts the launch to the UI thread, so the looper is idled before the picker
     * intent can be read.
     */
    private static IntentForResult savePdf(MainActivity activity, byte[] pdf) {
        activity.savePdf(Base64.encodeToString(pdf, Base64.DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        return picker;
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round,
     * because the outcome toast is posted from a background task.
     */
    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savingAPdfWritesTheBytesToTheChosenDocumentAndWipesThem() throws Exception {
        MainActivity activity = start(true);
        byte[] pdf = "%PDF-1.4 loan statement".getBytes("US-ASCII");
        IntentForResult picker = savePdf(activity, pdf);
        // Keeps the array itself so the test can see its content zeroed after the field has been
        // set to null.
        byte[] pending = activity.pdfBytes;
        Uri document = Uri.parse("content://documents/statement.pdf");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(activity.getString(R.string.pdf_saved), awaitToast());
        assertArrayEquals(pdf, written.toByteArray());
        assertNull(activity.pdfBytes);
        // new byte[pdf.length] is all zeros, so this checks the wipe and not just the dropped
        // reference.
        assertArrayEquals(new byte[pdf.length], pending);

        picker = savePdf(activity, pdf);
        pending = activity.pdfBytes;
        // Cancelling the picker also drops and wipes the pending bytes.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(activity.pdfBytes);
        assertArrayEquals(new byte[pdf.length], pending);

        // No provider serves this document, so openOutputStream fails.
        ShadowToast.reset();
        picker = savePdf(activity, pdf);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere.example/statement.pdf")));
        // The failed write is reported with pdf_not_saved instead of the success text.
        assertEquals(activity.getString(R.string.pdf_not_saved), awaitToast());
    }

    @Test
    public void backGoesBackInTheWebViewWhileItCanElseLeaves() {
        MainActivity activity = start(true);
        shadowOf(activity.webView).setCanGoBack(true);
        // With history the WebView goes back and the activity stays; with none, the default back
        // action finishes it.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewCallbacksNameAnUninitialisedViewField() {
        MainActivity activity = start(true);
        // With the field nulled, MainWebChromeClient throws IllegalStateException whose message
        // names pageProgress.
        activity.pageProgress = null;
        app.webview.MainWebChromeClient chrome = new app.webview.MainWebChromeClient(activity);
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> chrome.onProgressChanged(activity.webView, 10));
        assertTrue(error.getMessage().contains("pageProgress"));
    }
}
