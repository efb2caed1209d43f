/*
 * Binds a list of topic items into the same row layouts and holder classes as PackAdapter, and
 * reuses its static bindAd for ad rows. The view type from isBanner decides the holder class, so
 * the cast in onBindViewHolder matches the created holder. Topic rows never show the drag handle,
 * because this adapter has no move handling.
 */
package app.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bc.leg.us.R;

import java.util.List;

import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

/**
 * Topic rows, in the pack row layout, and ad rows (items without a topic). In edit mode a topic row
 * shows its reset button instead of the arrow.
 */
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_AD = 1;

    public List<TopicItem> items;
    public TopicItemListener listener;
    public boolean editing;

    /**
     * The listener is not set here; setItemListener must be called before a row or reset button is
     * clicked.
     */
    public TopicAdapter(List<TopicItem> items) {
        this.items = items;
    }

    public void setItemListener(TopicItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag. Rows pick it up when they are bound again, so the caller must notify
     * the adapter.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isBanner() ? TYPE_AD : TYPE_TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD)
            return new PackAdapter.ItemHolder(inflater.inflate(R.layout.item_topic_banner, parent, false));
        return new PackAdapter.PackHolder(inflater.inflate(R.layout.item_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicItem item = items.get(position);
        if (item.isBanner()) {
            PackAdapter.bindAd((ViewGroup) holder.itemView, item.getAdView());
            return;
        }
        final Topic topic = item.getTopic();
        PackAdapter.PackHolder topicHolder = (PackAdapter.PackHolder) holder;
        topicHolder.name.setText(topic.getTitle());
        // Topic progress is already an int, unlike the text progress of a pack, so it goes
        // straight to the percent string and the bar.
        topicHolder.percent.setText(holder.itemView.getContext().getString(R.string.percent, topic.getProgress()));
        topicHolder.progressBar.setProgress(topic.getProgress());
        // In edit mode the arrow gives way to the reset button only; the drag handle stays hidden
        // in both modes.
        topicHolder.arrow.setVisibility(editing ? View.GONE : View.VISIBLE);
        topicHolder.drag.setVisibility(View.GONE);
        topicHolder.reset.setVisibility(editing ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTopicClicked(topic);
            }
        });
        topicHolder.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTopicReset(topic);
            }
        });
    }

    public interface TopicItemListener {
        void onTopicClicked(Topic topic);

        void onTopicReset(Topic topic);
    }
}
