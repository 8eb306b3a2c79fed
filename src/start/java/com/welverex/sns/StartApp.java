/*
 * Runs under Robolectric with native graphics and a paused main looper. It starts StubServer on
 * two ports and finds the launcher activity through the package manager. It then launches that
 * activity and keeps launching whatever the current activity starts until nothing is pending. The
 * last activity's decor view is drawn into target/start.png and its name is printed. The finally
 * block stops the server even if any step throws.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the stand-in server, launches the manifest's launcher activity
 * under Robolectric as Android would, follows the activities it starts and writes a PNG of the
 * screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(18080, 18081);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first launcher activity that resolves and throws if the manifest
            // declares none.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity activity = start(launch);
            Intent next;
            // getNextStartedActivity consumes each recorded intent. If A starts B and B starts C,
            // the loop ends on C, the first activity that starts nothing.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = start(next);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activity.getClass().getSimpleName() + "; screen: " + png);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class name comes from the intent's explicit component, so every followed intent must
        // name its target class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // In paused looper mode, work posted during onCreate and onResume waits until the looper
        // is idled. Idling here runs it before the next started intent is checked.
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
