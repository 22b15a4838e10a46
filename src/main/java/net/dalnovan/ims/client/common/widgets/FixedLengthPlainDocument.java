package net.dalnovan.ims.client.common.widgets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain text document that takes no more than a fixed number of characters;
 * an insert that would go beyond it is cut to what still fits.
 */
public class FixedLengthPlainDocument extends PlainDocument {

	private int maxLength;

	public FixedLengthPlainDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		int room = maxLength - getLength();
		if (room <= 0) {
			return;
		}
		super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
	}
}
