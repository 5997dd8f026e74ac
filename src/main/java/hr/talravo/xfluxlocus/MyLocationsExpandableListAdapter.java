/*
 * Adapts MyLocations.Data to an expandable list, with each group in data.groups as a header row
 * and each entry in its items as a child row. Rows are inflated from the two layout ids passed to
 * the constructor, or reused when a convertView is given. The group's iconId is shown only when
 * the layout has spark_icon, and the entry's loc only when it has text2. Counts and items are read
 * from data on each call, so the list follows changes to the groups once it is notified. All ids
 * are 0, and hasStableIds returns false.
 */
package hr.talravo.xfluxlocus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MyLocationsExpandableListAdapter extends BaseExpandableListAdapter {

	private int groupLayoutId, rowLayoutId;
	private MyLocations.Data data;
	private LayoutInflater inflater = null;
	
	public MyLocationsExpandableListAdapter(Context context, 
		MyLocations.Data data_, int groupLayoutId_, int rowLayoutId_) {
		data = data_;
		// The inflater is fetched once from the context and reused for every new row.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupLayoutId = groupLayoutId_;
		rowLayoutId = rowLayoutId_;
	}
	
	//Groups
	@Override public int getGroupCount() {
		return data.groups.size();
	}

	@Override public int getChildrenCount(int groupPosition) {
		return data.groups.get(groupPosition).items.size();
	}

	@Override public Object getGroup(int groupPosition) {
		return data.groups.get(groupPosition);
	}

	@Override public Object getChild(int groupPosition, int childPosition) {
		return data.groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child gets id 0, so ids can't tell rows apart, in line with hasStableIds
		// returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	// views
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {	//section header
		MyLocations.Group group = data.groups.get(groupPosition);
		if (view == null) //convertView
			view = inflater.inflate(groupLayoutId, null);
	    ImageView iconView = view.findViewById(hr.talravo.xspark.R.id.spark_icon);
	    if (iconView != null)
	    	iconView.setImageResource(group.iconId);
		// Unlike the optional icon, the group layout must contain text1, because it is used
		// without a null check.
		TextView textView = view.findViewById(android.R.id.text1);
		textView.setText(group.title);
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) { //convertView
		MyLocations.Group group = data.groups.get(groupPosition);
		MyLocations.Entry location = group.items.get(childPosition);
		if (view == null)
			view = inflater.inflate(rowLayoutId, null);
	    // Child rows show their group's icon; entries carry no icon of their own.
	    ImageView iconView = view.findViewById(hr.talravo.xspark.R.id.spark_icon);
	    if (iconView != null)
	    	iconView.setImageResource(group.iconId);
		TextView textView1 = view.findViewById(android.R.id.text1);
		textView1.setText(location.title);
		TextView textView2 = view.findViewById(android.R.id.text2);
		if (textView2 != null)
			textView2.setText(location.loc);
		return view;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
}
