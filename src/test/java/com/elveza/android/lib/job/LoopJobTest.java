/*
 * Drives a LoopJob through Robolectric's main looper to check how long it runs. counting wraps a
 * job that counts each doWork call into a 100 ms loop bound to an activity or fragment through
 * ActivityBinder, and counts each success. Both counters are fields that the helper's callbacks
 * write and the tests read, and a test reads them only after runFor has let the looper run the
 * loop's work. The third test ends a loop through its checkState answers under
 * LoopJob.DEFAULT_LIFE.
 */
package com.elveza.android.lib.job;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lifecycle.ActivityBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loops run while the screen they are bound to lives, sleep while it is not shown, and stop with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopJobTest {

    /**
     * JUnit builds a new instance for each test, so both counters start at zero in every test.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final AtomicInteger successes = new AtomicInteger();

    private LoopJob counting(Object screen) {
        Job work = new Job() {
            @Override
            protected State doWork() {
                runs.incrementAndGet();
                return State.done();
            }
        };
        // The loop repeats every 100 ms and is bound to the screen through ActivityBinder.of, next
        // to an IntervalLife of 300.
        LoopJob loop = work.toLoop().interval(100).lives(ActivityBinder.of(screen), new LoopJob.IntervalLife(300));
        loop.onSuccess(job -> successes.incrementAndGet());
        return loop;
    }

    private static void runFor(long millis) throws InterruptedException {
        // Time advances in 50 ms slices: each slice idles the main looper by 50 ms of shadow time
        // and then sleeps 15 ms of real time, so runFor(1000) is 20 slices.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(15);
        }
    }

    @Test
    public void loopRepeatsWhileTheActivityLivesAndStopsWithIt() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        counting(screen.get()).start();
        runFor(1000);
        int whileAlive = successes.get();
        // A second of 100 ms intervals would allow about ten runs; at least two shows that the
        // loop repeats and did not run just once.
        assertTrue("runs while alive: " + whileAlive, whileAlive >= 2);

        screen.get().finish();
        runFor(1000);
        // After finish, at most one more success may arrive, from a run that was already under
        // way.
        assertTrue(successes.get() <= whileAlive + 1);
        int atEnd = runs.get();
        runFor(1000);
        // The run count stays the same through a further second, which shows that the loop stopped
        // rather than slowed.
        assertEquals(atEnd, runs.get());
    }

    @Test
    public void loopSleepsWhileItsFragmentIsHidden() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment is hidden before the loop starts, so zero runs over 800 ms means the loop
        // waits while its screen is not shown.
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        counting(fragment).start();
        runFor(800);
        assertEquals(0, runs.get());

        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        runFor(800);
        assertTrue(runs.get() >= 1);
    }

    @Test
    public void successStateEndsTheLoop() throws Exception {
        Job check = new Job() {
            @Override
            protected State checkState() {
                // The first two calls fail (runs 1 and 2) and the third succeeds (runs 3), after
                // which the loop ends: 1500 ms at 50 ms intervals would allow about 30 checks, yet
                // runs stays 3 and onSuccess fires once.
                return runs.incrementAndGet() < 3 ? State.failure() : State.success();
            }
        };
        check.toLoop().interval(50).lives(LoopJob.DEFAULT_LIFE).onSuccess(job -> successes.incrementAndGet()).start();
        runFor(1500);
        assertEquals(3, runs.get());
        assertEquals(1, successes.get());
    }
}
