/*
 * Searches the device's PIM contact list for contacts whose name starts with a given prefix,
 * ignoring case. Each match fills one row of a caller-supplied array with a display string and a
 * phone number. searchContacts walks the list read-only, skips contacts without a first TEL value,
 * hands matching to addMatch and reports progress. isAvailable checks once whether the PIM API
 * class exists and caches the answer in static fields shared by all instances.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public class ContactSearch {

    /**
     * searchContacts also clears this flag when a search throws, while availabilityChecked stays
     * true, so later isAvailable calls return false.
     */
    private static boolean pimAvailable = false;
    private static boolean availabilityChecked = false;

    /**
     * Returns the number of rows filled, stopping once dest is full, or -1 if opening or reading
     * the list fails. Each row of dest must have at least two slots.
     */
    public final int searchContacts(String name, String[][] dest, ProgressListener progress) {
        int count = 0;
        int processed = 0;
        ContactList contactList = null;
        try {
            PIM pim = PIM.getInstance();
            contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Enumeration e = contactList.items();

            while (e.hasMoreElements() && count < dest.length) {
                Contact contact = (Contact) e.nextElement();
                String phoneNumber;
                try {
                    // A contact whose TEL read throws or yields null is skipped but still counted
                    // as processed.
                    phoneNumber = contact.getString(Contact.TEL, 0);
                } catch (Exception ignored) {
                    phoneNumber = null;
                }
                if (phoneNumber != null) {
                    count = addMatch(dest, count, contactList, contact, name, phoneNumber);
                }
                processed++;
                // Progress fires on the 1st, 11th, 21st and later contacts, passing the count
                // processed so far.
                if (progress != null && processed % 10 == 1) {
                    progress.report(new Integer(processed));
                }
            }
            return count;
        } catch (Exception ex) {
            pimAvailable = false;
            return -1;
        } finally {
            if (contactList != null) {
                try {
                    contactList.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns count unchanged on no match, or count+1 after writing row count. The structured name
     * is tried first, given name and then family name. Only if that fails is the formatted name
     * tried.
     */
    private static int addMatch(String[][] dest, int count, ContactList contactList, Contact contact, String name, String phoneNumber) {
        // first we try to match the name from the name fields
        String[] names;
        if (contactList.isSupportedField(Contact.NAME) && contact.countValues(Contact.NAME) != 0 &&
                (names = contact.getStringArray(Contact.NAME, 0)) != null) {
            boolean nameMatches = false;
            String firstName;
            String surname;

            firstName = "";
            surname = "";
            if (names[Contact.NAME_GIVEN] != null) {
                firstName = names[Contact.NAME_GIVEN];
                nameMatches = startsWithIgnoreCase(firstName, name);
            }
            if (names[Contact.NAME_FAMILY] != null) {
                if (firstName.length() > 0) {
                    // The space goes onto firstName only when a family name follows, so the
                    // display reads "Ann Lee" and a lone given name has no trailing space.
                    firstName += " ";
                }
                surname += names[Contact.NAME_FAMILY];
                if (!nameMatches) {
                    nameMatches = startsWithIgnoreCase(surname, name);
                }
            }

            if (nameMatches) {
                dest[count][0] = firstName + surname + " - " + phoneNumber;
                dest[count][1] = phoneNumber;
                count++;
                return count;
            }
        }

        // if we have not matched this contact then we try to match the formatted name
        if (contactList.isSupportedField(Contact.FORMATTED_NAME) && contact.countValues(Contact.FORMATTED_NAME) != 0) {
            // A leading "No name " prefix is removed before matching, so such a contact matches on
            // the remaining text.
            String formattedName = contact.getString(Contact.FORMATTED_NAME, 0).trim();
            if (formattedName.startsWith("No name ")) {
                formattedName = formattedName.substring("No name ".length());
            }
            if (formattedName != null && formattedName.length() > 0 && startsWithIgnoreCase(formattedName, name)) {
                dest[count][0] = formattedName + " - " + phoneNumber;
                dest[count][1] = phoneNumber;
                count++;
                return count;
            }
        }
        return count;
    }

    public final boolean isAvailable() {
        if (!availabilityChecked) {
            try {
                // Loading the class by name probes for the optional API. Exceptions and linkage
                // errors alike count as unavailable.
                Class.forName("javax.microedition.pim.PIM");
                pimAvailable = true;
            } catch (Exception e) {
                pimAvailable = false;
            } catch (Error e) {
                pimAvailable = false;
            }
            availabilityChecked = true;
        }
        return pimAvailable;
    }

    private static boolean startsWithIgnoreCase(String s1, String s2) {
        return s1.toUpperCase().startsWith(s2.toUpperCase());
    }
}
