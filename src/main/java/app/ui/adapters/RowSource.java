package app.ui.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data source of a {@link com.pk.taxoid.widget.TableFixHeaders} table. Rows run from -1 to
 * getItemCount() - 1 and columns from -1 to getSectionCount() - 1; row -1 is the fixed header
 * line and column -1 the fixed first column.
 */
public interface RowSource {

    /**
     * Number of body rows, the header row not counted.
     */
    int getItemCount();

    /**
     * Number of scrolling columns, the fixed first column not counted.
     */
    int getSectionCount();

    /**
     * Width in pixels of the given column (-1 for the fixed one).
     */
    int getPositionForSection(int section);

    /**
     * Height in pixels of the given row (-1 for the header).
     */
    int getSectionForPosition(int position);

    /**
     * The view of the cell at row section and column position; convertView is an earlier view of
     * the same view type to reuse, or null.
     */
    View getSectionHeaderView(int section, int position, View convertView, ViewGroup parent);

    /**
     * View type of a cell, from 0 to getViewTypeCount() - 1.
     */
    int getRowViewType(int section, int position);

    int getViewTypeCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
