/*
 * Display side of the topic list: shows items or a topic and toggles loading.
 */
package app.quiz.topic;

import java.util.List;

import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

public interface TopicView {
    void showItems(List<TopicItem> data);

    void showTopic(Topic topic);

    void showLoading();

    void hideLoading();
}
