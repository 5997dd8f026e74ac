/*
 * Screen where the user picks the images the wallpaper cycles through. onCreate builds the
 * toolbar, the add-image button and two switches. initRecycler fills the grid with either the one
 * pack named by the "packId" extra or every group, and initializeOrientationBehavior sets the
 * number of columns from the screen width. Choices and deletions are stored in ePixSettings and
 * saved on pause, when the wallpaper is set, and after each add or delete. Card views send
 * deletions and expand toggles back through performEvent.
 */
package hr.talravo.epixw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.adapter.XRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.horizon.Horizon;

public class WallpaperSelectActivity extends XActivity {

	private XRecyclerViewAdapter mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * Request code that lets onActivityResult match the result to the picker opened by addImage.
	 */
	private static final int IMAGE_REQUEST = 23540;
	private String packId = "";
	private boolean showAll = false;
	/**
	 * Becomes false when there is no pack id or the id matched no group; the grid then shows every
	 * image and the show-all switch is hidden.
	 */
	private boolean hasPack = true;



	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// Must run before any findViewById below, because those views come from this layout.
		initContentView();

		Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		FloatingActionButton fab = findViewById( R.id.fab );
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				addImage();
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );

		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			packId = extras.getString( "packId", "" );
		}

		// Runs before the show-all switch is set up, because it may change showAll and hasPack,
		// which the switch reads.
		initRecycler();

		Switch switch_btn = findViewById( R.id.wallpaper_set );
		// The switch starts on when the wallpaper service is running; turning it on opens the
		// system chooser, and turning it off clears the wallpaper.
		switch_btn.setChecked( isWallpaperRunning( ePixModule.instance.wallpaperServiceClass.getName() ) );
		switch_btn.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if( isChecked )
					onSetWallpaper( null );
				else
					onRemoveWallpaper( null );
			}
		} );


		Switch show_all = findViewById( R.id.show_all_images );
		// On only when a pack was found and the user asked for all images.
		show_all.setChecked( showAll && hasPack );
		if( !hasPack ) {
			show_all.setVisibility( View.GONE );
		}
		show_all.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				showAll = isChecked;
				// Rebuilds the whole adapter with the new filter instead of changing the current
				// one.
				initRecycler();
			}
		} );
	}



	public void initContentView() {
		setContentView( R.layout.epix_wallpaper_select_activity );
	}



	private boolean isWallpaperRunning( String serviceClassName ) {
		final ActivityManager activityManager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
		// Integer.MAX_VALUE lists every running service the platform reports; a match is made by
		// exact class name.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices( Integer.MAX_VALUE );

		for( ActivityManager.RunningServiceInfo runningServiceInfo : services ) {
			if( serviceClassName.equals( runningServiceInfo.service.getClassName() )) {
				return true;
			}
		}
		return false;
	}



	@Override
	public void onPause() {
		super.onPause();
		// Refreshes the selection from the card data before saving, in the same order as
		// onSetWallpaper.
		ePixModule.instance.data.updateSelected();
		ePixSettings.instance.saveApp();
	}



	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		initializeOrientationBehavior();
	}



	public void initializeOrientationBehavior() {

		// Device metrics are refreshed first, so dpWidth reflects the new orientation.
		device.update( this );

		// Does nothing until initRecycler has found the recycler view.
		if( mRecyclerView == null )
			return;

		// One column per 208 dp of width, by integer division; for example, 832 dp gives 4 columns
		// and 411 dp gives 1.
		int span = device.dpWidth / 208;

		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager( span, StaggeredGridLayoutManager.VERTICAL );

		mRecyclerView.setLayoutManager( layoutManager );
		mRecyclerView.setAdapter( mAdapter );
	}



	public void initRecycler() {
		XViewData cards = null;

		// Every group is scanned and cards is overwritten on each match, so when several groups
		// share the pack id the last one wins.
		if( !"".equals( packId ) ) {
			for( ePixCard.Group group : ePixModule.instance.data.groups.groups ) {
				if( group.pack != null && group.pack.meta.id.equals( packId ) ) {
					ePixCard.Groups groups = new ePixCard.Groups();
					groups.groups.add( group );
					cards = ePixModule.instance.data.populateGroupsCards( groups );
				}
			}

			// An unknown pack id falls back to showing every image.
			if( cards == null ) {
				showAll = true;
				hasPack = false;
			}

		} else {
			showAll = true;
			hasPack = false;
		}

		if( showAll ) {
			// The full list also replaces the module's shared data.cards before the grid uses it.
			ePixModule.instance.data.cards = ePixModule.instance.data.populateGroupsCards( ePixModule.instance.data.groups );
			cards = ePixModule.instance.data.cards;
		}



		ePixModule.instance.data.updateSelected();


		//...recycler view
		mRecyclerView = findViewById( R.id.cards_view );
		mRecyclerView.setHasFixedSize( false );
		mRecyclerView.setItemViewCacheSize( 8 );
		mRecyclerView.setNestedScrollingEnabled( false );

		mAdapter = new XRecyclerViewAdapter<>( cards, ePixCardViewComposer.instance, null );

		mAdapter.spannable = true;

		// prepare eventPerformer
		mAdapter.eventPerformer = new Horizon.EventPerformer() {
			public boolean perform( Context context, Object sender, Horizon.Event event ) {
				return performEvent(context, sender, event);
			}
		};

		mAdapter.setHasStableIds( true );

		// The layout manager and column count are set only once the new adapter exists.
		initializeOrientationBehavior();
	}



	//==========================================================================================================
	//=      Add external image for wallpaper
	//==========================================================================================================
	public void addImage() {
		try {
			// Use Android's built-in direct access to image file selector
			Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT );
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Limits the picker to content already on the device.
			intent.putExtra( Intent.EXTRA_LOCAL_ONLY, true );

			// Start the activity
			startActivityForResult( intent, IMAGE_REQUEST );

		} catch( Exception e ) {
			Log.e( "APP", "WallpaperSelectActivity getExternalImage", e );
		}
	}



	// result for add image
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK ) {
			// The URI string is both the entry saved in wallpaperCustom and the path given to
			// addCustom.
			String imgPath = data.getData().toString();
			// The picker's read grant ends with this process unless it is made persistent.
			getContentResolver().takePersistableUriPermission( data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION );

			ePixSettings.instance.wallpaperCustom.add( imgPath );
			ePixSettings.instance.saveApp();

			ePixCard.Item custom = ePixModule.instance.data.addCustom( imgPath );

			ePixModule.instance.data.addCustomCard( custom );
			// Refreshes the whole grid, since the position of the new card is not known here.
			mAdapter.notifyDataSetChanged();
		}
	}




	//==========================================================================================================
	//= Button Set Wallpaper
	//==========================================================================================================
	public void onSetWallpaper( View view ) {
		// The selection is saved before the system live-wallpaper chooser opens.
		ePixModule.instance.data.updateSelected();
		ePixSettings.instance.saveApp();

		try {
			Intent intent = new Intent( WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER );
			intent.putExtra( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName( this, ePixModule.instance.wallpaperServiceClass ) );
			startActivity( intent );

			// The activity closes only when the chooser launched; if launching throws, the
			// activity stays open.
			finish();

		} catch( Exception e ) {
			Log.w( "APP", "PrefActivity setWallpaper", e );
		}
	}



	//==========================================================================================================
	//= Button Remove Wallpaper
	//==========================================================================================================
	public void onRemoveWallpaper( View view ) {
		try {
			// Removes the current wallpaper, so the system falls back to its default.
			WallpaperManager.getInstance(getApplicationContext()).clear();

		} catch (Exception e) {
			Log.w("APP", "PrefActivity removeWallpaper", e);
		}
	}




	@SuppressWarnings( "unchecked" )
	public boolean performEvent( Context context, Object sender, Horizon.Event event ) {


		// A card delete takes the id out of the unchecked and custom lists, saves, and then
		// detaches the node from its pack and updates the grid.
		if( event.sid.equals( "card_delete" ) ) {
			int adapterPosition = event.getInteger( "adapter_pos" );
			Object itemObj = event.getValue( "item" );

			// Malformed events are consumed with no effect.
			if( !(itemObj instanceof XViewData.Node) || adapterPosition < 0 )
				return true;

			XViewData.Node<ePixCard.Base> itemNode = (XViewData.Node<ePixCard.Base>) itemObj;

			ePixSettings.instance.wallpaperImagesUnchecked.remove( itemNode.data.id );
			ePixSettings.instance.wallpaperCustom.remove( itemNode.data.id );

			ePixSettings.instance.saveApp();

			//
			// reload parent pack
			XViewData.Node<ePixCard.Base> packNode = itemNode.parent.get();
			// With no parent, the settings stay changed but the grid is left as it was.
			if( packNode == null )
				return true;

			packNode.remove( itemNode );

			mAdapter.notifyItemRemoved( adapterPosition );
			// The range change after the removed row renumbers the rows that follow it.
			mAdapter.notifyItemRangeChanged( adapterPosition, mAdapter.getItemCount() );

		} else if( event.sid.equals( "pack_delete" ) ) {
			int adapterPosition = event.getInteger( "adapter_pos" );
			Object itemObj = event.getValue( "item" );

			if( !(itemObj instanceof XViewData.Node) || adapterPosition < 0 )
				return true;

			XViewData.Node<ePixCard.Base> itemNode = (XViewData.Node<ePixCard.Base>) itemObj;
			// The only path that returns false: a pack event whose node is not a group.
			if( !(itemNode.data instanceof ePixCard.Group) )
				return false;

			//
			// update unchecked for delete
			ePixCard.Group groupCard = (ePixCard.Group) itemNode.data;
			ePixSettings.instance.wallpaperGroupsUnchecked.remove( itemNode.data.id );
			// Walks backwards so each removal leaves the indices of the children not yet visited
			// unchanged.
			for( int j = itemNode.count() - 1; j >= 0; j-- ) {
				XViewData.Node<ePixCard.Base> cardNode = itemNode.items.get( j );
				ePixSettings.instance.wallpaperImagesUnchecked.remove( cardNode.data.id );

				//
				// remove from pack
				itemNode.remove( cardNode );
			}

			//
			// remove pack from groups data
			ePixModule.instance.removeGroup( groupCard );

			ePixSettings.instance.saveApp();

			mAdapter.removeAt( adapterPosition );
			// Covers the pack row plus its items; for example, a pack with 5 items gives 6 rows.
			mAdapter.notifyItemRangeRemoved( adapterPosition, groupCard.items.size() + 1 );
			mAdapter.notifyItemRangeChanged( adapterPosition, mAdapter.getItemCount() );


			Horizon.Event deletePackEvent = new Horizon.Event();
			deletePackEvent.sid = "epix delete pack";
			deletePackEvent.values.put( "pack", groupCard.pack );
			// Other listeners learn which pack was deleted through the "epix delete pack" event.
			Horizon.dispatch("epix delete pack", this, deletePackEvent );

		} else if( event.sid.equals( "refresh_cards" ) ) {
			// Sent after expand or collapse, once child visibility has changed.
			mAdapter.notifyDataSetChanged();
		}

		return true;
	}
}
