/*
 * Builds a fixed lookup table of four named category groups, each a Vector of id/name pairs, and
 * resolves a category id to its display name. The constructor fills both parallel arrays once, and
 * nameFor then scans them without changing them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class CategoryList {
	public String[] categoryNames;
	public Vector[] categoryValues;

	private static StringPair newEntry(String key, String value) { return new StringPair(key, value); }

	public CategoryList() {

		categoryNames = new String[]{"Huvudingrediens", "Egenskaper", "Typ av r\u00e4tt", "Typ av recept"};
		// Each Vector slot belongs to the categoryNames entry at the same index, and nameFor loops
		// over categoryNames.length, so both arrays must keep the same length.
		categoryValues = new Vector[4];
		Vector group;

		(group = new Vector()).addElement(newEntry("17", "Fisk"));
		group.addElement(newEntry("28", "Gr\u00f6nsaker & rotfrukter"));
		group.addElement(newEntry("18", "Kyckling"));
		group.addElement(newEntry("16", "K\u00f6tt"));
		group.addElement(newEntry("157", "K\u00f6ttf\u00e4rs"));
		group.addElement(newEntry("158", "Korv"));
		group.addElement(newEntry("159", "Skaldjur"));
		group.addElement(newEntry("42", "\u00c4rter, b\u00f6nor & linser"));
		categoryValues[0] = group;

		(group = new Vector()).addElement(newEntry("34", "Budget"));
		group.addElement(newEntry("35", "Smalt"));
		group.addElement(newEntry("33", "Snabbt"));
		group.addElement(newEntry("20", "Vegetariskt"));
		categoryValues[1] = group;

		(group = new Vector()).addElement(newEntry("12", "Efterr\u00e4tt"));
		group.addElement(newEntry("13", "Fika & mellanm\u00e5l"));
		group.addElement(newEntry("10", "F\u00f6rr\u00e4tt"));
		group.addElement(newEntry("11", "Huvudr\u00e4tt"));
		categoryValues[2] = group;

		(group = new Vector()).addElement(newEntry("152", "Bullar, kakor & t\u00e5rtor"));
		group.addElement(newEntry("133", "Grytor"));
		group.addElement(newEntry("26", "Kalla drycker & smoothies"));
		group.addElement(newEntry("24", "Matbr\u00f6d"));
		group.addElement(newEntry("32", "Sallader"));
		group.addElement(newEntry("43", "Sm\u00e5r\u00e4tter & tillbeh\u00f6r"));
		group.addElement(newEntry("21", "Soppor"));
		categoryValues[3] = group;
	}

	/**
	 * Returns the name for a category id, or an empty string when none matches.
	 */
	public final String nameFor(String id) {
		// An empty string is the result when no group holds the id.
		String result = "";
		// The labeled break leaves both loops at the first match, so the group order decides which
		// name wins if an id repeats. For example, "20" is not in group 0's eight entries and is
		// found in group 1.
		search:for (int ci = 0; ci < categoryNames.length; ci++) {
			for (Enumeration e = categoryValues[ci].elements(); e.hasMoreElements(); ) {
				StringPair pair;
				if ((pair = (StringPair) e.nextElement()).key.equals(id)) {
					result = pair.value;
					break search;
				}
			}
		}
		return result;
	}
}
