/*
 * Inflates and fills card views for location entries, shared through one static instance.
 * createView picks the layout from the view type: 1 gives the add-group card, 2 the change-group
 * card, and any other value the single-row card. bindView sets the title and sets the icon only
 * when the layout has one. It also tags an add button with its node so a click handler can reach
 * the entry.
 */
package hr.talravo.xfluxlocus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.horizon.Horizon;

public class MyLocationsCardViewComposer implements XViewCell.Composer<XViewData.Node<MyLocations.Entry>> {

	public static MyLocationsCardViewComposer instance = new MyLocationsCardViewComposer();

	@Override public View createView(ViewGroup parent, int viewType) {
		int layout = R.layout.card_locations_row_single;
		if (viewType == 1) {
			layout = R.layout.card_locations_group_add;
		} else if (viewType == 2) {
			layout = R.layout.card_locations_group_change;
		}
		return LayoutInflater.from(parent.getContext())
			.inflate(layout, parent, false);
	}

	@Override public void bindView(View view, XViewData.Node<MyLocations.Entry> node, Horizon.Performer<Horizon.Event> performer) {
		TextView textView = view.findViewById(android.R.id.text1);
		textView.setText(node.data.title);

		ImageView imageView = view.findViewById(android.R.id.icon);
		if (imageView != null) {
			imageView.setImageResource(node.data.iconId);
		}

		View v = view.findViewById(R.id.add_button);
		if (v != null) {
			v.setTag(node);
		}
	}

	@Override public void recycleView(View view) {}
}
