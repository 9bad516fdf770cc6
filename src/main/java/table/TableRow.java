package table;

/**
 * Describes one table column: its header title (a string resource id as Integer, or a String),
 * the dimension resource of its width and the kind of value it shows.
 */
public final class TableRow {
    private final Object title;
    private final int widthResId;
    private final ColumnType columnType;

    public TableRow(Object title, int widthResId, ColumnType columnType) {
        this.title = title;
        this.widthResId = widthResId;
        this.columnType = columnType;
    }

    public Object getTitle() {
        return title;
    }

    public int getWidthResId() {
        return widthResId;
    }

    public ColumnType getColumnType() {
        return columnType;
    }
}
