/*
 * Shows stored locations in an expandable list backed by MyLocations.locationsData. A bottom
 * button bar adds, renames and deletes entries, and a floating button opens directions to the
 * selected row. Only group 0 can be edited: a child click records the group and row, and enables
 * the edit and delete buttons only when the row is in group 0. Each edit goes both to the
 * ReaderModule store and to the group 0 row at the same index, and then the adapter is notified.
 * The set of expanded groups is saved in Settings on pause and restored when the list is built.
 */
package hr.talravo.xfluxlocus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.xlib.collection.XPairs;
import hr.talravo.xlocus.LocationProvider;
import hr.talravo.xlocus.Locus;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XAppPreferences;
import hr.talravo.xspark.XButtonBar;
import hr.talravo.xspark.XCustomButtonBar;
import hr.talravo.xspark.XPermissions;
import hr.talravo.xspark.XPreferences;
import hr.talravo.xspark.dialog.XDialog;

import java.util.HashSet;
import java.util.Set;

public class MyLocationsActivity extends XActivity {

	/**
	 * Persists the ids of the expanded groups under the key "open_groups"; loadDefaults empties
	 * the set.
	 */
	public static class Settings extends XPreferences {
		Set<String> openGroups = new HashSet<>();

		@Override public void loadDefaults() {
			openGroups.clear();
		}

		@Override protected void doSave(SharedPreferences.Editor editor) {
			editor.putStringSet("open_groups", openGroups);
		}

		@Override protected void doLoad(SharedPreferences prefs) {
			// The returned set is copied into openGroups, so later changes to openGroups never
			// touch the set held by SharedPreferences.
			Set<String> og = prefs.getStringSet("open_groups", new HashSet<String>());
			openGroups.clear();
			openGroups.addAll(og);
		}

	}

	/**
	 * Indices of the buttons as returned by the bar. The menu index stays -1 when the screen is
	 * narrower than 360 dp, because no menu button is added then.
	 */
	protected int _indexMainMenu = -1;
	protected int _indexAddLocation;
	protected int _indexEditLocation;
	protected int _indexDeleteLocation;

	/**
	 * Group and child position of the last clicked row, or -1 when nothing is selected. Both are
	 * reset to -1 after a delete.
	 */
	protected int selectedGroup = -1;
	protected int selectedItem = -1;

