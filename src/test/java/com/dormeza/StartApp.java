package com.dormeza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stub server on 127.0.0.1 and the launcher activity found from the
 * manifest, run under Robolectric; prints each screen it reaches. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + AppServer.get().baseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        long end = System.currentTimeMillis() + Long.getLong("seconds", 8) * 1000;
        while (intent != null || System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<?> screen = intent.getComponent() != null
                        ? Class.forName(intent.getComponent().getClassName())
                        : Class.forName(launcher.activityInfo.name);
                System.out.println("Screen: " + screen.getSimpleName());
                Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}
