/*
 * Shows a block of text, with an optional icon on its right, and measures and draws it through
 * TextMeasureCache within the width that availableWidth allows. When the text-box mode is on, a
 * key press other than codes 1 and 6 replaces the display with a TextBox. Its OK and Back commands
 * come back to commandAction, which keeps the text on OK and restores the current screen. reset
 * copies the public settings into the private state that measuring and painting read.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class EditableField extends Widget implements
		CommandListener {

	/**
	 * Sets the defaults and then calls reset so the private copies match them. If wrapText or
	 * prefWidth change later, reset must run again before isInteractive and availableWidth see the
	 * new values.
	 */
	public EditableField() {
		maxLines = 4;
		wrapText = false;
		editable = false;
		useTextBox = editable;
		wrapSnapshot = wrapText;
		defaultIcon = null;
		icon = defaultIcon;
		initialText = "";
		maxSize = 160;
		prefWidth = -1;
		prefHeight = prefWidth;
		minHeight = 0;
		reset();
	}

	/**
	 * True only while visible, and then only when the item is active or the wrapText copy taken by
	 * reset is true.
	 */
	public final boolean isInteractive() {
		if ((super.active || wrapSnapshot)
				&& super.visible)
			return true;
		else
			return false;
	}

	public final void handleKeyPress(int x, int keyCode) {
		if (!useTextBox || keyCode == 1 || keyCode == 6) {
			super.handleKeyPress(x, keyCode);
			return;
		}
		textBox = createTextBox(initialText, super.text,
				maxSize, constraints, backLabel,
				Command.BACK, okLabel,
				Command.OK, this);
		Display.getDisplay(ContentPanel.midlet).setCurrent(
				textBox);
	}

	/**
	 * Both commands get priority 1 and report to the given listener. The maximum size is passed to
	 * the constructor and set again afterwards.
	 */
	private static TextBox createTextBox(String title, String defText,
			int inputLength, int constraints, String backText, int backType,
			String okText, int okType, CommandListener listener) {
		TextBox textBox;
		Command backCommand = new Command(backText, backType, 1);
		Command okCommand = new Command(okText, okType, 1);
		((Displayable) (textBox = new TextBox(title, defText, inputLength,
				constraints))).addCommand(okCommand);
		((Displayable) textBox).addCommand(backCommand);
		((Displayable) textBox).setCommandListener(listener);
		textBox.setMaxSize(inputLength);
		return textBox;
	}

	public void commandAction(Command command, Displayable displayable) {
		// 4 is the OK command type; any other command discards the edit
		if (command.getCommandType() == Command.OK)
			super.text = textBox.getString();
		Display.getDisplay(ContentPanel.midlet).setCurrent(
				GekkoMIDlet.getCurrentScreen());
		ContentPanel.midlet.tick();
	}

	public final void reset() {
		super.reset();
		wrapSnapshot = wrapText;
		icon = defaultIcon;
		prefHeight = prefWidth;
		backLabel = Labels.back;
		okLabel = Labels.ok;
	}

	/**
	 * Text is measured in the width left after the insets, minus the icon width when there is an
	 * icon, and the icon height then competes with the text height. For example, text 30, icon 40
	 * and insets 4 and 4 give max(minHeight, 48).
	 */
	public final int measureHeight() {
		if (icon == null) {
			int a = TextMeasureCache.measureText(
					super.text, availableWidth() - super.leftInset
							- super.rightInset,
					getFrameSet());
			return Math.max(minHeight, a + super.bottomInset + super.topInset);
		} else {
			int a = TextMeasureCache.measureText(
					super.text, availableWidth() - super.leftInset
							- super.rightInset - icon.getWidth(),
					getFrameSet());
			return Math.max(minHeight,
					Math.max(a, icon.getHeight())
							+ super.bottomInset + super.topInset);
		}
	}

	public final void paint(Graphics g, int clipTop,
			int y, int parentWidth) {
		// targetY places the text block below the top inset, shifted up by the clip top; the
		// background starts topInset above it.
		super.targetY = super.targetYOffset + y + super.topInset
				- clipTop;
		paintBackground(g, super.baseX,
				super.targetY - super.topInset,
				availableWidth(), measureHeight());
		// With an icon, the icon is drawn against the right inset at the block's bottom, and the
		// text width shrinks by the icon width.
		if (icon != null) {
			icon.draw(g, availableWidth() - super.rightInset,
					super.targetY + measureHeight(), 40);
			TextMeasureCache.drawText(g, super.text, super.leftInset,
					super.targetY, availableWidth() - super.leftInset - icon
							.getWidth()
							- super.rightInset, 0,
					getFrameSet(), super.focused);
		} else {
			TextMeasureCache.drawText(g, super.text,
					super.leftInset + super.baseX,
					super.targetY, availableWidth()
							- super.leftInset - super.rightInset, 0,
					getFrameSet(), super.focused);
		}
	}

	/**
	 * Takes the owner's view width minus baseX and baseY, capped by prefHeight when prefHeight is
	 * non-negative and not larger. A view of 240 with baseX and baseY of 8 gives 224; prefHeight
	 * 200 then yields 200, while 300 or -1 leave 224.
	 */
	public final int availableWidth() {
		int i = super.owner.getViewWidth()
				- super.baseX - super.baseY;
		if (prefHeight > -1
				&& prefHeight <= i)
			return prefHeight;
		else
			return i;
	}

	public int maxLines;
	public boolean wrapText;
	public boolean editable;
	private boolean useTextBox;
	private boolean wrapSnapshot;
	private CachedImage defaultIcon;
	private CachedImage icon;
	private int constraints;
	private String initialText;
	private int maxSize;
	private String backLabel;
	private String okLabel;
	public int prefWidth;
	public int prefHeight;
	private int minHeight;
	private TextBox textBox;
}
