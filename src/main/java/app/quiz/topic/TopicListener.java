package app.quiz.topic;

/**
 * Outward actions requested by TopicPresenter. The Activity version only logs analytics events.
 */
public interface TopicListener {

    void openTopic(String packId, String categoryId);

    void shareTopic(String categoryId);

    void openStore(String packId);

    void showRewardAd();

    void hideRewardAd();
}
