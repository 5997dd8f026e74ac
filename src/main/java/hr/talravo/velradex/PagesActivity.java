/*
 * Shows a pack of photo slides as pages, with a thumbnail strip at the top, a sliding description
 * bar and button bar at the bottom, and navigation managers that switch between menu, main and
 * content states. onCreate loads the pack, reads the start page, styles the strip and builds the
 * navigation, then posts the view setup 100 ms later. Subclasses fill in the empty hooks:
 * initContentView, initContent, doConfigurationChanged, SwitchImage(int), doPositionChanged and
 * doSwitchImage. SwitchImage(boolean) is the common refresh path: it marks the strip, calls the
 * hook, schedules the delayed description update and resets button visibility. One Handler owns
 * every delayed step, and onDestroy clears them all.
 */
package hr.talravo.velradex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import hr.talravo.xflux.Flux;
import hr.talravo.xflux.FluxHorizon;
import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xspark.IXVisibility;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XButtonBar;
import hr.talravo.xspark.XImageStripMarkerView;
import hr.talravo.xspark.XSide;
import hr.talravo.xspark.XViewSlider;
import hr.talravo.xspark.XViewVisibility;
import hr.talravo.xspark.navigation.XMenuMainContentNavigationManager;
import hr.talravo.xspark.navigation.XMenuMainNavigationManager;
import hr.talravo.xspark.navigation.XNavigationManager;

public class PagesActivity extends XActivity
{
    /**
     * Whether SingleTap flips the menu and main states when main navigation is off.
     */
    protected boolean _hasTapToggle = true;
    /**
     * initNavigation reads this during onCreate, before the delayed initContentView runs.
     * SingleTap reads it on each tap.
     */
    protected boolean _hasMainNavigation = false;
    /**
     * When false, SwitchImage neither hides the content slider nor schedules its timers, and
     * doUpdateNavigationBar skips the icons in the content bar.
     */
    protected boolean _hasContentNavigation = true;
    /**
     * Set for the length of SwitchImage(boolean). A call made while it is set, such as one fired
     * from inside doSwitchImage, returns at once.
     */
    boolean isSwitching = false;
    /**
     * True only while onConfigurationChanged runs. During that time SwitchImage treats the
     * description as hidden and starts no switch timer, because doUpdateContent has already been
     * called directly.
     */
    boolean isChanging = false;
    /**
     * Whether the content state was active when the last switch began. If so, the navigation timer
     * brings the description back.
     */
    boolean DescriptionVisible = false;

    protected AppCompatActivity Self;

    /**
     * Slide list shared with subclasses and adapters; its active item drives the title, the
     * buttons and the strip marker.
     */
    protected FotoSlides Pack;

