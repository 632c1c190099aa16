/*
 * Base of the wizard pages. Script fills in server, script and window, then calls layoutPage and
 * setDefaults. Application checks validateInputs before asking nextPage, and FinalIntPage calls
 * generateConfiguration on each page passed. handleEvent routes button actions to buttonClicked
 * and all other events to handleUserAction. Also converts comma-separated integer lists to and
 * from arrays.
 */
package dorladex.dorladex;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.util.StringTokenizer;

import dorladex.dorladex.server.Server;

// A page of the wizard. Script.getPage sets its fields, then lays it out.
public abstract class Page extends Panel {
    public Server server;
    public Script script;
    public Frame window;

    public abstract void layoutPage();

    public abstract String getDisplayName();

    // The page that Next leads to; null on the last page.
    public abstract Page nextPage();

    public boolean validateInputs() {
        return true;
    }

    public void generateConfiguration() {
    }

    public void setDefaults() {
    }

    public void buttonClicked(Object target, String label) {
    }

    public void handleUserAction(Event e) {
    }

    public void linkClicked(Object target, String topic) {
        script.showHelp(topic);
    }

    public Page getPage(String name) {
        return script.getPage(name);
    }

    public boolean handleEvent(Event e) {
        // Returning true marks button actions handled, so they are not passed on to the containers
        // above the page.
        if (e.id == Event.ACTION_EVENT && e.target instanceof Button) {
            buttonClicked(e.target, ((Button) e.target).getLabel());
            return true;
        }
        handleUserAction(e);
        return super.handleEvent(e);
    }

    // "1,3,4" -> {1, 3, 4}; null for null or "".
    public static int[] convertIntListStringToArray(String list) {
        if (list == null || list.length() == 0) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(list, ",");
        // countTokens sizes the array, and each token is trimmed, so " 1, 3" gives {1, 3}; a token
        // that is not a number throws NumberFormatException.
        int[] result = new int[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(st.nextToken().trim());
        }
        return result;
    }

    // {"1", "3"} -> "1,3"; "" for null.
    public static String convertStringArrayToIntListString(String[] list) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; list != null && i < list.length; i++) {
            if (i > 0) {
                result.append(',');
            }
            result.append(list[i]);
        }
        return result.toString();
    }
}
