/*
 * Extends MlGrid with rows kept in its inherited rows vector as String arrays, one cell per column
 * width. A parallel vector holds one attached object per row. Adding and deleting rows changes
 * both vectors together so their indices stay aligned, then calls rowsChanged. Selection is a
 * single row index, -1 for none.
 */
package dorladex.dorladex;

import java.util.StringTokenizer;
import java.util.Vector;

import mlsoft.mct.MlGrid;

// A grid of strings with one object attached to each row.
public class Table extends MlGrid {
    private Vector objects = new Vector();

    // In a header, "\n" breaks the line and "|" is dropped.
    public Table(int columns, int[] widthsInChars, String[] headers, int selectionPolicy, long flags) {
        widths = widthsInChars;
        headings = new String[columns][];
        for (int i = 0; i < columns; i++) {
            // Both newline and '|' are delimiters, so "Port|\nName" gives the lines Port and Name,
            // and empty parts vanish.
            StringTokenizer st = new StringTokenizer(headers[i], "\n|");
            headings[i] = new String[st.countTokens()];
            for (int j = 0; j < headings[i].length; j++) {
                headings[i][j] = st.nextToken();
            }
        }
    }

    public void setVisibleRowCount(int count) {
        visibleRows = count;
        rowsChanged();
    }

    public int countRows() {
        return rows.size();
    }

    public String getCellString(int row, int column) {
        return ((String[]) rows.elementAt(row))[column];
    }

    public void setCellString(int row, int column, String value) {
        ((String[]) rows.elementAt(row))[column] = value;
        repaint();
    }

    public void addRows(int count) {
        for (int i = 0; i < count; i++) {
            // Each new row gets one empty string per column width, so the row length follows
            // widthsInChars.
            String[] cells = new String[widths.length];
            for (int j = 0; j < cells.length; j++) {
                cells[j] = "";
            }
            rows.addElement(cells);
            objects.addElement(null);
        }
        rowsChanged();
    }

    public void deleteRows(int row, int count) {
        for (int i = 0; i < count; i++) {
            // Removing at the same index count times deletes rows row through row + count - 1. The
            // selection is cleared because later indices shift.
            rows.removeElementAt(row);
            objects.removeElementAt(row);
        }
        selectedRow = -1;
        rowsChanged();
    }

    public void attachObject(int row, Object object) {
        objects.setElementAt(object, row);
    }

    public Object getAttachedObject(int row) {
        return objects.elementAt(row);
    }

    // null when no row is selected
    public int[] getSelectedRows() {
        return selectedRow < 0 ? null : new int[] {selectedRow};
    }

    public int getSelectedRow() {
        return selectedRow;
    }
}
