/*
 * Builds the rows of a navigation drawer list from an array of DrawerItem. Each row shows an icon
 * glyph drawn in a shared icon typeface, an optional tint, a title, and a background chosen by the
 * item's selected flag. setSelectedItem changes those flags on the same array the adapter draws
 * from, so the new choice shows once the list redraws its rows.
 */
package gov.ca.dmv.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gov.ca.dmv.R;
import gov.ca.dmv.helper.Typefaces;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	DrawerItem[] items;
	private Context context;
	private Typeface fontAwesomeTypeFace;
	private static final String TAG = "DrawerAdapter";
	public DrawerAdapter(Context context, DrawerItem[] items) {
		super(context, R.layout.drawer_list_item, items);
		this.context = context;
		this.items = items;
		// Loaded once here and reused for every row's icon.
		this.fontAwesomeTypeFace = Typefaces.getFontAwesome(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Each call inflates a fresh row and ignores the view argument.
		View rowView = inflater.inflate(R.layout.drawer_list_item, null, true);
		DrawerItem item = items[position];
		
		// get references to fields
		TextView textIcon = (TextView) rowView.findViewById(R.id.textIcon);
		TextView text = (TextView) rowView.findViewById(R.id.text);

		// The icon id is passed to setText as a string resource, so its text is a glyph that only
		// renders as an icon with the typeface set next.
		textIcon.setText(item.getIconResId());
		textIcon.setTypeface(fontAwesomeTypeFace);
		// A row without a tint (NO_COLOR) keeps the layout's text color.
		if (item.getTintColorId() != DrawerItem.NO_COLOR) {
			textIcon.setTextColor(ContextCompat.getColor(context, item.getTintColorId()));
		}
		text.setText(item.getTitleId());
		
		if (item.isSelected()) {
			rowView.setBackgroundResource(R.drawable.item_ripple_selected_background);
		} else {
			rowView.setBackgroundResource(R.drawable.item_ripple_background);
		}
		
		return rowView;
	}
	
	/**
	 * Clears every item's flag, then marks one. An index at or past the end leaves none selected,
	 * and a negative index throws.
	 */
	public void setSelectedItem(int selectedItemIndex) {
		for (DrawerItem item : items) {
			item.setSelected(false);
		}
		if (selectedItemIndex < items.length) {
			items[selectedItemIndex].setSelected(true);
		}
	}
}
