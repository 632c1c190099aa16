/*
 * Draws multi-line text in which segments written as <Topic|words> appear blue and underlined. A
 * mouse press on such a segment calls linkClicked on the nearest enclosing Page or JMDialog. One
 * routine, walk, serves three uses: painting when given a Graphics, computing the preferred size
 * as a side effect, and finding the link topic at a point. The left, top and bottom values are
 * pixel margins around the text.
 */
package dorladex.dorladex;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

// Text with "\n" line breaks and <Topic|words> links. A click on a link calls
// linkClicked(label, "Topic") of the Page or JMDialog that holds the label.
public class LinkLabel extends Canvas {
    private Vector lines = new Vector();
    private int left, top, bottom;
    private Dimension size = new Dimension();

    public LinkLabel(String text, int left, int top, int bottom) {
        StringTokenizer st = new StringTokenizer(text, "\n");
        while (st.hasMoreTokens()) {
            lines.addElement(st.nextToken());
        }
        this.left = left;
        this.top = top;
        this.bottom = bottom;
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    // Draws the text when g is given, measures it, and returns the topic of the link at x, y.
    private String walk(Graphics g, int x, int y) {
        FontMetrics fm = getFontMetrics(getFont());
        // base is the baseline of the current line; each line moves it down by the font height.
        int base = top + fm.getAscent();
        size.width = 0;
        for (int i = 0; i < lines.size(); i++, base += fm.getHeight()) {
            String line = (String) lines.elementAt(i);
            int px = left;
            while (line.length() > 0) {
                String topic = null;
                String words;
                int end;
                // A segment starting with '<' is a link ending at '>': for "<Net|network>x", end
                // is 13, topic is Net and words is network, leaving "x".
                if (line.charAt(0) == '<') {
                    end = line.indexOf('>') + 1;
                    topic = line.substring(1, line.indexOf('|'));
                    words = line.substring(line.indexOf('|') + 1, end - 1);
                } else {
                    // Plain text runs up to the next '<' or to the end of the line.
                    end = line.indexOf('<') < 0 ? line.length() : line.indexOf('<');
                    words = line.substring(0, end);
                }
                int w = fm.stringWidth(words);
                if (g != null) {
                    g.setColor(!isEnabled() ? Color.gray : topic != null ? Color.blue : Color.black);
                    g.drawString(words, px, base);
                    if (topic != null) {
                        g.drawLine(px, base + 1, px + w, base + 1);
                    }
                } else if (topic != null && x >= px && x < px + w && y >= base - fm.getAscent() && y < base + fm.getDescent()) {
                    return topic;
                }
                px += w;
                line = line.substring(end);
            }
            // The width adds a right margin equal to the left one.
            size.width = Math.max(size.width, px + left);
        }
        // After the loop base sits one line below the last, so two lines of height 15 with top 4
        // and bottom 4 give 4 + 30 + 4 = 38.
        size.height = base - fm.getAscent() + bottom;
        return null;
    }

    public Dimension getPreferredSize() {
        // walk fills size as it measures, so it must run before size is read.
        walk(null, -1, -1);
        return new Dimension(size.width, size.height);
    }

    public void paint(Graphics g) {
        walk(g, -1, -1);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        repaint();
    }

    protected void processMouseEvent(MouseEvent e) {
        // Only presses are hit-tested; the search stops at the first Page or JMDialog parent, and
        // the event still goes on to the superclass.
        String topic = e.getID() == MouseEvent.MOUSE_PRESSED ? walk(null, e.getX(), e.getY()) : null;
        for (Component c = getParent(); topic != null && c != null; c = c.getParent()) {
            if (c instanceof Page) {
                ((Page) c).linkClicked(this, topic);
                break;
            } else if (c instanceof JMDialog) {
                ((JMDialog) c).linkClicked(this, topic);
                break;
            }
        }
        super.processMouseEvent(e);
    }
}
