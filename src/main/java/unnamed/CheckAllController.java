/*
 * Sets and reports whether all items are checked, through a single boolean state.
 */
package unnamed;

public interface CheckAllController {
	void doCheckAll(boolean checkAll);	
	boolean getIsAllChecked();
}
