/*
 * Shows stored locations as selectable cards in a RecyclerView backed by an XViewData node tree,
 * with a bottom bar whose edit and delete buttons follow the current selection. onCreate inflates
 * the card layout into a stub, builds the bar, calls populateData, then clears the modified flag
 * so that only later user changes count, and onPause calls saveData only when that flag is set.
 * Add, rename and delete each open an XDialog whose positive action changes the node tree and, for
 * add and delete, group 0 of MyLocations.locationsData and ReaderModule's myLocations list, then
 * notifies the adapter and marks the dataset modified. The floating button opens directions to the
 * selected entry's loc.
 */
package hr.talravo.xfluxlocus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.xlocus.LocationProvider;
import hr.talravo.xlocus.Locus;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XButtonBar;
import hr.talravo.xspark.XCustomButtonBar;
import hr.talravo.xspark.adapter.XRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.dialog.XDialog;

public class MyLocationsCardsActivity extends XActivity {

	/**
	 * Stays -1 when the screen is narrower than 360dp and no menu button is added in
	 * populateBottomNavigation.
	 */
	protected int _indexMainMenu = -1;
	protected int _indexDeleteLocation;
	protected int _indexEditLocation;

	/**
	 * Node tree shared with the adapter; its modified flag decides whether onPause saves.
	 */
	protected XViewData<MyLocations.Entry> dataset = new XViewData<MyLocations.Entry>();

