/*
 * Swing panel that shows one image handed to its constructor. With no layout manager set,
 * paintComponent draws that image at a fixed offset inside the panel.
 */
package com.callarel.acadar.utilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class PanelLogo extends JPanel {

    private Image img;

    public PanelLogo(Image img)
    {
        this.img = img;
        this.setLayout(null);
    }

    private void initComponents() {
        this.setBackground(java.awt.Color.white);
        this.setMinimumSize(new Dimension(15, 22));
        this.setPreferredSize(new Dimension(15, 22));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 15, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 22, Short.MAX_VALUE)
        );
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // The image is drawn at x 320, y 10 with no ImageObserver. Only the image is painted,
        // because the superclass painting is not called here.
        g.drawImage(this.img, 320, 10, null);
    }
}
