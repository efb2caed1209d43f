/*
 * Receives analytics events from the topic list: resets, views, edit clicks and ads.
 */
package app.quiz.topic;

public interface TopicListener {

    void logTopicReset(String packGuid, String topicName);

    void logTopicsViewed(String packName);

    void logEditClicked(String packName);

    void logAdClicked();

    void logAdLoaded();
}
