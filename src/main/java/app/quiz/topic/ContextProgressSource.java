/*
 * Returns the topic-list group size from SettingsPrefs, or -1 without a context, which
 * TopicPresenter treats as a signal to skip loading topics.
 */
package app.quiz.topic;

import android.content.Context;

import app.core.SettingsPrefs;

public class ContextProgressSource implements ProgressSource {

    public Context context;

    public ContextProgressSource(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupSize() {
        if (context == null) {
            return -1;
        }
        return SettingsPrefs.getNativeExpressTopicListEvery(context);
    }
}
