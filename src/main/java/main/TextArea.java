/*
 * A line-wrapping text area that registers an ActionRightClick mouse listener built around itself.
 */
package main;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;

class TextArea extends JTextArea {

    private MouseListener popupRightClick = new ActionRightClick(this);

    public TextArea() {
        this.addMouseListener(popupRightClick);
        this.setLineWrap(true);
    }

}
