package com.callarel.acadar;

import com.sun.star.frame.Desktop;
import com.sun.star.lang.XSingleComponentFactory;
import com.sun.star.lib.uno.helper.Factory;
import com.sun.star.lib.uno.helper.WeakBase;
import com.sun.star.task.XJobExecutor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.awt.EventQueue;

/**
 * Start of the extension. Writer's menu entries (Addons.xcu) call trigger with "start", which
 * opens the correction window on the current text document, or "about", which shows the about
 * box.
 */
public class Main extends WeakBase implements XJobExecutor {

    /** Set while a correction window is open; Iface.exitAcadar clears it. */
    public static boolean ifaceOpen = false;

    private final XComponentContext xContext;

    public Main(XComponentContext xContext) {
        this.xContext = xContext;
    }

    public void trigger(String action) {
        if ("about".equals(action)) {
            EventQueue.invokeLater(() -> new AboutExeria(null, true).setVisible(true));
        } else if ("start".equals(action) && !ifaceOpen) {
            final XTextDocument xTextDoc = UnoRuntime.queryInterface(XTextDocument.class,
                    Desktop.create(xContext).getCurrentComponent());
            if (xTextDoc != null) {
                ifaceOpen = true;
                EventQueue.invokeLater(() -> new Iface(xTextDoc).setVisible(true));
            }
        }
    }

    /** Asked for by the office's Java loader. */
    public static XSingleComponentFactory __getComponentFactory(String implName) {
        if (Main.class.getName().equals(implName)) {
            return Factory.createComponentFactory(Main.class, new String[]{Main.class.getName()});
        }
        return null;
    }
}
