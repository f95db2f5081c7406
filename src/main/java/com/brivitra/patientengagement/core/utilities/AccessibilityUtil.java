package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityUtil {
    /** What a view is announced as, by the class of widget screen readers know. */
    public enum Role {
        /**
         * Screen readers announce the widget type from this class name.
         */
        BUTTON(Button.class.getName());

        private final String className;

        Role(String className) {
            this.className = className;
        }
    }

    /** The view is announced as the role's kind of widget. */
    public static void setRole(View view, Role role) {
        // This replaces any delegate the view already had.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The defaults are filled in first, so the class name set next is the one kept.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(role.className);
            }
        });
    }

    /**
     * True when a screen reader (touch exploration, e.g. TalkBack) is on.
     */
    public static boolean isScreenReaderEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // isEnabled is true for any accessibility service. Touch exploration narrows this to
        // screen readers.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
