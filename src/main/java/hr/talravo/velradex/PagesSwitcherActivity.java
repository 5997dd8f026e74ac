/*
 * Shows the pack's slides one full-screen image at a time in an ImageSwitcher, slides between them
 * with direction-specific animations, and sizes a bottom content bar to the screen orientation.
 * initContentView builds the switcher, the image factory, the gesture detector and the navigation
 * button, and initContent then shows the starting page. Each index change first updates Pack's
 * active item and then calls SwitchImage(boolean). doSwitchImage reads Pack.activeItem() to choose
 * the image key by orientation and load the bitmap. Touches go to the gesture detector, and the
 * swipe handlers map left and right to next and previous, and up and down to the content
 * navigation state.
 */
package hr.talravo.velradex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xspark.IXGestureHandler;
import hr.talravo.xspark.XGestureListener;
import hr.talravo.xspark.navigation.XNavigationManager;

public class PagesSwitcherActivity extends PagesActivity implements IXGestureHandler {
    private GestureDetector _gestureDetector;
    private ImageSwitcher _switcher;
    /**
     * The switcher is a FrameLayout, so the image views it holds need FrameLayout params, while
     * the switcher itself sits in a RelativeLayout and gets RelativeLayout params below.
     */
    private FrameLayout.LayoutParams _switcherParams;
    private Animation _animNextIn, _animNextOut, _animPrevIn, _animPrevOut;

    @Override
    public void initContentView(){
        _hasContentNavigation = true;
        _hasMainNavigation = true;


        // Gesture Detection
        _gestureDetector = new GestureDetector(this, new XGestureListener(this, this));

        // The next pair slides the new image in from the right and the old one out to the left,
        // and the previous pair mirrors this.
        _animNextIn = AnimationUtils.makeInAnimation(this, false);
        _animNextOut = AnimationUtils.makeOutAnimation(this, false);
        _animPrevIn = AnimationUtils.makeInAnimation(this, true);
        _animPrevOut = AnimationUtils.makeOutAnimation(this, true);

        RelativeLayout content_container = findViewById(R.id.content_container);

        _switcher = new ImageSwitcher(this);
        content_container.addView(_switcher);

        ViewGroup.LayoutParams switcherParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _switcher.setLayoutParams(switcherParams);
        _switcherParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The scale type is fixed at setup. If either screen side exceeds Pack.ImageDimension, the
        // image is stretched to fill (FIT_XY); otherwise it is cropped around its centre. For
        // example, with a dimension of 1024 a 1080x1920 screen stretches and an 800x1000 screen
        // crops.
        if(device.width > Pack.ImageDimension || device.height > Pack.ImageDimension) {
            _switcher.setFactory(() -> {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(_switcherParams);
                return imageView;
            });
        }
        else {
            _switcher.setFactory(() -> {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(_switcherParams);
                return imageView;
            });
        }

        Button button = findViewById(R.id.scroll_navigation);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(v -> SwipeUp());

        findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);

        // Sizes the bottom bar right away, now that it has been made visible.
        doConfigurationChanged();
    }

    @Override
    public void initContent(){
        ((FotoSlideContentBar) findViewById(R.id.bottom_content)).setLandscape(device.isLandscape());
        SwitchImage(pageIndex);
        doUpdateContent();
    }

    @Override
    public void doConfigurationChanged(){
        // A configured height of 0 means automatic sizing. In landscape the bar takes a quarter of
        // the pixel height when dpHeight is at least 480, and a third otherwise; portrait uses a
        // threshold of dpHeight above 640. For example, a portrait screen 600 dp tall and 1200 px
        // high gets a 400 px bar.
        FotoSlideContentBar slideBar = findViewById(R.id.bottom_content);
        if(slideBar != null) {
            if(device.isLandscape()){
                if(ReaderModule.instance.contentHeightLandscape ==0) {
                    if (device.dpHeight>=480)
                        slideBar.getLayoutParams().height = device.height / 4;
                    else
                        slideBar.getLayoutParams().height = device.height / 3;
                } else
                    slideBar.getLayoutParams().height = device.dpix(ReaderModule.instance.contentHeightLandscape);
            } else{
                if(ReaderModule.instance.contentHeightPortrait ==0) {
                    if (device.dpHeight > 640)
                        slideBar.getLayoutParams().height = device.height / 4;
                    else
                        slideBar.getLayoutParams().height = device.height / 3;
                } else
                    slideBar.getLayoutParams().height = device.dpix(ReaderModule.instance.contentHeightPortrait);
            }
            slideBar.requestLayout();
        }
    }

    @Override
    public void doPositionChanged(int newIndex) {
        // The direction is read before the active index is overwritten, and an equal index counts
        // as previous.
        boolean next = Pack.getActive() < newIndex;
        Pack.setActive(newIndex);
        SwitchImage(next);
    }

    @Override
    public void SwitchImage(int newIndex) {
        // newIndex is one-based here: with active 1 and newIndex 3, the active item becomes 2 and
        // next is true.
        boolean next = Pack.getActive() < (newIndex-1);
        Pack.setActive(newIndex-1);
        SwitchImage(next);
    }

    @Override
    protected void doSwitchImage(boolean next){
        super.doSwitchImage(next);

        FotoSlide active = Pack.activeItem();

        if(next){
            _switcher.setInAnimation(_animNextIn);
            _switcher.setOutAnimation(_animNextOut);
        } else {
            _switcher.setInAnimation(_animPrevIn);
            _switcher.setOutAnimation(_animPrevOut);
        }

        // When the generic "image" value is an empty string, the orientation key (l_image or
        // p_image) supplies the url and trait stays empty. Otherwise the generic url is used with
        // trait "l" or "p".
        String url = active.data("image");
        String trait = "";

        if(device.isLandscape()){
            if ("".equals(url)){
                url = active.data("l_image");
            } else {
                trait = "l";
            }
        } else {
            if ("".equals(url)){
                url = active.data("p_image");
            } else {
                trait = "p";
            }
        }

        Bitmap image = Pack.resolver.getBitmap(url,"", trait, device.width, device.height, 0.8f, null);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
        _switcher.setImageDrawable(bitmapDrawable);
        System.gc();
    }

    public void next() {
        Pack.nextActive();
        SwitchImage(true);
    }

    public void previous() {
        Pack.prevActive();
        SwitchImage(false);
    }

    public void SwipeLeft() {
        next();
    }
    public void SwipeRight() {
        previous();
    }
    /**
     * The scroll button and an upward swipe both open the content navigation state.
     */
    public void SwipeUp() {navigation.applyState(XNavigationManager.CONTENT);}

    /**
     * A downward swipe restores the previous navigation state only while content navigation is
     * active, and does nothing otherwise.
     */
    public void SwipeDown() {
        if(navigation.isActive(XNavigationManager.CONTENT))
            navigation.restoreState();
    }

    /**
     * Every touch event goes to the gesture detector, and its result is returned as whether the
     * event was handled.
     */
    public boolean onTouchEvent(MotionEvent ev){
        return _gestureDetector.onTouchEvent(ev);
    }
}
