package dorladex.lrs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

// A panel with a frame drawn round its edge.
public class FramedArea extends Panel {
    public Insets getInsets() {
        // 10-pixel insets keep children clear of the frame line drawn 3 pixels in.
        return new Insets(10, 10, 10, 10);
    }

    public void paint(Graphics g) {
        g.setColor(Color.gray);
        // drawRect covers width + 1 pixels, so minus 7 leaves a 3-pixel margin on every side.
        g.drawRect(3, 3, getSize().width - 7, getSize().height - 7);
    }
}
