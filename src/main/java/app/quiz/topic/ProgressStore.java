/*
 * Persists pack progress and clears a single topic's progress.
 */
package app.quiz.topic;

public interface ProgressStore {
    void saveProgress(String packId, String categoryId, int progress);

    void resetTopic(String topicId);
}
