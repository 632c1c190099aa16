/*
 * A plain AWT panel that adds no behaviour of its own.
 */
package dorladex.dorladex;

import java.awt.Panel;

public class ConditionalPanel extends Panel {
}
