/*
 * Holds the reader's shared settings as a process-wide singleton and launches screens for the
 * active slide. The location layers, saved locations, screen classes and content-bar heights are
 * public fields filled in by the caller. Leaving a screen class null turns its open method into a
 * no-op. The active-slide methods read FotoSlidesHolder.slides().activeItem() and do nothing when
 * it is null. Otherwise they turn slide data such as "loc", link keys or the card resource into a
 * map action, directions, a route choice, a web page or a share intent.
 */
package hr.talravo.velradex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import hr.talravo.fluxepix.EpixPack;
import hr.talravo.xflux.Flux;
import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xlib.collection.XStringPairs;
import hr.talravo.xlib.value.IXValue;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.dialog.XSelectionDialog;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.XCachedContentProvider;

import java.util.ArrayList;
import java.util.List;

public class ReaderModule {
    /**
     * volatile makes an assignment from the synchronized setters visible to code that reads
     * instance without locking.
     */
    public static volatile ReaderModule instance;
    public Flux.LocationLayers locLayers = new Flux.LocationLayers();
    public XStringPairs defaultLocations = new XStringPairs();
    public IXValue<XStringPairs> myLocations = null;
    public boolean hasWallpaper = false;

    public int mapInfoBg = 0;

    public Class menuClass = null;
    public Class galleryClass = null;
    public Class panoramaClass = null;
    public Class mapClass = null;
    public Class wallpaperClass = null;

    public EpixPack activePack;
    public DataResolver dataResolver;

    /**
     * A value of 0 lets PagesSwitcherActivity size the bottom content bar from the screen height
     * instead.
     */
    public int contentHeightLandscape = 0;
    public int contentHeightPortrait = 0;

    /**
     * One-time setup: a second call throws rather than replacing the instance, while setIfNull
     * quietly keeps an existing one.
     */
    public static synchronized void setInstance(ReaderModule newInstance) {
        if (newInstance == null) {
            throw new IllegalArgumentException("newInstance must not be null.");
        }
        if (instance != null) {
            throw new IllegalStateException("Singleton instance already exists.");
        }
        instance = newInstance;
    }

    public static synchronized void setIfNull(ReaderModule newInstance) {
        if (newInstance == null) {
            throw new IllegalArgumentException("newInstance must not be null.");
        }
        if (instance == null) {
            instance = newInstance;
        }
    }

    public void openMenu(Context context){
        if(context == null)
            return;
        if(menuClass != null)
            XActivity.openActivity(context, menuClass);
    }

    /**
     * FotoSlidesHolder.getSlides is called with slides before launch, and index reaches the
     * gallery as the page_index extra.
     */
    public void openGallery(Context context, int slides, int index){
        if(galleryClass == null)
            return;
        FotoSlidesHolder.getSlides(slides);
        Bundle extras = new Bundle();
        extras.putInt("page_index", index);
        XActivity.openActivity(context, galleryClass, extras);
    }

    public void openPanorama(Context context, Flux.Action action){
        if(panoramaClass == null)
            return;
        if(action == null)
            return;
        Bundle extras = new Bundle();
        extras.putParcelable("action", action);
        XActivity.openActivity(context, panoramaClass, extras);
    }

    /**
     * The packId extra is added only while a pack is active; otherwise the wallpaper screen opens
     * without extras.
     */
    public void openWallpaper(Context context){
        if(context == null)
            return;
        if(wallpaperClass == null)
            return;

        if(activePack != null){
            Bundle bundle = new Bundle();
            bundle.putString("packId", activePack.meta.id);
            XActivity.openActivity(context, wallpaperClass, bundle);
        }
        else
            XActivity.openActivity(context, wallpaperClass);
    }

    public void openActiveWebData(Context context, String key){
        FotoSlide active = FotoSlidesHolder.slides().activeItem();
        if(active != null){
            XActivity.openWeb(context, active.data(key));
        }
    }

    public void openActiveFacebook(Context context){
        openActiveWebData(context, "facebook_b");
    }

