package app.core;

/**
 * One-method callback handed an elapsed value as a long.
 */
public interface TickListener {
    void onElapsed(long elapsed);
}
