/*
 * Declares seven getters that expose a drawable-id table and six boolean state tables, all
 * organised as rows indexed by variant.
 */
package ui.selection.state;

public abstract interface SelectionStateSource
{
  public abstract boolean[][] getEnabledStates();
  
  public abstract boolean[][] getCheckedStates();
  
  public abstract boolean[][] getPartStates();
  
  public abstract boolean[][] getPictureStates();
  
  public abstract boolean[][] getAnimStates();
  
  public abstract boolean[][] getSelectStates();
  
  public abstract int[][] getDrawableIds();
}
