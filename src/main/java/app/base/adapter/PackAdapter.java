/*
 * Feeds a RecyclerView from a list of PackItem, choosing a plain ItemHolder for ad rows and a
 * PackHolder for pack rows by the same isBanner test, so the cast when binding matches the created
 * holder. Row clicks and reset taps go to PackItemListener. Pressing the drag handle hands the
 * holder to the binder; when the list then reports a move through onItemMove, the shared items
 * list is reordered in place and passed to the renderer. The editing flag and item list are read
 * only at bind time.
 */
package app.base.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bc.leg.us.R;

import java.util.List;

import app.arrange.packs.render.PackListRenderer;
import app.arrange.packs.render.PackViewHolderBinder;
import app.core.SeekListener;
import app.core.Toggleable;
import app.core.ViewController;
import app.pack.util.PackLocaleKt;
import leg.bc.models.Pack;
import leg.bc.models.PackItem;

/**
 * Pack rows and ad rows (items without a pack). In edit mode a pack row shows its drag handle and
 * reset button instead of the arrow; drag moves reorder the items and are handed to the renderer.
 */
public class PackAdapter extends RecyclerView.Adapter<PackAdapter.ItemHolder> implements SeekListener {
    public static final int TYPE_PACK = 0;
    public static final int TYPE_AD = 1;

    /**
     * Shared with whoever passed it in: onItemMove reorders this same list in place, so the caller
     * sees the new order.
     */
    public List<PackItem> items;
    public PackItemListener listener;
    public PackViewHolderBinder binder;
    public PackListRenderer renderer;
    public boolean editing;

    public PackAdapter(List<PackItem> items, PackItemListener listener, PackViewHolderBinder binder, PackListRenderer renderer) {
        this.items = items;
        this.listener = listener;
        this.binder = binder;
        this.renderer = renderer;
    }

    /**
     * Swaps the list without notifying; the caller must notify the adapter for the rows to change.
     */
    public void setItems(List<PackItem> items) {
        this.items = items;
    }

    /**
     * Takes effect only as rows are bound again, for example after notifyDataSetChanged; rows
     * already on screen keep their old buttons until then.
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
        return items.get(position).isBanner() ? TYPE_AD : TYPE_PACK;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD)
            return new ItemHolder(inflater.inflate(R.layout.item_topic_banner, parent, false));
        return new PackHolder(inflater.inflate(R.layout.item_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        PackItem item = items.get(position);
        if (item.isBanner()) {
            bindAd((ViewGroup) holder.itemView, item.getAdView());
            return;
        }
        final Pack pack = item.getPack();
        PackHolder packHolder = (PackHolder) holder;
        // Progress is stored as text, and null counts as 0. For example, "40" sets the bar to 40
        // and formats R.string.percent with 40.
        int progress = pack.getProgress() == null ? 0 : Integer.parseInt(pack.getProgress());
        packHolder.name.setText(PackLocaleKt.getLocalePackName(pack, holder.itemView.getContext()));
        packHolder.percent.setText(holder.itemView.getContext().getString(R.string.percent, progress));
        packHolder.progressBar.setProgress(progress);
        packHolder.arrow.setVisibility(editing ? View.GONE : View.VISIBLE);
        packHolder.drag.setVisibility(editing ? View.VISIBLE : View.GONE);
        packHolder.reset.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because holders are recycled; each closure captures this
        // row's pack.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPackClicked(pack);
            }
        });
        packHolder.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPackResetRequested(pack);
            }
        });
        packHolder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts the drag through the binder. Returning false
                // leaves the event unconsumed, so the view still receives it.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    binder.bindViewHolder(holder);
                return false;
            }
        });
    }

    // The ad view moves into this row's container, out of any row it was shown in before.
    public static void bindAd(ViewGroup container, ViewController adView) {
        // Clears whatever this recycled row showed before; a null ad view leaves the row empty.
        container.removeAllViews();
        if (adView == null)
            return;
        View view = adView.createView();
        // A view may have only one parent, and addView throws if it already has one, so the ad is
        // detached from its old row first.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
    }

    @Override
    public void onItemMove(int from, int to) {
        // Remove, then insert at the target: with [A, B, C], a move from 0 to 2 gives [B, C] and
        // then [B, C, A].
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
        // The renderer gets the same list object after the move, not a copy.
        renderer.renderPacks(items);
    }

    public interface PackItemListener {
        void onPackClicked(Pack pack);

        void onPackResetRequested(Pack pack);
    }

    // A row is dimmed while it is dragged or swiped.
    public static class ItemHolder extends RecyclerView.ViewHolder implements Toggleable {
        public ItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void start() {
            itemView.setAlpha(1f);
        }

        @Override
        public void stop() {
            itemView.setAlpha(0.5f);
        }
    }

    /**
     * Also used for topic rows by TopicAdapter, which keeps the drag handle hidden.
     */
    public static class PackHolder extends ItemHolder {
        public TextView name;
        public TextView percent;
        public ProgressBar progressBar;
        public ImageView arrow;
        public ImageView drag;
        public ImageView reset;

        public PackHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.itemPack_packName_textView);
            percent = itemView.findViewById(R.id.itemPack_packPercent_textView);
            progressBar = itemView.findViewById(R.id.itemPack_progressPack_progressBar);
            arrow = itemView.findViewById(R.id.itemPack_arrow_imageView);
            drag = itemView.findViewById(R.id.itemPack_drag_imageView);
            reset = itemView.findViewById(R.id.itemPack_refresh_imageView);
        }
    }
}
