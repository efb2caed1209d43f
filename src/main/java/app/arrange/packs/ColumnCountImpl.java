/*
 * Supplies the column count from a settings value, or -1 when no context was given.
 */
package app.arrange.packs;

import android.content.Context;

import app.core.SettingsPrefs;

public class ColumnCountImpl implements ColumnCountProvider
{
    public Context context;

    public ColumnCountImpl(Context context)
    {
        this.context = context;
    }

    @Override
    public int getColumnCount()
    {
        // -1 makes rebuildItems build no items at all.
        int column_count = -1;

        if(this.context != null)
            column_count = SettingsPrefs.getNativeExpressQuestionEveryXRow(context);

        return column_count;
    }
}
