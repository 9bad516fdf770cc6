/*
 * Backs a table view with two lists: column definitions in rows and data items in items, filled
 * through addColumn and addItem. Row index -1 is the header line. Column indexes from the table
 * are shifted up by one into the column list, so entry 0 of that list is never drawn as a column.
 * Header cells are built here from the column titles, and data cells come from the subclass's
 * createRowView. Registered observers hear of changes only when notifyDataChanged is called.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pk.taxoid.R;

import java.util.ArrayList;

import table.ColumnType;
import table.TableRow;

public abstract class BaseTableAdapter<T> implements RowSource {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Column definitions, whatever the name says. With four entries added, getColumnCount returns
     * 3 and table columns 0 to 2 read entries 1 to 3.
     */
    private ArrayList<TableRow> rows = new ArrayList<>();
    private ArrayList<T> items = new ArrayList<>();
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public BaseTableAdapter(Context context) {
        this(context, LayoutInflater.from(context));
    }

    public BaseTableAdapter(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.inflater = layoutInflater;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        // Returns -1 when no column has been added.
        return rows.size() - 1;
    }

    @Override
    public int getColumnWidth(int column) {
        // Shifted by one to skip entry 0. A width id of 0 means no dimension was given, and the
        // width falls back to 1.
        TableRow tableRow = getRow(column + 1);
        int columnWidthId = tableRow.getWidthResId();

        if (columnWidthId != 0) {
            return Math.round(getResources().getDimension(columnWidthId));
        } else {
            return 1;
        }
    }

    @Override
    public int getRowHeight(int row) {
        // Returns the row height in pixels. Only row -1, the header line, gets header_height.
        int viewType = getCellViewType(row, 0);
        if (viewType == 0) {
            return Math.round(getResources().getDimension(R.dimen.header_height));
        } else {
            return Math.round(getResources().getDimension(R.dimen.row_height));
        }
    }

    @Override
    public View getCellView(int row, int column, View convertView, ViewGroup parent) {
        int viewType = getCellViewType(row, column);
        if (viewType == 0) {
            // Header cells get row + 1, which is 0 for the header row, and the shifted column;
            // data rows keep their own index, which subclasses use to pick the item.
            return createHeaderView(row + 1, column + 1, convertView, parent);
        } else {
            return createRowView(row, column + 1, convertView, parent);
        }
    }

    @Override
    public int getCellViewType(int row, int column) {
        // Only -1 marks the header; every other row, even one outside the item range, counts as a
        // data row.
        if (row == -1) {
            return 0;
        }

        return 1;
    }

    public void addColumn(Object object, int i, ColumnType columnType) {
        // Appends, so the first column added becomes entry 0 and stays outside the drawn columns.
        rows.add(new TableRow(object, i, columnType));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void addItem(T order) {
        items.add(order);
    }

    public TableRow getRow(int index) {
        return rows.get(index);
    }

    protected View createHeaderView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_table_header, parent, false);
        }

        TableRow tableRow = getRow(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(resolveText(tableRow.getTitle()));
        return convertView;
    }

    /**
     * An Integer is taken as a string resource id and looked up. Any other non-null value is cast
     * to String and throws ClassCastException if it is not one. Null gives an empty string.
     */
    protected String resolveText(Object object) {
        if (object != null) {
            if (object instanceof Integer)
                return getResources().getString((Integer) object);
            else
                return (String) object;

        }
        return "";
    }

    /**
     * addColumn and addItem do not notify, so call this after changing the data.
     */
    public void notifyDataChanged() {
        dataSetObservable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public ArrayList<TableRow> getRows() {
        return rows;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * section is the data row index and position the already shifted column index, so
     * getRows().get(position) describes the cell's column.
     */
    protected abstract View createRowView(int section, int position, View convertView, ViewGroup parent);

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the added items.
     */
    public T getItem(int position) {
        return items.get(position);
    }
}
