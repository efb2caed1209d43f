package app.quiz.topic;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

/**
 * Builds the item list for one category, saves the category's average progress, and forwards user
 * actions to the TopicListener.
 */
public class TopicPresenter implements TopicController {

    public TopicView    view;
    public ProgressStore store;
    public TopicFinder finder;
    public ProgressSource groupSizeSource;
    public TopicListener bridge;
    /**
     * Set only by loadTopic. resetTopic and averageProgress read it, so loadTopic must run
     * before either of them.
     */
    public List<Topic> topics;

    public List<TopicItem> items = new ArrayList<>();

    public int groupSize;


    public TopicPresenter(TopicView view,
                          ProgressStore store,
                          TopicFinder finder,
                          ProgressSource groupSizeSource,
                          TopicListener bridge) {
        this.view = view;
        this.store = store;
        this.finder = finder;
        this.groupSizeSource = groupSizeSource;
        this.bridge = bridge;
    }

    @Override
    public void logTopicReset(String packGuid, String topicName) {
        this.bridge.logTopicReset(packGuid, topicName);
    }

    @Override
    public void logAdClicked() {
        this.bridge.logAdClicked();
    }

    @Override
    public void logAdLoaded() {
        this.bridge.logAdLoaded();
    }

    @Override
    public void logTopicsViewed(String packName) {
        this.bridge.logTopicsViewed(packName);
    }

    @Override
    public void logEditClicked(String packName) {
        this.bridge.logEditClicked(packName);
    }

    @Override
    public void loadTopic(String packId, String categoryId) {
        // Items are cleared before the early return below, so a missing context leaves an empty
        // list in memory.
        this.view.showLoading();
        this.items.clear();

        this.groupSize = this.groupSizeSource.getGroupSize();

        // -1 means the progress source had no context. Topics are not fetched and the view only
        // hides its loading indicator.
        if (this.groupSize == -1) {
            this.view.hideLoading();
            return;
        }

        this.topics = finder.findTopics(categoryId);

        // A value of 1 or less, including 0, skips grouping. Modulo by 0 would throw, and with 1
        // every slot would be empty so the loop would never advance.
        if (this.groupSize <= 1) {
            for (Topic topic : this.topics) {
                TopicItem item = new TopicItem(topic);
                this.items.add(item);
            }
            int progress = this.averageProgress();
            this.store.saveProgress(packId, categoryId, progress);
            this.view.showItems(this.items);
            this.view.hideLoading();
            return;
        }

        // Every groupSize-th slot holds an empty item instead of a topic
        for (int index = 0, count = 0; index != this.topics.size(); ) {
            // Example with groupSize 3 and four topics: the items become T0, T1, empty, T2, T3.
            // The loop stops once every topic is placed, so no empty item is added at the end.
            ++count;
            if ((count % this.groupSize) == 0) {
                TopicItem item = new TopicItem(null);
                this.items.add(item);
            } else {
                Topic topic = this.topics.get(index);
                TopicItem item = new TopicItem(topic);
                this.items.add(item);
                ++index;
            }
        }

        int progress = this.averageProgress();
        this.store.saveProgress(packId, categoryId, progress);
        this.view.showItems(this.items);
        this.view.hideLoading();
    }

    @Override
    public void showTopic(final Topic topic) {
        this.view.showTopic(topic);
    }

    @Override
    public void resetTopic(String packId, String categoryId, String topicId) {
        // The average comes from the topics loaded earlier and is taken before resetTopic resets
        // the stored topic. That reset is therefore not part of the saved value.
        int progress = this.averageProgress();
        this.store.resetTopic(topicId);
        this.store.saveProgress(packId, categoryId, progress);
    }


    // Summed progress of all topics divided by the number of enabled topics, rounded up
    public final int averageProgress() {
        // Example: two enabled topics at 50 and 75 give 125 / 2 = 62.5, which rounds up to 63.
        float sum   = 0;
        float count = 0;
        for (Topic t : this.topics ) {
            sum += t.getProgress();
        }

        for (Topic t : this.topics ) {
            if (t.isEnable()) {
                ++count;
            }
        }
        float avg = sum/count;
        return (int)Math.ceil(avg);

    }
}
