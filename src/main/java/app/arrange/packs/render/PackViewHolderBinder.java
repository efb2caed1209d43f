/*
 * Binds content to a single RecyclerView view holder when called.
 */
package app.arrange.packs.render;

import androidx.recyclerview.widget.RecyclerView;

public interface PackViewHolderBinder
{
    public void bindViewHolder(RecyclerView.ViewHolder holder);
}
