package gov.ca.dmv.offices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import gov.ca.dmv.R;
import gov.ca.dmv.design.OnSwipeTouchListener;
import gov.ca.dmv.helper.GeoCodeCalculator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter over two lists: items holds every office and is what messages, wait times
 * and distances are written to, while filteredItems is the displayed subset and order that all row
 * positions refer to.
 */
public class OfficesAdapter extends RecyclerView.Adapter<OfficesAdapter.MyViewHolder> {

    // Var: Application Related
    private final OfficesAdapter self = this;
    private LayoutInflater inflater;
    private Context context;
    private FragmentOfficesProxy fragmentProxy;

    /**
     * Both lists start empty so the getters never return null before the constructor assigns them.
     */
    private List<OfficeItem> items = Collections.emptyList();
    private List<OfficeItem> filteredItems = Collections.emptyList();

    /**
     * Office number of the row shown as selected; its distance text is drawn opaque, other rows at
     * half alpha.
     */
    private int officeListNumber = NO_OFFICE;


    // Constants
    private static final String TAG = "OfficesAdapter";
    private static final int NO_OFFICE = - 1; // id number of no office
    private static final float TEXT_ALPHA_OPAQUE = 1.0f;
    private static final float TEXT_ALPHA_LOW = 0.5f;

    public static final int SORT_ALPHA = 0;
    public static final int SORT_DISTANCE = 1;

    public class MyViewHolder extends  RecyclerView.ViewHolder {

        View parent;

        TextView name;
        TextView distance;


        public MyViewHolder(View itemView) {
            super(itemView);

            parent = itemView;

            name = (TextView) itemView.findViewById(R.id.officeName);
            distance = (TextView) itemView.findViewById(R.id.officeDistance);
        }

    }

    /**
     * filteredItems is a fresh ArrayList copy, so sorting, filtering and removing rows never
     * change the caller's list held in items.
     */
    public OfficesAdapter(Context context, FragmentOfficesProxy fragmentProxy, List<OfficeItem> items) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragmentProxy = fragmentProxy;
        this.items = items;

