package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the slide-out menu library, which no registry serves. The menu view lies behind
 * the activity's content; showing the menu slides the content (and, when asked, the action bar)
 * aside so the menu shows in the space it leaves, hiding slides it back.
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;

    private final Activity activity;
    private int behindOffset;
    private int shadowDrawable;
    private boolean fadeEnabled;
    private int touchModeAbove;
    private int touchModeBehind;
    public boolean slidingActionBar;

    public SlidingMenu(Activity activity, View behind) {
        super(activity);
        this.activity = activity;
        addView(behind);
        setVisibility(GONE);
    }

    /** The width of the content strip that stays on screen; the menu takes the rest. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        setPadding(0, 0, behindOffset, 0);
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    /**
     * Like the fade flag and the touch modes, this is only stored: no shadow is drawn, nothing
     * fades and no drag opens the menu, unlike the library.
     */
    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the menu; called again while it shows, as by a second press of the menu button, hides it. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
            return;
        }
        // The content jumps aside at once, whereas the library animates the slide.
        setVisibility(VISIBLE);
        slideContent(getRootView().getWidth() - behindOffset);
    }

    /** Hides the menu. */
    public void showContent() {
        setVisibility(GONE);
        slideContent(0);
    }

    private void slideContent(float x) {
        ViewGroup content = (ViewGroup) getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) != this) {
                content.getChildAt(i).setTranslationX(x);
            }
        }
        int barId = getResources().getIdentifier("action_bar_container", "id", "android");
        View bar = barId == 0 ? null : activity.getWindow().getDecorView().findViewById(barId);
        if (slidingActionBar && bar != null) {
            bar.setTranslationX(x);
        }
    }
}
