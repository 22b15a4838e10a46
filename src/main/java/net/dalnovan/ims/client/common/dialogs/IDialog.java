/*
 * Dialog contract: show at default or given position, hide, dispose, read result.
 */
package net.dalnovan.ims.client.common.dialogs;

public interface IDialog {
	Object showDialog();
	Object showDialog(int x, int y);
	void hideDailog();
	Object getValue();
	void disposeDialog();
}
