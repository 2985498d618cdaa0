/*
 * Base class for setting a per-view tag through an accessibility-aware path; subclasses supply how
 * a tag is read, compared and written. The same four fields serve two roles: setTagCompat uses
 * them as tag key, SDK threshold, change-event type and tag class, while readShort treats them as
 * a buffer base offset, a size bound and a ByteBuffer.
 */
package app.compat;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;

import shared.SharedState;

public abstract class ViewAccessibilityCompat {
    /**
     * View tag key under which setTagCompat stores and reads the value.
     */
    public int tagKey;
    /**
     * SDK threshold in setTagCompat; base offset into the buffer in readShort.
     */
    public int minSdk;
    /**
     * Passed as the change type to notifyAccessibilityChanged, and serves as the exclusive upper
     * bound on offsets in readShort.
     */
    public int length;
    /**
     * Either the Class a stored tag must match, or the ByteBuffer that readShort reads.
     */
    public Object data;

    public abstract Object getTagValue(View view);

    public abstract boolean isTagValueChanged(Object current, Object value);

    public abstract void setTagValue(View view, Object value);

    /**
     * Creates the shared SharedState once, on first construction, when none exists yet; the int
     * constructor skips this step.
     */
    public ViewAccessibilityCompat() {
        if (SharedState.instance == null) {
            SharedState.instance = new SharedState(7);
        }
    }

    public ViewAccessibilityCompat(int i) {
    }

    /**
     * Below minSdk the tag goes into the view's own tag map, and only when isTagValueChanged
     * reports a difference is the view given an accessibility delegate helper, the tag stored and
     * the change announced.
     */
    public void setTagCompat(View view, Object value) {
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            setTagValue(view, value);
            return;
        }
        Object tagValue = null;
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            tagValue = getTagValue(view);
        } else {
            Object tag = view.getTag(this.tagKey);
            // A stored tag of the wrong type counts as absent, so the comparison sees null.
            if (((Class) this.data).isInstance(tag)) {
                tagValue = tag;
            }
        }
        if (isTagValueChanged(tagValue, value)) {
            View.AccessibilityDelegate delegate = ViewSupport.getAccessibilityDelegate(view);
            // Reuses the helper inside a DelegateBridge, wraps any other existing delegate, and
            // yields null only when the view has no delegate at all.
            AccessibilityDelegateHelper helper = delegate == null ? null : delegate instanceof DelegateBridge ? ((DelegateBridge) delegate).helper : new AccessibilityDelegateHelper(delegate);
            if (helper == null) {
                helper = new AccessibilityDelegateHelper();
            }
            ViewSupport.setAccessibilityDelegate(view, helper);
            view.setTag(this.tagKey, value);
            ViewSupport.notifyAccessibilityChanged(view, this.length);
        }
    }

    // Reads a short at the given offset in the buffer, or 0 past its end.
    public int readShort(int offset) {
        // The offset is relative to minSdk. For example, minSdk 4 and offset 2 read the short at
        // buffer position 6.
        return offset < this.length ? ((ByteBuffer) this.data).getShort(this.minSdk + offset) : 0;
    }
}
