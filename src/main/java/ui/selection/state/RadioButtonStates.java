/*
 * Supplies drawable and state tables for a radio button with a single variant, so row 0 is the
 * only valid index in every table. Its drawable row holds four ids, while each boolean row holds
 * two entries. The getters return the static arrays themselves, and all instances share them.
 */
package ui.selection.state;

import com.torviria.widget.selection.R;

public class RadioButtonStates
  implements SelectionStateSource
{
  public static final int[][] drawableIds = { {
    R.drawable.torviria_vradiobutton_on_normal_light_rom13_5, 
    R.drawable.torviria_vradiobutton_off_normal_light_rom13_5, 
    R.drawable.torviria_vradiobutton_light_anim_on_rom13_5, 
    R.drawable.torviria_vradiobutton_light_anim_off_rom13_5 } };
  
  public static final boolean[][] enabledStates = { { true, false } };
  
  public static final boolean[][] checkedStates = { { false, true } };
  
  public static final boolean[][] partStates = { { false, true } };
  
  public static final boolean[][] pictureStates = { { true, true } };
  
  public static final boolean[][] animStates = { { true, false } };
  
  public static final boolean[][] selectStates = { { true, true } };
  
  @Override
  public boolean[][] getEnabledStates()
  {
    return enabledStates;
  }
  
  @Override
  public boolean[][] getCheckedStates()
  {
    return checkedStates;
  }
  
  @Override
  public boolean[][] getPartStates()
  {
    return partStates;
  }
  
  @Override
  public boolean[][] getPictureStates()
  {
    return pictureStates;
  }
  
  @Override
  public boolean[][] getAnimStates()
  {
    return animStates;
  }
  
  @Override
  public boolean[][] getSelectStates()
  {
    return selectStates;
  }
  
  @Override
  public int[][] getDrawableIds()
  {
    return drawableIds;
  }
}
