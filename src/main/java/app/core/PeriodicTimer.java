/*
 * Calls onTick on one background thread, at once and then with a fixed delay of period
 * milliseconds, adding period to elapsed after each tick. When duration is positive and elapsed
 * reaches it, the timer calls onFinish, cancels itself and shuts its executor down. stop cancels
 * and shuts down as well, and a later start builds a new executor. elapsed is never reset, so a
 * restart continues the count.
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicTimer {

    /**
     * Volatile because start and stop read it from the caller's thread.
     */
    private volatile boolean running = false;
    private long period;

    private long duration;

    private ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    private Future<?> future = null;

    /**
     * Counts ticks times period, not wall-clock time. With period 1000 and duration 3000, ticks
     * run at about 0, 1000 and 2000ms, and the third brings elapsed to 3000, which calls onFinish.
     */
    private long elapsed;

    public PeriodicTimer(long period, long duration) {
        this.period = period;
        this.duration = duration;
        elapsed = 0;
    }

    private long peekElapsed() {
        return elapsed;
    }

    private long addElapsed(long value) {
        return elapsed += value;
    }

    private long getPeriod() {
        return period;
    }

    private long getDuration() {
        return duration;
    }

    private Future getFuture() {
        return future;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void stop() {
        if (!running) {
            return;
        }

        // cancel(false) lets a tick already running finish before the executor stops.
        future.cancel(false);
        executor.shutdown();
        this.running = false;
    }

    public void start() {
        schedule();
    }

    private void schedule() {
        if (running) {
            return;
        }

        this.running = true;
        // stop shuts the executor down, so a start after it needs a new one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // With a fixed delay, each period is measured from the end of one tick to the start of the
        // next, so a slow onTick stretches the interval.
        this.future = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                onTick();
                // Added after onTick, so getElapsed inside onTick still shows the total before
                // this tick.
                addElapsed(getPeriod());
                // A duration of zero or less means the timer runs until stopped
                if (getDuration() > 0 && peekElapsed() >= getDuration()) {
                    onFinish();
                    getFuture().cancel(false);
                    executor.shutdown();
                }
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    public abstract void onFinish();

    public abstract void onTick();
}
