/*
 * Builds a non-resizable message dialog from a message, a message type that picks a look-and-feel
 * option-pane icon, and a button type that picks which buttons appear, with subclasses supplying
 * an optional input panel and its value. Both constructors store these settings and call
 * initComponents, which lays out icon, message, input and button panels in a BorderLayout. Each
 * button records a ReturnValue through setValue, which fires a RETURN_VALUE property change, and
 * then hides and disposes the dialog. showDialog clears the old value, packs and shows the dialog,
 * and returns whatever value was recorded.
 */
package net.dalnovan.ims.client.common.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

import org.jdesktop.swingx.JXPanel;

public abstract class AbstractMLDialog extends JDialog implements IDialog {
	/**
	 * Selects the buttons getButtonPanel builds; null and DEFAULT_TYPE give a lone OK button, and
	 * TEXT_TYPE gives the same OK and Cancel pair as OK_CANCEL_TYPE.
	 */
	public static enum ButtonType {
		DEFAULT_TYPE, YES_NO_TYPE, YES_NO_CANCEL_TYPE, OK_CANCEL_TYPE, OK_TYPE, YES_TYPE, CANCEL_TYPE, TEXT_TYPE
	};

	public static enum MessageType {
		DEFAULT_TYPE, ERROR_TYPE, WARNING_TYPE, INFO_TYPE, QUESTION_TYPE;
		
		/**
		 * Maps an int code to a message type: -1 default, 0 error, 1 info, 2 warning, 3 question,
		 * so codes do not follow declaration order; any other code returns null, which
		 * getIconPanel treats like DEFAULT_TYPE.
		 */
		public static MessageType valueOf(int value) {
			switch (value) {
				case -1: return DEFAULT_TYPE;
				case 0: return ERROR_TYPE;
				case 1: return INFO_TYPE;
				case 2: return WARNING_TYPE;
				case 3: return QUESTION_TYPE;
			}
			return null;
		}
	};

	/**
	 * CLOSED is recorded only when the window is closed through its frame while no button has set
	 * a value.
	 */
	public static enum ReturnValue {
		YES, NO, CANCEL, OK, CLOSED
	};

	/**
	 * Dialog result: null until a button or a window close sets it, and reset to null by each
	 * showDialog call.
	 */
	private Object value;
	private String message;
	private ButtonType buttonType;
	private MessageType msgType;

	/**
	 * Public and not final, and read when initComponents runs, so a change affects only dialogs
	 * built afterwards; it sets the right margin, the top margin and the gap between buttons.
	 */
	public static int DEFAULT_BUTTON_GAP = 15;
	/**
	 * Property name under which setValue reports result changes to property change listeners.
	 */
	public static final String RETURN_VALUE = "returnValue";

	/**
	 * 
	 * @param parentComponent
	 * @param isModal
	 */
	protected AbstractMLDialog(Frame parentComponent, boolean isModal, String title, String message, ButtonType buttonType,
			MessageType msgType) {
		// Settings are stored before initComponents because the icon, message and button panels
		// read them while being built.
		super(parentComponent, isModal);
		this.buttonType = buttonType;
		this.msgType = msgType;
		this.message = message;
		setTitle(title);
		setResizable(false);
		// initComponents calls the abstract getInputPanel here, so a subclass override runs before
		// the subclass's own constructor body and field initializers.
		initComponents();
		setTitleIcon(parentComponent);
	}

	/**
	 * 
	 * @param parentComponent
	 * @param isModal
	 */
	protected AbstractMLDialog(JDialog parentComponent, boolean isModal, String title, String message, ButtonType buttonType,
			MessageType msgType) {
		super(parentComponent, isModal);
		this.buttonType = buttonType;
		this.msgType = msgType;
		this.message = message;
		setTitle(title);
		setResizable(false);
		initComponents();
		setTitleIcon(parentComponent);
	}

	/**
	 * 
	 * @param parentComponent
	 */
	private void setTitleIcon(Frame parentComponent) {
		if (parentComponent != null && parentComponent.getIconImage() != null) {
			setIconImage(parentComponent.getIconImage());
		}
	}

	/**
	 * 
	 * @param parentComponent
	 */
	private void setTitleIcon(JDialog parentComponent) {
		if (parentComponent != null && parentComponent.getIconImages() != null && parentComponent.getIconImages().size() > 0) {
			setIconImage(parentComponent.getIconImages().get(0));
		}
	}

	public Object getValue() {
		return value;
	}

	public Object showDialog() {
		// Clearing first keeps a result from an earlier showing from being returned.
		value = null;
		pack();

		setLocationRelativeTo(getOwner());
		// For a modal dialog this blocks until the dialog is hidden, so the return below reads the
		// choice; a non-modal dialog returns at once, typically with null.
		setVisible(true);
		return getValue();
	}

