/*
 * Looks up the topics for a pack guid through Topic.findTopics, using the context given at
 * construction.
 */
package app.quiz.topic;

import android.content.Context;

import java.util.List;

import leg.bc.models.Topic;

public class ContextTopicFinder implements TopicFinder {

    public Context context;

    public ContextTopicFinder(Context context) {
        this.context = context;
    }

    @Override
    public List<Topic> findTopics(String guid) {
        return Topic.findTopics(context, guid);
    }
}
