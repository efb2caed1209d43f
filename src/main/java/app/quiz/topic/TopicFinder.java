/*
 * Returns the topics that belong to a given guid.
 */
package app.quiz.topic;

import java.util.List;

import leg.bc.models.Topic;

public interface TopicFinder {
    List<Topic> findTopics(String guid);
}
