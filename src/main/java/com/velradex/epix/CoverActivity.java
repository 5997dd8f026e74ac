/*
 * Shows the cover screen of the active content pack: a full-screen background, a logo, an optional
 * downloaded ad image, and a card menu plus toolbar that stay hidden until the user asks for them.
 * onCreate and onNewIntent run initQue, which loads the pack's cover description, locations, game
 * cards and slides into shared module singletons. initializeOrientationBehavior then rebuilds the
 * whole layout from that state, and it runs again on every resume and configuration change. The
 * hideMenu flag drives the layout, the logo choice and what a tap on the ad area does, switching
 * the screen between cover mode and menu mode. Tapping a menu card either opens its section
 * through openMenuActivity or asks the user to unlock it.
 */
package com.velradex.epix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hr.talravo.velradex.PagesPagerActivity;
import hr.talravo.velradex.PagesSwitcherActivity;
import hr.talravo.velradex.ReaderModule;
import hr.talravo.epixw.WallpaperSelectActivity;
import hr.talravo.epixw.ePixModule;
import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.fluxepix.Cover;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.fluxepix.FluxStream;
import hr.talravo.xfluxlocus.MyLocationsActivity;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xmg.MgActivity;
import hr.talravo.xmg.MgModule;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XButtonBar;
import hr.talravo.xspark.adapter.XSparkRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkles.SparkCard;
import hr.talravo.xsparkles.SparkCardViewWrapper;
import hr.talravo.xsparkom.XCachedHttpDataResolver;
import hr.talravo.xsparkom.XOkHttp;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

public class CoverActivity extends XActivity
{
    /**
     * Target ad width in dp; the ad callback multiplies it by device.scale to get pixels, so a
     * scale of 2.0 gives 420 px.
     */
    public static final int MAX_AD_WIDTH = 210;

    private XButtonBar toolbar;

    /**
     * Node list backing the recycler adapter; updateData clears it and refills it from the active
     * pack's cover menu.
     */
    public final XViewData<SparkCard> cards = new XViewData<>();
    /**
     * True while only the cover is shown; showMenu sets it to false, and initQue can set it back
     * to true.
     */
    private boolean hideMenu = true;
    /**
     * Set from the hideMenu intent extra in onNewIntent and reset to false by the next initQue; it
     * starts true, so the first load is forced into cover mode.
     */
    private boolean forceHideMenu = true;
    /**
     * Set by the ad callback when the decoded ad is wider than 16 px and reset by initQue;
     * onRefClick uses it to choose between the ad dialogs and showMenu.
     */
    private boolean hasAdView = false;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Pack this screen last loaded; initQue compares it with the module's active pack, and a
     * change forces cover mode.
     */
    private EpixPack currentPack;
    private ImageView logoView;
    private ImageView adView;
    /**
     * The resolver receives the callback only through a WeakReference, so this field is the strong
     * reference that keeps the callback alive until the download finishes.
     */
    private DataResolver.FileCallback adCallback;

