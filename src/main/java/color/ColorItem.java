/*
 * Holds one palette entry: an id, an integer type, an icon resource, and either one ARGB color or
 * an array of colors. It also carries a selected flag that the adapter rewrites while binding. The
 * int-color constructor leaves colors null, and the array constructor leaves color at -1, so
 * callers choose which field to read through isSolid and isGradient.
 */
package color;

public class ColorItem {
    private int[] colors;
    /**
     * Defaults to -1, which as ARGB is opaque white; bindSelection in the adapter tests for
     * exactly this value.
     */
    private int color = -1;
    private int iconRes;
    private int itemId = -1;
    private boolean selected;
    private int type;
    private float[] alphas = {0.2f, 0.9f};

    public ColorItem() {
    }

    public ColorItem(int id, int type, int iconRes, int color) {
        this.itemId = id;
        this.type = type;
        this.color = color;
        this.iconRes = iconRes;
    }

    public ColorItem(int id, int type, int iconRes, int[] colors) {
        this.itemId = id;
        this.type = type;
        this.iconRes = iconRes;
        this.colors = colors;
    }

    @Override // java.lang.Object
    public ColorItem clone() {
        // The copy shares the colors and alphas arrays with this item, because setColors and
        // setAlphas store the reference they are given, so writing into either array changes both
        // items.
        ColorItem colorItem = new ColorItem();
        colorItem.setType(this.type);
        colorItem.setColor(this.color);
        colorItem.setColors(this.colors);
        colorItem.setAlphas(this.alphas);
        colorItem.setId(this.itemId);
        colorItem.setIconRes(this.iconRes);
        colorItem.setSelected(this.selected);
        return colorItem;
    }

    public int getColor() {
        return this.color;
    }

    public int[] getColors() {
        return this.colors;
    }

    public int getId() {
        return this.itemId;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != ColorItem.class) {
            return false;
        }
        ColorItem colorItem = (ColorItem) obj;
        // colors, alphas and selected are not compared, so two items with the same id, type, color
        // and icon are equal even if their color arrays differ.
        return this.itemId == colorItem.getId() && this.type == colorItem.getType() && this.color == colorItem.getColor() && this.iconRes == colorItem.getIconRes();
    }

    public int getType() {
        return this.type;
    }

    public boolean isGradient() {
        int[] colorArray;
        // Only type 5 with at least two colors counts as a gradient; type 5 with a null or
        // one-element array returns false.
        return this.type == 5 && (colorArray = this.colors) != null && colorArray.length > 1;
    }

    public boolean isSecondPreset() {
        return this.itemId == 2;
    }

    public boolean isSolid() {
        return this.type == 1;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setAlphas(float[] alphas) {
        this.alphas = alphas;
    }

    public void setId(int id) {
        this.itemId = id;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override // java.lang.Object
    public String toString() {
        return "TextColorParam{id=" + this.itemId + ", type=" + this.type + ", color=" + this.color + "}";
    }
}
