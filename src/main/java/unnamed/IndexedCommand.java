/*
 * Item-type Command with priority 1 that carries a caller-chosen integer index; label starts null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class IndexedCommand extends Command {

    public int index;
    public String label = null;

    public IndexedCommand(String label, int index) {
        super(label, ITEM, 1);
        this.index = index;
    }
}
