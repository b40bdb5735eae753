package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the slide-out menu library's FragmentActivity base: it puts the menu behind the
 * content and lets the activity show, hide and toggle it, and the back key hide it.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    /** Sets the layout shown behind the content as the menu. */
    public void setBehindContentView(int layoutId) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        slidingMenu = new SlidingMenu(this, getLayoutInflater().inflate(layoutId, content, false));
        content.addView(slidingMenu, 0);
    }

    /** The menu. */
    public SlidingMenu getSlidingMenu() {
        // This is null until setBehindContentView runs, whereas the library creates the menu in
        // onCreate.
        return slidingMenu;
    }

    /** Lets the action bar slide with the content. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        // There is no check on timing here, unlike the library, which throws IllegalStateException
        // if this is called after onCreate.
        slidingMenu.slidingActionBar = slidingActionBarEnabled;
    }

    /** Shows the menu if hidden, hides it if shown. */
    public void toggle() {
        slidingMenu.toggle();
    }

    /** The back key hides a shown menu; only with the menu hidden does the activity get it. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
