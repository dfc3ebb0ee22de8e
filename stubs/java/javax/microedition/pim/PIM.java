/*
 * Stand-in for the JSR 75 PIM class (javax.microedition.pim.PIM), not the real API: the
 * registry serves no JSR 75 package, so this holds only what unnamed.ContactSearch calls.
 * The phone book it opens is the plain text file named by the system property
 * "cookbook.contacts" (default "contacts.txt"), see ContactList.
 */
package javax.microedition.pim;

/** Entry point to the phone's personal data; here only the contact list. */
public class PIM {

    /** List type of the phone book. */
    public static final int CONTACT_LIST = 1;

    /** Open mode: read only. */
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    protected PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /**
     * Opens the phone book, read from the contacts file at each call. Only CONTACT_LIST is
     * served; the mode is not checked since the list is never written.
     */
    public ContactList openPIMList(int pimListType, int mode) {
        if (pimListType != CONTACT_LIST) {
            throw new IllegalArgumentException("stand-in serves only CONTACT_LIST");
        }
        return ContactList.load(System.getProperty("cookbook.contacts", "contacts.txt"));
    }
}
