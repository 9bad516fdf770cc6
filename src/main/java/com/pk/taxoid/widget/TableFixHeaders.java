package com.pk.taxoid.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayDeque;

import app.ui.adapters.RowSource;

/**
 * Table whose header row (row -1) and first column (column -1) stay in place while the body
 * scrolls under them by touch. Every cell is taken from the {@link RowSource} and sized exactly to
 * the widths and heights it reports; the views are rebuilt whenever the source notifies a change.
 */
public class TableFixHeaders extends ViewGroup {

    private RowSource adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    /**
     * widths[c + 1] is the width of column c and heights[r + 1] the height of row r, so index 0
     * holds the fixed column and the header row. cells is indexed the same way.
     */
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private View[][] cells = new View[0][0];
    private int[][] cellTypes = new int[0][0];

    /**
     * Body offset in pixels, kept between 0 and the part of the body that does not fit.
     */
    private int offsetX;
    private int offsetY;

    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(RowSource adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offsetX = 0;
        offsetY = 0;
        rebuild();
    }

    /**
     * Asks the source for every cell again. Old views are handed back to it as convertView, by
     * view type.
     */
    private void rebuild() {
        SparseArray<ArrayDeque<View>> recycled = new SparseArray<>();
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                View view = cells[r][c];
                if (view == null) continue;
                ArrayDeque<View> queue = recycled.get(cellTypes[r][c]);
                if (queue == null) {
                    queue = new ArrayDeque<>();
                    recycled.put(cellTypes[r][c], queue);
                }
                queue.add(view);
            }
        }
        removeAllViewsInLayout();

        int rowCount = adapter != null ? adapter.getItemCount() : 0;
        int columnCount = adapter != null ? adapter.getColumnCount() : -1;
        // Without any column description there is nothing to show, not even the corner cell.
        if (adapter == null || columnCount < 0) {
            widths = new int[0];
            heights = new int[0];
            cells = new View[0][0];
            cellTypes = new int[0][0];
            requestLayout();
            invalidate();
            return;
        }

        widths = new int[columnCount + 1];
        heights = new int[rowCount + 1];
        for (int c = -1; c < columnCount; c++) {
            widths[c + 1] = adapter.getColumnWidth(c);
        }
        for (int r = -1; r < rowCount; r++) {
            heights[r + 1] = adapter.getRowHeight(r);
        }
        cells = new View[rowCount + 1][columnCount + 1];
        cellTypes = new int[rowCount + 1][columnCount + 1];

        // Children are drawn and touched in this order: body, header row, first column, corner.
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                addCell(r, c, recycled);
            }
        }
        for (int c = 0; c < columnCount; c++) {
            addCell(-1, c, recycled);
        }
        for (int r = 0; r < rowCount; r++) {
            addCell(r, -1, recycled);
        }
        addCell(-1, -1, recycled);

        clampOffsets();
        requestLayout();
        invalidate();
    }

    private void addCell(int row, int column, SparseArray<ArrayDeque<View>> recycled) {
        int type = adapter.getCellViewType(row, column);
        ArrayDeque<View> queue = recycled.get(type);
        View convertView = queue != null ? queue.poll() : null;
        View view = adapter.getCellView(row, column, convertView, this);
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addViewInLayout(view, -1, params, true);
        cells[row + 1][column + 1] = view;
        cellTypes[row + 1][column + 1] = type;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int sum(int[] values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    private int fixedWidth() {
        return widths.length > 0 ? widths[0] : 0;
    }

    private int fixedHeight() {
        return heights.length > 0 ? heights[0] : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                View view = cells[r][c];
                if (view == null) continue;
                view.measure(MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heights[r], MeasureSpec.EXACTLY));
            }
        }
        int width = resolveSize(sum(widths) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(sum(heights) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clampOffsets();
        positionCells();
    }

    /**
     * Places the fixed cells at the edges and the body cells shifted by the current offsets.
     */
    private void positionCells() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int y = top;
        for (int r = 0; r < cells.length; r++) {
            int cellTop = r == 0 ? top : y - offsetY;
            int x = left;
            for (int c = 0; c < cells[r].length; c++) {
                int cellLeft = c == 0 ? left : x - offsetX;
                View view = cells[r][c];
                if (view != null) {
                    view.layout(cellLeft, cellTop, cellLeft + widths[c], cellTop + heights[r]);
                }
                x += widths[c];
            }
            y += heights[r];
        }
    }

    private void clampOffsets() {
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight() - fixedWidth();
        int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom() - fixedHeight();
        int maxX = Math.max(0, sum(widths) - fixedWidth() - visibleWidth);
        int maxY = Math.max(0, sum(heights) - fixedHeight() - visibleHeight);
        offsetX = Math.max(0, Math.min(offsetX, maxX));
        offsetY = Math.max(0, Math.min(offsetY, maxY));
    }

    private void scrollBody(float dx, float dy) {
        int oldX = offsetX;
        int oldY = offsetY;
        offsetX += Math.round(dx);
        offsetY += Math.round(dy);
        clampOffsets();
        if (oldX != offsetX || oldY != offsetY) {
            positionCells();
            invalidate();
        }
    }

    /**
     * Draws each part clipped to its own area, so body cells never show through the fixed ones.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int fixedRight = left + fixedWidth();
        int fixedBottom = top + fixedHeight();
        long drawingTime = getDrawingTime();

        drawPart(canvas, 1, cells.length, 1, fixedRight, fixedBottom, right, bottom, drawingTime);
        drawPart(canvas, 0, 1, 1, fixedRight, top, right, fixedBottom, drawingTime);
        drawPart(canvas, 1, cells.length, 0, left, fixedBottom, fixedRight, bottom, drawingTime);
        drawPart(canvas, 0, 1, 0, left, top, fixedRight, fixedBottom, drawingTime);
    }

    /**
     * Draws rows fromRow to toRow - 1 of the cells, either the fixed column alone (fromColumn 0)
     * or all the others (fromColumn 1), inside the given clip.
     */
    private void drawPart(Canvas canvas, int fromRow, int toRow, int fromColumn,
                          int clipLeft, int clipTop, int clipRight, int clipBottom, long drawingTime) {
        if (clipLeft >= clipRight || clipTop >= clipBottom) return;
        canvas.save();
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        for (int r = fromRow; r < toRow && r < cells.length; r++) {
            int toColumn = fromColumn == 0 ? Math.min(1, cells[r].length) : cells[r].length;
            for (int c = fromColumn; c < toColumn; c++) {
                View view = cells[r][c];
                if (view == null) continue;
                // Cells wholly outside the clip are skipped.
                if (view.getRight() <= clipLeft || view.getLeft() >= clipRight
                        || view.getBottom() <= clipTop || view.getTop() >= clipBottom) continue;
                drawChild(canvas, view, drawingTime);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - lastX) > touchSlop
                        || Math.abs(event.getY() - lastY) > touchSlop)) {
                    startDragging();
                }
                if (dragging) {
                    scrollBody(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDragging() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }
}
