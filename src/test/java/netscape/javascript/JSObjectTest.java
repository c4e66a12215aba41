/*
 * Drives the applet's JSObject through AppletPage, whose client site hands out a map as the page's
 * document. A page made with no parameters is refused by getWindow. Members set on the window come
 * back through Variant tags: an int as a double, a map as a nested JSObject, an absent member as
 * an empty string. Calls run Function members of the window map; eval's script is printed instead.
 */
package netscape.javascript;

import static org.junit.Assert.*;

import browser.AppletPage;
import com.ms.com.ComFailException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.function.Function;
import org.junit.After;
import org.junit.Test;

/** The applet's own JSObject, through the COM stand-ins to the page stand-in's objects. */
public class JSObjectTest {
    AppletPage page;

    /**
     * Every test assigns page first, so disposing its frame closes the window AppletPage showed.
     */
    @After public void closePage() {
        page.frame.dispose();
    }

    @Test public void getWindowRefusesAPageThatDidNotAllowScript() throws Exception {
        page = new AppletPage();
        assertThrows(JSException.class, () -> JSObject.getWindow(page.applet));
    }

    @Test public void membersRoundTripAsJavaTypes() throws Exception {
        page = new AppletPage("=voice.dat");
        JSObject window = JSObject.getWindow(page.applet);
        window.setMember("text", "hello");
        window.setMember("number", 3);
        window.setMember("flag", true);
        window.setMember("frame", new HashMap<>());
        assertEquals("hello", window.getMember("text"));
        // Variant tags every Number as a double, so the int 3 comes back as 3.0.
        assertEquals(3.0, window.getMember("number"));
        assertEquals(Boolean.TRUE, window.getMember("flag"));
        JSObject frame = (JSObject) window.getMember("frame");
        frame.setMember("name", "inner");
        assertEquals("inner", frame.getMember("name"));
        // Reading a member the window lacks gives an empty string, not an exception.
        assertEquals("", window.getMember("missing"));
    }

    @Test public void callsReachThePageAndItsFailuresReachTheCaller() throws Exception {
        page = new AppletPage("=voice.dat");
        // Dispatch calls a Function member with the argument array and wraps the result, so 2 * 4
        // returns as 8.0.
        page.window.put("twice", (Function<Object[], Object>) args -> 2 * (Integer) args[0]);
        page.window.put("broken", (Function<Object[], Object>) args -> { throw new IllegalStateException(); });
        JSObject window = JSObject.getWindow(page.applet);
        assertEquals(8.0, window.call("twice", new Object[] { 4 }));
        // An exception inside a page function is rethrown by Dispatch as ComFailException.
        assertThrows(ComFailException.class, () -> window.call("broken", new Object[0]));

        // Dispatch prints eval's script to standard output, so System.out is swapped for a buffer
        // and restored in finally for later tests.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("", window.eval("alert(1)"));
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("alert(1)"));
    }
}
