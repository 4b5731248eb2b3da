package app.analytics;

import android.content.Context;

import com.evvato.amxremit.BaseActivity;

import java.util.Map;

import tracking.EventTracker;
import tracking.TrackingEvent;

/**
 * Logs analytics events; failures are ignored.
 */
public abstract class AnalyticsLogger
{

    /**
     * Any Exception from building or tracking the event is swallowed, so callers get no failure
     * signal. An Error still propagates.
     */
    public static void logEvent(BaseActivity activity, Map attributes, Map logs, String name)
    {
        try {

            EventTracker.track(activity, new TrackingEvent(name, attributes, logs));

        } catch (Exception e) {
            // Do not break the execution flow if analytics failed.
        }
    }

    /**
     * This behaves the same as the overload above, for callers holding only a Context.
     */
    public static void logEvent(Context context, Map attributes, Map logs, String name)
    {
        try {

            EventTracker.track(context, new TrackingEvent(name, attributes, logs));

        } catch (Exception e) {
            // Do not break the execution flow if analytics failed.
        }
    }


}
