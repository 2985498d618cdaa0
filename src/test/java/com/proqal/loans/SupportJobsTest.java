/*
 * Robolectric tests of the helpers around the screen: the emoji metadata load run through
 * BackgroundTask on a one-thread executor, the CompatApi and InsetsApi forwards to platform back
 * events, line height and window insets, and WebAppRules' URL and accept-type rules. The emoji
 * tests register, or leave out, a font provider on the shadowed package manager and read the
 * failure the callback recorded.
 */
package com.proqal.loans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;
import android.window.BackEvent;

import app.compat.CompatApi;
import app.compat.ConsumableInsets;
import app.compat.InsetsApi;
import app.compat.PassthroughInsetsConsumer;
import app.webview.BackgroundTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import loading.EmojiLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import startup.LoaderContext;

import webapp.WebAppRules;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * Only records the failure; volatile makes the write from the executor thread visible to the
     * test thread.
     */
    private static final class RecordingCallback extends EmojiLoadCallback {
        volatile Throwable failure;

        @Override
        public void onFailed(Throwable error) {
            failure = error;
        }
    }

    private static RecordingCallback loadEmojiMetadata(ThreadPoolExecutor executor) throws InterruptedException {
        RecordingCallback callback = new RecordingCallback();
        Application application = RuntimeEnvironment.getApplication();
        // run() is called on the test thread, and the load work goes to the executor passed in.
        new BackgroundTask(new LoaderContext(application), callback, executor, 1).run();
        // awaitTermination returns true only once the pool has been shut down and has drained, so
        // this also checks that the load ends the executor.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        return callback;
    }

    private static ThreadPoolExecutor executor() {
        // Zero core threads, at most one worker, a one-second keep-alive and an unbounded queue;
        // each load gets a fresh executor so task counts start at zero.
        return new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    @Test
    public void emojiMetadataLoadReportsAMissingProviderOrTheLoadersFailure() throws Exception {
        // With no provider answering the emoji font action, the load fails with the
        // provider-not-available message.
        RecordingCallback callback = loadEmojiMetadata(executor());
        assertEquals("EmojiCompat font provider not available on this device.", callback.failure.getMessage());

        // After a provider is registered for androidx.content.action.LOAD_EMOJI_FONT, the lookup
        // succeeds and the load instead fails when fetching, after exactly one executor task.
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "com.example.fonts";
        provider.name = "com.example.fonts.FontProvider";
        provider.authority = "com.example.fonts";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name),
                new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        ThreadPoolExecutor executor = executor();
        callback = loadEmojiMetadata(executor);
        assertEquals("No emoji font could be fetched", callback.failure.getMessage());
        assertEquals(1, executor.getCompletedTaskCount());
    }

    @Test
    public void compatForwardsReachThePlatform() {
        // Arguments are touchX 3, touchY 4, progress 0.5 and the right edge; each getter must
        // return its own value.
        BackEvent event = new BackEvent(3f, 4f, 0.5f, BackEvent.EDGE_RIGHT);
        assertEquals(0.5f, CompatApi.getBackProgress(event), 0f);
        assertEquals(BackEvent.EDGE_RIGHT, CompatApi.getBackSwipeEdge(event));
        assertEquals(3f, CompatApi.getBackTouchX(event), 0f);
        assertEquals(4f, CompatApi.getBackTouchY(event), 0f);
        // A null event is rejected with a message naming the backEvent parameter.
        NullPointerException error = assertThrows(NullPointerException.class, () -> CompatApi.getBackProgress(null));
        assertTrue(error.getMessage().contains("backEvent"));

        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // Pixel units, so getLineHeight must return 40 unchanged.
        CompatApi.setLineHeightCompat(text, TypedValue.COMPLEX_UNIT_PX, 40f);
        assertEquals(40, text.getLineHeight());

        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
        // The insets come back equal, and the passthrough consumer returns the very object it was
        // given.
        assertEquals(insets, InsetsApi.onApplyInsets(new View(RuntimeEnvironment.getApplication()), insets));
        ConsumableInsets consumable = new ConsumableInsets();
        assertSame(consumable, new PassthroughInsetsConsumer().consumeInsets(consumable));
    }

    @Test
    public void webAppRulesAcceptOnlyThePortalOverHttpsAndNormalizeAcceptTypes() {
        // The scheme is compared without regard to case.
        assertTrue(WebAppRules.isInAppUrl(Uri.parse("HTTPS://portal.example/loans")));
        assertTrue(WebAppRules.hasValidWebAppUrl("https://portal.example/?source=android"));
        assertFalse(WebAppRules.hasValidWebAppUrl(" "));
        assertFalse(WebAppRules.hasValidWebAppUrl("http://portal.example/"));
        assertFalse(WebAppRules.hasValidWebAppUrl("https://elsewhere.example/"));
        // The space makes java.net.URI throw, so the string is rejected before Android's parser
        // sees it.
        assertFalse(WebAppRules.hasValidWebAppUrl("https://portal.example/a b"));

        // " Image/PNG, ,application/pdf" splits into " Image/PNG", " ", "application/pdf", giving
        // image/png, an empty entry that is dropped, and application/pdf; the trailing "" splits
        // to one empty entry, also dropped.
        assertArrayEquals(new String[]{"image/png", "application/pdf"},
                WebAppRules.normalizeAcceptTypes(new String[]{" Image/PNG, ,application/pdf", ""}));
        assertArrayEquals(new String[]{"*/*"}, WebAppRules.normalizeAcceptTypes(new String[]{" , "}));
        assertArrayEquals(new String[]{"*/*"}, WebAppRules.normalizeAcceptTypes(new String[0]));
    }
}
