/*
 * Keeps the process-wide catalog of content packs in a singleton that is created on first use. On
 * first init it loads the preference stores and registers a handler that deletes packs. It then
 * opens every pack in the "que" assets folder and in the app's editions directory, and turns each
 * pack into a card group with one item per page. addQue reads a pack's chunks, metadata, header
 * and pages and registers its resolvers; refreshExtensions then merges each pack that names a
 * group_id into the pack it extends. The unlock map in ePixModule sets each pack's locked-image
 * count, and processUnlock recomputes those counts.
 */
package com.velradex.epix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import hr.talravo.deep.Deep;
import hr.talravo.velradex.ReaderModule;
import hr.talravo.epixw.ePixCard;
import hr.talravo.epixw.ePixModule;
import hr.talravo.epixw.ePixSettings;
import hr.talravo.epixw.ePixTemporalSettings;
import hr.talravo.fluxepix.CompositeDataResolver;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.fluxepix.FluxStream;
import hr.talravo.fluxepix.Header;
import hr.talravo.fluxepix.Metadata;
import hr.talravo.fluxepix.PageHeader;
import hr.talravo.fluxepix.Pages;
import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xlib.XType;
import hr.talravo.xlib.que.QueAssetDescriptor;
import hr.talravo.xlib.que.QueFileDescriptor;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xmg.MgModule;
import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XAppPreferences;
import hr.talravo.xspark.XDevice;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolvers;
import hr.talravo.xspark.provider.QueDataResolver;
import hr.talravo.xspark.provider.ResourceDataResolver;
import hr.talravo.xsparkom.ServerSettings;
import hr.talravo.xsparkqr.QRSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class AppData {

    /**
     * Assigned by init before doInit runs, so code reached from doInit can already read
     * AppData.instance; nothing in this class resets it afterwards.
     */
    public static volatile AppData instance = null;

    public File editionsPath;

    /**
     * Filled in doInit with the built-in resource resolver first and packResolvers second.
     */
    public DataResolvers dataResolvers = new DataResolvers();
    /**
     * Holds one extResolver per pack added by addQue; the delete handler unregisters a pack's
     * entry and those of its extensions.
     */
    public CompositeDataResolver packResolvers = new CompositeDataResolver();

    /**
     * Keyed by meta.id, so a pack loaded later with the same id replaces the earlier map entry.
     */
    public HashMap<String, EpixPack> packs = new HashMap<>();
    /**
     * Incremented only when addQue creates a new group for a pack with an empty group_id, and
     * decremented only when an editions pack is deleted.
     */
    public int packCount = 0;

    private boolean serviceInitialized = false;
    private boolean activityInitialized = false;

    /**
     * The class lock and null check make the singleton and all pack loading happen once; XApp is
     * set first because doInit and addQue call XApp.context().
     */
    public static synchronized void init(Context context) {
        if (instance != null)
            return;

        XApp.setIfNull(new XApp(context));

        instance = new AppData();
        instance.doInit(context);
    }

    /**
     * Calls init under the same reentrant class lock if needed, and the serviceInitialized flag
     * makes doInitService run at most once.
     */
    public static synchronized void initService(Context context) {
        if (instance == null)
            init(context);

        if (instance.serviceInitialized)
            return;

        AppData.instance.doInitService(context);
        instance.serviceInitialized = true;
    }

    /**
     * Calls init if needed, and the activityInitialized flag makes doInitActivity run at most once
     * per process.
     */
    public static synchronized void initActivity(Context context) {
        if (instance == null)
            init(context);

        if (instance.activityInitialized)
            return;

        AppData.instance.doInitActivity(context);
        instance.activityInitialized = true;
    }

    /**
     * Recounts lockedImages for every loaded pack from zero: each page header whose key is absent
     * from the unlocks map adds one, so 5 pages with 2 unlocked keys give 3.
     */
    private static void refreshUnlocks() {
        for (EpixPack pack : AppData.instance.packs.values()){
            pack.pages.lockedImages = 0;
            for (PageHeader pageHeader : pack.pages.pageHeaders) {
                if (!ePixModule.instance.data.unlocks.containsKey(pageHeader.key())) {
                    pack.pages.lockedImages++;
                }
            }
        }
    }

    /**
     * Records the unlock and saves it, since AppSettings.doSave writes the unlocks map. It then
     * rebuilds the cards and recounts locks, and finally re-initializes each QueFotoSlides in its
     * current lg so slideshows reflect the new state.
     */
    public static void processUnlock(String code, String type) {
        ePixModule.instance.data.unlocks.put(code, type);
        AppSettings.instance.saveApp();
        ePixModule.instance.data.cards = ePixModule.instance.data.populateGroupsCards(ePixModule.instance.data.groups);
        refreshUnlocks();
        for (FotoSlides slides : FotoSlidesHolder.list) {
            if (slides instanceof QueFotoSlides) {
                QueFotoSlides queSlides = (QueFotoSlides)slides;
                queSlides.initSlides(XApp.context(),  queSlides.lg);
            }
        }
    }

    /**
     * Preferences load first so that the unlocks and DeepSettings exist before packs are counted;
     * card population runs last, after every pack has been added.
     */
    private synchronized void doInit(Context context) {
        // Each store is loaded only when add returns true for it.
        if (XAppPreferences.add("app", AppSettings.instance))
            XAppPreferences.loadApp();

        if (XAppPreferences.add("apptmp", ePixTemporalSettings.instance))
            XAppPreferences.load("apptmp");

        if (XAppPreferences.add("appdeep", DeepSettings.instance))
            XAppPreferences.load("appdeep");

        QRSettings.instance.loadApp();
        ServerSettings.instance.loadApp();

        // Empties the saved topic list; addQue then subscribes one topic per base pack, so the
        // list holds only topics from this run's loading.
        AppSettings.unsubscribeFromFirebase();

        Horizon.registerEvent("epix delete pack", new Horizon.EventPerformer() {
            @Override
            public boolean perform(Context context, Object sender, Horizon.Event e) {
                String activePack = "";
                EpixPack pack = (EpixPack)e.values.get("pack");
                // The parcel's "content" value names the active pack; if that pack or one of its
                // extensions is deleted, DeepSettings is reset to defaults at the end.
                if(!"".equals(DeepSettings.instance.parcel)) {
                    activePack = Deep.parseParcel(DeepSettings.instance.parcel).optString("content", "");
                }
                if (pack.path.startsWith("editions://")) {
                    // The stream is closed before its backing file is deleted.
                    pack.que.close();
                    String parentPackId = pack.meta.id;
                    boolean changedParcel = activePack.equals(parentPackId);
                    AppSettings.instance.ads.remove(parentPackId);
                    AppSettings.instance.saveApp();
                    AppData.this.packs.remove(parentPackId);
                    AppData.this.packResolvers.unregisterResolver(pack.extResolver);
                    ReaderModule.instance.locLayers.items.remove(pack.meta.id);
                    String path = pack.path.replaceFirst("editions://", "");
                    File file = new File(path);
                    AppData.instance.packCount--;
                    file.delete();
                    for (EpixPack extPack: pack.extensions) {
                        // The non-short-circuit OR keeps a true result once any deleted pack
                        // matched the active content.
                        changedParcel = changedParcel | activePack.equals(extPack.meta.id);
                        extPack.que.close();
                        String packId = extPack.meta.id;
                        AppData.this.packs.remove(packId);
                        AppData.this.packResolvers.unregisterResolver(extPack.extResolver);
                        String extPath = extPack.path.replaceFirst("editions://", "");
                        File extFile = new File(extPath);
                        extFile.delete();
                    }
                    // The group is matched by identity with the deleted pack object, and its group
                    // and item ids are also removed from the wallpaper-unchecked sets.
                    ePixCard.Group groupToDelete = null;
                    for (ePixCard.Group group: ePixModule.instance.data.groups.groups) {
                        if (group.pack == pack) {
                            groupToDelete = group;
                            break;
                        }
                    }
                    if (groupToDelete != null) {
                        ePixSettings.instance.wallpaperGroupsUnchecked.remove(groupToDelete.id);
                        for (ePixCard.Item item : groupToDelete.items) {
                            ePixSettings.instance.wallpaperImagesUnchecked.remove(item.id);
                        }
                        ePixModule.instance.removeGroup(groupToDelete);
                    }
                    if (changedParcel) {
                        DeepSettings.instance.loadDefaults();
                        DeepSettings.instance.saveApp();
                    }
                }
                return true;
            }
        });


        // Created up front so that editionsPath.list() below finds an existing directory on first
        // run.
        editionsPath = new File(context.getFilesDir() + File.separator + "editions");
        if (!editionsPath.exists())
            editionsPath.mkdirs();

        if (CroatiaModule.instance == null)
            CroatiaModule.setIfNull(new CroatiaModule());

        ePixSettings.instance.loadApp();

        ePixModule.instance.wallpaperServiceClass = velraDexWallpaperService.class;

        dataResolvers.registerResolver(ResourceDataResolver.instance);
        dataResolvers.registerResolver(packResolvers);

        try {
            // Asset packs load before edition packs. A pack that fails to open or parse is closed
            // and logged, and the loop goes on. A failure in listing or in refreshExtensions skips
            // the rest, yet card population below still runs.
            for (String assetFileName : context.getAssets().list("que")) {
                QueStream que = new QueStream();
                try {
                    String path = "que" + File.separator + assetFileName;
                    que.openRead(new QueAssetDescriptor(context, path));
                    addQue(que, "assets://" + path);
                } catch (Exception e) {
                    que.close();
                    Log.d("APP", "Failed to load QUE pack " + "que" + File.separator + assetFileName, e);
                    e.printStackTrace();
                }
            }

            for (String directoryFileName : editionsPath.list()) {
                QueStream que = new QueStream();
                try {
                    String path = editionsPath + File.separator + directoryFileName;

                    que.openRead(new QueFileDescriptor(path));
                    addQue(que, "editions://" + path);
                } catch (Exception e) {
                    que.close();
                    Log.d("APP", "Failed to load QUE pack " + editionsPath + File.separator + directoryFileName, e);
                    e.printStackTrace();
                }
            }

            // Runs only after every pack is in packs, so an extension finds its base pack whatever
            // order the files were listed in.
            refreshExtensions();
        } catch (Exception e) {
            Log.d("APP", "Failed to load QUE packs", e);
            e.printStackTrace();
        }
        ePixModule.instance.data.populateCustom();
        ePixModule.instance.data.cards = ePixModule.instance.data.populateGroupsCards(ePixModule.instance.data.groups);
        ePixModule.instance.data.updateSelected();
    }

    /**
     * Handles each pack whose group_id names another loaded pack by calling extendWith on that
     * base pack. When extendWith returns true, the extension's pages become items in the base
     * pack's group, read through the base pack's resolver. Extensions whose base pack is not
     * loaded are skipped. Cards are then rebuilt, and the slides of each base pack in
     * updatedExtensions are initialized again.
     */
    public void refreshExtensions() {
        ArrayList<EpixPack> updatedExtensions = new ArrayList<>();
        for (EpixPack pack : AppData.this.packs.values()) {
            if (!pack.meta.group_id.equals("")) {
                EpixPack extendedPack = AppData.this.packs.get(pack.meta.group_id);
                if (extendedPack != null) {
                    if (extendedPack.extendWith(pack)) {
                        updatedExtensions.add(extendedPack);
                        ePixCard.Group group = null;
                        for (ePixCard.Group g: ePixModule.instance.data.groups.groups) {
                            if (g.pack == extendedPack) {
                                group = g;
                                break;
                            }
                        }
                        // If no group holds the base pack object yet, one is created and filled
                        // with the base pack's own pages before the extension's pages are
                        // appended.
                        if (group == null) {
                            group = ePixModule.instance.data.addGroup(
                                    extendedPack.header.title.toLowerCase(),
                                    extendedPack.header.title,
                                    extendedPack.path.startsWith("editions://")
                            );

                            group.pack = extendedPack;

                            for (PageHeader pageHeader : extendedPack.pages.pageHeaders) {
                                if (!ePixModule.instance.data.unlocks.containsKey(pageHeader.key()))
                                    extendedPack.pages.lockedImages++;
                                ePixModule.instance.data.addItem(extendedPack.resolver, group, pageHeader.id, pageHeader.title,
                                        "que://pg/pthn/" + pageHeader.id,
                                        "que://pg/img/" + pageHeader.id,
                                        pageHeader.key());
                            }
                        }
                        // Extension pages add to the base pack's lockedImages, so the base pack's
                        // count covers locked pages from both packs.
                        for (PageHeader pageHeader : pack.pages.pageHeaders) {
                            if (!ePixModule.instance.data.unlocks.containsKey(pageHeader.key()))
                                extendedPack.pages.lockedImages++;
                            ePixModule.instance.data.addItem(extendedPack.resolver, group, pageHeader.id, pageHeader.title,
                                    "que://pg/pthn/" + pageHeader.id,
                                    "que://pg/img/" + pageHeader.id,
                                    pageHeader.key());
                        }
                    }
                }
            }
        }

        ePixModule.instance.data.cards = ePixModule.instance.data.populateGroupsCards(ePixModule.instance.data.groups);
        ePixModule.instance.data.updateSelected();

        XDevice mydevice = new XDevice(XApp.context());
        // A base pack appears here once per extension that attached, and its slides use the first
        // device locale listed in its metadata languages.
        for (EpixPack pack : updatedExtensions) {
            if (pack.slides instanceof QueFotoSlides) {
                String lg = mydevice.findFirstLocale(Arrays.asList(pack.meta.getLanguages().split(";")));
                ((QueFotoSlides) pack.slides).initSlides(XApp.context(), lg);
            }
        }
    }

    /**
     * Chunks are loaded before any getData call. The pack goes into packs and packResolvers under
     * meta.id only after its header and pages are read.
     */
    public void addQue(QueStream que, String path) throws Exception {
        // Reads straight from this stream; for a pack with an empty group_id it is wrapped in a
        // CompositeDataResolver below.
        QueDataResolver resolver = new QueDataResolver(que);

        {
            // Load chunks
            que.loadChunks();
        }

        EpixPack pack = new EpixPack();
        pack.que = que;
        pack.path = path;
        pack.resolver = resolver;

        XDevice mydevice = new XDevice(XApp.context());

        // Load metadata
        String json = que.loadStringResource(que.getData("metadata", QueStream.TAG_Header, QueStream.TAG_Header, 0, ""));
        Metadata meta = (Metadata) FluxStream.instance.load(json);
        pack.meta = meta;
        pack.meta.pack = pack;

        // Choose language
        String lg = mydevice.findFirstLocale(Arrays.asList(meta.getLanguages().split(";")));

        // Only packs with an empty group_id get a composite resolver and a topic, named meta.id +
        // "_" + lg, so id "p1" with lg "en" gives "p1_en".
        if (meta.group_id.equals("")) {
            pack.resolver = new CompositeDataResolver();
            ((CompositeDataResolver) pack.resolver).registerResolver(resolver);

            AppSettings.subscribeToTopic(meta.id + "_" + lg);
        }
        // Load header
        String headerJson = resolver.getString("que://hdr/hdr/header", lg, "", null);
        pack.header = (Header) FluxStream.instance.load(headerJson);

        // Load pages
        String pagesJson = que.loadStringResource(que.getData("pages", QueStream.TAG_Pages, QueStream.TAG_Pages, XType.stringToMarker(lg), ""));
        // The pages resource is selected by the marker derived from the chosen language.
        pack.pages = (Pages) FluxStream.instance.load(pagesJson);

        AppData.this.packs.put(meta.id, pack);
        // Scoped with meta.id, unlike pack.resolver; this is the resolver registered globally and
        // unregistered on deletion.
        pack.extResolver = new QueDataResolver(que, meta.id);
        AppData.this.packResolvers.registerResolver(pack.extResolver);

        // An existing QueFotoSlides with the same meta.id is rebound to the new pack instead of
        // adding a duplicate; if several match, the last one wins.
        if (meta.group_id.equals("")) {
            QueFotoSlides slides = null;
            for (FotoSlides fotoSlideItem : FotoSlidesHolder.list) {
                if (fotoSlideItem instanceof QueFotoSlides) {
                    QueFotoSlides queFotoSlide = (QueFotoSlides)fotoSlideItem;
                    if (queFotoSlide.pack.meta.id.equals(meta.id))
                        slides = queFotoSlide;
                }
            }

            if (slides == null) {
                pack.slides = new QueFotoSlides(pack, lg);
                FotoSlidesHolder.addSlides(pack.slides);
            } else {
                pack.slides = slides;
                ((QueFotoSlides) pack.slides).reInitSlides(pack, XApp.context(), lg);
            }

            // Groups are matched by meta.id here, so a reloaded pack takes over its old group,
            // whose items are cleared and rebuilt without incrementing packCount.
            ePixCard.Group group = null;
            for (ePixCard.Group g: ePixModule.instance.data.groups.groups) {
                if (g.pack != null && g.pack.meta.id.equals(meta.id)) {
                    group = g;
                    break;
                }
            }
            if (group == null) {
                AppData.this.packCount++;
                group = ePixModule.instance.data.addGroup(
                        pack.header.title.toLowerCase(),
                        pack.header.title,
                        pack.path.startsWith("editions://")
                );

                group.pack = pack;

                for (PageHeader pageHeader : pack.pages.pageHeaders) {
                    if (!ePixModule.instance.data.unlocks.containsKey(pageHeader.key()))
                        pack.pages.lockedImages++;
                    ePixModule.instance.data.addItem(pack.resolver, group, pageHeader.id, pageHeader.title,
                            "que://pg/pthn/" + pageHeader.id,
                            "que://pg/img/" + pageHeader.id,
                            pageHeader.key());
                }
            } else {
                group.pack = pack;
                group.items.clear();
                for (PageHeader pageHeader : pack.pages.pageHeaders) {
                    if (!ePixModule.instance.data.unlocks.containsKey(pageHeader.key()))
                        pack.pages.lockedImages++;
                    ePixModule.instance.data.addItem(pack.resolver, group, pageHeader.id, pageHeader.title,
                            "que://pg/pthn/" + pageHeader.id,
                            "que://pg/img/" + pageHeader.id,
                            pageHeader.key());
                }
            }
        }
    }

    /**
     * MgModule is installed only when absent, with its sound ids and score view class set once.
     */
    private synchronized void doInitActivity(Context context) {
        if (MgModule.instance == null) {
            MgModule.setIfNull(new MgModule());
            MgModule.instance.goodId = R.raw.new_good;
            MgModule.instance.badId = R.raw.new_bad;
            MgModule.instance.scoreViewClass = ScoreLayout.class;
        }
    }

    private synchronized void doInitService(Context context) {

    }

    /**
     * Returns the byte size of the pack's file plus, recursively, that of each extension. The path
     * is the part after "://". Asset packs are measured through an AssetFileDescriptor, which
     * try-with-resources closes, and other packs through File.length. An IOException is logged and
     * that file adds 0.
     */
    public static long getPackSize(Context context, EpixPack pack) {
        long result = 0;
        try {
            String path = pack.path.split("://")[1];
            if (pack.path.startsWith("assets://")) {
                try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
                    result += fd.getLength();
                }
            } else {
                result += new File(path).length();
            }
        } catch (IOException e) {
            Log.d("APP", "Failed to get file size: " + pack.path.split("://")[1] + " (" + pack.path + ")", e);
            e.printStackTrace();
        }
        for (EpixPack extension : pack.extensions)
            result += getPackSize(context, extension);
        return result;
    }

    /**
     * Divides by 1000 while the value exceeds 2000, counting steps to pick the unit: 2500000
     * becomes 2500, then 2.5 after two steps, giving "2.50MB". The number is formatted in the
     * device language's locale.
     */
    public static String formatFileSize(Context context, long value) {
        int count = 0;
        double nVal = value;
        while (nVal > 2000) {
            nVal = nVal / 1000.0;
            count++;
        }
        String number = String.format(new Locale(new XDevice(context).lg), "%.2f", nVal);
        switch (count) {
            case 0:
                return number + "B";
            case 1:
                return number + "KB";
            case 2:
                return number + "MB";
            case 3:
                return number + "GB";
            case 4:
                return number + "TB";
            case 5:
                return number + "PB";
            case 6:
                return number + "EB";
            case 7:
                return number + "ZB";
            case 8:
                return number + "YB";

            default:
                while (count > 8) count--;
                return String.format(new Locale(new XDevice(context).lg), "%.2fYB", nVal);
        }
    }

}
