/*
 * Supplies a single integer count to its caller.
 */
package app.pack.presenter;

public interface MetricSource {
    int    count();
}
