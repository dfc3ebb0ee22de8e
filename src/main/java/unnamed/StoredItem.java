package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A list row standing for one recipe: its id (name), title (label), the data file it is in
 * (sortKey) and its position there (size), plus flags (the user's grade). Rows of catalog recipes
 * carry -1 in both sortKey and size.
 */
public abstract class StoredItem extends LayoutItem {

    /** Makes the rows read back by readFrom. */
    private static MealScreenBase factory;

    public String name;
    public String label;
    public int sortKey;
    public int size;
    public int flags;

    public StoredItem(String label, String name, int sortKey, int size, int flags) {
        this.label = label;
        this.name = name;
        this.sortKey = sortKey;
        this.size = size;
        this.flags = flags;
    }

    public static void setFactory(MealScreenBase factory) {
        StoredItem.factory = factory;
    }

    /**
     * Writes id, title, file, position and flags; readFrom reads the same layout.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(label);
        out.writeInt(sortKey);
        out.writeInt(size);
        out.writeInt(flags);
    }

    /**
     * Reads a row written by writeTo and has the factory make it.
     */
    public static StoredItem readFrom(DataInputStream in) throws IOException {
        String name = in.readUTF();
        String label = in.readUTF();
        int sortKey = in.readInt();
        int size = in.readInt();
        int flags = in.readInt();
        return factory.createSlider(label, name, sortKey, size, flags);
    }
}
