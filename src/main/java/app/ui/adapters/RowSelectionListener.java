/*
 * Callback interface that receives the position of a selected row.
 */
package app.ui.adapters;

public interface RowSelectionListener {
    void onRowSelected(int position);
}
