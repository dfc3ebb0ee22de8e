/*
 * A widget that can never be selected, whose height is its public count, reset to zero.
 */
package unnamed;

public class Counter extends Widget {
	
	public int count;
	
	public Counter() {
		count = 0;
	}
	
	public final boolean isInteractive() {
		return false;
	}
	
	public final int measureHeight() {
		return count;
	}
	
	public final void reset() {
		super.reset();
		count = 0;
	}

}
