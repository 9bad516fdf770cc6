package app.ui.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data source of a {@link com.pk.taxoid.widget.TableFixHeaders} table. Rows run from -1 to
 * getItemCount() - 1 and columns from -1 to getColumnCount() - 1; row -1 is the fixed header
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
    int getColumnCount();

    /**
     * Width in pixels of the given column (-1 for the fixed one).
     */
    int getColumnWidth(int column);

    /**
     * Height in pixels of the given row (-1 for the header).
     */
    int getRowHeight(int row);

    /**
     * The view of the cell at the given row and column; convertView is an earlier view of
     * the same view type to reuse, or null.
     */
    View getCellView(int row, int column, View convertView, ViewGroup parent);

    /**
     * View type of a cell, from 0 to getViewTypeCount() - 1.
     */
    int getCellViewType(int row, int column);

    int getViewTypeCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
