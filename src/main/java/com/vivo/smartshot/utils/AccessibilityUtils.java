/*
 * Static helpers that control how screen readers present views. Most public methods install a
 * ViewCompat accessibility delegate. Its onInitializeAccessibilityNodeInfo first lets super fill
 * the node with defaults, then overrides the class name, description, selected or checked state,
 * and click action. Installing a delegate replaces whatever delegate the view already had, so only
 * the last setter called on a view takes effect and calls never stack. setButtonAccessibility
 * reads isSelected() live; every other setter captures its flags when the delegate is created, so
 * callers must call it again whenever the visual state changes. interruptAccessibility,
 * postFocusDelayed and setFocusChangeListener do nothing unless TalkBackListener reports TalkBack
 * as enabled at call time.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.smartshot.R;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.thumbnail.ThumbnailView;
import com.vivo.smartshot.ui.FensaBexApp;

/**
 * Declared abstract and holding only static members, so it is used without creating instances.
 */
public abstract class AccessibilityUtils {

    /**
     * Cuts off whatever the accessibility service is currently speaking, via
     * AccessibilityManager.interrupt(). A null view or TalkBack being off turns the call into a
     * no-op, so callers can invoke it unconditionally.
     */
    public static void interruptAccessibility(View view) {
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            if (view != null) {
                // The manager is looked up from the view's own context on every call rather than
                // cached.
                AccessibilityManager manager = (AccessibilityManager) view.getContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                manager.interrupt();
            }
        }
    }

    /**
     * Moves the screen reader onto the view after delayMillis milliseconds by posting
     * sendFocusEvent to the view's queue. The TalkBack check happens when the task is posted, not
     * when it runs, so the event still fires if TalkBack is turned off in between.
     */
    public static void postFocusDelayed(View view, long delayMillis) {
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            if (view != null) {
                view.postDelayed(() -> sendFocusEvent(view), delayMillis);
            }
        }
    }

    /**
     * Fires a hover-enter accessibility event on the view, then requests input focus. The boolean
     * result of requestFocus is ignored, so a non-focusable view only gets the event.
     */
    private static void sendFocusEvent(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        view.requestFocus();
    }

    /**
     * Marks the view as a heading so screen-reader heading navigation can stop on it; null is
     * ignored.
     */
    public static void setHeading(View view) {
        if (view != null) {
            ViewCompat.setAccessibilityHeading(view, true);
        }
    }

    /**
     * Applies one importantForAccessibility mode, such as a View.IMPORTANT_FOR_ACCESSIBILITY_*
     * constant, to every non-null view passed; an empty array does nothing.
     */
    public static void setImportantForAccessibility(int mode, View ... views) {
        for (View view : views) {
            if (view != null) {
                view.setImportantForAccessibility(mode);
            }
        }
    }

    /**
     * Presents the view as a selector item. When isSelected is true it reads as selected and
     * checked and offers no click. When false it is clickable and checkable with a labelled click
     * action. Both strings are looked up by raw resource id at each node build.
     */
    public static void setSelectableWithDescription(View view, boolean isSelected) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Dropping the framework select action leaves the click action below as the
                    // only one offered.
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                    // An empty class name keeps the screen reader from announcing a widget role
                    // derived from the view's class.
                    info.setClassName("");
                    info.setContentDescription(
                            FensaBexApp.getInstance().getString(2131689837));
                    // Clickable and checkable are the inverse of isSelected. For example,
                    // isSelected=true gives clickable=false, selected=true, checkable=false,
                    // checked=true.
                    info.setClickable(!isSelected);
                    info.setSelected(isSelected);
                    info.setCheckable(!isSelected);
                    info.setChecked(isSelected);
                    // The action list is separate from the clickable flag, so the click action
                    // super may have added has to be removed explicitly here.
                    if (isSelected) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else {
                        // Adding ACTION_CLICK with a label replaces any unlabelled click action
                        // with the same id, which changes the name spoken for the action.
                        info.addAction(
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                                        FensaBexApp.getInstance().getString(2131689795)));
                    }
                }
            });
        }
    }

    /**
     * Same node shape as setSelectableWithDescription. The difference is that the description
     * comes from a named string resource and the caller's hint is set as hint text exactly as
     * passed.
     */
    public static void setSelectableWithHint(View view, boolean isSelected, String hint) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                    info.setClassName("");
                    info.setContentDescription(FensaBexApp.getInstance().getString(R.string.screenshot_selector_accessibility));
                    info.setHintText(hint);
                    info.setClickable(!isSelected);
                    info.setSelected(isSelected);
                    info.setCheckable(!isSelected);
                    info.setChecked(isSelected);
                    if (isSelected) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                FensaBexApp.getInstance().getString(R.string.accessibility_click)));
                    }
                }
            });
        }
    }

    /**
     * Keeps the default node except that it always reports not selected and offers no select
     * action. A view whose isSelected() is true is therefore not announced as selected.
     */
    public static void setNotSelectable(View view) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setSelected(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                }
            });
        }
    }

    /**
     * Checked gives selected, checked, not clickable, not checkable, and no click action.
     * Unchecked makes the node clickable and checkable and adds the labelled click action. The
     * description is left as super set it.
     */
    public static void setCheckableState(View view, boolean isChecked) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                    info.setClassName("");
                    info.setClickable(!isChecked);
                    info.setCheckable(!isChecked);
                    info.setChecked(isChecked);
                    // Selected is forced on only in the checked branch; when unchecked it keeps
                    // whatever value super copied from the view.
                    if (isChecked) {
                        info.setSelected(true);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                FensaBexApp.getInstance().getString(R.string.accessibility_click)));
                    }
                }
            });
        }
    }

    /**
     * Pure alias: the node it produces is identical to the one from setCheckableState.
     */
    public static void setSelectedState(View view, boolean isSelected) { setCheckableState(view, isSelected); }

    /**
     * The flag is inverted: isDisabled=true clears clickable and removes the click action, while
     * false adds the unlabelled framework click action. The class name and description are
     * untouched in both cases.
     */
    public static void setClickableState(View view, boolean isDisabled) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (isDisabled) {
                        info.setClickable(false);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    }
                }
            });
        }
    }

    /**
     * Same shape as setSelectableWithDescription but uses the caller's description. Unlike
     * setCheckableState, selected is set in both branches, equal to isChecked.
     */
    public static void setCheckableWithDescription(View view, boolean isChecked, String description) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                    info.setClassName("");
                    info.setContentDescription(description);
                    info.setClickable(!isChecked);
                    info.setSelected(isChecked);
                    info.setCheckable(!isChecked);
                    info.setChecked(isChecked);
                    if (isChecked) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                FensaBexApp.getInstance().getString(R.string.accessibility_click)));
                    }
                }
            });
        }
    }

    /**
     * Always announces the view as a Button. Because isSelected() is read from the captured view
     * at every node build, the node tracks selection without reinstalling the delegate. When
     * selected, the description is the selected string, a comma, then the button string, and the
     * click action is labelled with the cancel string. Otherwise the description is only the
     * button string and the click label is the plain click string.
     */
    public static void setButtonAccessibility(View button) {
        if (button != null) {
            ViewCompat.setAccessibilityDelegate(button, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat action;
                    if (button.isSelected()) {
                        info.setContentDescription(FensaBexApp.getInstance().getString(R.string.accessibility_selected)
                                + "," + FensaBexApp.getInstance().getString(R.string.button));
                        action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                FensaBexApp.getInstance().getString(R.string.accessibility_cancel));
                    } else {
                        info.setContentDescription(FensaBexApp.getInstance().getString(R.string.button));
                        action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                FensaBexApp.getInstance().getString(R.string.accessibility_click));
                    }
                    // The node is reported unselected in both branches because selection is
                    // already carried in the description text.
                    info.setSelected(false);
                    info.addAction(action);
                }
            });
        }
    }


    /**
     * Fixes enabled to false, so an unchecked switch gets the click action labelled with the click
     * string rather than the framework default.
     */
    public static void setSwitchAccessibility(View switchView, boolean isChecked) {
        setToggleAccessibility(switchView, isChecked, false);
    }

    /**
     * Checked makes the node checked, not clickable, not checkable, with no click action. When
     * unchecked, enabled chooses between the unlabelled framework click action (true) and one
     * labelled with the click string (false). The selected flag is left as super set it.
     */
    public static void setToggleAccessibility(View view, boolean isChecked, boolean enabled) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                    info.setClassName("");
                    info.setClickable(!isChecked);
                    info.setCheckable(!isChecked);
                    info.setChecked(isChecked);
                    if (isChecked) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else if (enabled) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    } else {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                FensaBexApp.getInstance().getString(R.string.accessibility_click)));
                    }
                }
            });
        }
    }

    /**
     * Overrides the class name and adds a labelled click action, each only when its string is
     * non-empty. A null or empty argument leaves that part as the default from super.
     */
    public static void setClassNameAndAction(View view, String className, String actionLabel) {
        if (view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (!TextUtils.isEmpty(className)) {
                        info.setClassName(className);
                    }
                    if (!TextUtils.isEmpty(actionLabel)) {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK, actionLabel));
                    }
                }
            });
        }
    }

    /**
     * Gives each view a delegate that reports accessibility focus to the listener and sets the
     * announced class name. Nothing is installed when TalkBack is off at call time or the listener
     * is null. Unlike the other helpers, the views themselves are passed straight to ViewCompat
     * without a null check.
     */
    public static void setFocusChangeListener(AccessibilityFocusListener listener, View... views) {
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            if (listener != null) {
                for (View target : views) {
                    ViewCompat.setAccessibilityDelegate(target, new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityEvent(View host,
                                AccessibilityEvent event) {
                            // Runs for every accessibility event initialised on the view, not only
                            // focus events. It reports true only for
                            // TYPE_VIEW_ACCESSIBILITY_FOCUSED and false for every other type, so a
                            // click event also produces onFocusChanged(false).
                            listener.onFocusChanged(
                                    event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                            super.onInitializeAccessibilityEvent(host, event);
                        }

                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            // ThumbnailView instances get an empty class name so no role is
                            // spoken; every other view is announced as a Button.
                            if (target instanceof ThumbnailView) {
                                info.setClassName("");
                            } else {
                                info.setClassName(Button.class.getName());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callback used by setFocusChangeListener; focused is true only when the event type is
     * accessibility-focused.
     */
    public interface AccessibilityFocusListener {
        void onFocusChanged(boolean focused);
    }
}