	Settings settings = new Settings();
	BaseExpandableListAdapter adapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wrapper_velradex_my_locations);
		ViewStub stub = findViewById(R.id.locations_stub);
		stub.setLayoutResource(R.layout.activity_velradex_my_locations);
		stub.inflate();

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGotoLocationClick(view);
			}
		});

		populateBottomNavigation();

		// Settings must be loaded before initLocations, because initLocations expands the groups
		// listed in settings.openGroups.
		settings.loadActivity(this);

		initLocations();

		XPermissions.requestLocationPermissions(this);
	}

	@Override protected void onPause() {
		super.onPause();
		// Saves app preferences and the expanded-group state each time the activity leaves the
		// foreground.
		saveLocations();
	}

	protected void populateBottomNavigation() {
		XButtonBar bnv;

		bnv = findViewById(R.id.bottom_navigation);
		bnv.setOnButtonClickListener(new XCustomButtonBar.OnButtonClickListener() {
			@Override public void onButtonClick(Button button, int index) {
				onBottomButtonClick(button, index);
			}
		});
		// Clears any existing buttons before adding new ones. The edit and delete buttons start
		// disabled until a row in group 0 is clicked.
		bnv.removeAllViews();
		if (device.dpWidth >= 360) {
			_indexMainMenu = bnv.addButton("", hr.talravo.xspark.R.drawable.ic_action_menu_sh);
		}
		_indexDeleteLocation = bnv.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_remove_sh);
		_indexEditLocation = bnv.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_edit_sh);
		_indexAddLocation = bnv.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_new_sh);
		disableEditButtons();
	}

	/**
	 * Dispatches by comparing the index against those stored in populateBottomNavigation; the menu
	 * button just closes the activity.
	 */
	public void onBottomButtonClick(View v, int index) {
		if (index == _indexMainMenu) {
			finish();
		} else if (index == _indexAddLocation) {
			onAddLocationClick(v);
		} else if (index == _indexEditLocation) {
			onEditLocationClick(v);
		} else if (index == _indexDeleteLocation) {
			onDeleteLocationClick(v);
		}
	}

	public void enableEditButtons() {
		XButtonBar bnv;
		bnv = findViewById(R.id.bottom_navigation);
		bnv.enableButton(_indexEditLocation);
		bnv.enableButton(_indexDeleteLocation);
	}

	public void disableEditButtons() {
		XButtonBar bnv;
		bnv = findViewById(R.id.bottom_navigation);
		bnv.disableButton(_indexEditLocation);
		bnv.disableButton(_indexDeleteLocation);
	}

	/**
	 * Binds the adapter to the shared MyLocations.locationsData and uses single-choice mode so one
	 * row stays checked. Groups whose groupId is in the saved set are then re-expanded.
	 */
	public void initLocations() {
		ExpandableListView locations_list = findViewById(R.id.locations_list);

		adapter = new MyLocationsExpandableListAdapter(
			this, MyLocations.locationsData,
			R.layout.list_locations_group,
			R.layout.list_locations_row_single
		);
		locations_list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		locations_list.setAdapter(adapter);
		locations_list.setChildIndicatorBounds(-1, -1);

		locations_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false keeps the default expand and collapse behaviour on group clicks.
				return false;
			}
		});

		locations_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				selectedGroup = groupPosition;
				selectedItem = childPosition;

				// Rows in other groups can still be opened with the floating button, but they
				// cannot be renamed or deleted.
				if (selectedGroup == 0) {
					enableEditButtons();
				} else {
					disableEditButtons();
				}
				// Converts the group and child position to a flat list position so the row can be
				// marked checked. For example, with group 0 expanded and holding 3 rows, child 1
				// of group 1 is at flat position 6: header 0, rows 1 to 3, header 4, then children
				// 5 and 6.
				parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
				return false;
			}
		});

		locations_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View root, int position, long id) {
				root.setSelected(true);
			}
		});

		MyLocations.Data data = MyLocations.locationsData;
		for (int i = 0; i < data.groups.size(); i++) {
			if (settings.openGroups.contains(data.groups.get(i).groupId)) {
				locations_list.expandGroup(i);
			}
		}
	}

	/**
	 * Rebuilds openGroups from the list's expansion state at save time instead of tracking each
	 * expand and collapse event.
	 */
	public void saveLocations() {
		XAppPreferences.saveApp();

		ExpandableListView locations_list = findViewById(R.id.locations_list);
		MyLocations.Data data;
		settings.openGroups.clear();
		data = MyLocations.locationsData;
		for (int i = 0; i < data.groups.size(); i++) {
			if (locations_list.isGroupExpanded(i)) {
				settings.openGroups.add(data.groups.get(i).groupId);
			}
		}
		settings.saveActivity(this);
	}

	public void onAddLocationClick(View v) {
		ExpandableListView locations_list = findViewById(R.id.locations_list);
		// Expands group 0 with animation so the new entry is visible once it is added.
		locations_list.expandGroup(0, true);

		new XDialog.Builder(this)
			.title(getString(R.string.store_new_location))
			.message(getString(R.string.enter_title))
			.layout(R.layout.velradex_add_location, new XDialog.OnLayoutListener() {
				@Override public void onLayoutAction(final FrameLayout layout) {
					// The dialog's location button fills the location field with the current
					// position. The field is left unchanged when no location can be read.
					layout.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							String loc = currentLocation();
							if (!loc.equals("")) {
								((EditText) layout.findViewById(R.id.edit_loc)).setText(loc);
							}
						}
					});
				}
			})
			.positiveButton(getString(hr.talravo.xspark.R.string.ok), new XDialog.OnLayoutListener() {
				@Override public void onLayoutAction(final FrameLayout layout) {
					String title = ((EditText) layout.findViewById(R.id.edit_title)).getText().toString();
					String loc = ((EditText) layout.findViewById(R.id.edit_loc)).getText().toString();

					// The entry is added to the store first and then appended to group 0, keeping
					// both lists in the same order. Edit and delete rely on this order by using a
					// group 0 row index as a store index. Title and location are taken as typed.
					ReaderModule.instance.myLocations.value().add(title, loc);

					MyLocations.Data data = MyLocations.locationsData;
					MyLocations.Group group = data.groups.get(0);

					MyLocations.Entry entry = new MyLocations.Entry();
					group.items.add(entry);
					entry.title = title;
					entry.loc = loc;

					adapter.notifyDataSetChanged();
				}
			})
			.negativeButton(getString(hr.talravo.xspark.R.string.cancel))
			.show();
	}

	public void onEditLocationClick(View v) {
		// Acts only on a selected row in group 0, and reads the stored pair at the same index as
		// that row.
		if (selectedGroup != 0 || selectedItem < 0) {
			return;
		}

		final MyLocations.Entry entry = MyLocations.locationsData.groups.get(0).items.get(selectedItem);
		if (entry != null) {
			final XPairs.Pair<String, String> loc = ReaderModule.instance.myLocations.value().get(selectedItem);

			new XDialog.Builder(this)
				.title(getString(R.string.rename_location))
				.message(getString(R.string.edit_title))
				.layout(R.layout.velradex_edit_location, new XDialog.OnLayoutListener() {
					@Override public void onLayoutAction(final FrameLayout layout) {
						((EditText) layout.findViewById(R.id.edit)).setText(loc.key);
					}
				})
				.positiveButton(getString(hr.talravo.xspark.R.string.ok), new XDialog.OnLayoutListener() {
					@Override public void onLayoutAction(final FrameLayout layout) {
						// Changes the stored pair's key in place and then calls refresh on the
						// store. The list row's title is updated to match.
						loc.key = ((EditText) layout.findViewById(R.id.edit)).getText().toString();
						ReaderModule.instance.myLocations.value().refresh();

						entry.title = loc.key;
						adapter.notifyDataSetChanged();
					}
				})
				.negativeButton(getString(hr.talravo.xspark.R.string.cancel))
				.show();
		}
	}

	public void onDeleteLocationClick(View v) {
		if (selectedGroup != 0 || selectedItem < 0) {
			return;
		}

		final MyLocations.Data data = MyLocations.locationsData;
		final MyLocations.Group group = data.groups.get(0);
		final MyLocations.Entry entry = group.items.get(selectedItem);
		if (entry != null) {
			new XDialog.Builder(this)
				.title(getString(R.string.delete_stored_location))
				.message(getString(R.string.query_delete_stored_location) + entry.title)
				.positiveButton(getString(R.string.delete), new XDialog.OnActionListener() {
					// Removes the same index from the store and from group 0 so the two lists stay
					// aligned. It then clears the selection and disables the edit buttons.
					@Override public void onAction() {
						ReaderModule.instance.myLocations.value().remove(selectedItem);

						group.items.remove(selectedItem);
						adapter.notifyDataSetChanged();

						selectedItem = -1;
						selectedGroup = -1;
						disableEditButtons();
					}
				})
				.negativeButton(getString(hr.talravo.xspark.R.string.cancel))
				.show();
		}
	}

	public void onGotoLocationClick(View v) {
		// Works for a selected row in any group, unlike edit and delete.
		if (selectedGroup < 0 || selectedItem < 0) {
			return;
		}

		MyLocations.Data data = MyLocations.locationsData;
		MyLocations.Group group = data.groups.get(selectedGroup);
		if (group != null) {
			MyLocations.Entry entry = group.items.get(selectedItem);
			if (entry != null) {
				openDirections(this, entry.loc);
			}
		}
	}

	/**
	 * Returns the device location as a string. It returns an empty string and shows a toast when
	 * permission is missing or the location converts to an empty string.
	 */
	public String currentLocation() {
		String loc;
		if (XPermissions.hasLocationPermissions(this)) {
			LocationProvider locationProvider = new LocationProvider(this);
			loc = Locus.locationToString(locationProvider.getLocation(1000, 100));
		} else {
			loc = "";
		}
		if (loc.equals("")) {
			Toast.makeText(this, getString(R.string.unable_to_read_location), Toast.LENGTH_LONG).show();
			return "";
		} else {
			return loc;
		}
	}

}
