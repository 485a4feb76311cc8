package com.velrotor.reader.utilities;

import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.utils.L;

/**
 * Follows the app's visits for tracking from screens that are not BaseActivity screens (such as the
 * video player): a visit starts when the first screen is resumed after none was, and ends when the
 * last resumed screen is paused and then destroyed.
 */
public final class ApplicationTrackerHelper {
    private static final String TAG = ApplicationTrackerHelper.class.getSimpleName();
    /**
     * One shared instance. Every method is synchronized on it, so the count and the start method
     * change together.
     */
    private static final ApplicationTrackerHelper INSTANCE = new ApplicationTrackerHelper();

    private int resumedActivities;
    private AbstractTracker.StartingMethods startingMethod;

    private ApplicationTrackerHelper() {
    }

    public static ApplicationTrackerHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void onActivityResumed(AbstractTracker.StartingMethods method) {
        // Only the first resume of a visit records how the visit started. Later resumes during the
        // same visit keep that value.
        if (startingMethod == null) {
            startingMethod = method;
            L.d(TAG, "Visit started by " + method);
        }
        resumedActivities++;
    }

    public synchronized void onActivityPaused() {
        // Pauses with no matching resume are ignored, so the count never drops below zero.
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    public synchronized void onActivityDestroyed() {
        // A destroy ends the visit only when no screen is resumed. Clearing startingMethod lets
        // the next resume start a new visit.
        if (resumedActivities == 0 && startingMethod != null) {
            L.d(TAG, "Visit ended");
            startingMethod = null;
        }
    }
}
