/*
 * Draws a list of pack items, including the empty ones.
 */
package app.arrange.packs.render;

import java.util.List;

import leg.bc.models.PackItem;

public interface PackListRenderer
{
    public void renderPacks(List<PackItem> items);
}