    // ========================================================================
    //
    // Activity state representation
    //
    // ========================================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppData.init(this);
        AppData.initActivity(this);
        // initQue must come before the layout work, because initializeOrientationBehavior reads
        // currentPack, which initQue sets.
        initQue();
        // initQue falls back to the editions list (and finishes) when there is no pack to show.
        if (!isFinishing())
            initializeOrientationBehavior();
    }

    /**
     * Rebuilds the full layout so that background size, orientation variant and logo visibility
     * match the new configuration.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        initializeOrientationBehavior();
    }

    /**
     * Re-inflates the layout and reapplies all view state from the fields, so toolbar, logo,
     * background, ad and recycler get fresh views on each call; it requires currentPack to be set.
     */
    public void initializeOrientationBehavior()
    {
        device.update(this);
        setContentView(R.layout.cover_activity);
        initToolbar();

        // Pack languages are stored as one semicolon-separated string, for example "hr;en", and
        // the list is handed to device.findFirstLocale to choose the language code for resource
        // lookups.
        final List<String> langPackCodes = Arrays.asList(currentPack.meta.getLanguages().split(";"));
        final String bestLangCode = device.findFirstLocale(langPackCodes);

        adView = findViewById(R.id.logo_ref);
        logoView = findViewById(R.id.title_image);

        // Cover mode hides the toolbar and leaves the ad visible; menu mode shows the toolbar and
        // hides the ad.
        if (hideMenu)
            toolbar.setVisibility(View.GONE);
        else
        {
            toolbar.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

        // On screens under 360 dp tall the logo is hidden, and updateLogo then skips loading it.
        if (device.dpHeight < 360)
            logoView.setVisibility(View.GONE);

        final float h = device.realHeight;
        final float w = device.realWidth;
        final DataResolver resolver = ReaderModule.instance.activePack.resolver;
        final ImageView bgView = findViewById(R.id.background_image);

        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)bgView.getLayoutParams();
        lp.height = (int)h;
        lp.width = (int)w;
        // Because the size equals the real screen size, both offsets work out to 0, for example
        // (1080 - 1080) / 2.
        lp.x = (device.realWidth - lp.width) / 2;
        lp.y = (device.realHeight - lp.height) / 2;

        bgView.setLayoutParams(lp);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Asks the resolver for the background already scaled to the view size, using the "l"
        // variant when width exceeds height and "p" otherwise; CENTER_CROP covers any remaining
        // aspect mismatch.
        Bitmap preScaledBg = resolver.getBitmap("que://cvr/img//menu_bg", bestLangCode, device.width > device.height ? "l" : "p", lp.width, lp.height, 1.0f, null);
        bgView.setImageDrawable(new BitmapDrawable(preScaledBg));

        updateLogo();

        // Ads are looked up by pack id in the app settings; when there is no entry, no download
        // starts and the ad view is left unset.
        final EpixAd ad = AppSettings.instance.ads.get(ReaderModule.instance.activePack.meta.id);
        if (ad != null)
        {
            // The ad download gets its own OkHttp client, with its cache in the app cache
            // directory.
            final OkHttpClient.Builder b = XOkHttp.getCompatibleOkHttpClientBuilder();
            XOkHttp.applyClearTextConnection(b);
            final XCachedHttpDataResolver adResolver = new XCachedHttpDataResolver(
                    b.build(),
                    getCacheDir(),
                    "https://"
            );

            // A null file means nothing arrived, and the ad view is left as it is.
            adCallback = (url, file) -> {
                if (file != null)
                {
                    Bitmap resultBmp;

                    try
                    {
                        // Waits one second before decoding; if the wait is interrupted, the
                        // interruption is logged and decoding continues.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        Log.d("APP", "Sleep failed:", e);
                    }

                    Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
                    // A file that is no image (an error page, a cut-off download) leaves the ad out.
                    if (decoded == null)
                        return;

                    // Rescales unless the width already matches the pixel target, keeping the
                    // aspect ratio: at scale 2.0, a 300x150 image gives a ratio of 0.5, a width of
                    // 420 and a height of 210.
                    if (decoded.getWidth() != device.scale * MAX_AD_WIDTH)
                    {
                        float ratio = (float)decoded.getHeight() / (float)decoded.getWidth();
                        final int newWidth = (int) (device.scale * MAX_AD_WIDTH);
                        final int newHeight = (int) (MAX_AD_WIDTH * ratio * device.scale);
                        resultBmp = Bitmap.createScaledBitmap(decoded, newWidth, newHeight, true);
                    }
                    else
                        resultBmp = decoded;

                    // Uses the original decoded width, not the scaled one; images 16 px wide or
                    // narrower are still displayed but do not enable the ad dialogs, so a tap on
                    // them opens the menu.
                    if (decoded.getWidth() > 16)
                        hasAdView = true;
                    Bitmap finalResultBmp = resultBmp;

                    // The view update is posted to the UI thread, because views may only be
                    // touched there.
                    runOnUiThread(() -> adView.setImageBitmap(finalResultBmp));
                }
            };

            adResolver.getFile(ad.logo, "", "", new WeakReference<>(adCallback));
        }

        // The recycler is set up last, so that updateData notifies an adapter created for the
        // views just inflated.
        initRecycler();
    }

    /**
     * Button indices returned by the toolbar, used by onToolbarClick to route taps; they are
     * reassigned each time initToolbar runs.
     */
    private int _indexEditions;
    private int _indexWallpaper;
    private int _indexQRCodes;
    private int _indexSelfie;

    private void initToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbar.removeAllViews();
        toolbar.setOnButtonClickListener(this::onToolbarClick);
        // One editions button on the left, a spacer, then the selfie, wallpaper and QR buttons on
        // the right.
        _indexEditions = toolbar.addButtonLeft("", hr.talravo.xspark.R.drawable.ic_action_grid_sh);
        toolbar.addSpacer();
        _indexSelfie = toolbar.addButtonRight("", hr.talravo.xspark.R.drawable.ic_action_face_sh);
        _indexWallpaper = toolbar.addButtonRight("", hr.talravo.xspark.R.drawable.ic_action_wall_sh);
        _indexQRCodes = toolbar.addButtonRight("", hr.talravo.xspark.R.drawable.ic_action_qr_sh);
    }

    /**
     * Compares the clicked index with the stored ones; an index that matches none of them is
     * ignored.
     */
    private void onToolbarClick(Button b, int which)
    {
        if (which == _indexEditions)
            onEditionsClick(b);
        else if (which == _indexSelfie)
            onSelfieClick(b);
        else if (which == _indexWallpaper)
            onWallpaperClick(b);
        else if (which == _indexQRCodes)
            onQRCodesClick(b);
    }

    private void onSelfieClick(View b)
    {
        Bundle extras = new Bundle();
        extras.putString("id", currentPack.meta.id);
        XActivity.openActivity(this, CodeGeneratorActivity.class, extras);
    }

    private void onWallpaperClick(View b)
    {
        final Bundle bundle = new Bundle();
        bundle.putString("packId", currentPack.meta.id);
        XActivity.openActivity(this, WallpaperSelectActivity.class, bundle);
    }

    /**
     * Loads "cover_logo" in cover mode and "menu_logo" in menu mode, which is why showMenu calls
     * it again after switching. A missing bitmap keeps the current image, and a hidden logo view
     * is not loaded at all.
     */
    private void updateLogo()
    {
        if (logoView.getVisibility() != View.GONE)
        {
            final List<String> langPackCodes = Arrays.asList(currentPack.meta.getLanguages().split(";"));
            final String bestLangCode = device.findFirstLocale(langPackCodes);
            final Bitmap logo = ReaderModule.instance.activePack.resolver.getBitmap("que://cvr/img/"+(hideMenu ? "cover_logo":"menu_logo"), bestLangCode, "", 0, 0, 1.0f, null);
            if (logo != null)
                logoView.setImageDrawable(new BitmapDrawable(logo));
        }
    }

    /**
     * A reused instance reloads the pack data; the hideMenu extra, false when absent, decides
     * whether the next initQue forces cover mode, and the onResume that follows rebuilds the
     * layout.
     */
    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        forceHideMenu = intent.getBooleanExtra("hideMenu", false);
        initQue();
    }

    // ========================================================================
    //
    // Menu system
    //
    // ========================================================================

    private void initRecycler()
    {
        // The binder maps the title and subtitle fields onto card views, the decorator colors
        // titles white and paints backgrounds, and the adapter passes taps to the unlock check.
        SparkCardViewWrapper.Builder vwBuilder;
        SparkCardViewWrapper.Binder binder;
        SparkCardViewWrapper.BaseDecorator decorator;

        mRecyclerView = findViewById(R.id.cards_view);
        // Hidden in cover mode; showMenu makes it visible.
        if (hideMenu)
            mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        binder = new SparkCardViewWrapper.Binder()
                .add(R.id.spark_title, "title")
                .add(R.id.spark_subtitle, "subtitle");

        decorator = new SparkCardViewWrapper.BaseDecorator()
        {
            @Override
            public void decorateCreation(SparkCardViewWrapper cardVw, View vh, ViewGroup root, int vt)
            {
                final TextView title = vh.findViewById(R.id.spark_title);
                title.setTextColor(Color.WHITE);
            }

            @Override
            public void decorateBinding(SparkCardViewWrapper cardVw, View vh, XViewData.Node<SparkCard> node)
            {
                if (node.data instanceof FluxMenuItem)
                {
                    final FluxMenuItem item = (FluxMenuItem)node.data;

                    // Items in the "padding" section take up space but stay invisible, so they act
                    // as spacers.
                    if (item.section.equals("padding"))
                    {
                        vh.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        // The background comes from the cover's shape named by item.bg, and
                        // updateData has already replaced an empty bg with "default". Visibility
                        // is set again here because a recycled view may come from a padding item.
                        vh.setBackgroundDrawable(ReaderModule.instance.activePack.cover.shapes.get(item.bg).generate());
                        vh.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        vwBuilder = new SparkCardViewWrapper.Builder(AppData.instance.dataResolvers, binder).decorated(decorator);
        mAdapter = new XSparkRecyclerViewAdapter<>(false, cards, vwBuilder, new XSparkRecyclerViewAdapter.OnCardActionListener()
        {
            @Override
            public void onViewSelected(View vh)
            {

            }

            @Override
            public void onViewDeselected(View vh)
            {

            }

            @Override
            public void onSingleTap(View vh)
            {
                // The node is read from the view tag, and views whose tag holds no menu item are
                // ignored; unlocked items open their section, and locked ones go to requestUnlock.
                Object o = vh.getTag();
                if (o instanceof XViewData.Node)
                {
                    final XViewData.Node<SparkCard> node = (XViewData.Node<SparkCard>)o;
                    if (node.data instanceof FluxMenuItem)
                    {
                        final FluxMenuItem item = (FluxMenuItem)node.data;
                        if (ePixModule.instance.data.unlocks.containsKey(item.key()))
                            openMenuActivity(CoverActivity.this, item.id, item.section, item.title);
                        else
                            requestUnlock(item);
                    }
                }
            }
        });

        // Stable ids let the adapter keep its views across the notifyDataSetChanged call in
        // updateData.
        mAdapter.setHasStableIds(true);
        // Fills cards before the adapter is attached, so the first layout already has the menu.
        updateData();
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only the "qrcode" behavior offers a way to unlock; any other value shows a toast and logs
     * the value.
     */
    private void requestUnlock(final FluxMenuItem item)
    {
        switch (item.getUnlockBehavior())
        {
            case "qrcode" :
                // The scan action is on the negative button, and cancel is on the positive button,
                // which has no listener.
                new XDialog.Builder(this)
                        .message(item.getUnlockMsg())
                        .negativeButton(getString(hr.talravo.xsparkqr.R.string.scan_qr_codes), () -> onQRCodesClick(null))
                        .positiveButton(getString(R.string.cancel), (XDialog.OnActionListener)null)
                        .show();
            break;
            default:
                Toast.makeText(this, "This option is not available at this time.", Toast.LENGTH_LONG).show();
                Log.d("APP", "Encountered unknown unlock behavior: " + item.getUnlockBehavior());
            break;
        }
    }

    /**
     * An item is listed when it is visible and either unlocked in ePixModule data or marked as
     * visible while locked; every added node spans the full width and is selectable.
     */
    public void updateData()
    {
        cards.clear();

        if (ReaderModule.instance == null)
            Log.d("APP", "ReaderModule.instance NULL");
        if (ReaderModule.instance.activePack == null)
            Log.d("APP", "ReaderModule.instance.ActivePack NULL");
        if (ReaderModule.instance.activePack.cover == null)
            Log.d("APP", "ReaderModule.instance.ActivePack.cover NULL");
        if (ReaderModule.instance.activePack.cover.menu == null)
            Log.d("APP", "ReaderModule.instance.ActivePack.cover.menu NULL");

        for (FluxMenuItem mi : ReaderModule.instance.activePack.cover.menu)
        {
            Log.d("APP", "Visibility: " + mi.isVisible());

            if (mi.isVisible() && (ePixModule.instance.data.unlocks.containsKey(mi.key()) || mi.isVisibleWhenLocked()))
            {
                // The empty bg is rewritten on the menu item itself, so the decorator's shape
                // lookup finds "default".
                if ("".equals(mi.bg))
                    mi.bg = "default";
                XViewData.Node<SparkCard> n = cards.add(R.layout.spark_card_menu_item, mi);
                n.fullSpan = true;
                n.selectable = true;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so any Context can call it; for "web", refCode is used directly as the URL, and
     * sections without a case do nothing.
     */
    public static void openMenuActivity(final Context context, final String refCode, final String section, String title)
    {
        Bundle bundle;

        bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("id", refCode);

        switch (section)
        {
            case "gallery":
                // Features use the same semicolon format as languages; when the list contains
                // "gallery_overlay", the gallery opens in the switcher activity, otherwise in the
                // pager activity.
                if (Arrays.asList(CroatiaModule.instance.activePack.meta.getFeatures().split(";")).contains("gallery_overlay"))
                    CroatiaModule.instance.galleryClass = PagesSwitcherActivity.class;
                else
                    CroatiaModule.instance.galleryClass = PagesPagerActivity.class;
                // Opens at the slide index that FotoSlidesHolder currently holds.
                CroatiaModule.instance.openGallery(context, FotoSlidesHolder.activeIndex(), 1);
                break;

            case "map":
                CroatiaModule.instance.openActiveMap(context);
                break;

            case "locations":
                XActivity.openActivity(context, MyLocationsActivity.class);
                break;

            case "game":
                // The game opens only if initQue managed to build its card pack.
                if (MgModule.instance.pack != null)
                    XActivity.openActivity(context, MgActivity.class);
                break;

            case "web":
                final Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(refCode));
                // resolveActivity checks that some installed app can handle the link; if none can,
                // a toast is shown instead of calling startActivity, which would throw.
                if (siteIntent.resolveActivity(context.getPackageManager()) != null)
                    context.startActivity(siteIntent);
                else
                {
                    Toast.makeText(context, R.string.cannot_open_ref, Toast.LENGTH_LONG).show();
                    Log.d("APP", "Could not open link: "+refCode);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Rebuilds the whole layout every time the screen comes back, which also requests the ad
        // again.
        super.onResume();
        initializeOrientationBehavior();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            openSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Settings open and this activity finishes, so going back from settings does not return to
     * this instance.
     */
    public void openSettings()
    {
        XActivity.openActivity(this, AppSettingsActivity.class);
        finish();
    }

    public void onSettingsClick(View view)
    {
        openSettings();
    }

    /**
     * Also the fallback when initQue fails; this activity finishes after opening the editions
     * list.
     */
    public void openEditions()
    {
        XActivity.openActivity(this, ContentActivity.class);
        finish();
    }

    public void onEditionsClick(View view)
    {
        openEditions();
    }

    /**
     * Opens the gallery at index 0, unlike the menu path, which uses the current slide index.
     */
    public void onGalleryClick(View view)
    {
        CroatiaModule.instance.openGallery(this, 0, 1);
    }

    public void onMapClick(View view)
    {
        CroatiaModule.instance.openActiveMap(this);
    }

    public void onMyLocationsClick(View view)
    {
        XActivity.openActivity(this, MyLocationsActivity.class);
    }

    public void onGameClick(View view)
    {
        XActivity.openActivity(this, MgActivity.class);
    }

    /**
     * Loads the cover, the location groups, the game cards and the photo slides from the active
     * pack into shared state; any exception in the outer block is logged and falls back to the
     * editions screen, which finishes this activity.
     */
    private void initQue()
    {
        try
        {
            // Menu mode survives only when it is not forced and the pack is unchanged, and since
            // hideMenu stays true once set, only showMenu leaves cover mode; on the first call
            // currentPack is null, so a loaded pack counts as changed.
            hideMenu = forceHideMenu || hideMenu || currentPack != ReaderModule.instance.activePack;
            forceHideMenu = false;
            currentPack = ReaderModule.instance.activePack;
            hasAdView = false;

            final List<String> langPackCodes = Arrays.asList(currentPack.meta.getLanguages().split(";"));
            final String bestLangCode = device.findFirstLocale(langPackCodes);
            // The content of the cover XML picks the parser: text containing "<shape key=" goes
            // through FluxStream.instance, and any other text through coverInstance.
            String xml = ReaderModule.instance.activePack.resolver.getString("que://cvr/cvr/cover", bestLangCode, "", null);
            Cover c;
            if (xml.contains("<shape key="))
                c = (Cover)FluxStream.instance.load(xml);
            else
                c = (Cover)FluxStream.coverInstance.load(xml);
            // updateData and the card decorator later read the menu and shapes from this stored
            // cover.
            ReaderModule.instance.activePack.cover = c;

            // Rebuilds the location groups for the newly active pack.
            CroatiaModule.instance().populateLocationsData();

            try
            {
                // A failure here is only logged; the game keeps its previous pack, and the rest of
                // the loading goes on.
                MgModule.instance.pack = new QueMgCards(ReaderModule.instance.activePack);
            }
            catch (final Exception e) { Log.d("Epix", "Mg cards empty", e); }

            FotoSlidesHolder.setSlides(ReaderModule.instance.activePack.slides);
        }
        catch (final Exception e) { Log.d("Epix", "Failed to load QUE", e); openEditions(); }
    }

    /**
     * Switches once from cover mode to menu mode; calling it again in menu mode does nothing.
     */
    public void showMenu(View view)
    {
        if (hideMenu)
        {
            hideMenu = false;
            mRecyclerView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
            updateLogo();
        }
    }

    public void onQRCodesClick(View view)
    {
        XActivity.openActivity(this, EpixQRActivity.class);
    }

    /**
     * When an ad image is shown, a link leads to a dialog offering to open it, and an ad with no
     * link leads to a report page carrying the pack id and the encoded logo address; without an ad
     * image, the tap opens the menu.
     */
    public void onRefClick(View view)
    {
        if (hasAdView)
        {
            final EpixAd ad = AppSettings.instance.ads.get(ReaderModule.instance.activePack.meta.id);
            if (ad != null)
            {
                if (!"".equals(ad.link))
                {
                    new XDialog.Builder(this)
                            .message(getString(R.string.query_open_web))
                            .positiveButton(getString(hr.talravo.xspark.R.string.ok), () -> openAd(ad.link))
                            .negativeButton(getString(R.string.cancel), null)
                            .show();
                }
                else
                {
                    // Here the confirm action is on the negative button and cancel on the positive
                    // button.
                    new XDialog.Builder(this)
                            .message(getString(R.string.open_ref_prompt))
                            .negativeButton(getString(hr.talravo.xspark.R.string.ok), () -> openAd("https://reports.example/app/reader/selfies/logoimages/report.php?content="+ReaderModule.instance.activePack.meta.id+"&piclink="+Uri.encode(ad.logo)))
                            .positiveButton(getString(R.string.cancel), (XDialog.OnActionListener)null)
                            .show();
                }
            }
        }
        else
            showMenu(view);
    }

    /**
     * Uses the same resolve check as the "web" section before launching the view intent.
     */
    void openAd(final String url)
    {
        final Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (siteIntent.resolveActivity(getPackageManager()) != null)
            startActivity(siteIntent);
        else
        {
            Toast.makeText(this, R.string.cannot_open_ref, Toast.LENGTH_LONG).show();
            Log.d("APP", "Could not open ad link: "+url);
        }
    }
}
