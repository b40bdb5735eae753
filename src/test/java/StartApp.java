/*
 * A Robolectric launch run that prints to standard output the title, every visible view with an id
 * name or text, and each activity the launcher screen started.
 */
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weather.v360.StandIn;
import com.weather.v360.ui.MainWeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: boots the app as Android would (WeatherApp, then the launcher
 * activity MainWeatherActivity) under Robolectric, with the stand-in server running and the app's
 * addresses pointing at it, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must run before the activity is built, so the app's first requests already go to the
        // changed addresses.
        StandIn.pointAppAtStandIn();
        MainWeatherActivity activity = Robolectric.buildActivity(MainWeatherActivity.class).setup().get();
        // In PAUSED looper mode, posted main-thread work runs only when the looper idles. This
        // call lets queued startup tasks finish before anything is printed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        // getNextStartedActivity removes one intent per call, so the loop drains them all. An
        // intent with no component is shown by its action.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("== started: " + (next.getComponent() == null ? next.getAction() : next.getComponent().getClassName()));
        }
    }

    static void print(View view, String indent) {
        // Returning here also skips the whole subtree of a hidden view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id name nor text prints nothing, but its children are still
        // walked one indent deeper.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
