package ab;

import android.app.Activity;
import android.view.View;

import com.appsflyer.plugin.AppsFlyerPluginCore;

public class ActivityLifecycleHelper {

    /** The game runs full screen: the system bars stay hidden while it is in front. */
    public static void onResume(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** The plug-in core lets go of the activity that is destroyed. */
    public static void onDestroy(Activity activity) {
        AppsFlyerPluginCore core = AppsFlyerPluginCore.getInstance();
        if (core.activity == activity) {
            core.activity = null;
        }
    }
}
