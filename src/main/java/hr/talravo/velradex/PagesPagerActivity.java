/*
 * Fills the content area with a ViewPager, backed by a circular adapter over the slide pack. Taps
 * and double taps on pages go to SingleTap and DoubleTap, and the scroll button expands or
 * collapses the active page's app bar. The pack's position listener calls SwitchImage(true)
 * whenever the active slide changes. The thumbnail strip moves the pager through
 * doPositionChanged.
 */
package hr.talravo.velradex;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xspark.XPageTransformer;
import hr.talravo.xspark.adapter.XActiveListCircularPagerAdapter;

public class PagesPagerActivity extends PagesActivity
{
    private ViewPager _pager;
    private XActiveListCircularPagerAdapter<FotoSlide> _adapter;

    private GestureDetector gestures;

    @Override
    public void initContentView()
    {
        // Runs in the delayed setup after initNavigation, so the menu layout is already built.
        // These flags affect only later taps and switches.
        _hasContentNavigation = false;
        _hasMainNavigation = false;

        RelativeLayout container = findViewById( R.id.content_container );

        _pager = new ViewPager( this );
        // Keeps one page on each side of the current one alive, so neighbouring pages are ready
        // before a swipe.
        _pager.setOffscreenPageLimit( 1 );

        container.addView( _pager );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        _pager.setLayoutParams( params );

        gestures = new GestureDetector( this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed( MotionEvent e )
            {
                SingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap( MotionEvent e )
            {
                DoubleTap();
                return true;
            }

            // Returning true on down keeps the touch stream coming, so the detector can see the
            // tap and double-tap events that follow.
            @Override
            public boolean onDown( MotionEvent e )
            {
                return true;
            }
        } );

        Button scrollButton = findViewById( R.id.scroll_navigation );
        scrollButton.setVisibility( View.VISIBLE );
        scrollButton.setOnClickListener( x -> scrollActive() );

        _adapter = new XActiveListCircularPagerAdapter<>( _pager, Pack, new FotoSlideContentComposer(Pack) );

        _adapter.clickListener = view -> SingleTap();
        _adapter.touchListener = (view, event) ->
        {
            return gestures.onTouchEvent( event );
        };
        // A page scrolled back to the top shows the collapse icon; any other offset shows the
        // expand icon.
        _adapter.scrollListener = (view, scrollX, scrollY) ->
        {
            if ( scrollY == 0 )
                scrollButton.setCompoundDrawablesWithIntrinsicBounds(0, hr.talravo.xspark.R.drawable.ic_action_collapse_sh, 0, 0);
            else
                scrollButton.setCompoundDrawablesWithIntrinsicBounds(0, hr.talravo.xspark.R.drawable.ic_action_expand_sh, 0, 0);
        };

        XPageTransformer transformer = new XPageTransformer( 3 );
        transformer.MinAlphaSlide = 0.1f;

        _pager.setPageTransformer( false, transformer );

        // Any change of the active slide goes through the shared refresh path in the base class.
        Pack.positionListener = position -> SwitchImage( true );
    }

    @Override
    public void initContent()
    {
        // Opens the pager at the page from the intent, which defaults to 1.
        _pager.setCurrentItem( pageIndex );
    }

    @Override
    public void doConfigurationChanged()
    {
        // setAdapter starts the pager over, so the current index is saved first and restored
        // afterwards. This rebuilds the pages for the new layout.
        int index  = _pager.getCurrentItem();

        _pager.setAdapter( _adapter );

        _pager.setCurrentItem( index );
    }

    @Override
    public void SwitchImage( int index )
    {
        // onNewIntent may arrive before the delayed setup has created the pager.
        if ( _pager != null )
            _pager.setCurrentItem( index, false );
    }

    @Override
    public void doPositionChanged( int position )
    {
        // The strip reports a position, and the pager is moved without animation to that position
        // plus one.
        _pager.setCurrentItem( position + 1, false );
        String viewTag =  "pager_view" + Pack.getActive();

        // The active slide's page is found by its tag. If it is not in the pager yet, the button
        // icon is left as it is.
        View view = _pager.findViewWithTag( viewTag );
        if ( view != null )
        {
            Button scrollButton = findViewById( R.id.scroll_navigation );

            View scrollView = view.findViewById( hr.talravo.xspark.R.id.spark_image );
            if ( scrollView != null )
            {
                if ( scrollView.getTop() == 0 )
                    scrollButton.setCompoundDrawablesWithIntrinsicBounds(0, hr.talravo.xspark.R.drawable.ic_action_collapse_sh, 0, 0);
                else
                    scrollButton.setCompoundDrawablesWithIntrinsicBounds(0, hr.talravo.xspark.R.drawable.ic_action_expand_sh, 0, 0);
            }
        }
    }

    /**
     * When the image is at the top, the app bar collapses. Otherwise the page scrolls back to the
     * top and the bar expands. Nothing happens if the page, its image or its app bar cannot be
     * found.
     */
    public void scrollActive()
    {
        String viewTag =  "pager_view" + Pack.getActive();

        View view = _pager.findViewWithTag( viewTag );
        if ( view != null )
        {
            View scrollView = view.findViewById( hr.talravo.xspark.R.id.spark_image );
            AppBarLayout appBar = view.findViewById( hr.talravo.xsparkles.R.id.app_bar );
            if ( scrollView == null || appBar == null )
                return;

            if ( scrollView.getTop() == 0 )
            {
                appBar.setExpanded( false );
            }
            else
            {
                NestedScrollView scroll = view.findViewById( hr.talravo.xspark.R.id.spark_scroll );
                scroll.scrollTo( 0, 0 );

                appBar.setExpanded( true );
            }
        }
    }
}
