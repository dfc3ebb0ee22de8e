/*
 * Counts visits and time per screen id. enterScreen maps a panel label to its id, and each switch
 * closes the previous screen's interval and starts timing the new one. record adds every new pair
 * to the stored totals. save writes an int count followed by, for each entry, its id and two ints,
 * and load reads the same layout, merging into what has already been recorded; load may run only
 * once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// Gathers usage statistics per screen.
public final class UsageStats {

    // maps a screen id to int[] { visits, milliseconds spent }.
    private Hashtable timings;

    private String currentScreen = null;

    private long screenStart = 0;

    private boolean loaded = false;

    public UsageStats() {
        timings = new Hashtable();
    }

    /**
     * panelIds is read at the index where the label matched in panelNames. A label that isn't
     * found gives a null id, so nothing is recorded for that stretch at the next switch.
     */
    public final void enterScreen (ContentPanel panel, String label) {
        String id = null;
        for (int i = 0; i < panel.panelNames.length; ++i) {
            if (panel.panelNames[i].equals(label)) {
                id = panel.panelIds[i];
                break;
            }
        }

        switchScreen (id);
    }

    /**
     * Example: a screen entered at 1000 ms and left at 4500 ms adds one visit and 3500 ms.
     */
    private void switchScreen (String id) {
        if (currentScreen != null && !currentScreen.equals("")) {
            // one more visit and the time spent on the screen being left.
            record (currentScreen, new int[] { 1
                , (int) (System.currentTimeMillis() - screenStart) });
        }

        currentScreen = id;

        screenStart = System.currentTimeMillis();
    }

    // may only be called once.
    public final void load (DataInputStream in) throws IOException {
        if (loaded)
            throw new IllegalStateException ("please don't try and load stats more than once");

        int count = in.readInt();

        for (int i = 0; i < count; ++i) {
            String id = in.readUTF();

            // The two reads run left to right, so visits come before time, matching save.
            record (id, new int[] { in.readInt(), in.readInt() });
        }

        loaded = true;
    }

    public final void save (DataOutputStream buf) throws IOException {

        buf.writeInt (timings.size());
        Enumeration e = timings.keys();

        while (e.hasMoreElements()) {

            String id = (String) e.nextElement();

            int[] values = (int[]) timings.get(id);

            buf.writeUTF(id);
            buf.writeInt(values[0]);
            buf.writeInt(values[1]);
        }
    }

    public final Enumeration getScreenNames() {
        return timings.keys();
    }

    public final int getVisits (String name) {
        int[] values = (int[]) timings.get(name);

        // -1 marks a screen that was never recorded.
        return (values == null) ? -1 : values[0];
    }

    public final int getTimeSpent (String name) {
        int[] values = (int[]) timings.get(name);

        return (values == null) ? -1 : values[1];
    }

    /**
     * The array passed in becomes the stored value, with the old totals added into it.
     */
    private void record (String id, int[] values) {
        if (timings.containsKey(id)) {

            // accumulate.
            int[] old = (int[]) timings.get (id);

            values[0] += old[0];
            values[1] += old[1];
        }

        timings.put (id, values);
    }

}
