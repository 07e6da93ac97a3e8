package com.ixtafen.numbers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.activity.base.MusicActivity;
import com.ixtafen.numbers.notifier.GlobalVar;
import com.ixtafen.numbers.notifier.SpVar;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The program as Robolectric starts it: App, then the screen that the launcher intent names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = ShadowWorkerSleep.class)
public abstract class ProgramTest {

    /**
     * This is static because the static helpers add to it and leaveScreens empties it after every
     * test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The user leaves the screens a test started, so their loops end (the music list's rotation holds a worker
     * of the program's pool while its page is started) and do not starve the next test of the class.
     */
    @After
    public void leaveScreens() {
        for (ActivityController<?> controller : started) {
            Lifecycle lifecycle = ((LifecycleOwner) controller.get()).getLifecycle();
            // Pausing moves a resumed screen to STARTED, so the next line stops it as well. A
            // screen that is only started gets stopped alone, and a destroyed one is left as it
            // is.
            if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) controller.pause();
            if (lifecycle.getCurrentState() == Lifecycle.State.STARTED) controller.stop();
        }
        started.clear();
        // Runs what pausing and stopping posted, so none of it leaks into the next test.
        idle();
        // The process ends with its screens; the next test's start makes the shared music player anew.
        MusicActivity.Companion.setMusicsHelper(null);
    }

    protected static void idle() {
        // Runs only the tasks already due on the main looper; the fake clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> launch() {
        Application context = RuntimeEnvironment.getApplication();
        try {
            // Installing grants the manifest's permissions (all normal ones), as a device does.
            shadowOf(context).grantPermissions(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // The launcher intent names the first screen, so a test begins where a user does.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The cast is unchecked. A T that differs from the intent's component fails only at
            // the caller's get().
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the screen through create, start, resume and visible, as a launch
            // does.
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            // Recorded so leaveScreens can pause and stop it after the test.
            started.add(controller);
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that {@code from} started last, created as Android would create it. */
    protected static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen started");
        return start(intent);
    }

    /** Launches as a returning user: the collect tip and the tutorial of {@code type} recorded as seen, as the program records them. */
    protected static ActivityController<MainActivity> launchWithTutorialSeen(int type) {
        SpVar<Integer> tutorial = GlobalVar.INSTANCE.getTutorial();
        // Shift binds tighter than OR, so only bit type is set and the others are kept; for
        // example, type 2 turns 1 into 5.
        tutorial.setValue(tutorial.getValue() | 1 << type);
        SpVar<Integer> tips = GlobalVar.INSTANCE.getOptTutorial();
        // Bit value 4 is the collect tip; the other tip bits are kept.
        tips.setValue(tips.getValue() | 4);
        return launch();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Like waitFor, for outcomes that also need the main looper's clock to move (delays, animations). */
    protected static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each round moves the fake clock 100 ms, so a 3 s delay takes about 30 rounds.
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until {@code condition} holds, for work the program does on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is thirty seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short real sleep lets the program's worker threads run between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
