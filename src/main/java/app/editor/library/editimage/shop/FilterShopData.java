/*
 * Reads four parallel resource arrays: group keys, classes, names, and a typed array whose i-th
 * entry is group i's list of filter names. It builds one FilterItem per group key, in resource
 * order, and groupCount records how many it built.
 */
package app.editor.library.editimage.shop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.lorlalin.background.editor.R;

import java.util.ArrayList;

/** The shop's filter groups, in the order of the shop adapter's cards, from the resources. */
public class FilterShopData {
    public ArrayList<JsonFilterData> jsonFilterData = new ArrayList<>();
    public ArrayList<FilterItem> filterItems = new ArrayList<>();
    public int groupCount;

    public FilterShopData(Context context) {
        Resources res = context.getResources();
        String[] groups = res.getStringArray(R.array.filter_shop_groups);
        String[] classes = res.getStringArray(R.array.filter_shop_classes);
        String[] names = res.getStringArray(R.array.filter_shop_names);
        TypedArray filters = res.obtainTypedArray(R.array.filter_shop_filters);
        // Classes, names and filters are read at every group index, so each must be at least as
        // long as groups or the loop throws. For example, a list of five names gives size 4.
        for (int i = 0; i < groups.length; i++) {
            FilterItem item = new FilterItem();
            item.group = groups[i];
            item.groupClass = classes[i];
            item.groupName = names[i];
            // The first name of a group's list is the original.
            item.size = res.getStringArray(filters.getResourceId(i, 0)).length - 1;
            filterItems.add(item);
        }
        // Hands the TypedArray back to the resources; it must not be read after this.
        filters.recycle();
        groupCount = filterItems.size();
    }
}
