/*
 * Gathers static one-line forwarders to platform calls on VelocityTracker, BackEvent,
 * ViewConfiguration, AccessibilityNodeInfo and TextView, so callers reach these members through
 * one class. Each method hands back, or writes out, exactly what the platform call produces, with
 * no caching or state. Only the four BackEvent readers validate their argument through
 * Checks.checkParameter before use; the others pass every argument straight to the framework.
 */
package app.compat;

import android.graphics.Rect;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import android.window.BackEvent;

import checks.Checks;

public abstract class CompatApi {

    /**
     * The axis is a MotionEvent axis constant, and the tracker must already have had its velocity
     * computed for the value to be meaningful.
     */
    public static float getAxisVelocity(VelocityTracker velocityTracker, int axis) {
        return velocityTracker.getAxisVelocity(axis);
    }

    public static float getBackProgress(BackEvent backEvent) {
        Checks.checkParameter(backEvent, "backEvent");
        return backEvent.getProgress();
    }

    /**
     * Returns the edge constant reported by the event, unchanged.
     */
    public static int getBackSwipeEdge(BackEvent backEvent) {
        Checks.checkParameter(backEvent, "backEvent");
        return backEvent.getSwipeEdge();
    }

    public static float getBackTouchX(BackEvent backEvent) {
        Checks.checkParameter(backEvent, "backEvent");
        return backEvent.getTouchX();
    }

    public static float getBackTouchY(BackEvent backEvent) {
        Checks.checkParameter(backEvent, "backEvent");
        return backEvent.getTouchY();
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getContainerTitle();
    }

    /**
     * inputDeviceId, axis and source are forwarded untouched, so the fling limits come from that
     * device and axis rather than from the global defaults.
     */
    public static int getScaledMaximumFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        return viewConfiguration.getScaledMaximumFlingVelocity(inputDeviceId, axis, source);
    }

    public static int getScaledMinimumFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        return viewConfiguration.getScaledMinimumFlingVelocity(inputDeviceId, axis, source);
    }

    /**
     * Returns the shared framework constant rather than a new action instance.
     */
    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isAccessibilityDataSensitive();
    }

    /**
     * Fills the caller's Rect in place instead of returning one, so one Rect can be reused across
     * many nodes.
     */
    public static void readBoundsInWindow(AccessibilityNodeInfo accessibilityNodeInfo, Rect rect) {
        accessibilityNodeInfo.getBoundsInWindow(rect);
    }

    /**
     * unit is the TypedValue unit in which lineHeight is given.
     */
    public static void setLineHeightCompat(TextView textView, int unit, float lineHeight) {
        // No conversion happens here; the unit and the value reach TextView.setLineHeight exactly
        // as given.
        textView.setLineHeight(unit, lineHeight);
    }
}
