package app.quiz.topic;

import leg.bc.models.Topic;

/**
 * Entry points the topic screen calls. Most of them pass straight through to a TopicListener.
 */
public interface TopicController {

    void openTopic(String packId, String categoryId);

    void shareTopic(String categoryId);

    void openStore(String categoryId);

    void loadTopic(String packId, String categoryId);

    void showTopic(Topic topic);

    void markTopicDone(String packId, String catId, String topId);

    void showRewardAd();

    void hideRewardAd();
}