    /**
     * Created in onCreate; the delayed runnables below post to it, and onDestroy removes them.
     */
    private Handler _handler;
    private Runnable _switchRunnable;
    private Runnable _navigationRunnable;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_velradex_pages );

        Self = this;

        Pack = FotoSlidesHolder.slides();

        FluxHorizon.registerAll();

        // With no extras, or no "page_index" key, the start page is 1.
        Bundle extras = getIntent().getExtras();
        if ( extras == null )
            pageIndex = 1;
        else
            pageIndex = extras.getInt( "page_index", 1 );

        XImageStripMarkerView topNavigation = findViewById( R.id.top_navigation );

        // The strip gets one page per slide in the pack.
        topNavigation.setPages( Pack.count() );
        topNavigation.setDotSize( 3 );
        topNavigation.setBorderWidth( 6 );
        topNavigation.setBorderStartColor( ContextCompat.getColor( this, R.color.epix_selection) );
        topNavigation.setBorderEndColor( ContextCompat.getColor( this, R.color.epix_selection) );

        topNavigation.setStripHeight( 80 );
        topNavigation.setScrollThumb( ContextCompat.getDrawable( this, hr.talravo.xspark.R.drawable.scroll_thumb_white ) );

        // Must come before the delayed block: InitializeOrientationBehavior calls SwitchImage,
        // which reads navigation and _contentSlider.
        initNavigation();

        _handler = new Handler();
        // It removes its own pending posts before it runs. A burst of switches therefore updates
        // the content once: posts queued at 350 ms and 450 ms run only the first, and that run
        // drops the second.
        _switchRunnable = () ->
        {
            _handler.removeCallbacks( _switchRunnable );

            doUpdateContent();
        };
        // Removes its own pending posts in the same way, then puts the bottom manager back into
        // the content state.
        _navigationRunnable = () ->
        {
            _handler.removeCallbacks( _navigationRunnable );

            navigation.changeState(XNavigationManager.CONTENT);
        };
        // The setup runs 100 ms after onCreate. Steps that need the views, the strip images and
        // the subclass content happen there, and the working indicator is hidden at the end.
        _handler.postDelayed(() ->
        {
            initContentView();

            InitializeOrientationBehavior();

            topNavigation.addImages( Pack.resolver, Pack.dataIterator("mth" ) );
            topNavigation.setOnPositionListener( this::doPositionChanged );

            initContent();
            stopWorking();

        }, 100 );
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate( savedInstanceState );

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onDestroy()
    {
        // Drops the pending setup, switch and navigation runnables.
        _handler.removeCallbacksAndMessages( null );

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        // The device and slider sizes are refreshed first, so the orientation checks that follow
        // see the new width.
        device.update( this );
        _contentSlider.updateDevice( this );

        isChanging = true;

        FotoSlideContentBar innerBar = findViewById( R.id.bottom_content );
        innerBar.setLandscape( device.isLandscape() );

        // The content is updated at once rather than through the switch timer, which isChanging
        // suppresses.
        doUpdateContent();
        doConfigurationChanged();

        InitializeOrientationBehavior();

        isChanging = false;
    }

    private void startSwitchTimer()
    {
        // Hides the description for 350 ms while the image changes, then doUpdateContent fills in
        // the new title and text.
        _handler.postDelayed( _switchRunnable, 350 );
    }

    private void startNavigationTimer()
    {
        // Runs after the 350 ms switch timer, so the description slides back in once its text has
        // been updated.
        _handler.postDelayed( _navigationRunnable, 600 );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        // Extras are read from the new intent, not getIntent(). An intent with no extras leaves
        // the page unchanged.
        Bundle extras = intent.getExtras();
        if ( extras != null )
        {
            pageIndex = extras.getInt("page_index", 1);

            SwitchImage( pageIndex );
        }
    }

    @Override
    public void onLowMemory()
    {
        // Only requests a collection. The runtime may ignore it.
        System.gc();

        super.onLowMemory();
    }

    public void initContentView()
    {

    }

    public void initContent()
    {
    }

    public void doConfigurationChanged()
    {

    }

    /**
     * Uses a smaller dot size when the strip is wider than the screen. It then calls
     * SwitchImage(true) to bring the marker, the slider and the buttons in line with the current
     * layout.
     */
    public void InitializeOrientationBehavior()
    {
        XImageStripMarkerView topNavigation = findViewById( R.id.top_navigation );
        if ( topNavigation.getActiveWidth() > device.width )
            topNavigation.setDotSize( 2.3f );
        else
            topNavigation.setDotSize( 3 );

        SwitchImage( true );
    }

    public void startWorking()
    {
        findViewById( R.id.working ).setVisibility( View.VISIBLE );
    }

    public void stopWorking()
    {
        findViewById( R.id.working ).setVisibility( View.GONE );
    }

    public void SwitchImage( int index )
    {

    }

    public void doPositionChanged( int index )
    {

    }

    /**
     * In main-navigation mode both managers toggle together (the top one only if initNavigation
     * made it). Otherwise a tap flips them between menu and main, based on whether the bottom
     * manager currently shows its menu.
     */
    public void SingleTap()
    {
        if ( _hasMainNavigation )
        {
            navigation.toggle();
            if ( topNavigation != null )
                topNavigation.toggle();
        }
        else
        if ( _hasTapToggle )
        {
            if ( navigation.isActive(XNavigationManager.MENU ) )
            {
                navigation.showMain();
                topNavigation.showMain();
            }
            else
            {
                navigation.showMenu();
                topNavigation.showMenu();
            }
        }
    }

    /**
     * Opens the active slide's image in FotoActivity. If "image" is set, its id is sent with trait
     * "l" or "p" according to orientation. Otherwise the id comes from "l_image" or "p_image" and
     * the trait stays empty. For example, in portrait with an empty "image", the id from "p_image"
     * is sent with trait "".
     */
    public void DoubleTap()
    {
        FotoSlide active = Pack.activeItem();
        if ( active == null )
            return;

        String id = active.data( "image" );
        String trait = "";
        if ( device.isLandscape() )
            if ( "".equals( id ) )
                id = active.data( "l_image" );
            else
                trait = "l";
        else
            if ( "".equals( id ) )
                id = active.data( "p_image" );
            else
                trait = "p";

        Bundle args = new Bundle();
        args.putString( "id", id );
        args.putString( "trait", trait );
        XActivity.openActivity( this, FotoActivity.class, args );
    }

    /**
     * Bottom manager; initNavigation always creates it.
     */
    protected XMenuMainNavigationManager navigation;
    /**
     * Created only when main navigation is off.
     */
    protected XMenuMainNavigationManager topNavigation;
    protected XViewSlider _contentSlider;

    protected void doSwitchImage( boolean next )
    {

    }

    /**
     * Final so that every refresh goes through the same guard and the same order. A subclass
     * supplies only doSwitchImage.
     */
    public final void SwitchImage( boolean next )
    {
        if ( isSwitching )
            return;

        isSwitching = true;

        try
        {
            // The description state is recorded before the slider is hidden. This lets the
            // navigation timer tell whether to restore it.
            DescriptionVisible = navigation.isActive( XNavigationManager.CONTENT );

            if ( isChanging )
                DescriptionVisible = false;

            if ( _hasContentNavigation && DescriptionVisible )
                _contentSlider.hide();

            XImageStripMarkerView topNavigation = findViewById( R.id.top_navigation );
            // The strip is given the active index plus one.
            topNavigation.setActivePage( Pack.getActive() + 1 );

            doSwitchImage( next );

            if ( _hasContentNavigation )
            {
                // No timer during a configuration change, because onConfigurationChanged updates
                // the content itself.
                if ( !isChanging )
                    startSwitchTimer();

                if ( DescriptionVisible )
                    startNavigationTimer();
            }

            doUpdateNavigationBar();
        }
        finally
        {
            isSwitching = false;
        }
    }

    protected void doUpdateContent()
    {
        FotoSlide item = Pack.activeItem();

        FotoSlideContentBar bottomContent = findViewById( R.id.bottom_content );
        bottomContent.setTitle( item.data("title") );
        bottomContent.setText( item.data("description") );
    }

    /**
     * Turns each bottom button on only when the active slide has the matching data. For example,
     * an empty "loc" hides both the directions and map buttons.
     */
    protected void doUpdateNavigationBar()
    {
       FotoSlide item = Pack.activeItem();

        XButtonBar navigation = findViewById( R.id.bottom_navigation );
        navigation.setButtonVisibility( _indexFacebook, !item.data( "facebook_b" ).equals( "" ) );
        navigation.setButtonVisibility( _indexWikipedia, !item.data( "wiki_b" ).equals( "" ) );
        navigation.setButtonVisibility( _indexWeb, !item.data( "web_b" ).equals( "" ) );

        // Any web, wiki or Facebook icon present in the content bar takes over from its bottom
        // button. That button is hidden, and the icon is shown only if the slide has the matching
        // "_b" value.
        if ( _hasContentNavigation )
        {
            FotoSlideContentBar bottomContent = findViewById( R.id.bottom_content );
            View icon = bottomContent.findViewById( R.id.icon_web );
            if ( icon != null )
            {
                navigation.setButtonVisibility( _indexWeb, false );

                if ( item.data( "web_b" ).equals( "" ) )
                    icon.setVisibility( View.GONE );
                else
                    icon.setVisibility( View.VISIBLE );
            }

            icon = bottomContent.findViewById( R.id.icon_wiki );
            if ( icon != null )
            {
                navigation.setButtonVisibility( _indexWikipedia, false );

                if ( item.data( "wiki_b" ).equals( "" ) )
                    icon.setVisibility( View.GONE );
                else
                    icon.setVisibility( View.VISIBLE );
            }

            icon = bottomContent.findViewById( R.id.icon_facebook );
            if ( icon != null )
            {
                navigation.setButtonVisibility( _indexFacebook, false );

                if ( item.data( "facebook_b" ).equals( "" ) )
                    icon.setVisibility( View.GONE );
                else
                    icon.setVisibility( View.VISIBLE );
            }
        }

        navigation.setButtonVisibility( _indexWallpaper, ReaderModule.instance.hasWallpaper );

        // The mail button needs a non-zero "card" resource on the slide.
        navigation.setButtonVisibility( _indexMail, item.resource( "card" ) != 0 );
        navigation.setButtonVisibility( _indexPanorama, !item.data( "pano" ).equals( "" ) );

        navigation.setButtonVisibility( _indexDirections, !item.data( "loc" ).equals( "" ) );
        navigation.setButtonVisibility( _indexGoogleMap, !item.data( "loc" ).equals( "" ) );
    }

    /**
     * Wraps the strip container, the button bar and the content bar in sliders that do not hide
     * themselves. Only the content slider resets its size. With main navigation on, a single
     * manager drives all bars, including the scroll button. Otherwise the bottom manager drives
     * only the button bar, and a second manager pairs the strip with its open and close controls.
     * Both start in the menu state.
     */
    protected void initNavigation()
    {
        XButtonBar bottomNavigation = findViewById( R.id.bottom_navigation );
        bottomNavigation.setOnButtonClickListener( this::onBottomButtonClick );

        XViewSlider topBar = new XViewSlider( this, ((XImageStripMarkerView)findViewById( R.id.top_navigation )).getContainer(), XSide.Top );
        topBar.AutoHide = false;

        XViewSlider bottomBar = new XViewSlider( this, bottomNavigation, XSide.Bottom );
        bottomBar.AutoHide = false;

        _contentSlider = new XViewSlider( this, findViewById( R.id.bottom_content ), XSide.Bottom );
        _contentSlider.AutoHide = false;
        _contentSlider.ResetControlSize = true;

        populateBottomNavigation();

        if (_hasMainNavigation)
        {
            navigation = new XMenuMainContentNavigationManager(new XViewVisibility(findViewById(R.id.menu_navigation)),
                                                               _contentSlider,
                                                               new IXVisibility[] {topBar, bottomBar, new XViewVisibility(findViewById(R.id.scroll_navigation))});
            navigation.showMenu();

            findViewById(R.id.menu_strip_open).setVisibility(View.GONE);
            findViewById(R.id.menu_strip_close).setVisibility(View.GONE);
        }
        else
        {
            navigation = new XMenuMainContentNavigationManager(new XViewVisibility(findViewById(R.id.menu_navigation)),
                                                               _contentSlider,
                                                               new IXVisibility[] {bottomBar});
            navigation.showMenu();

            topNavigation = new XMenuMainNavigationManager( new XViewVisibility(findViewById(R.id.menu_strip_open)),
                                                            new IXVisibility[] {topBar, new XViewVisibility(findViewById(R.id.menu_strip_close))} );

            topNavigation.showMenu();
        }
    }

    /**
     * Clears the bar and adds the buttons again. Each index field is set from the value the bar
     * returns, so onBottomButtonClick and doUpdateNavigationBar depend on this order running
     * first.
     */
    protected void populateBottomNavigation()
    {
        XButtonBar navigation = findViewById( R.id.bottom_navigation );
        navigation.removeAllViews();

        _indexMainMenu = navigation.addButton( "", hr.talravo.xspark.R.drawable.ic_action_menu_sh );

        _indexMenu = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_hdots_sh );
        _indexGoogleMap = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_place_sh );
        _indexDirections = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_directions_sh );
        _indexPanorama = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_panorama_sh );
        _indexWallpaper = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_wall_sh );
        _indexWeb = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_web_site_sh );
        _indexWikipedia = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_wikipedia_sh );
        _indexFacebook = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_facebook_sh );
        _indexMail = navigation.addContentButton( "", hr.talravo.xspark.R.drawable.ic_action_email_sh );
    }

    /**
     * Positions of the bottom buttons, set in populateBottomNavigation.
     */
    protected int _indexMainMenu;
    protected int _indexMenu;
    protected int _indexMail;
    protected int _indexWeb, _indexWikipedia;
    protected int _indexFacebook;
    protected int _indexShare;
    protected int _indexWallpaper;
    protected int _indexPanorama;
    protected int _indexDirections;
    protected int _indexGoogleMap;
    /**
     * Start page taken from the "page_index" extra; the default is 1.
     */
    protected int pageIndex;

    public void onMenuClick( View v )
    {
        navigation.showMain();
    }

    public void onStripOpenClick( View v )
    {
        topNavigation.showMain();
    }

    public void onStripCloseClick( View v )
    {
        topNavigation.showMenu();
    }

    /**
     * The main menu button opens the module menu and returns. The other buttons are matched in
     * turn against the stored indices, and an index with no match does nothing.
     */
    public void onBottomButtonClick( View v, int index )
    {
        if ( index == _indexMainMenu )
        {
            ReaderModule.instance.openMenu( this );
          return;
        }

        if ( index == _indexMail )
            onMailClick( v );
        else
        if ( index == _indexWeb )
            onWebClick( v );
        else
        if ( index == _indexWikipedia )
            onWikiClick( v );
        else
        if ( index == _indexFacebook )
            onFacebookClick( v );
        else
        if ( index == _indexWallpaper )
            onWallpaperClick( v );
        else
        if ( index == _indexPanorama )
            onPanoramaClick( v );
        else
        if ( index == _indexDirections )
            onDirectionsClick( v );
        else
        if ( index == _indexGoogleMap )
            onGMapClick( v );
        else
        if ( index == _indexMenu )
            navigation.showMenu();
    }

    public void onBackClick( View v )
    {
        finish();
    }

    public void onSettingsClick( View v )
    {
        Settings();
    }

    public void onMoreClick( View v )
    {
        // Applies the content state to the bottom manager, which shows the description slider it
        // holds.
        navigation.applyState(XNavigationManager.CONTENT );
    }

    public void onMailClick( View v )
    {
        ReaderModule.instance.sendActiveCard( this );
    }

    public void onFacebookClick( View v )
    {
        ReaderModule.instance.openActiveFacebook( this );
    }

    public void onWebClick( View v )
    {
        ReaderModule.instance.openActiveWebData( this, "web_b" );
    }

    public void onWikiClick( View v )
    {
        ReaderModule.instance.openActiveWiki( this );
    }

    public void onWallpaperClick( View v )
    {
        ReaderModule.instance.openWallpaper( this );
    }

    /**
     * Does nothing when there is no active slide or its "pano" value is empty. Otherwise it sends
     * a "panorama" action with a spherical projection and the slide's "pano" value.
     */
    public void onPanoramaClick( View v )
    {
        FotoSlide item = Pack.activeItem();
        if ( item != null )
        {
            String panorama = item.data( "pano" );
            if ( !panorama.equals( "" ) )
            {
                Flux.Action action = new Flux.Action();
                action.command = "panorama";
                action.values.addValue( "projection", "spherical" );
                action.values.addValue( panorama );

                ReaderModule.instance.openPanorama( this, action );
            }
        }
    }

    public void onDirectionsClick( View v )
    {
        ReaderModule.instance.openActiveRoute( this );
    }

    public void onGMapClick( View v )
    {
        ReaderModule.instance.openActiveMap( this );
    }

    public void onZoomClick( View v )
    {
        DoubleTap();
    }

    public void Settings()
    {

    }
}
