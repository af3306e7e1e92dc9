package ia;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the game activity last created, without holding it alive.
 */
public class ActivityRecorder {
    private static final ActivityRecorder INSTANCE = new ActivityRecorder();

    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityRecorder getInstance() {
        return INSTANCE;
    }

    public void record(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
