/*
 * Creates each wizard page on first request and caches it by name, so later requests, such as
 * going back, return the same instance with its entries intact. Page classes are loaded by name
 * through reflection and wired to the server, this script and the window before layout and
 * defaults. Help text comes from the bundled help.properties, keyed by topic.
 */
package dorladex.dorladex;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import dorladex.dorladex.server.Server;

// Makes the wizard's pages, each once, and shows help.
public class Script {
    private Application application;
    private Server server;
    private String family;
    private Hashtable pages = new Hashtable();
    private Properties help = new Properties();

    public Script(Application application, Server server, String family) throws IOException {
        this.application = application;
        this.server = server;
        this.family = family;
        help.load(Script.class.getResourceAsStream("/help.properties"));
    }

    public String getFamily() {
        return family;
    }

    public Application getApplication() {
        return application;
    }

    public void showHelp(String topic) {
        ButtonDialog.Report(application, "Help", help.getProperty(topic, "There is no help on " + topic + "."));
    }

    // A bare name is a page of the family's package, a dotted one a class under "dorladex.".
    public Page getPage(String name) {
        Page page = (Page) pages.get(name);
        if (page == null) {
            // With family LRS, "Start" loads dorladex.lrs.Start, and "dorladex.FinalIntPage" loads
            // dorladex.dorladex.FinalIntPage.
            String className = name.indexOf('.') < 0
                ? "dorladex." + family.toLowerCase() + "." + name : "dorladex." + name;
            try {
                page = (Page) Class.forName(className).newInstance();
            } catch (Exception e) {
                Debug.report("No page " + className + ": " + e);
                // A failed load is reported on standard error and nothing is cached, so the next
                // request tries again.
                return null;
            }
            page.server = server;
            page.script = this;
            page.window = application;
            page.layoutPage();
            page.setDefaults();
            pages.put(name, page);
        }
        return page;
    }
}
