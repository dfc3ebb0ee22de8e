/*
 * Stand-in for the JSR 75 Contact (javax.microedition.pim.Contact), not the real API: only the
 * fields and methods unnamed.ContactSearch calls, each field holding at most one value. The
 * constant values are those of the real API.
 */
package javax.microedition.pim;

/** One phone book entry: a structured name or a formatted name, and at most one number. */
public class Contact {

    /** Formatted name field (a String). */
    public static final int FORMATTED_NAME = 105;

    /** Structured name field (a String array indexed by NAME_FAMILY, NAME_GIVEN). */
    public static final int NAME = 106;

    /** Telephone number field (a String). */
    public static final int TEL = 115;

    /** Index of the family name in the NAME array. */
    public static final int NAME_FAMILY = 0;

    /** Index of the given name in the NAME array. */
    public static final int NAME_GIVEN = 1;

    private String[] name;
    private String formattedName;
    private String tel;

    private Contact() {
    }

    /** A contact with given and family name; an empty given or family name is left unset. */
    static Contact withName(String given, String family, String tel) {
        Contact c = new Contact();
        if (given.length() > 0 || family.length() > 0) {
            c.name = new String[2];
            c.name[NAME_GIVEN] = given.length() > 0 ? given : null;
            c.name[NAME_FAMILY] = family.length() > 0 ? family : null;
        }
        c.tel = tel.length() > 0 ? tel : null;
        return c;
    }

    /** A contact with only a formatted name. */
    static Contact withFormattedName(String formattedName, String tel) {
        Contact c = new Contact();
        c.formattedName = formattedName.length() > 0 ? formattedName : null;
        c.tel = tel.length() > 0 ? tel : null;
        return c;
    }

    /** Number of values of the field: 0 or 1. */
    public int countValues(int field) {
        return value(field) != null ? 1 : 0;
    }

    /** The value of FORMATTED_NAME or TEL; throws IndexOutOfBoundsException when there is none. */
    public String getString(int field, int index) {
        return (String) at(field, index);
    }

    /** The NAME array; throws IndexOutOfBoundsException when there is none. */
    public String[] getStringArray(int field, int index) {
        return (String[]) at(field, index);
    }

    private Object at(int field, int index) {
        Object v = value(field);
        if (v == null || index != 0) {
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }
        return v;
    }

    private Object value(int field) {
        switch (field) {
            case NAME:
                return name;
            case FORMATTED_NAME:
                return formattedName;
            case TEL:
                return tel;
            default:
                throw new IllegalArgumentException("unsupported field: " + field);
        }
    }
}
