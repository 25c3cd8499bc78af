/*
 * Lists accessibility descriptors for virtual views, each constant holding an id, a description, a
 * long-click hint, a click hint and an optional class name, all read through plain getters.
 * Constants fall into a handle group with ids 0 to 2, a canvas group with the canvas, eight mask
 * handles, seven shapes and text at ids 0 to 16, three shape actions at 101 to 103, and a
 * standalone clip area. The setters change a shared constant, so any change is seen by every user
 * of it.
 */
package com.vivo.smartshot.talkback;

import android.widget.Button;

import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.FensaBexApp;

/**
 * Accessibility descriptors for virtual views. Ids restart within each group: TopHandle,
 * CanvasView and AreaRect are all 0, so an id alone does not identify a constant. All strings are
 * resolved once, when the enum is first used, through FensaBexApp.getInstance(). The app instance
 * must therefore exist before that point, and the text is not re-read later.
 */
public enum VirtualEnum {
    /**
     * Both handles use the same tip string as their long-click hint.
     */
    TopHandle(0, FensaBexApp.getInstance().getString(R.string.edit_panel_handle_top), FensaBexApp.getInstance().getString(R.string.edit_panel_handle_tip), null, null),
    VisibleRect(1, FensaBexApp.getInstance().getString(R.string.picture), FensaBexApp.getInstance().getString(R.string.talk_layout), null, null),
    BottomHandle(2, FensaBexApp.getInstance().getString(R.string.edit_panel_handle_bottom), FensaBexApp.getInstance().getString(R.string.edit_panel_handle_tip), null, null),


    /**
     * Description and long-click hint are empty strings rather than null, while the click hint and
     * class name are null.
     */
    CanvasView(0, "", "", null, null),
    /**
     * mask_control is a format string filled with a position name, so the eight handle
     * descriptions differ only in that word. Ids 1 to 8 run row by row from left-top to
     * right-bottom, skipping the centre, and all eight share one move hint.
     */
    CanvasViewLeftTop(1, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_leftTop)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewTop(2, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_top)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewRightTop(3, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_rightTop)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewLeft(4, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_left)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewRight(5, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_right)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewLeftBottom(6, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_leftBottom)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewBottom(7, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_bottom)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    CanvasViewRightBottom(8, FensaBexApp.getInstance().getString(R.string.mask_control, FensaBexApp.getInstance().getString(R.string.mask_rightBottom)), FensaBexApp.getInstance().getString(R.string.edit_bar_clip_mask_move_tip_txt), null, null),
    /**
     * Each shape description joins the canvas_shape prefix and the shape name with no separator
     * added, so any space must come from the strings themselves; ids 9 to 15 share the graffiti
     * hint.
     */
    CanvasShapeRect(9, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_brush_shape_rectangle), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    CanvasShapeRectRound(10, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_round_minus_rect), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    CanvasShapeCircle(11, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_brush_shape_circle), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    CanvasShapeTriangle(12, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_triangle), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    CanvasShapeStar(13, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_five_star), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    CanvasShapeLine(14, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_brush_shape_line), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    CanvasShapeArrow(15, FensaBexApp.getInstance().getString(R.string.canvas_shape) + FensaBexApp.getInstance().getString(R.string.graffiti_arrow), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null),
    /**
     * Text has an empty description but is the only canvas entry with a click hint.
     */
    CanvasText(16, "", FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), FensaBexApp.getInstance().getString(R.string.floating_window_add_shape_ime_content), null),

    /**
     * Ids 101 to 103 lie outside the canvas range of 0 to 16, so they do not clash with it, and
     * these three are the only constants carrying Button's class name. Their hints differ in kind:
     * Delete repeats its description as the click hint, Copy uses empty strings, and Rotate has a
     * long-click tip and a null click hint.
     */
    CanvasShapeDelete(101, FensaBexApp.getInstance().getString(R.string.canvas_shape_long_click_delete), "", FensaBexApp.getInstance().getString(R.string.canvas_shape_long_click_delete), Button.class.getName()),
    CanvasShapeCopy(102, FensaBexApp.getInstance().getString(R.string.canvas_shape_long_click_copy), "", "", Button.class.getName()),
    CanvasShapeRotate(103, FensaBexApp.getInstance().getString(R.string.canvas_shape_long_click_rotate), FensaBexApp.getInstance().getString(R.string.canvas_shape_long_click_rotate_tip), null, Button.class.getName()),

    /**
     * The standalone clip-area entry uses the graffiti hint as its long-click text, like the shape
     * constants.
     */
    AreaRect(0,FensaBexApp.getInstance().getString(R.string.clip_drag_mask), FensaBexApp.getInstance().getString(R.string.edit_bar_graffiti_txt), null, null);

    /**
     * These fields are not final, so the setters below can overwrite them after construction.
     */
    private int id;
    private String description, longClickDesc, clickDesc, className;

    /**
     * Only stores the values; every string lookup has already happened in the constant's argument
     * list.
     */
    VirtualEnum(int id, String description, String longClickDesc, String clickDesc, String className) {
        this.id = id;
        this.description = description;
        this.longClickDesc = longClickDesc;
        this.clickDesc = clickDesc;
        this.className = className;
    }

    public final int getId() {
        return this.id;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getLongClickDesc() {
        return this.longClickDesc;
    }

    public final String getClickDesc() {
        return this.clickDesc;
    }

    public final String getClassName() {
        return this.className;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setLongClickDesc(String longClickDesc) {
        this.longClickDesc = longClickDesc;
    }

    public final void setClickDesc(String clickDesc) {
        this.clickDesc = clickDesc;
    }

    public final void setClassName(String className) {
        this.className = className;
    }
}
