package app.core;

/**
 * Reports a seek as a position within a total length.
 */
public interface SeekListener {
    void onSeek(int position, int length);
}