	public Object showDialog(int x, int y) {
		value = null;
		pack();

		setLocation(x, y);
		setVisible(true);
		return getValue();
	}

	public void hideDailog() {
		// Hiding ends the blocking setVisible call in showDialog; dispose then releases the
		// window's native resources.
		setVisible(false);
		dispose();
	}

	/**
	 * initComponents
	 */
	private void initComponents() {
		Dimension boxDimension;
		setMinimumSize(new Dimension(300, 25));

		JXPanel panel = new JXPanel();
		setContentPane(panel);
		panel.setLayout(new BorderLayout());
		panel.setBackground(UIConstants.DIALOG_BG_COLOR);

		// iconPanel
		JPanel temPanel = getIconPanel();
		panel.add(temPanel, BorderLayout.WEST);

		// centerPane
		Box centerPane = new Box(BoxLayout.Y_AXIS);
		centerPane.setOpaque(false);
        centerPane.setMaximumSize(new Dimension(500, 600));
		
        temPanel = getMessagePanel();
        boxDimension = temPanel.getPreferredSize();
		centerPane.add(temPanel);

		// add input panel if required.
		if ((temPanel = getInputPanel()) != null) {
			centerPane.add(Box.createVerticalStrut(5));
			centerPane.add(temPanel);
			// Example: a message panel of 400x60 plus an input panel 30 high gives a center box of
			// 400x90; the width always stays that of the message panel.
			boxDimension = new Dimension(boxDimension.width, boxDimension.height + temPanel.getPreferredSize().height);
		}
		
		centerPane.setPreferredSize(boxDimension);

		// assemble components
		panel.add(Box.createHorizontalStrut(DEFAULT_BUTTON_GAP), BorderLayout.EAST);
		panel.add(Box.createVerticalStrut(DEFAULT_BUTTON_GAP), BorderLayout.NORTH);
		panel.add(centerPane, BorderLayout.CENTER);
		panel.add(getButtonPanel(), BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				// Set only when no button already chose a value, so a button's result is kept;
				// closing through the frame otherwise yields CLOSED.
				if (getValue() == null) {
					setValue(ReturnValue.CLOSED);
				}
			}
		});
	}

	/**
	 * 
	 * @param value
	 */
	protected void setValue(Object value) {
		Object oldValue = this.value;
		this.value = value;
		firePropertyChange(RETURN_VALUE, oldValue, this.value);
	}

	/**
	 * 
	 * @return
	 */
	protected JPanel getIconPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// 60x60 leaves room for an option-pane icon.
		panel.setPreferredSize(new Dimension(60, 60));
		panel.setOpaque(false);

		JLabel icon = new JLabel();
		// set icon.
		UIDefaults uiDefaults = UIManager.getDefaults();
		// Null or DEFAULT_TYPE shrinks the panel to a 15-pixel margin holding an empty label;
		// other types look their icon up in the current look and feel's defaults, and a missing
		// key leaves no icon.
		if (msgType == null || MessageType.DEFAULT_TYPE == msgType) {
			panel.setPreferredSize(new Dimension(15, 0));
		}
		else if (MessageType.ERROR_TYPE == msgType) {
			icon.setIcon((Icon) uiDefaults.get("OptionPane.errorIcon"));
		}
		else if (MessageType.WARNING_TYPE == msgType) {
			icon.setIcon((Icon) uiDefaults.get("OptionPane.warningIcon"));
		}
		else if (MessageType.INFO_TYPE == msgType) {
			icon.setIcon((Icon) uiDefaults.get("OptionPane.informationIcon"));
		}
		else if (MessageType.QUESTION_TYPE == msgType) {
			icon.setIcon((Icon) uiDefaults.get("OptionPane.questionIcon"));
		}
		
		panel.add(icon);
		return panel;
	}

	/**
	 * 
	 * @return
	 */
	protected JPanel getMessagePanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setMaximumSize(new Dimension(500, 900));

		StringBuilder builder = new StringBuilder();
		// Wrapping in html lets the label render markup in the message, such as <br> line breaks.
		builder.append("<html>");
		builder.append(message);
		builder.append("</html>");

		JLabel label = new JLabel(builder.toString());
		label.setForeground(UIConstants.DIALOG_FG_COLOR);
        // The estimate fixes the panel's preferred size, which initComponents reads to size the
        // center box.
        Dimension dim = caculatedPreferedDimension(label);
        panel.setPreferredSize(dim);
		panel.add(label);

		return panel;
	}
	
	/**
	 * Estimates the size needed to show the message wrapped at a width of at most 500 pixels.
	 * 
	 * @param label
	 */
	private Dimension caculatedPreferedDimension(JLabel label) {
		int prefWidth = 0;
        FontMetrics fm = label.getFontMetrics(label.getFont());
        // message + 5 is string concatenation, so this measures the whole message with the
        // character 5 appended, capped at 500 pixels; height starts at two lines and gains one per
        // wrap.
        prefWidth = Math.min(500, fm.stringWidth(message + 5));
        int lineHeight = fm.getHeight();
        int prefHeight = lineHeight * 2;
        String[] words = message.split(" ");
        int maxLineWidth = 0;
        int currX = 0;
        for (String word : words) {
                // Each word is measured with a trailing space, and any markup counts toward the
                // width as plain text.
                int wordWidth = fm.stringWidth(word + " ");
                // A word wraps when adding it would reach or pass the width, or when it contains
                // <br>; the width of the finished line is recorded and the word then starts the
                // new line.
                if (currX + wordWidth >= prefWidth || word.contains("<br>")) {
                        prefHeight += lineHeight;
                        if(maxLineWidth<currX){
                                maxLineWidth=currX;
                        }
                        currX = 0;
                }
                currX += wordWidth;
        }
        // Example with 16-pixel lines and ten words 120 pixels wide: lines of 480, 480 and 240
        // give two wraps, so the result is 480x64; with no wrap the single-line width is kept.
        if (maxLineWidth!=0 && maxLineWidth<prefWidth){
                prefWidth = maxLineWidth;
        }
        return new Dimension(prefWidth, prefHeight);
	}

	/**
	 * 
	 * @return
	 */
	protected JPanel getButtonPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setPreferredSize(new Dimension(250, 50));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());

		if (buttonType == null || ButtonType.DEFAULT_TYPE == buttonType) {
			panel.add(getOkButton());
		}
		else if (ButtonType.YES_NO_CANCEL_TYPE == buttonType) {
			panel.add(getYesButton());
			panel.add(Box.createHorizontalStrut(DEFAULT_BUTTON_GAP));
			panel.add(getNoButton());
			panel.add(Box.createHorizontalStrut(DEFAULT_BUTTON_GAP));
			panel.add(getCancelButton());
		}
		else if (ButtonType.YES_NO_TYPE == buttonType) {
			panel.add(getYesButton());
			panel.add(Box.createHorizontalStrut(DEFAULT_BUTTON_GAP));
			panel.add(getNoButton());
		}
		else if (ButtonType.OK_CANCEL_TYPE == buttonType) {
			panel.add(getOkButton());
			panel.add(Box.createHorizontalStrut(DEFAULT_BUTTON_GAP));
			panel.add(getCancelButton());
		}
		else if (ButtonType.OK_TYPE == buttonType) {
			panel.add(getOkButton());
		}
		else if (ButtonType.YES_TYPE == buttonType) {
			panel.add(getYesButton());
		}
		else if (ButtonType.CANCEL_TYPE == buttonType) {
			panel.add(getCancelButton());
		}
		else if (ButtonType.TEXT_TYPE == buttonType) {
			panel.add(getOkButton());
			panel.add(Box.createHorizontalStrut(DEFAULT_BUTTON_GAP));
			panel.add(getCancelButton());
		}
		panel.add(Box.createHorizontalGlue());
		return panel;
	}

	/**
	 * 
	 * @return
	 */
	protected ButtonType getButtonType() {
		return buttonType;
	}

	/**
	 * 
	 * @return
	 */
	private JButton getOkButton() {
		// Each button records its ReturnValue before hiding, so the value is already set when the
		// blocked showDialog call resumes and reads it.
		JButton greenButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
		greenButton.setText(I18NUtils.getString("ui.button.ok"));
		greenButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
		greenButton.setForeground(UIConstants.BUTTON_FG_COLOR);
		greenButton.setAlignmentY(0.5f);
		greenButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setValue(ReturnValue.OK);
				hideDailog();
			}
		});
		return greenButton;
	}

	/**
	 * 
	 * @return
	 */
	private JButton getCancelButton() {
		JButton redButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
		redButton.setText(I18NUtils.getString("ui.button.cancel"));
		redButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
		redButton.setAlignmentY(0.5f);
		redButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setValue(ReturnValue.CANCEL);
				hideDailog();
			}
		});
		return redButton;
	}

	/**
	 * 
	 * @return
	 */
	private JButton getYesButton() {
		JButton greenButton = new ImageButton(IwsImages.YES);
		greenButton.setAlignmentY(0.5f);
		greenButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setValue(ReturnValue.YES);
				hideDailog();
			}
		});
		return greenButton;
	}

	/**
	 * 
	 * @return
	 */
	private JButton getNoButton() {
		JButton redButton = new ImageButton(IwsImages.NO);
		redButton.setAlignmentY(0.5f);
		redButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setValue(ReturnValue.NO);
				hideDailog();
			}
		});
		return redButton;
	}

	public void disposeDialog() {
		dispose();
	}

	/**
	 * 
	 * @return
	 */
	public abstract JPanel getInputPanel();

	/**
	 * 
	 * @return
	 */
	public abstract Object getInputValue();
}
