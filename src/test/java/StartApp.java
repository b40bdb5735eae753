import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnedor.lib.service.SsaService;
import com.weather.v360.ui.MainWeatherActivity;
import com.weather.v360.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stubs.server.StubServer;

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
        pointAppAtStandIn();
        MainWeatherActivity activity = Robolectric.buildActivity(MainWeatherActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("== started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    /** Points every outside address the app uses at the stand-in server. */
    public static String pointAppAtStandIn() throws Exception {
        String url = StubServer.start();
        AppConfig.yqlBaseUrl = url;
        AppConfig.ipLookupUrl = url + "json/";
        AppConfig.photoBaseUrl = url + "weather/";
        return url;
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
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
