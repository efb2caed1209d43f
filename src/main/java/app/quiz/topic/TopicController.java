/*
 * Actions a topic screen can ask for: loading, showing and resetting topics, plus analytics
 * logging for views, edits and ads.
 */
package app.quiz.topic;

import leg.bc.models.Topic;

public interface TopicController {

    void logTopicReset(String packGuid, String topicName);

    void logTopicsViewed(String packName);

    void logEditClicked(String packName);

    void loadTopic(String packId, String categoryId);

    void showTopic(Topic topic);

    void resetTopic(String packId, String categoryId, String topicId);

    void logAdClicked();

    void logAdLoaded();
}
