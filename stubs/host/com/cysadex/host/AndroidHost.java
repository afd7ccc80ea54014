package com.cysadex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the parts of Android that Robolectric leaves to its caller, for this app's
 * process: the app's services run and answer binds and start intents; the activities the app
 * starts are created on top of the one that started them, which is paused and stopped; those
 * that finish are destroyed and the one below resumes; time passes on the main looper as it does
 * on the wall clock. Each screen can be saved as a PNG when it is left and at the end.
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<ComponentName, Service> services = new HashMap<>();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Activity> started = new ArrayList<>();
    public Consumer<Activity> onLeave = activity -> { };
    int startId;

    public AndroidHost() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services) {
            ComponentName name = new ComponentName(app, serviceInfo.name);
            Intent intent = new Intent().setComponent(name);
            // Every service in the manifest is created here, once. Android creates a service only
            // when it is first started or bound.
            Service service = Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(Service.class), intent).create().get();
            services.put(name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activity the intent resolves to, as the system would. */
    public Activity start(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                System.out.println("AndroidHost: no activity for " + intent);
                return null;
            }
            name = resolved.activityInfo.name;
        }
        // An activity of the class already running is brought to the front.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> running : stack) {
                if (running.get().getClass().getName().equals(name) && !running.get().isFinishing()) {
                    if (running != stack.get(stack.size() - 1)) {
                        onLeave.accept(top());
                        stack.get(stack.size() - 1).pause().stop();
                        stack.remove(running);
                        stack.add(running);
                        running.restart().resume();
                    }
                    return running.get();
                }
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> below : stack) {
                below.get().finish();
            }
        }
        if (!stack.isEmpty()) {
            onLeave.accept(top());
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
        // As on Android, an activity that finishes in onCreate is not started.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        stack.add(controller);
        started.add(controller.get());
        return controller.get();
    }

    /** Lets the given time pass, handing on what the app starts and ends meanwhile. */
    public void run(long millis) throws Exception {
        for (long passed = 0; passed <= millis; passed += 20) {
            // Time moves in 20 ms steps, one step more than asked: run(0) idles 20 ms and
            // run(2000) idles 2020 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Robolectric records binds as starts too; those carry no action.
                Service service = services.get(intent.getComponent());
                if (service != null && intent.getAction() != null) {
                    // Start ids count across all services here, where Android counts them per
                    // service.
                    service.onStartCommand(intent, 0, ++startId);
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                start(intent);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    if (wasTop && controller.get().getWindow().getDecorView().getWidth() > 0) {
                        onLeave.accept(controller.get());
                        controller.pause().stop();
                    }
                    controller.destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
            Thread.sleep(20);
        }
    }

    /** Runs until nothing is left to do now, without letting time pass. */
    public void idle() throws Exception {
        run(0);
    }

    /** Saves the activity's window, and the dialog shown over it, as a PNG. */
    public static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && owner != activity) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && owner == activity) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
