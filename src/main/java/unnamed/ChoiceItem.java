/*
 * Named LayoutItem that carries a button label and an arbitrary value object.
 */
package unnamed;

public class ChoiceItem extends LayoutItem {

	public ChoiceItem(String name, String buttonLabel, Object value) {
		super(name, true, 0);
		label = buttonLabel;
		this.value = value;
		style = 987;
	}

	public String label;
	public Object value;
}
