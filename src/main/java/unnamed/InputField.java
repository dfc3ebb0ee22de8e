package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A widget whose text the user types. Once the pointer has been used the text is typed on the
 * canvas keypad (GameScreen.openEditor), otherwise in a full-screen TextBox. inputMode picks the
 * keypad: 2 numbers, 3 a date, 4 a time, anything else letters.
 */
public abstract class InputField extends Widget implements CommandListener {

    public int inputMode = 0;
    public int maxSize = 64;
    private TextBox textBox;

    public InputField() {
        text = "";
    }

    public String getValue() {
        return text;
    }

    /**
     * The typed date as shown while typing; a plain field keeps the text as it is.
     */
    public String formatDate(String value, boolean complete) {
        return value;
    }

    /**
     * The typed time as shown while typing; a plain field keeps the text as it is.
     */
    public String formatTime(String value, boolean complete) {
        return value;
    }

    /**
     * After an edit: the owner measures its widgets again, since the text may take more lines.
     */
    public void layout() {
        if (owner != null) {
            owner.layout();
        }
    }

    /**
     * Up and down get the default handling; any other key starts editing.
     */
    public void handleKeyPress(int keyRepeat, int keyCode) {
        if (keyCode == 1 || keyCode == 6) {
            super.handleKeyPress(keyRepeat, keyCode);
            return;
        }
        startEditing();
    }

    public void onPointerDrag(int x, int y) {
        startEditing();
    }

    private void startEditing() {
        if (GekkoMIDlet.pointerUsed) {
            GameScreen.openEditor(inputMode, getValue(),
                    (owner instanceof ScreenSystem) ? (ScreenSystem) owner : null, this);
            GekkoMIDlet.repaintCurrent();
            return;
        }
        int constraints = (inputMode == 2 || inputMode == 3 || inputMode == 4) ? TextField.NUMERIC : TextField.ANY;
        textBox = new TextBox(label, getValue(), maxSize, constraints);
        textBox.addCommand(new Command(Labels.ok, Command.OK, 1));
        textBox.addCommand(new Command(Labels.back, Command.BACK, 1));
        textBox.setCommandListener(this);
        Display.getDisplay(ContentPanel.midlet).setCurrent(textBox);
    }

    /**
     * OK keeps the typed text, formatted for a date or time field; any other command drops it.
     * Either way the canvas comes back.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            String value = textBox.getString();
            if (inputMode == 3) {
                value = formatDate(value, true);
            } else if (inputMode == 4) {
                value = formatTime(value, true);
            }
            text = value;
            layout();
        }
        textBox = null;
        Display.getDisplay(ContentPanel.midlet).setCurrent(GekkoMIDlet.getCurrentScreen());
        ContentPanel.midlet.tick();
    }
}
