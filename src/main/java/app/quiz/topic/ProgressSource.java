/*
 * Supplies the group size used to lay out topic list items.
 */
package app.quiz.topic;

public interface ProgressSource {
    int  getGroupSize();
}
