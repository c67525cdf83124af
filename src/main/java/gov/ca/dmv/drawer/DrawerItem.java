/*
 * Holds one drawer row's title, icon glyph and optional tint resource ids, plus the selected and
 * notify flags that DrawerAdapter reads when drawing the row.
 */
package gov.ca.dmv.drawer;

public class DrawerItem {

	/**
	 * Sentinel meaning no tint; DrawerAdapter then keeps the layout's own icon color.
	 */
	public static final int NO_COLOR = -1;
	
	private int titleId; 
	private int iconResId;
	/**
	 * Defaults to NO_COLOR, so items built with the empty or two-argument constructor are
	 * untinted.
	 */
	private int tintColorId = NO_COLOR;
	private boolean selected;
	private boolean showNotify;
	
	public DrawerItem() {
		
	}
	
	public DrawerItem(int titleId, int iconResId) {
		this.titleId = titleId;
		this.iconResId = iconResId;
	}

	public DrawerItem(int titleId, int iconResId, int tintColorId) {
		this.titleId = titleId;
		this.iconResId = iconResId;
		this.tintColorId = tintColorId;
	}
	
	public boolean isShowNotify() {
		return showNotify;
	}

	public void setShowNotify(boolean showNotify) {
		this.showNotify = showNotify;
	}

	public int getTitleId() {
		return titleId;
	}
	public void setTitleId(int title) {
		this.titleId = title;
	}
	public int getIconResId() {
		return iconResId;
	}
	public void setIconResId(int resId) {
		this.iconResId = resId;
	}
	public int getTintColorId() {
		return tintColorId;
	}
	public void setTintColorId(int tintColorId) {
		this.tintColorId = tintColorId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
