// Stand-in for com.google.firebase:firebase-analytics, which no registry here serves: it keeps
// the events it is given (readable by tests) and logs them; it sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logEvent call. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application (a new application, e.g. in the next test, starts empty). */
    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params));
        Log.i("FA", "logEvent " + name + " " + params);
    }

    public List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }
}
