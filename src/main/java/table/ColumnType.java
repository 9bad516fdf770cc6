package table;

/**
 * What a table column shows from a payment record.
 */
public enum ColumnType {
    DATE,
    TYPE_OPERATION,
    SUMMA,
    BALANCE
}
