/*
 * Shows a fixed-size dialog that holds a single logo image on a white panel. The title comes from
 * the acadar resource bundle. The constructor calls initComponents, which loads the image from the
 * classpath, places the label in the panel and the panel in the content pane with GroupLayout,
 * then packs the window.
 */
package com.callarel.acadar;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class AboutExeria extends JDialog {
    private JPanel jPanel1;
    private JLabel jLabel1;

    /**
     * The modal flag passed here does not last, because initComponents then calls setModal(true),
     * so the dialog is always modal.
     */
    public AboutExeria (java.awt.Frame parent, boolean modal) {
        super (parent, modal);
        setAlwaysOnTop (true);
        initComponents ();
    }


    private void initComponents () {

        jPanel1 = new JPanel ();
        jLabel1 = new JLabel ();

        setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
        // The same bundle key supplies both the window title and the accessible name set at the
        // end of this method.
        ResourceBundle bundle = ResourceBundle.getBundle ("com/callarel/acadar/resources/acadar");
        setTitle (bundle.getString ("dlgTitle.text"));
        setAlwaysOnTop (true);
        setModal (true);
        setResizable (false);
        jPanel1.setBackground (Color.white);

        jLabel1.setIcon (new ImageIcon (this.getClass ().getResource ("/com/callarel/acadar/img/logo_text.png")));

        GroupLayout jPanel1Layout = new GroupLayout (jPanel1);
        jPanel1.setLayout (jPanel1Layout);
        // The label asks for 645 by 326 pixels and may grow up to Short.MAX_VALUE. The panel, and
        // so the dialog, takes its preferred size from the label.
        jPanel1Layout.setHorizontalGroup (
                jPanel1Layout.createParallelGroup (GroupLayout.LEADING)
                .add (GroupLayout.TRAILING, jLabel1, GroupLayout.DEFAULT_SIZE, 645, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup (
                jPanel1Layout.createParallelGroup (GroupLayout.LEADING)
                .add (jLabel1, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout (getContentPane ());
        getContentPane ().setLayout (layout);
        layout.setHorizontalGroup (
                layout.createParallelGroup (GroupLayout.LEADING)
                .add (GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup (
                layout.createParallelGroup (GroupLayout.LEADING)
                .add (GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        getAccessibleContext ().setAccessibleName (bundle.getString ("dlgTitle.text"));
        // pack sizes the dialog to those preferred sizes. Because setResizable(false) was called,
        // this is the size the user sees.
        pack ();
    }


}