	private RecyclerView mRecyclerView;
	private XRecyclerViewAdapter<MyLocations.Entry> adapter;
	private RecyclerView.LayoutManager mLayoutManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrapper_velradex_my_locations);

		ViewStub stub = findViewById(R.id.locations_stub);
		stub.setLayoutResource(R.layout.activity_velradex_my_locations_cards);
		stub.inflate();
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        onGotoLocationClick(view);
		    }
		});
		
		populateBottomNavigation();
		populateData();
		// Reset after populateData so that loading the initial entries does not make onPause save
		// them back.
		dataset.modified = false;
		
		// setup RecyclerView //
		mRecyclerView = findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(false);

		mLayoutManager = new LinearLayoutManager(this);
	    mRecyclerView.setLayoutManager(mLayoutManager);
	    
		// Card views come from MyLocationsCardViewComposer; the listener below keeps the check
		// marks and the bottom bar in step with the adapter's selection.
		adapter = new XRecyclerViewAdapter<MyLocations.Entry>(
			dataset, MyLocationsCardViewComposer.instance	
				, new XRecyclerViewAdapter.OnCardActionListener() {
			@Override
			public void onSingleTap(View v) {
			}
			@Override
			public void onViewSelected(View v) {
				// check the selected view
				View t1 = v.findViewById(android.R.id.text1);
				// Only card layouts whose text1 is a CheckedTextView show a check mark; other
				// layouts are left unchanged.
				if (t1 instanceof CheckedTextView) {
					CheckedTextView ctv = (CheckedTextView)t1;
					ctv.setChecked(true);
				}
				// enable edit buttons only for deletable entries
				XViewData.Node<MyLocations.Entry> selected = adapter.getSelectedItem();
				// A selected node that is not deletable leaves edit and delete disabled, so rename
				// and delete apply only to deletable entries.
				if (selected != null) {
					if (selected.deletable)
						enableEditButtons();
					else
						disableEditButtons();
				}
			}
			// If another item is still selected (position not -1), the edit buttons keep their
			// state.
			@Override
			public void onViewDeselected(View v) {
				// uncheck the deselected view
				View t1 = v.findViewById(android.R.id.text1);
				if (t1 instanceof CheckedTextView) {
					CheckedTextView ctv = (CheckedTextView)t1;
					ctv.setChecked(false);
				}
				// disable all edit buttons if nothing is selected
				if (adapter.getSelectedPosition() == -1)
					disableEditButtons();
			}
		});
		adapter.setHasStableIds(true);
		
		mRecyclerView.setAdapter(adapter);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Skips saving when nothing was added, renamed or deleted since populateData.
        if (dataset.modified)
            saveData();
    }
	
    public void populateData() {
    }

    public void saveData() {
    }
    
	protected void populateBottomNavigation() {
		XButtonBar bottomNavigationBar = findViewById(R.id.bottom_navigation);
		bottomNavigationBar.setOnButtonClickListener(new XCustomButtonBar.OnButtonClickListener() {
			@Override
			public void onButtonClick(Button button, int index) {
				MyLocationsCardsActivity.this.onBottomButtonClick(button, index);
			}
		});
		// Clears old buttons first so repeated calls don't stack duplicates and the returned
		// indices describe the current bar.
		bottomNavigationBar.removeAllViews();

		// The menu button is added only at 360dp or wider; on narrower screens _indexMainMenu
		// keeps its -1.
		if (device.dpWidth >=360)
			_indexMainMenu = bottomNavigationBar.addButton("",hr.talravo.xspark.R.drawable.ic_action_menu_sh);
		_indexDeleteLocation = bottomNavigationBar.addContentButton("",hr.talravo.xspark.R.drawable.ic_action_remove_sh);
		_indexEditLocation = bottomNavigationBar.addContentButton("",hr.talravo.xspark.R.drawable.ic_action_edit_sh);

		// Both content buttons start disabled because nothing is selected yet.
		disableEditButtons();
	}
    
	public void onBottomButtonClick(View v, int buttonIndex) {
		// Compares against the indices the bar returned when the buttons were added, so the order
		// of the checks does not matter.
		if (buttonIndex == _indexMainMenu)
			finish();
		else if (buttonIndex == _indexEditLocation)
			onEditLocationClick(v); 
		else if (buttonIndex == _indexDeleteLocation)
			onDeleteLocationClick(v); 

	}

	public void enableEditButtons() {
		XButtonBar bottomNavigationBar = findViewById(R.id.bottom_navigation);
		bottomNavigationBar.enableButton(_indexEditLocation);
		bottomNavigationBar.enableButton(_indexDeleteLocation);
	}
	
	public void disableEditButtons() {
		XButtonBar bottomNavigationBar = findViewById(R.id.bottom_navigation);
		bottomNavigationBar.disableButton(_indexEditLocation);
		bottomNavigationBar.disableButton(_indexDeleteLocation);
	}


    /**
     * Reached through onActionClick; the clicked view's tag must hold the group's XViewData.Node,
     * otherwise the method returns without a dialog.
     */
    public void onAddLocationClick(View v) {
    	// get data node //
    	Object tag = v.getTag();
    	XViewData.Node root_n = (tag instanceof XViewData.Node) 
    			? (XViewData.Node)tag : null;
    	if (root_n == null) return;
    	final XViewData.Node root_node = root_n;
    	MyLocations.Group data = (MyLocations.Group) root_node.data;
    	new XDialog.Builder(this)
			.title(getString(R.string.store_new_location))
			.message(getString(R.string.enter_title))
			.layout(R.layout.velradex_add_location,
			new XDialog.OnLayoutListener() {
				@Override
				public void onLayoutAction(final FrameLayout dialog_layout) {
					Button b = dialog_layout.findViewById(R.id.button);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// An empty string means the location could not be read;
							// currentLocation has already shown a toast, so the field keeps what
							// the user typed.
							String new_loc = currentLocation();
							if (!new_loc.equals(""))
								((EditText) dialog_layout.findViewById(R.id.edit_loc)).setText(new_loc);
						}
					});
				}
			})
			.positiveButton(getString(hr.talravo.xspark.R.string.ok), new XDialog.OnLayoutListener() {
				public void onLayoutAction(FrameLayout dialog_layout) {
					String title = ((EditText)dialog_layout.findViewById(R.id.edit_title)).getText().toString();
					String loc = ((EditText)dialog_layout.findViewById(R.id.edit_loc)).getText().toString();
					
			    	// The new title and location are stored in three places: ReaderModule's list,
			    	// group 0 of locationsData and a new node under root_node.
			    	ReaderModule.instance.myLocations.value().add(title, loc);
			    	
			    	// The entry always goes into group 0, whichever root node was tapped.
			    	MyLocations.Group group = MyLocations.locationsData.groups.get(0);
			    	MyLocations.Entry entry = new MyLocations.Entry(); 
			    	group.items.add(entry);
			    	entry.title = title;
			    	entry.loc = loc;
			    	// add node
			    	XViewData.Node node = root_node.add(0, entry);
			    	node.selectable = true;
			    	node.deletable = true;
			    		
		    		// A full refresh is used because the new item's flat adapter position is not
		    		// computed here.
		    		adapter.notifyDataSetChanged();

		    		dataset.modified = true;
				}
			})
			.negativeButton(getString(hr.talravo.xspark.R.string.cancel))
			.show();
    }
    
    /**
     * Does nothing without a selection; the dialog starts with the current title and on OK changes
     * only the title of the node's entry, keeping loc.
     */
    public void onEditLocationClick(View v) {
    	final XViewData.Node<MyLocations.Entry> selected = adapter.getSelectedItem();
    	if (selected == null)
    		return;
    	new XDialog.Builder(this)
			.title(getString(R.string.rename_location))
			.message(getString(R.string.edit_title))
			.layout(R.layout.velradex_edit_location,
			new XDialog.OnLayoutListener() {
				@Override
				public void onLayoutAction(final FrameLayout dialog_layout) {
					((EditText)dialog_layout.findViewById(R.id.edit)).setText(selected.data.title);
				}
			})
			.positiveButton(getString(hr.talravo.xspark.R.string.ok), new XDialog.OnLayoutListener() {
				public void onLayoutAction(FrameLayout dialog_layout) {
					String new_title = ((EditText)dialog_layout.findViewById(R.id.edit)).getText().toString();
					selected.data.title = new_title;
		    		adapter.notifyDataSetChanged();

		    		dataset.modified = true;
				}
			})
			.negativeButton(getString(hr.talravo.xspark.R.string.cancel))
			.show();
    }

    public void onDeleteLocationClick(View v) {
    	// The position is captured before the dialog, so notifyItemRemoved below uses where the
    	// card was when delete was pressed.
    	final int position = adapter.getSelectedPosition();
    	final XViewData.Node<MyLocations.Entry> selected = adapter.getSelectedItem();
    	if (selected == null)
    		return;
    	final MyLocations.Group group = MyLocations.locationsData.groups.get(0);
    	new XDialog.Builder(this).title(getString(R.string.delete_stored_location))
			.message(getString(R.string.query_delete_stored_location) + selected.data.title)
			.positiveButton(getString(R.string.delete), new XDialog.OnActionListener() {
				public void onAction() {
					// Clearing the selection first keeps it from pointing at the node being
					// removed; the deselect callback then disables the edit buttons.
					adapter.clearSelection();
					Object entry = selected.data;
					selected.parent.get().remove(selected);
		    		adapter.notifyItemRemoved(position);
			    	// The same entry object is removed by reference from ReaderModule's list and
			    	// from group 0's items.
			    	ReaderModule.instance.myLocations.value().remove(entry);
			    	group.items.remove(entry);

		    		dataset.modified = true;
				}
			})
			.negativeButton(getString(hr.talravo.xspark.R.string.cancel))
			.show();
    }

    /**
     * Called by the floating button; without a selected node or entry data nothing happens.
     */
    public void onGotoLocationClick(View v) {
    	XViewData.Node<MyLocations.Entry> selected = adapter.getSelectedItem();
    	if (selected == null)
    		return;
		MyLocations.Entry entry = selected.data;
    	if (entry == null)
    		return;
		openDirections(this, entry.loc);
    }

	/**
	 * Only the add button is handled; clicks from views with any other id are ignored.
	 */
	public void onActionClick(View v) {
		if (v.getId() == R.id.add_button)
			onAddLocationClick(v);
	}
	
    public String currentLocation() {
    	// An empty string from locationToString is treated as failure: the user gets a toast and
    	// callers receive "" to check.
    	String loc = Locus.locationToString(new LocationProvider(this).getLocation(1000, 100));
		if (loc.equals("")) {
			Toast.makeText(this, R.string.unable_to_read_location, Toast.LENGTH_LONG).show();
			return "";
		} else
			return loc;
    }
}