    public void openActiveWiki(Context context){
        openActiveWebData(context, "wiki_b");
    }

    /**
     * With a null action the map opens with null extras rather than an empty bundle.
     */
    public void openMap(Context context, Flux.Action action){
        if(mapClass == null)
            return;
        Bundle extras = null;
        if(action != null) {
            extras = new Bundle();
            extras.putParcelable("action", action);
        }
        XActivity.openActivity(context, mapClass, extras);
    }

    /**
     * Builds a "gmap" command carrying the active slide's loc value; without an active slide the
     * map opens with a null action.
     */
    public void openActiveMap(Context context){
        Flux.Action action = null;
        FotoSlide active = FotoSlidesHolder.slides().activeItem();
        if(active != null) {
            action = new Flux.Action();
            action.command = "gmap";
            action.values.addValue(active.data("loc"));
        }
        openMap(context, action);
    }

    /**
     * Layers are checked in the iteration order of locationLayers.items, and the first layer
     * holding id wins. null means no layer has it.
     */
    public static Flux.Location fromId(String id, Flux.LocationLayers locationLayers){
        for(Flux.LocationLayer locationLayer : locationLayers.items.values()){
            if (locationLayer.items.containsKey(id)) {
                return locationLayer.items.get(id);
            }
        }
        return null;
    }

    public void openActiveDirections(Context context){
        FotoSlide active = FotoSlidesHolder.slides().activeItem();
        if(active != null) {
            Flux.Location loc = fromId(active.data("loc"), locLayers);
            if (loc != null)
                XActivity.openDirections(context, loc.latlng);
        }
    }

    /**
     * The choice list is "Current Location", then the default keys, then the saved keys, in that
     * order.
     */
    public void openActiveRoute(Context context){
        FotoSlide active = FotoSlidesHolder.slides().activeItem();
        if(active != null) {
            Flux.Location loc = fromId(active.data("loc"), locLayers);
            if (loc != null){

                List<String> locations = new ArrayList<>();
                locations.add("Current Location");
                locations.addAll(defaultLocations.getKeys());
                if(myLocations != null){
                    locations.addAll(myLocations.value().getKeys());
                }

                // When "Current Location" is the only entry there is nothing to choose, so
                // directions open directly.
                if(locations.size() == 1){
                    XActivity.openDirections(context, loc.latlng);
                } else {
                    XSelectionDialog.createSingle(context, "Start Location", locations, 0, new XDialog.OnSelectListener<String>() {
                        @Override
                        public void onSelect(int which, String value) {
                            if(which == 0){
                                XActivity.openDirections(context, loc.latlng);
                            } else {
                                // Positions after 0 map into the two lists. With 2 defaults, which
                                // 1 and 2 pick defaultLocations 0 and 1, and which 4 picks
                                // myLocations entry 4-1-2 = 1.
                                if(which <= defaultLocations.size())
                                    XActivity.openRoute(context, defaultLocations.get(which-1).value, loc.latlng);
                                else
                                    XActivity.openRoute(context, myLocations.value().get(which-1-defaultLocations.size()).value, loc.latlng);
                            }
                        }
                    }).show();
                }
            }
        }
    }

    public void sendActiveCard(Context context){
        FotoSlide active = FotoSlidesHolder.slides().activeItem();
        if(active != null){
            int cardImage = active.resource("card");
            // A resource id of 0 means the slide has no card, and nothing is sent.
            if(cardImage != 0){
                // The card image is written under the name vcard.jpg before the intent is built,
                // matching the file name in the content URI below.
                XActivity.cachedFileFromResource(context, cardImage, "vcard.jpg");
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("multipart/mixed");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, active.data("card_subject"));
                // Html.fromHtml turns the card message's markup into styled text for the mail
                // body.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(active.data("card_message")));
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://" + XCachedContentProvider.AUTHORITY + "/vcard.jpg"));
                context.startActivity(Intent.createChooser(emailIntent, "Send"));
            }
        }
    }

}
