/*
 * Stand-in for the JSR 75 ContactList (javax.microedition.pim.ContactList), not the real API:
 * only what unnamed.ContactSearch calls. The contacts come from a plain UTF-8 text file, one
 * contact per line:
 *   Given;Family;Number   a contact with structured name fields (either name may be empty)
 *   Name;Number           a contact with only a formatted name
 * The number may be empty (a contact without a phone number). Blank lines and lines starting
 * with '#' are skipped. A missing file is an empty phone book.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Vector;

/** The phone book: the contacts read from the file, in file order. */
public class ContactList {

    private final Vector<Contact> contacts = new Vector<>();

    static ContactList load(String fileName) {
        ContactList list = new ContactList();
        Path path = Paths.get(fileName);
        if (!Files.exists(path)) {
            return list;
        }
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split(";", -1);
                if (parts.length >= 3) {
                    list.contacts.addElement(Contact.withName(parts[0].trim(), parts[1].trim(), parts[2].trim()));
                } else if (parts.length == 2) {
                    list.contacts.addElement(Contact.withFormattedName(parts[0].trim(), parts[1].trim()));
                } else {
                    throw new IllegalArgumentException("bad contact line in " + fileName + ": " + line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    /** All contacts, in file order. */
    public Enumeration items() {
        return contacts.elements();
    }

    /** The stand-in's contacts have NAME, FORMATTED_NAME and TEL. */
    public boolean isSupportedField(int field) {
        return field == Contact.NAME || field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }

    /** Closes the list; the stand-in holds nothing open, as its contacts are read at opening. */
    public void close() {
    }
}
