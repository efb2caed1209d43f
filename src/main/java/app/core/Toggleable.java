/*
 * Declares a start and a stop operation for an implementing component.
 */
package app.core;

public interface Toggleable {
    void start();
    void stop();
}
