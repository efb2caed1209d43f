/*
 * Periodic timer that passes the elapsed time to a TickListener on every tick and does nothing
 * when it finishes.
 */
package app.core;

public class CountdownTimer extends PeriodicTimer {

    public TickListener listener;

    public CountdownTimer(long period, long duration, final TickListener listener) {
        super(period, duration);
        this.listener = listener;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick() {
        this.listener.onElapsed(this.getElapsed());
    }
}
