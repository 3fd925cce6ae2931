/*
 * Starts one headless office for the whole class, with a fresh temporary profile and a UNO socket,
 * and connects to it before any test runs. Each test loads text into a new Writer document and
 * opens the correction window through Main.trigger, just as the menu does. It then presses
 * buttons, read by reflection from the window's private fields, and answers dialogs by their
 * button text. Because the window and dialogs appear through the Swing event queue, every check
 * polls with waitUntil. The office, its context and the engine command are shared, so closeAll has
 * to restore them after each test.
 */
package com.callarel.acadar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callarel.acadar.utilities.TextProcessor;
import com.callarel.acadar.utilities.XeCore;
import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.frame.Desktop;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the correction window, run as Writer runs them: a document in a headless office
 * reached over UNO, Main.trigger with that office's context, and the engine stand-in.
 */
public class JobsTest {

    /**
     * The command that XeCore.restartService reads from the acadar.engine property; closeAll sets
     * it again because unreachableEngineShowsErrorAndCloses blanks it.
     */
    static final String ENGINE = "python3 stubs/engine.py";
    static Process office;
    static XComponentContext context;
    XTextDocument doc;
    Iface iface;

    @BeforeClass
    public static void startOffice() throws Exception {
        File profile = Files.createTempDirectory("acadar-profile").toFile();
        // The user installation points at the new temporary directory, so the office never runs on
        // an existing profile.
        office = new ProcessBuilder("soffice", "--headless", "--norestore", "-env:UserInstallation=" + profile.toURI(),
                "--accept=socket,host=localhost,port=2083;urp;").inheritIO().start();
        XComponentContext local = Bootstrap.createInitialComponentContext(null);
        // Polls every 100 ms until the office accepts the connection; on the 601st failure (i ==
        // 600, about a minute) the last NoConnectException is rethrown.
        for (int i = 0; context == null; i++) {
            try {
                context = UnoRuntime.queryInterface(XComponentContext.class, UnoUrlResolver.create(local)
                        .resolve("uno:socket,host=localhost,port=2083;urp;StarOffice.ComponentContext"));
            } catch (NoConnectException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // Set before any test, so the engine started by the window finds its command.
        System.setProperty("acadar.engine", ENGINE);
    }

    @AfterClass
    public static void stopOffice() {
        office.destroy();
    }

    @After
    public void closeAll() throws Exception {
        // Sends WINDOW_CLOSING to every showing window on the event thread, as the close box
        // would, so the window's own closing steps run.
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                EventQueue.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
            }
        }
        // Main.trigger ignores start while ifaceOpen is set, so the next test's open would time
        // out if this flag were still set.
        waitUntil(() -> !Main.ifaceOpen);
        if (doc != null) {
            // Closes the document so that documents don't pile up in the office shared by every
            // test.
            UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
        }
        System.setProperty("acadar.engine", ENGINE);
    }

