/*
 * Callback pair that reports per-pack progress during loading, then completion.
 */
package app.database;

public interface PackLoadListener {
    void onPackProgress(int i, int total);
    void onLoadComplete();
}