        this.filteredItems = new ArrayList<OfficeItem>();
        for (int i = 0; i < items.size(); i++) {
            filteredItems.add(items.get(i));
        }


    }

    /**
     * Removes only from the displayed list; the office stays in items and reappears on the next
     * filter.
     */
    public void delete(int position) {

        filteredItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {

        return filteredItems.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = inflater.inflate(R.layout.offices_adapter_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Rows without a computed distance hide the distance view, so its width is not taken up by
        // an empty label.
        final OfficeItem current = filteredItems.get(position);

        boolean expanded = (current.getNumber() == officeListNumber)? true: false;

        holder.name.setText(current.getName());

        if (current.getDistance() != null) { // show distance

            holder.distance.setText(current.getDistance() + " mi");
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setAlpha(expanded? TEXT_ALPHA_OPAQUE: TEXT_ALPHA_LOW);

        } else {
            holder.distance.setText("");
            holder.distance.setVisibility(View.GONE);

        }

        // A new listener is made on each bind so the callbacks capture this row's office rather
        // than one from a recycled holder.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(context) {

            @Override
            public void onSwipeLeft() {

                fragmentProxy.sortByDistanceSwipe();
            }

            @Override
            public void onSwipeRight() {

                fragmentProxy.sortByNameSwipe();
            }

            @Override
            public void onClick() {

                // Selection is recorded before the details are shown, so a rebind draws this row
                // as selected.
                self.officeListNumber = current.getNumber();

                fragmentProxy.setBackState(2);
                fragmentProxy.showDetailsLayout(true, current.getNumber());
            }

            @Override
            public void onLongClick() {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setItems(R.array.office_listitem_dialog_choices, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Resources res = context.getResources();
                        // The dialog entries are resolved back to their string resource ids so the
                        // switch keeps working if the array order changes; an unknown entry
                        // defaults to the details action.
                        TypedArray ids = res.obtainTypedArray(R.array.office_listitem_dialog_choices);

                        int id = ids.getResourceId(which, R.string.viewofficedetails);
                        ids.recycle();

                        switch (id) {

                            case R.string.viewofficedetails: {

                                self.officeListNumber = current.getNumber();

                                fragmentProxy.setBackState(2);
                                fragmentProxy.showDetailsLayout(true, current.getNumber());

                                break;
                            }

                            case R.string.viewofficesmap: {

                                self.officeListNumber = current.getNumber();

                                fragmentProxy.setBackState(2);
                                fragmentProxy.showMapLayout(true, current.getNumber());

                                break;
                            }
                        }
                    }

                }).setCancelable(true);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }

        };

        onSwipeTouchListener.setAllowClick(true);
        onSwipeTouchListener.setAllowLongClick(true);

        holder.parent.setOnTouchListener(onSwipeTouchListener);

    }

    /**
     * Retrieves all of the offices in their permanent format.
     *
     * @return All of the available DMV offices in unfiltered format.
     */
    public List<OfficeItem> getItems() {

        return items;
    }

    /**
     * Retrieves currently displayed offices.
     *
     * @return All of the DMV offices currently displayed.
     */
    public List<OfficeItem> getFilteredItems() {

        return filteredItems;
    }

    /**
     * Retrieves the currently selected office number that displays its additional content.
     *
     * @return Office number currently selected, or -1 if none selected.
     */
    public int getOfficeListNumber() {

        return officeListNumber;
    }

    /**
     * Sets the currently selected office number that displays its additional content.
     */
    public void setOfficeListNumber(int officeNumber) {

        int oldPosition = self.getPositionFromOfficeNumber(officeListNumber);
        officeListNumber = officeNumber;
        int position = self.getPositionFromOfficeNumber(officeNumber);

        // Both the old and the new selected row are redrawn, where they are not filtered out.
        if (oldPosition > -1)
            self.notifyItemChanged(oldPosition);
        if (position > -1)
            self.notifyItemChanged(position);
    }

    /**
     * Attempts to retrieve an unfiltered office from a list of offices.
     *
     * @param officeNumber The id number of the office
     * @return The data object of the office, or null if not found
     */
    private OfficeItem getPermanentItemFromOfficeNumber(int officeNumber) {

        // Lookup relies on OfficeItem equality matching on office number alone, since the probe
        // carries only the number.
        OfficeItem lookingFor = new OfficeItem(officeNumber);

        return (items.contains(lookingFor) ? items.get(items.indexOf(lookingFor)) : null);
    }


    /**
     * Attempts to retrieve an office from the full list of offices.
     *
     * @param officeNumber The id number of the office
     * @return The data object of the office, or null if not found
     */
    public OfficeItem getItemFromOfficeNumber(int officeNumber) {

        OfficeItem lookingFor = new OfficeItem(officeNumber);

        return (items.contains(lookingFor) ? items.get(items.indexOf(lookingFor)) : null);
    }

    /**
     * Attempts to retrieve an office item from the filtered list.
     *
     * @param position The row index of the office
     * @return The data object of the office, or null if not found
     */
    public OfficeItem getItemFromPosition(int position) {

        return ((position > -1) && (position < filteredItems.size()) ? filteredItems.get(position) : null);
    }

    /**
     * Attempts to retrieve a row index of a filtered office from a list of offices.
     *
     * @param officeNumber The id number of the office
     * @return The row index of the office, or -1 if not found
     */
    public int getPositionFromOfficeNumber(int officeNumber) {

        OfficeItem lookingFor = new OfficeItem(officeNumber);

        return (filteredItems.contains(lookingFor) ? filteredItems.indexOf(lookingFor) : -1);
    }

    /**
     * Sorts the offices.
     *
     * @param sortKey The sort key used for sorting logic. Can be: SORT_ALPHA, SORT_DISTANCE.
     * @param reverse True to sort in reverse alphabetical or descending distance. False for default.
     * @return The key used for sorting. This will differ from the original sort key if prerequisites not met.
     */
    public int sortItems(int sortKey, boolean reverse) {

        // Returns the key actually applied, so the caller can show the real sort state after a
        // fallback.
        int effectiveSortKey = SORT_ALPHA;
        Comparator<OfficeItem> sortComparator;

        switch (sortKey) {

            case SORT_DISTANCE: {

                // Distance sorting checks only the first displayed office for a distance; an empty
                // list is reported as a location failure.
                if (filteredItems.size() > 0) {

                    if (filteredItems.get(0).getDistance() != null) { // distances have been calculated

                        effectiveSortKey = SORT_DISTANCE;
                        sortComparator = getSortComparator(sortKey, reverse);

                    } else { // fall back to default sort

                        effectiveSortKey = SORT_ALPHA;
                        sortComparator = getSortComparator(effectiveSortKey, reverse);

                        Toast.makeText(context, R.string.sortfail_distance, Toast.LENGTH_SHORT).show();
                    }

                } else { // no offices listed, fall back to default sort

                    effectiveSortKey = SORT_ALPHA;
                    sortComparator = getSortComparator(effectiveSortKey, reverse);

                    Toast.makeText(context, R.string.sortfail_gps, Toast.LENGTH_SHORT).show();
                }

                break;
            }

            default: { // sort alpha

                effectiveSortKey = SORT_ALPHA;
                sortComparator = getSortComparator(effectiveSortKey, reverse);
            }
        }

        // Sorts filteredItems in place without notifying the adapter; the caller must refresh the
        // view.
        Collections.sort(filteredItems, sortComparator);

        return effectiveSortKey;
    }

    /**
     * Creates the desired comparison object to be used for list sorting.
     *
     * @param sortKey The sort key for comparison logic. SORT_ALPHA, SORT_DISTANCE.
     * @param reverse True to sort in reverse alphabetical or descending distance. False for default.
     * @return The comparison object used for sorting.
     */
    public Comparator<OfficeItem> getSortComparator(int sortKey, boolean reverse) {

        return (sortKey == SORT_DISTANCE ?

                new Comparator<OfficeItem>() {

                    public int compare(OfficeItem lhs, OfficeItem rhs) {

                        // If either office lacks a distance the pair compares equal, leaving their
                        // relative order to the stable sort.
                        if (lhs.getDistance() != null && rhs.getDistance() != null) {

                            // Distances are parsed from their display strings, such as "23.7", on
                            // every comparison; with reverse false the nearer office comes first.
                            return (Double.parseDouble(lhs.getDistance()) < Double.parseDouble(rhs.getDistance()) ?

                                    (reverse ? - 1 : 1) * - 1
                                    :
                                    (Double.parseDouble(rhs.getDistance()) < Double.parseDouble(lhs.getDistance()) ?

                                            (reverse ? - 1 : 1) * 1
                                            :
                                            0));

                        } else {

                            return 0;
                        }

                    }

                }
                :
                new Comparator<OfficeItem>() {

                    public int compare(OfficeItem lhs, OfficeItem rhs) {

                        int compareResult = (lhs.getName().compareTo(rhs.getName()));

                        // Multiplying by -1 reverses the order of the case-sensitive
                        // String.compareTo result.
                        return ((reverse ? - 1 : 1) * compareResult);
                    }

                }
        );

    }

    /**
     * Removes an item from the RecycleView.
     *
     * @param position The row index of the item.
     * @return The item that was removed.
     */
    public OfficeItem removeItem(int position) {

        final OfficeItem model = filteredItems.remove(position);

        notifyItemRemoved(position);

        return model;
    }

    /**
     * Adds an item to the RecycleView.
     *
     * @param position The row index to add the item.
     * @param model    The data object to add.
     */
    public void addItem(int position, OfficeItem model) {

        filteredItems.add(position, model);

        notifyItemInserted(position);
    }

    /**
     * Changes the row index of an item in the RecycleView.
     *
     * @param fromPosition The start row index of the item.
     * @param toPosition   The end row index of the item.
     */
    public void moveItem(int fromPosition, int toPosition) {

        // The notify call reports the move after the list change so the animation matches the new
        // data.
        final OfficeItem model = filteredItems.remove(fromPosition);

        filteredItems.add(toPosition, model);

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the list items that are missing from the new list.
     *
     * @param newModels The new data set to animate to.
     */
    private void applyAndAnimateRemovals(List<OfficeItem> newModels) {

        // Walks backwards so removing index i does not shift the indexes still to be visited.
        for (int i = filteredItems.size() - 1; i >= 0; i--) {

            final OfficeItem model = filteredItems.get(i);

            if (! newModels.contains(model)) {

                removeItem(i);
            }
        }

    }

    /**
     * Adds the items of the new list that are missing from the current list.
     *
     * @param newModels The new data set to animate to.
     */
    private void applyAndAnimateAdditions(List<OfficeItem> newModels) {

        // Inserting at the new list's index works because removals already ran, so every earlier
        // position holds either a kept or a newly added item.
        for (int i = 0, count = newModels.size(); i < count; i++) {

            final OfficeItem model = newModels.get(i);

            if (! filteredItems.contains(model)) {

                addItem(i, model);
            }
        }

    }

    /**
     * Moves the items to match the order of the new list.
     *
     * @param newModels The new data set to animate to.
     */
    private void applyAndAnimateMovedItems(List<OfficeItem> newModels) {

        // Backwards walk places items from the end; indexOf is taken after earlier moves, so each
        // item is found at its current spot.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {

            final OfficeItem model = newModels.get(toPosition);

            final int fromPosition = filteredItems.indexOf(model);

            if (fromPosition >= 0 && fromPosition != toPosition) {

                moveItem(fromPosition, toPosition);
            }
        }

    }

    /**
     * Animates from old list to a new list. Will change number of items accordingly.
     *
     * @param models The new data set to animate to.
     */
    public void animateTo(List<OfficeItem> models) {

        // The order is required: removals, then additions, then moves, each with its own row
        // animation.
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

    }

    /**
     * Filters out items that do not match the query string.
     *
     * @param query Substring to use for char sequence comparison.
     * @return Number of items remaining in filtered list.
     */
    public int filterItems(String query) {

        // Matching is a case-insensitive substring test on the name; an empty query keeps every
        // office.
        query = query.toLowerCase();

        final List<OfficeItem> filteredModelList = new ArrayList<OfficeItem>();

        for (OfficeItem model: items) {

            final String text = model.getName().toLowerCase();

            if (text.contains(query)) {

                filteredModelList.add(model);
            }

        }

        animateTo(filteredModelList);

        // Replaces the animated list with the new one; both hold the same items in the same order
        // at this point.
        filteredItems = filteredModelList;

        return filteredModelList.size();
    }

    /**
     * Attaches the dmv warning and alerts to office data objects.
     */
    public void updateMessages(List<OfficeItemMessage> messages) {

        // Update message data
        //
        Date now = new Date();

        for (int i = 0; i < messages.size(); i++) {

            OfficeItemMessage message = messages.get(i);

            // A message applies only while now lies within its active and expire dates, both
            // inclusive.
            if (message.getActiveDate().getTime() <= now.getTime() && now.getTime() <= message.getExpireDate().getTime()) {

                final int officeNumber = message.getOfficeNumber();

                // Office number 0 targets every office instead of one.
                if (officeNumber == 0) { // put dmvwarning in every office

                    for (int j = 0; j < items.size(); j++) {

                        items.get(j).addMessage(message);
                    }

                } else {

                    final OfficeItem office = getPermanentItemFromOfficeNumber(message.getOfficeNumber());

                    if (office != null) {

                        office.addMessage(message);
                    }
                }

            }

        }

        notifyDataSetChanged();

    }

    /**
     * Attaches the wait times to their offices.
     */
    public void updateWaitTimes(List<OfficeItemWaitTimes> waittimes) {

        // Update wait time data
        //
        for (int i = 0; i < waittimes.size(); i++) {

            OfficeItemWaitTimes waittime = waittimes.get(i);

            // Wait times for an office number not in the full list are dropped; no redraw is
            // requested here.
            final OfficeItem office = getPermanentItemFromOfficeNumber(waittime.getOfficeNumber());

            if (office != null) {

                office.setWaitTime(waittime);
            }

        }

    }

    /**
     * Gets the distance of each office based on the users current location.
     */
    public void updateDistance(Location currentLocation) {

        int itemsLength = items.size();

        for (int i = 0; i < itemsLength; i++) {

            OfficeItem office = items.get(i);

            // A null location clears every distance, which turns distance sorting into the
            // alphabetical fallback.
            if (currentLocation != null) {

                double distance = GeoCodeCalculator.getDistance(
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    Double.parseDouble(office.getLatitude()),
                    Double.parseDouble(office.getLongitude())
                );

                office.setDistance(toDistanceString(distance));
            }
            else {

                office.setDistance(null);
            }

        }

        notifyDataSetChanged();

    }

    /**
     * Returns the wait time in it's proper format.
     *
     * @param time The time in string format
     * @return string
     */
    private String toWaitTimeString(String time) {

        // Pads short minute counts, for example "5" becomes "0:05" and "45" becomes "0:45"; longer
        // strings pass through unchanged.
        if (time.length() == 1) {

            time = "0:0" + time;

        } else if (time.length() == 2) {

            time = "0:" + time;

        }

        return time;
    }

    /**
     * Returns the distance value in its proper format.
     *
     * @param distance The distance between the device and the destination.
     * @return The distance in a formatted string, like "23.7"
     */
    private String toDistanceString(double distance) {

        // At 100 or more the value is rounded up to a whole number, for example 123.4 becomes
        // "124"; below that one decimal is kept, as in 23.74 becoming "23.7".
        if (distance >= 100.0d) {

            distance = Math.ceil(distance);
        }

        // The point is always ".", as the distance comparator parses it back with parseDouble.
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

        return df.format(distance);
    }

}
