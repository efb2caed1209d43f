/*
 * Source of the column count that decides where empty items go.
 */
package app.arrange.packs;

public interface ColumnCountProvider
{
    public int getColumnCount();
}
