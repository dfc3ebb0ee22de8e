/*
 * Checks that catalog indices past a fixed table read the live one: the fixed name count indexes
 * the first live name, and unitCount() the first live unit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The catalog's rule that live tables extend the fixed ones. */
public class CatalogTest {

	@Test
	public void referencesPastAFixedTableReadTheLiveTable() {
		DataFileIndex catalog = new RecipeIngredients();
		int base = catalog.ingredientNameCount();
		catalog.ingredientNames = new String[] { "bacon" };
		catalog.units = new String[] { "g" };

		assertEquals("1 tsk salt", catalog.getName(catalog.ingredientIndexOf("1 tsk salt")));
		assertEquals("bacon", catalog.getName(base));
		assertEquals("g", catalog.getUnit(catalog.unitCount()));
	}
}
