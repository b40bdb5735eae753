package com.jeremyfeinstein.slidingmenu.lib.a;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the slide-out menu library's FragmentActivity base: it puts the menu behind the
 * content and lets the activity show, hide and toggle it, and the back key hide it.
 */
public class b_2 extends FragmentActivity {
    private SlidingMenu slidingMenu;

    /** Sets the layout shown behind the content as the menu. */
    public void c(int layoutId) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        slidingMenu = new SlidingMenu(this, getLayoutInflater().inflate(layoutId, content, false));
        content.addView(slidingMenu, 0);
    }

    /** The menu. */
    public SlidingMenu f() {
        return slidingMenu;
    }

    /** Lets the action bar slide with the content. */
    public void b(boolean slidingActionBarEnabled) {
        slidingMenu.slidingActionBar = slidingActionBarEnabled;
    }

    /** Shows the menu if hidden, hides it if shown. */
    public void g() {
        slidingMenu.b();
    }

    /** The back key hides a shown menu; only with the menu hidden does the activity get it. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.hide();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
