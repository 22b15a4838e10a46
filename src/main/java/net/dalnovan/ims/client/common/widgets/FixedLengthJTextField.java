/*
 * A JTextField backed by a FixedLengthPlainDocument of the given length, which also sets the
 * column count.
 */
package net.dalnovan.ims.client.common.widgets;

import javax.swing.JTextField;

public class FixedLengthJTextField extends JTextField {

    public FixedLengthJTextField(int length) {
        this(null, length);
    }

    public FixedLengthJTextField(String text, int length) {
        super(new FixedLengthPlainDocument(length), text, length);
    }
}
