/*
 * Stand-in for Microline's grid component, mlsoft.mct.MlGrid, which no registry serves.
 * A small working replacement with only the members that dorladex.dorladex.Table uses: it draws
 * the heading row and the cells, selects a row on a click and then posts a 1.0 Event with id 5005;
 * a click below the rows clears the selection and posts id 5016.
 */
package mlsoft.mct;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class MlGrid extends Panel implements AdjustmentListener {
    protected Vector rows = new Vector();  // a String[] for each row
    protected String[][] headings;         // the lines of each column's heading
    protected int[] widths;                // in characters
    protected int visibleRows = 1;
    protected int selectedRow = -1;
    private int headingColumns;
    private Scrollbar bar = new Scrollbar();

    public MlGrid() {
        setLayout(new BorderLayout());
        add("East", bar);
        bar.addAdjustmentListener(this);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    // The leading columns are drawn as headings.
    public void setHeadingColumns(int count) {
        headingColumns = count;
        repaint();
    }

    public void selectRow(int row) {
        selectedRow = row;
        if (row >= 0 && (row < bar.getValue() || row >= bar.getValue() + visibleRows)) {
            bar.setValue(row);
        }
        repaint();
        postEvent(new Event(this, row < 0 ? 5016 : 5005, null));
    }

    protected void rowsChanged() {
        bar.setValues(bar.getValue(), visibleRows, 0, Math.max(rows.size(), visibleRows));
        repaint();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        repaint();
    }

    private int headingHeight(FontMetrics fm) {
        int lines = 1;
        for (int i = 0; i < headings.length; i++) {
            lines = Math.max(lines, headings[i].length);
        }
        return lines * fm.getHeight() + 4;
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int width = bar.getPreferredSize().width;
        for (int i = 0; i < widths.length; i++) {
            width += widths[i] * fm.charWidth('0');
        }
        return new Dimension(width, headingHeight(fm) + visibleRows * (fm.getHeight() + 4));
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int rowHeight = fm.getHeight() + 4;
        int top = headingHeight(fm);
        int first = bar.getValue();
        g.setColor(Color.white);
        g.fillRect(0, top, getSize().width, visibleRows * rowHeight);
        for (int c = 0, x = 0; c < widths.length; c++) {
            int w = widths[c] * fm.charWidth('0');
            g.setColor(Color.lightGray);
            g.fillRect(x, 0, w, top);
            g.setColor(Color.black);
            for (int l = 0; l < headings[c].length; l++) {
                g.drawString(headings[c][l], x + 3, 2 + fm.getAscent() + l * fm.getHeight());
            }
            for (int r = first; r < rows.size() && r < first + visibleRows; r++) {
                int y = top + (r - first) * rowHeight;
                g.setColor(r == selectedRow ? Color.blue : c < headingColumns ? Color.lightGray : Color.white);
                g.fillRect(x, y, w, rowHeight);
                g.setColor(r == selectedRow ? Color.white : Color.black);
                g.drawString(((String[]) rows.elementAt(r))[c], x + 3, y + 2 + fm.getAscent());
            }
            g.setColor(Color.gray);
            g.drawRect(x, 0, w, top + visibleRows * rowHeight - 1);
            x += w;
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        FontMetrics fm = getFontMetrics(getFont());
        int y = e.getY() - headingHeight(fm);
        if (e.getID() == MouseEvent.MOUSE_PRESSED && y >= 0) {
            int row = bar.getValue() + y / (fm.getHeight() + 4);
            selectRow(row < rows.size() ? row : -1);
        }
        super.processMouseEvent(e);
    }
}