    XTextDocument load(String text) throws Exception {
        XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, Desktop.create(context));
        // "_blank" opens a new Writer document; it is kept in doc so that closeAll can close it.
        doc = UnoRuntime.queryInterface(XTextDocument.class,
                loader.loadComponentFromURL("private:factory/swriter", "_blank", 0, new PropertyValue[0]));
        doc.getText().setString(text);
        return doc;
    }

    /** Loads the text into a new document and opens the window from the menu's start entry. */
    void open(String text) throws Exception {
        load(text);
        // Relies on the document just loaded being the desktop's current component, since Main
        // asks the desktop for it.
        new Main(context).trigger("start");
        // Main shows the window through invokeLater, so the window may not exist yet when trigger
        // returns.
        waitUntil(() -> showing(Iface.class) != null);
        iface = showing(Iface.class);
    }

    /**
     * Returns the first showing window of the type, or null when there is none.
     */
    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 601 times, 100 ms apart, then fails the test with "timed out".
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 600) {
                fail("timed out");
            }
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        java.lang.reflect.Field f = Iface.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(iface);
    }

    void click(String button) throws Exception {
        AbstractButton b = field(button);
        // Uses invokeLater rather than invokeAndWait, so a modal dialog opened by the click cannot
        // block the test thread before answer reaches it.
        EventQueue.invokeLater(b::doClick);
    }

    /**
     * Searches depth first through nested containers for a button whose text matches exactly;
     * returns null when there is none.
     */
    static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            AbstractButton found = child instanceof Container ? find((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a dialog with the button and presses it, as the user answers it. */
    static void answer(String text) throws Exception {
        waitUntil(() -> showing(JDialog.class) != null && find(showing(JDialog.class), text) != null);
        AbstractButton b = find(showing(JDialog.class), text);
        EventQueue.invokeLater(b::doClick);
        // Waits for the button to hide, so the next answer call cannot press the same dialog
        // again.
        waitUntil(() -> !b.isShowing());
    }

    /** Waits until the window shows an error with this text selected in the Original field. */
    void waitError(String word) throws Exception {
        JTextField sentence = field("txtCurrentSentence");
        AbstractButton replace = field("btoReplace");
        // An error counts as shown only when Replace is enabled and the selection in the Original
        // field is exactly the word.
        waitUntil(() -> replace.isEnabled() && word.equals(sentence.getSelectedText()));
    }

    String text(String name) throws Exception {
        return this.<JTextComponent>field(name).getText();
    }

    @Test
    public void startReachesFirstError() throws Exception {
        open("El perro kome en la kasa. Todo est\u00e1 bien.");
        click("btoStart");
        // Answering "Sí" to the question that Start asks begins at the document's start;
        // startNoBeginsAtCurrentSentence covers "No".
        answer("S\u00ed");
        waitError("kome");
        // The sentence field holds the text up to the period, without it.
        assertEquals("El perro kome en la kasa", text("txtCurrentSentence"));
        assertEquals("come", text("txtSubstitute"));
        assertEquals("come", this.<JList>field("lstSuggestion").getModel().getElementAt(0));
        assertTrue(text("txtMotivacion").contains("kome"));
    }

    @Test
    public void startGoesThroughLongTextWithoutErrors() throws Exception {
        // 30000 comma-separated pieces that hold no words come before the only error, so the pass
        // has to walk through them all to reach "kome".
        open(" ,".repeat(30000) + " El perro kome.");
        click("btoStart");
        answer("S\u00ed");
        waitError("kome");
    }

    /**
     * True when anything accepts a connection on localhost port 3551, which the tests take as the
     * engine running.
     */
    static boolean engineListening() {
        try (Socket s = new Socket("localhost", 3551)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    String documentText() {
        return doc.getText().getString();
    }

    @Test
    public void openingShowsOneWindowAndStartsEngine() throws Exception {
        open("Todo est\u00e1 bien.");
        waitUntil(JobsTest::engineListening);
        new Main(context).trigger("start");
        // The empty task runs after every event queued before it, so a second window queued by the
        // repeated trigger would already be showing; ifaceOpen must keep the count at 1.
        EventQueue.invokeAndWait(() -> { });
        int windows = 0;
        for (Frame f : Frame.getFrames()) {
            windows += f instanceof Iface && f.isShowing() ? 1 : 0;
        }
        assertEquals(1, windows);
    }

    @Test
    public void pickingSuggestionFillsSubstitute() throws Exception {
        startReachesFirstError();
        JList list = field("lstSuggestion");
        // Index 1 assumes the engine offered at least two suggestions for "kome".
        EventQueue.invokeAndWait(() -> list.setSelectedIndex(1));
        assertEquals(list.getModel().getElementAt(1), text("txtSubstitute"));
    }

    @Test
    public void replaceWritesDocumentAndGoesOn() throws Exception {
        startReachesFirstError();
        click("btoReplace");
        waitError("kasa");
        // Only "kome" changes in the document; the pass then moves on to "kasa" in the same
        // sentence.
        assertEquals("El perro come en la kasa. Todo est\u00e1 bien.", documentText());
    }

    @Test
    public void replaceAndStopWaitsForContinue() throws Exception {
        startReachesFirstError();
        click("btoReplaceNStop");
        AbstractButton resume = field("btoContinue");
        // Replace and stop writes the change, then waits with Replace disabled until Continue is
        // pressed.
        waitUntil(resume::isEnabled);
        assertFalse(this.<AbstractButton>field("btoReplace").isEnabled());
        assertEquals("El perro come en la kasa. Todo est\u00e1 bien.", documentText());
        click("btoContinue");
        waitError("kasa");
    }

    @Test
    public void ignoreSkipsOnce() throws Exception {
        startReachesFirstError();
        click("btoIgnore");
        waitError("kasa");
        assertEquals("El perro kome en la kasa. Todo est\u00e1 bien.", documentText());
    }

    @Test
    public void engineFailingOnRecheckLetsUserContinue() throws Exception {
        startReachesFirstError();
        // With the engine stopped, the recheck after Ignore fails; the window must still enable
        // Continue and stop the busy bar.
        XeCore.kill();
        click("btoIgnore");
        AbstractButton resume = field("btoContinue");
        waitUntil(resume::isEnabled);
        assertFalse(this.<JProgressBar>field("barProgress").isIndeterminate());
        click("btoContinue");
        waitError("kasa");
    }

    @Test
    public void ignoreKeepsWordsThatHoldTheError() throws Exception {
        open("El perr y el perrro.");
        click("btoStart");
        answer("S\u00ed");
        // "perr" is the start of "perrro", so ignoring the first word must not skip the second,
        // which contains it.
        waitError("perr");
        click("btoIgnore");
        waitError("perrro");
    }

    @Test
    public void ignoreAllSkipsRestOfPass() throws Exception {
        open("La kasa es bonita. Otra kasa kome.");
        click("btoStart");
        answer("S\u00ed");
        waitError("kasa");
        click("btoIgnoreAll");
        // The rest of a sentence with an ignored error is still checked.
        waitError("kome");
        click("btoIgnore");
        // Ignoring the last error ends the pass, and this "Sí" starts a new pass from the top.
        answer("S\u00ed");
        // The restart cleared the list, so the first one stops the pass again.
        waitError("kasa");
        assertEquals("La kasa es bonita", text("txtCurrentSentence"));
    }

    @Test
    public void endOfTextAsksToStartAgain() throws Exception {
        open("Mi perro kome.");
        click("btoStart");
        answer("S\u00ed");
        waitError("kome");
        // Each pass over "Mi perro kome." ends after one error: "Sí" starts another pass, while
        // "No" closes the window and clears ifaceOpen.
        click("btoIgnore");
        answer("S\u00ed");
        waitError("kome");
        click("btoIgnore");
        answer("No");
        waitUntil(() -> !iface.isShowing());
        assertFalse(Main.ifaceOpen);
    }

    @Test
    public void closingStopsEngine() throws Exception {
        open("Todo est\u00e1 bien.");
        waitUntil(JobsTest::engineListening);
        // invokeAndWait lets the closing handler finish first; the checks that follow don't poll,
        // so the engine has to be stopped by the time the close returns.
        EventQueue.invokeAndWait(() -> iface.dispatchEvent(new WindowEvent(iface, WindowEvent.WINDOW_CLOSING)));
        assertFalse(Main.ifaceOpen);
        assertFalse(engineListening());
        new Main(context).trigger("start");
        waitUntil(() -> showing(Iface.class) != null);
    }

    @Test
    public void aboutShowsAboutBox() throws Exception {
        new Main(context).trigger("about");
        waitUntil(() -> showing(AboutExeria.class) != null);
        assertEquals("Acerca de Acadar", showing(AboutExeria.class).getTitle());
    }

    @Test
    public void unreachableEngineShowsErrorAndCloses() throws Exception {
        // An empty command makes XeCore start no engine; the window must show an error dialog,
        // answered with the look and feel's own OK text, and then close.
        System.setProperty("acadar.engine", "");
        open("Mi perro kome.");
        click("btoStart");
        answer("S\u00ed");
        answer(javax.swing.UIManager.getString("OptionPane.okButtonText"));
        waitUntil(() -> !iface.isShowing());
        assertFalse(Main.ifaceOpen);
    }

    @Test
    public void startNoBeginsAtCurrentSentence() throws Exception {
        open("El perro kome. La kasa es bonita.");
        XModel model = UnoRuntime.queryInterface(XModel.class, doc);
        // Puts the view cursor at the end of the text, inside the second sentence, so answering
        // "No" skips "kome" and stops first at "kasa".
        UnoRuntime.queryInterface(XTextViewCursorSupplier.class, model.getCurrentController()).getViewCursor().gotoEnd(false);
        click("btoStart");
        answer("No");
        waitError("kasa");
    }

    @Test(timeout = 60000)
    public void walkSplitsOnPunctuationAndSkipsEmptySentences() throws Exception {
        // \r splits paragraphs: "¿?" holds only punctuation and the next paragraph is empty, so
        // both give nothing. The comma and period split the rest, and the leading space of "
        // mundo" is kept.
        TextProcessor tp = new TextProcessor(load("Hola, mundo.\r\u00bf?\r\rAdi\u00f3s."));
        tp.goToStart();
        List<String> fragments = new ArrayList<>();
        for (String f; (f = tp.getNextSentence()) != null; ) {
            fragments.add(f);
        }
        assertEquals(Arrays.asList("Hola", " mundo", "Adi\u00f3s"), fragments);
    }
}
