// Stand-in for the web browser page that hosted the applet. The browser is not
// rebuilt: this does the page's part and no more. Each argument name=value is one
// <param> of the applet; the code base and document base are the current folder.
// It is the applet's stub, context and ActiveX site, whose client site hands out
// the page's document (a map of members whose hidden-named member "" is the
// window). Each line typed on standard input names a public method of the applet
// and its one string argument if any (PLAYBACK, PAUSE, STOP, OPEN b.dat), and the
// page calls it as page script would.
package browser;

import com.ms.activeX.ActiveXControlServices;
import com.ms.com.IServiceProvider;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.VPlayer;

public class AppletPage extends Panel implements ActiveXControlServices, AppletStub, AppletContext {
    public final VPlayer applet = new VPlayer();
    public final Map<String, Object> window = new HashMap<>();
    public final Frame frame = new Frame();
    private final Map<String, Object> document = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private final URL base;

    /** Lays out the page with the applet hidden in it, and shows the page. */
    public AppletPage(String... args) throws MalformedURLException {
        for (String arg : args) {
            int split = arg.indexOf('=');
            params.put(arg.substring(0, split), arg.substring(split + 1));
        }
        base = Paths.get("").toAbsolutePath().toUri().toURL();
        document.put("", window);
        applet.setStub(this);
        setLayout(null);
        setPreferredSize(new Dimension(400, 60));
        applet.setBounds(0, 0, 400, 60);
        applet.setVisible(false);
        add(applet);
        frame.add(this);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                applet.stop();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }

    /** Starts the applet as the browser does once the page is shown. */
    public void startApplet() {
        applet.init();
        applet.start();
        applet.setVisible(true);
    }

    public static void main(String[] args) throws Exception {
        AppletPage page = new AppletPage(args);
        page.startApplet();
        BufferedReader script = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = script.readLine()) != null; ) {
            String[] call = line.trim().split(" ", 2);
            try {
                if (call.length == 1)
                    VPlayer.class.getMethod(call[0]).invoke(page.applet);
                else
                    VPlayer.class.getMethod(call[0], String.class).invoke(page.applet, call[1]);
            } catch (Exception e) {
                System.out.println("page script: " + e);
            }
        }
    }

    public IServiceProvider getClientSite() {
        return (service, iid, result) -> result[0] = document;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void showDocument(URL url) {
        showDocument(url, "");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
