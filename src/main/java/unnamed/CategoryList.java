package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Four fixed groups of id and name pairs. categoryNames[i] titles categoryValues[i], so both
 * arrays must keep the same length.
 */
public final class CategoryList {
	public String[] categoryNames;
	public Vector[] categoryValues;

	private static StringPair newEntry(String key, String value) { return new StringPair(key, value); }

	public CategoryList() {

		String[] ids = {"1", "2", "3", "4"};

		categoryNames = new String[]{"Huvudingrediens", "Egenskaper", "Typ av r\u00e4tt", "Typ av recept"};
		categoryValues = new Vector[4];
		Vector iii;

		(iii = new Vector()).addElement(newEntry("17", "Fisk"));
		iii.addElement(newEntry("28", "Gr\u00f6nsaker & rotfrukter"));
		iii.addElement(newEntry("18", "Kyckling"));
		iii.addElement(newEntry("16", "K\u00f6tt"));
		iii.addElement(newEntry("157", "K\u00f6ttf\u00e4rs"));
		iii.addElement(newEntry("158", "Korv"));
		iii.addElement(newEntry("159", "Skaldjur"));
		iii.addElement(newEntry("42", "\u00c4rter, b\u00f6nor & linser"));
		categoryValues[0] = iii;

		(iii = new Vector()).addElement(newEntry("34", "Budget"));
		iii.addElement(newEntry("35", "Smalt"));
		iii.addElement(newEntry("33", "Snabbt"));
		iii.addElement(newEntry("20", "Vegetariskt"));
		categoryValues[1] = iii;

		(iii = new Vector()).addElement(newEntry("12", "Efterr\u00e4tt"));
		iii.addElement(newEntry("13", "Fika & mellanm\u00e5l"));
		iii.addElement(newEntry("10", "F\u00f6rr\u00e4tt"));
		iii.addElement(newEntry("11", "Huvudr\u00e4tt"));
		categoryValues[2] = iii;

		(iii = new Vector()).addElement(newEntry("152", "Bullar, kakor & t\u00e5rtor"));
		iii.addElement(newEntry("133", "Grytor"));
		iii.addElement(newEntry("26", "Kalla drycker & smoothies"));
		iii.addElement(newEntry("24", "Matbr\u00f6d"));
		iii.addElement(newEntry("32", "Sallader"));
		iii.addElement(newEntry("43", "Sm\u00e5r\u00e4tter & tillbeh\u00f6r"));
		iii.addElement(newEntry("21", "Soppor"));
		categoryValues[3] = iii;
	}

	/**
	 * Returns the name for a category id, or an empty string when none matches.
	 */
	public final String nameFor(String id) {
		String result = "";
		// Linear search across all groups in order. The first match wins, so an id repeated in two
		// groups resolves to the earlier group. An unknown id returns the empty string.
		ii:for (int ci = 0; ci < categoryNames.length; ci++) {
			for (Enumeration e = categoryValues[ci].elements(); e.hasMoreElements(); ) {
				StringPair pair;
				if ((pair = (StringPair) e.nextElement()).key.equals(id)) {
					result = pair.value;
					break ii;
				}
			}
		}
		return result;
	}
}
