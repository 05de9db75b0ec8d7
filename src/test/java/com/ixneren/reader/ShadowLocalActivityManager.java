// Host stand-in: Robolectric cannot run one activity inside another (ActivityThread.startActivityNow),
// which LocalActivityManager does for FrameActivity's tabs as it does for Android's TabActivity. This
// shadow drives each embedded activity through Robolectric's ActivityController instead.
package com.ixneren.reader;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    private static final int INITIALIZING = 1, CREATED = 2, STARTED = 3, RESUMED = 4, DESTROYED = 5;

    @RealObject private LocalActivityManager realManager;
    private final Map<Object, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Implementation
    @SuppressWarnings("unchecked")
    protected void moveToState(
            @ClassName("android.app.LocalActivityManager$LocalActivityRecord") Object r, int desiredState)
            throws ClassNotFoundException {
        int state = ReflectionHelpers.getField(r, "curState");
        if (state == INITIALIZING) {
            Intent intent = ReflectionHelpers.getField(r, "intent");
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(type, intent).create().start().postCreate(null);
            ReflectionHelpers.setField(Activity.class, c.get(), "mParent",
                    ReflectionHelpers.getField(realManager, "mParent"));
            controllers.put(r, c);
            ReflectionHelpers.setField(r, "activity", c.get());
            ReflectionHelpers.setField(r, "window", c.get().getWindow());
            state = STARTED;
        }
        ActivityController<? extends Activity> c = controllers.get(r);
        if (c == null || state == DESTROYED) {
            return;
        }
        if (state == CREATED && desiredState >= STARTED) {
            c.restart();
        }
        if (state < RESUMED && desiredState == RESUMED) {
            c.resume();
        } else if (state == RESUMED && desiredState < RESUMED) {
            c.pause();
        }
        if (state >= STARTED && desiredState == CREATED) {
            c.stop();
        }
        ReflectionHelpers.setField(r, "curState", desiredState);
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (Map.Entry<Object, ActivityController<? extends Activity>> e : controllers.entrySet()) {
            int state = ReflectionHelpers.getField(e.getKey(), "curState");
            if (state == RESUMED) {
                e.getValue().pause();
            }
            if (state == RESUMED || state == STARTED) {
                e.getValue().stop();
            }
            e.getValue().destroy();
            ReflectionHelpers.setField(e.getKey(), "curState", DESTROYED);
        }
        controllers.clear();
    }
}
