package app.core;

/**
 * Reports an item moved from one position to another.
 */
public interface SeekListener {
    void onItemMove(int fromPosition, int toPosition);
}
