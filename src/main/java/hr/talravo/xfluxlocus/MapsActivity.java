/*
 * Shows the active pack's locations as markers on a Google map, linked to a top strip of photo
 * thumbnails and a bottom button bar. onCreate picks an active location from an optional "action"
 * extra, fills the strip from slides that have a "loc" value, and sets up the layer spinner and
 * the sliders. onResume requests the map asynchronously, and onMapReady then runs setUpMap, which
 * adds the active pack's markers, highlights the active one and places the camera. Strip moves,
 * marker clicks and spinner choices all end in activateMarker or in layer show/hide calls, and
 * they share the markers map to turn a marker back into a location.
 */
package hr.talravo.xfluxlocus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.xflux.Flux;
import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xgms.XBitmapDescriptorProvider;
import hr.talravo.xgms.XBitmapDescriptorResourceProvider;
import hr.talravo.xgms.XGmsUtils;
import hr.talravo.xgms.XMapInfoTitleThnView;
import hr.talravo.xlib.IXOnPositionListener;
import hr.talravo.xlib.collection.IXMap;
import hr.talravo.xlib.collection.XHashMap;
import hr.talravo.xspark.IXVisibility;
import hr.talravo.xspark.XButtonBar;
import hr.talravo.xspark.XCustomButtonBar;
import hr.talravo.xspark.XImageStripMarkerView;
import hr.talravo.xspark.XPermissions;
import hr.talravo.xspark.XSide;
import hr.talravo.xspark.XViewSlider;
import hr.talravo.xspark.XViewVisibility;
import hr.talravo.xspark.navigation.XMenuMainNavigationManager;
import hr.talravo.xspark.provider.DataResolver;

import java.util.ArrayList;

