/*
 * Supplies fixed drawable and state tables for a checkbox in seven variants through the
 * SelectionStateSource getters. Each table has seven rows, one for each index into drawableIds,
 * and each non-null boolean row holds four entries, as do the drawable rows. Adding or removing a
 * variant therefore means changing every table to keep the indices matched. The getters return the
 * static arrays themselves, so all instances share them, and a write through any getter changes
 * them for every caller.
 */
package ui.selection.state;

import com.torviria.widget.selection.R;

public class CheckboxStatesRom13
  implements SelectionStateSource
{
  /**
   * Rows reuse drawables: rows 0 and 1 start with the same id, row 1's second id is row 2's first,
   * and row 2's second id equals row 0's second. Rows 3 to 5 repeat that pattern with the picture
   * drawables, and row 6 shares no id with the other rows.
   */
  public static final int[][] drawableIds = { { 
    R.drawable.torviria_vcheckbox_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_off_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_none_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_none_anim_off_light_rom13_5 }, { 
    R.drawable.torviria_vcheckbox_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_part_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_part_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_part_anim_off_light_rom13_5 }, { 
    R.drawable.torviria_vcheckbox_part_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_off_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_part_none_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_part_none_anim_off_light_rom13_5 }, { 
    R.drawable.torviria_vcheckbox_picture_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_picture_off_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5 }, { 
    R.drawable.torviria_vcheckbox_picture_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_picture_part_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5 }, { 
    R.drawable.torviria_vcheckbox_picture_part_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_picture_off_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5 }, { 
    R.drawable.torviria_vcheckbox_dialog_on_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_dialog_off_normal_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5, 
    R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5 } };
  
  /**
   * Every row has the same true, false, true, false pattern.
   */
  public static final boolean[][] enabledStates = { { true, false, true, false }, { true, false, true, false }, { true, false, true, false }, { true, false, true, false }, { true, false, true, false }, { true, false, true, false }, { true, false, true, false } };
  
  /**
   * Rows 3 and 5 are all false here, while CheckboxStatesRom14 sets one entry in each.
   */
  public static final boolean[][] checkedStates = { { false, true, false, false }, { true, false, true, false }, { false, true, false, false }, { false, false, false, false }, { true, false, true, false }, { false, false, false, false }, { false, true, false, false } };
  
  /**
   * Rows 1 and 4 end in true, unlike CheckboxStatesRom14; animStates differs from it in the same
   * two rows.
   */
  public static final boolean[][] partStates = { { false, true, true, false }, { true, false, true, true }, { false, true, true, false }, { true, false, true, false }, { true, false, true, true }, { true, false, true, false }, { false, true, true, false } };
  
  /**
   * Rows 1, 3, 4 and 5 are null, so any lookup into this table must check the row before indexing
   * it.
   */
  public static final boolean[][] pictureStates = { { false, true, true, false }, null, { false, true, false, false }, null, null, null, { false, true, true, false } };
  
  public static final boolean[][] animStates = { { false, false, true, false }, { true, false, true, true }, { true, false, true, false }, { true, false, true, false }, { true, false, true, true }, { true, false, true, false }, { true, false, true, false } };
  
  /**
   * Rows 3, 4 and 5 are null. Row 1 is set here, whereas CheckboxStatesRom14 leaves it null.
   */
  public static final boolean[][] selectStates = { { true, false, false, false }, { false, false, true, false }, { true, false, false, false }, null, null, null, { true, false, false, false } };
  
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
    // The returned table contains null rows.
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
    // The returned table contains null rows.
    return selectStates;
  }
  
  @Override
  public int[][] getDrawableIds()
  {
    return drawableIds;
  }
}
