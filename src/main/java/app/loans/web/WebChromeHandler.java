/*
 * Connects the WebView's chrome callbacks to MainActivity: progress drives the pageProgress bar,
 * titles become the activity title, and file chooser requests launch a system picker. The chooser
 * path shares filePathCallback and pendingUri with ActivityResultHandler, which reads and clears
 * both when the picker returns. This class sets both before launching, and clears them itself if
 * launching fails. A new request first answers any callback still held with null, so at most one
 * is pending.
 */
package app.loans.web;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.proqal.loans.MainActivity;
import com.proqal.loans.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.text.StringsKt;

import webapp.WebAppRules;

/** MainActivity's chrome callbacks: page progress, title and the file chooser. */
public final class WebChromeHandler extends WebChromeClient {
    public final MainActivity activity;

    public WebChromeHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        activity.pageProgress.setProgress(newProgress);
        // The bar is visible only for values 1 to 99; at 0 or 100 it is gone, so a finished load
        // hides it.
        activity.pageProgress.setVisibility(newProgress >= 1 && newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        // Blank titles and titles beginning with http leave the current title unchanged.
        if (title != null && !StringsKt.isBlank(title) && !title.startsWith("http")) {
            activity.setTitle(title);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> newFilePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Only the configured web app may open the picker.
        String url = webView.getUrl();
        // A null URL is tested as the empty string. A rejected page gets null at once, and
        // returning true tells the WebView the request was handled.
        if (!WebAppRules.hasValidWebAppUrl(url == null ? "" : url)) {
            newFilePathCallback.onReceiveValue(null);
            return true;
        }
        // Cancel any stale callback from an earlier picker
        ValueCallback<Uri[]> staleCallback = activity.filePathCallback;
        if (staleCallback != null) {
            staleCallback.onReceiveValue(null);
        }
        activity.filePathCallback = newFilePathCallback;

        boolean failed = false;
        try {
            String[] acceptTypes = WebAppRules.normalizeAcceptTypes(fileChooserParams.getAcceptTypes());
            Intent documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            documentIntent.setType(acceptTypes.length == 1 ? acceptTypes[0] : "*/*");
            documentIntent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
            Intent chooserIntent = Intent.createChooser(documentIntent, "Select document or photo");

            boolean captureRequired = false;
            for (String type : acceptTypes) {
                // Any wildcard or image type adds a camera option; application/pdf alone adds
                // none.
                if (type.equals("*/*") || type.startsWith("image/")) {
                    captureRequired = true;
                    break;
                }
            }

            if (captureRequired) {
                // Photos go to the app-private cache; files older than a day are removed.
                File captureDir = new File(activity.getCacheDir(), "capture");
                captureDir.mkdirs();
                File[] files = captureDir.listFiles();
                if (files != null) {
                    ArrayList<File> staleFiles = new ArrayList<>();
                    for (File file : files) {
                        // A file counts as stale when its modification time is more than
                        // DAY_IN_MILLIS, 24 hours, before now.
                        if (file.lastModified() < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
                            staleFiles.add(file);
                        }
                    }
                    for (File file : staleFiles) {
                        file.delete();
                    }
                }
                // createTempFile makes a new empty selfie-*.jpg file. Its URI comes from the
                // FileProvider authority packageName + ".files", and the flags and clip data below
                // grant the camera app read and write access to it.
                activity.pendingUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files",
                        File.createTempFile("selfie-", ".jpg", captureDir));
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.pendingUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                captureIntent.setClipData(ClipData.newRawUri("Photo", activity.pendingUri));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
            }

            activity.downloadLauncher.launch(chooserIntent);
        } catch (Throwable e) {
            // An error from normalizing types, creating the file or launching sets failed, so the
            // cleanup below runs once.
            failed = true;
        }
        if (failed) {
            // Release the callback instead of silently dropping it.
            ValueCallback<Uri[]> callback = activity.filePathCallback;
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            activity.filePathCallback = null;
            activity.pendingUri = null;
            Toast.makeText(activity, R.string.no_pdf, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