public  class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Activity reference passed to openGallery from onPictureClick.
	 */
	private Activity Self;
	/**
	 * Location currently highlighted; null until an intent extra or a marker selects one, and
	 * onPictureClick does nothing while it is null.
	 */
	private Flux.Location activeLocation;
	/**
	 * Marker of activeLocation; activateMarker gives it back its normal icon before highlighting a
	 * new one.
	 */
	private Marker activeMarker;
	private DataResolver resolver;

	/**
	 * Layers keyed by pack id; only the entry for the active pack's meta id is drawn.
	 */
	private Flux.LocationLayers geoMap;

	protected XMenuMainNavigationManager navigation;
	protected XMenuMainNavigationManager topNavigation;

	/**
	 * When true, initNavigation puts the strip slider under the main menu manager and hides the
	 * strip open/close controls.
	 */
	protected boolean _hasMainNavigation = false;
	/**
	 * Button indices returned by populateBottomNavigation and matched in onBottomButtonClick.
	 */
	private int _indexMainMenu;
	private int _indexMenu;
	private int _indexZoomOut;
	private int _indexMapType;
	private int _indexPicture;

	/**
	 * While true, doPositionChanged returns at once, so strip pages set during marker handling do
	 * not select a marker again.
	 */
	private boolean markerClicked = false;
	private XBitmapDescriptorProvider iconProvider;
	private GoogleMap.OnMarkerClickListener markerClickListener;
	/**
	 * Maps each marker to the key of its location in the layer's items; filled by
	 * appendGeoMapLayer.
	 */
	private IXMap<Marker, String> markers = new XHashMap<Marker, String>();
	/**
	 * Parallel to titleList: a spinner position indexes both lists.
	 */
	private ArrayList<Flux.LocationLayer> layerList = new ArrayList<Flux.LocationLayer>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private GoogleMap mMap;
	/**
	 * Spinner position of the layer currently shown, or -1 when none has been chosen.
	 */
	private int spinnerIndex = -1;
	/**
	 * Set when a custom info window is built, cleared on map clicks and when the strip click hides
	 * the window.
	 */
	private boolean infoVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_velradex_maps);

		// setUpMap checks the grant again before enabling the my-location layer.
		XPermissions.requestLocationPermissions(this);

		Self = this;
		// get active slides
		resolver = FotoSlidesHolder.slides().resolver;

		iconProvider = new XBitmapDescriptorResourceProvider(this);

		geoMap = ReaderModule.instance.locLayers;

		activeLocation = null;
		activeMarker = null;

		// identify active action
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The action's value is a location id resolved against geoMap; without the extra
			// activeLocation stays null.
			Flux.Action action = extras.getParcelable("action");
			if (action != null) {
				activeLocation = FluxGms.fromId(action.values.value(), geoMap);
			}
		}

		// top image strip
		XImageStripMarkerView topNavigation = findViewById(R.id.top_navigation);
		topNavigation.setDotSize(3);
		topNavigation.setBorderWidth(6);
		topNavigation.setBorderStartColor(ContextCompat.getColor(this, hr.talravo.velradex.R.color.epix_selection));
		topNavigation.setBorderEndColor(ContextCompat.getColor(this, hr.talravo.velradex.R.color.epix_selection));
		topNavigation.setStripHeight(80);
		topNavigation.setScrollThumb(ContextCompat.getDrawable(this, hr.talravo.xspark.R.drawable.scroll_thumb_white));

		ArrayList<String> sources = new ArrayList<String>();
		for (FotoSlide s : FotoSlidesHolder.slides().iterable()) {
			// Only slides with a non-empty "loc" value add their "mth" value, so the page count
			// equals the number of located slides.
			if (!s.data("loc").equals("")) {
				sources.add(s.data("mth"));
			}
		}
		topNavigation.setPages(sources.size());
		topNavigation.addImages(FotoSlidesHolder.slides().resolver, sources.iterator());
		topNavigation.setOnPositionListener(new IXOnPositionListener() {
			@Override
			public void onPositionChanged(int newIndex) {
				doPositionChanged(newIndex);
			}
		});
		topNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Strip clicks toggle the active marker's info window, opening it only when a
				// marker is active.
				if (infoVisible) {
					activeMarker.hideInfoWindow();
					infoVisible = false;
				} else {
					if (activeMarker != null) {
						activeMarker.showInfoWindow();
					}
				}
			}
		});

		if (sources.size() < 2) {
			// fewer than two pictures - hide strip
			topNavigation.setVisibility(View.GONE);
			findViewById(R.id.menu_strip_open).setVisibility(View.GONE);
			findViewById(R.id.menu_strip_close).setVisibility(View.GONE);
		}

		Spinner spinner = findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);

		initNavigation();

		// The spinner is set up before the map loads, so the active pack's grouped layer is
		// listed here too; setUpMap lists it again.
		Flux.LocationLayer packLayer = geoMap.items.get(ReaderModule.instance.activePack.meta.id);
		// Group 0 layers are not listed because setUpMap always shows them.
		if ((packLayer != null) && (packLayer.group != 0)) {
			layerList.add(packLayer);
			titleList.add(packLayer.title);
		}

		if (titleList.size() > 0) {
			spinner.setVisibility(View.VISIBLE);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titleList);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);
			if (spinnerIndex >= 0) {
				spinner.setSelection(spinnerIndex, false);
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Acts only on a new, in-range position once the map exists: for example,
					// going from 0 to 1 hides layerList[0]'s markers and then shows
					// layerList[1]'s. Before the map is ready, the choice is ignored and
					// spinnerIndex is left unchanged.
					if ((spinnerIndex != position) && (layerList.size() > position)) {
						if (mMap != null) {

							if (spinnerIndex >= 0) {
								FluxGms.hideGeoMapLayer(markers, layerList.get(spinnerIndex));

							}

							FluxGms.showGeoMapLayer(markers, layerList.get(position));

							spinnerIndex = position;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats on every resume until mMap is set.
		setUpMapIfNeeded();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// identify active action
		Bundle extras = intent.getExtras();
		// If the map already exists, setUpMapIfNeeded does nothing, so here only the strip page
		// follows the new location.
		activeLocation = null;
		if (extras != null) {
			Flux.Action action = extras.getParcelable("action");
			if (action != null) {
				activeLocation = FluxGms.fromId(action.values.value(), geoMap);
				setUpMapIfNeeded();

				// set navigation
				XImageStripMarkerView topNavigation = findViewById(R.id.top_navigation);
				topNavigation.setActivePage(activeLocation.mapIndex);
			}
		}
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		if (mMap != null) {
			setUpMap();
		}
	}

	private void setUpMap() {
		// Starts in hybrid mode, which matches the map icon that populateBottomNavigation gives
		// the map-type button.
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		try {
			// Enabling my-location can throw a SecurityException; it is logged and the map setup
			// continues.
			if (XPermissions.hasLocationPermissions(this)) {
				mMap.setMyLocationEnabled(true);
			}
		} catch (Exception e) {
			Log.w("xfluxlocus", "MapsActivity use my location ", e);
		}

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A map click closes the open info window, so the flag is reset to match.
				infoVisible = false;
			}
		});

		// marker info view adapter
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				Flux.Location location = FluxGms.fromMarker(marker, markers, geoMap);

				// Markers with no location get null, which falls back to the default window.
				if (location == null) {
					return null;
				}

				XMapInfoTitleThnView wnd = new XMapInfoTitleThnView(getBaseContext());
				wnd.setLayoutBackground(ReaderModule.instance.mapInfoBg);

				wnd.setTitle(marker.getTitle());
				// The thumbnail comes from the location's "image" value through the slides'
				// resolver.
				wnd.setImageBitmap(resolver.getBitmap(location.values.value("image"), "", "", 0, 0, 0, null));

				infoVisible = true;

				return wnd;
			}


			@Override
			public View getInfoContents(Marker marker) {
				// disable default info window contents
				return null;
			}

		});

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Clicking the info window opens the gallery at activeLocation, which marker
				// clicks have already set.
				onPictureClick(null);
			}
		});

		// click listener
		markerClickListener = new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The flag brackets setActivePage so that the strip callback does not re-run
				// marker selection; returning true stops the map's default click handling.
				markerClicked = true;
				activateMarker(marker, true);
				marker.showInfoWindow();
				Flux.Location location = FluxGms.fromMarker(marker, markers, geoMap);
				if (location != null) {
					XImageStripMarkerView topNavigation = findViewById(R.id.top_navigation);
					topNavigation.setActivePage(location.mapIndex);
				}
				markerClicked = false;

				return true;
			}
		};

		mMap.setOnMarkerClickListener(markerClickListener);

		// clear lists
		markers.clear();
		titleList.clear();
		layerList.clear();
		spinnerIndex = -1;

		for (String pack : geoMap.items.keySet()) {
			// Every pack except the active one is skipped.
			if (!ReaderModule.instance.activePack.meta.id.equals(pack)) {
				continue;
			}
			Flux.LocationLayer layer = geoMap.items.get(pack);
			FluxGms.appendGeoMapLayer(mMap, markers, layer, iconProvider);

			if (layer.group != 0) {
				layerList.add(layer);
				titleList.add(layer.title);
			}

			// The active marker is found by taking the location's key in the layer and then the
			// marker stored under that key; spinnerIndex stays -1 for a group 0 layer because such
			// a layer is not in layerList.
			if (layer.items.containsValue(activeLocation)) {

				spinnerIndex = layerList.indexOf(layer);

				String markerId = layer.items.key(activeLocation);
				activeMarker = markers.key(markerId);
				FluxGms.setMarkerActiveIcon(iconProvider, activeLocation, activeMarker);
				FluxGms.showGeoMapLayer(markers, layer);

				if (activeLocation.mapIndex > 0) {
					// The strip is moved only for a mapIndex above zero; the guard keeps the strip
					// callback from selecting another marker.
					markerClicked = true;
					XImageStripMarkerView topNavigation = findViewById(R.id.top_navigation);
					topNavigation.setActivePage(activeLocation.mapIndex);
					markerClicked = false;
				}

				activeMarker.showInfoWindow();
			} else {
				// Group 0 layers are always shown, and grouped layers are left as
				// appendGeoMapLayer created them until the spinner picks one.
				if (layer.group == 0) {
					FluxGms.showGeoMapLayer(markers, layer);
				}
			}
		}

		// Without an active marker, or with an empty bearing, the camera goes to the pack's center
		// location instead.
		if ((activeMarker != null) && !activeLocation.bearing.equals("")) {
			FluxGms.cameraToLocation(mMap, activeLocation, activeMarker.getPosition());
		} else {
			Flux.Location defaultLocation = geoMap.items.get(ReaderModule.instance.activePack.meta.id).center;

			LatLng latLng = XGmsUtils.latlngFromString(defaultLocation.latlng);
			FluxGms.cameraToLocation(mMap, defaultLocation, latLng);

		}

	}

	/**
	 * Restores the old marker's icon, then selects the new marker only if it resolves to a
	 * location. bestView uses the location's full camera setting, but only when a bearing is set;
	 * otherwise the camera only pans and keeps its zoom.
	 */
	public void activateMarker(Marker marker, boolean bestView) {
		if ((activeLocation != null) && (activeMarker != null)) {
			FluxGms.setMarkerIcon(iconProvider, activeLocation, activeMarker);
		}

		// get new location by marker
		Flux.Location location = FluxGms.fromMarker(marker, markers, geoMap);
		if (location != null) {
			activeLocation = location;
			activeMarker = marker;
			if (bestView) {
				// set camera
				if (!location.bearing.equals("")) {
					FluxGms.cameraToLocation(mMap, location, marker.getPosition());
				}
			} else {
				CameraUpdate update = CameraUpdateFactory.newLatLng(marker.getPosition());
				mMap.animateCamera(update);
			}
			FluxGms.setMarkerActiveIcon(iconProvider, location, marker);
		}
	}

	public void onZoomOutClick(@SuppressWarnings("unused") View view) {
		if (mMap != null) {
			// Zooming out means moving the camera back to the active pack's center location.
			Flux.Location defaultLocation = geoMap.items.get(ReaderModule.instance.activePack.meta.id).center;

			LatLng latLng = XGmsUtils.latlngFromString(defaultLocation.latlng);

			FluxGms.cameraToLocation(mMap, defaultLocation, latLng);
		}
	}

	public void onMapTypeClick(@SuppressWarnings("unused") View view) {
		if (mMap != null) {
			XButtonBar navigation = findViewById(R.id.bottom_navigation);

			// Toggles between hybrid and normal: the button shows the web-site icon while the map
			// is normal and the map icon while it is hybrid.
			if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				navigation.getButton(_indexMapType).updateDrawable(hr.talravo.xspark.R.drawable.ic_action_web_site_sh);
			} else {
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				navigation.getButton(_indexMapType).updateDrawable(hr.talravo.xspark.R.drawable.ic_action_map_sh);
			}
		}
	}

	/**
	 * Strip pages count from 0 while mapIndex counts from 1, so page 2 selects the marker with
	 * mapIndex 3. Only locations whose id starts with the active pack id match, and the first
	 * match wins; the full camera view is used only while an info window is open.
	 */
	public void doPositionChanged(int newIndex) {
		if (markerClicked) {
			return;
		}
		for (Marker marker : markers.keySet()) {
			Flux.Location location = FluxGms.fromMarker(marker, markers, geoMap);

			if (location != null) {
				if (location.id.startsWith(ReaderModule.instance.activePack.meta.id)) {
					if (location.mapIndex == (newIndex + 1)) {
						activateMarker(marker, infoVisible);
						XImageStripMarkerView topNavigation = findViewById(R.id.top_navigation);
						topNavigation.setActivePage(activeLocation.mapIndex);
						if (infoVisible) {
							marker.showInfoWindow();
						}
						return;
					}
				}
			}
		}
	}

	protected void initNavigation() {
		XButtonBar navigation = findViewById(R.id.bottom_navigation);
		navigation.setOnButtonClickListener(new XCustomButtonBar.OnButtonClickListener() {
			@Override
			public void onButtonClick(Button btn, int index) {
				onBottomButtonClick(btn, index);
			}
		});
		// create slider
		XViewSlider slider = new XViewSlider(this, navigation, XSide.Bottom);
		slider.AutoHide = false;
		slider.hide();

		// top image strip
		XImageStripMarkerView topNavigation = findViewById(R.id.top_navigation);

		// create top slider
		XViewSlider threadSlider = new XViewSlider(this, topNavigation.getContainer(), XSide.Top);
		threadSlider.AutoHide = false;
		threadSlider.GoneAfterHide = true;
		threadSlider.hide();

		populateBottomNavigation();

		if (_hasMainNavigation) {
			// Here one manager shows or hides both sliders together.
			this.navigation = new XMenuMainNavigationManager(new XViewVisibility(findViewById(R.id.menu_navigation)), new IXVisibility[]{threadSlider, slider});
			this.navigation.showMenu();
			findViewById(R.id.menu_strip_open).setVisibility(View.GONE);
			findViewById(R.id.menu_strip_close).setVisibility(View.GONE);
		} else {
			this.navigation = new XMenuMainNavigationManager(new XViewVisibility(findViewById(R.id.menu_navigation)), new IXVisibility[]{slider});
			this.navigation.showMenu();
			if (findViewById(R.id.top_navigation).getVisibility() != View.GONE) {
				// The strip gets its own open/close manager only when the strip was not hidden for
				// having fewer than two pictures.
				this.topNavigation = new XMenuMainNavigationManager(new XViewVisibility(findViewById(R.id.menu_strip_open)), new IXVisibility[]{threadSlider, new XViewVisibility(findViewById(R.id.menu_strip_close))});
				this.topNavigation.showMenu();
			}
		}
	}

	protected void populateBottomNavigation() {
		XButtonBar navigation = findViewById(R.id.bottom_navigation);
		// Clearing first keeps repeated calls from adding duplicate buttons; the stored indices
		// follow the order in which buttons are added.
		navigation.removeAllViews();
		_indexMainMenu = navigation.addButton("", hr.talravo.xspark.R.drawable.ic_action_menu_sh);
		_indexMenu = navigation.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_hdots_sh);
		_indexZoomOut = navigation.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_full_screen_sh);
		_indexMapType = navigation.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_map_sh);
		_indexPicture = navigation.addContentButton("", hr.talravo.xspark.R.drawable.ic_action_picture_sh);
	}

	// menu manager

	public void onMenuClick(@SuppressWarnings("unused") View view) {
		navigation.showMain();
	}

	// menu strip manager

	public void onStripOpenClick(@SuppressWarnings("unused") View view) {
		topNavigation.showMain();
	}

	public void onStripCloseClick(@SuppressWarnings("unused") View view) {
		topNavigation.showMenu();
	}

	public void onBottomButtonClick(View btn, int index) {
		if (index == _indexMainMenu) {
			ReaderModule.instance.openMenu(this);
		} else if (index == _indexMenu) {
			navigation.showMenu();
		} else if (index == _indexZoomOut) {
			onZoomOutClick(btn);
		} else if (index == _indexMapType) {
			onMapTypeClick(btn);
		} else if (index == _indexPicture) {
			onPictureClick(btn);
		}
	}

	// callbacks

	public void onBackClick(@SuppressWarnings("unused") View view) {
		finish();
	}

	public void onPictureClick(@SuppressWarnings("unused") View view) {

		if (activeLocation == null) {
			return;
		}
		// The gallery opens at the active slides' current index, with the location's own index as
		// the picture.
		int activeIndex = activeLocation.index;

		ReaderModule.instance.openGallery(Self, FotoSlidesHolder.activeIndex(), activeIndex);
	}
}
