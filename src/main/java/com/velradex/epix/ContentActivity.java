/*
 * Shows a scrolling list of cards for content packs and pack groups, optionally narrowed to one
 * group or to favourite packs only. Intent extras, back presses and the navigation bar set
 * favoritesOnly and filterGroup. loadData then rebuilds the news model from the shared app data
 * and settings and hands it to a runner that calls updateData, which sorts the entries, refills
 * cards and notifies the adapter. Favourite state lives in the settings' nonFavoritePacks set, so
 * a pack counts as a favourite while its id is absent from it. Card buttons go through menuAction,
 * which opens a pack, picks a wallpaper from it or deletes it.
 */
package com.velradex.epix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.epixw.WallpaperSelectActivity;
import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XDrawable;
import hr.talravo.xspark.XToggleImageView;
import hr.talravo.xspark.adapter.XSparkRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.adapter.XViewGroupBuilder;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.horizon.Runner;
import hr.talravo.xsparkles.SparkCard;
import hr.talravo.xsparkles.SparkCardViewWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentActivity extends XActivity implements EpixNavigation.Navigator {

    /**
     * Backing data for the adapter; updateData clears and refills it on every reload, and each
     * node's checked flag mirrors the pack's favourite state.
     */
    public final XViewData<SparkCard> cards = new XViewData<>();
    EpixNavigation navigation;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    private Runner dataUpdater;

    /**
     * When non-null, only the packs of this group are listed and the action bar shows an up arrow;
     * null lists top-level groups and ungrouped packs.
     */
    EpixContent.Group filterGroup = null;

    /**
     * When true, buildItem drops packs whose id is in nonFavoritePacks, and the title and active
     * navigation button switch to favourites.
     */
    boolean favoritesOnly = false;

    long tm = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Reads the launch filters; a groupId that matches no group in the settings leaves
        // filterGroup null, so the unfiltered list is shown.
        if (getIntent().getExtras() != null) {
            favoritesOnly = getIntent().getExtras().getBoolean("favoritesOnly", favoritesOnly);
            String filterId = getIntent().getExtras().getString("groupId", null);

            if (filterId != null) {
                for (EpixContent.Group group : AppSettings.instance.groups) {
                    if (filterId.equals(group.id)) {
                        filterGroup = group;
                        break;
                    }
                }
            }
        }

        navigation = new EpixNavigation(this);
        navigation.initNavbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (filterGroup != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
            else
                actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // initRecycler and the runner must both be set up before loadData, because loadData
        // schedules through dataUpdater and updateData notifies mAdapter.
        initRecycler();
        dataUpdater = new Runner(new Handler(), this::updateData);

        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keeps the previous filters so the list is reloaded only when a value really changes;
        // re-delivering the same extras just refreshes the title and up arrow.
        boolean oldFavouritesOnly = favoritesOnly;
        EpixContent.Group oldFilterGroup = filterGroup;
        // Missing extras default to the current values, so an intent without groupId keeps the
        // present group; an id matching no group also leaves filterGroup as it was.
        String filterId = oldFilterGroup == null ? null : oldFilterGroup.id;

        if (intent.getExtras() != null) {
            favoritesOnly = intent.getExtras().getBoolean("favoritesOnly", favoritesOnly);
            filterId = intent.getExtras().getString("groupId", filterId);

            if (filterId != null) {
                for (EpixContent.Group group : AppSettings.instance.groups) {
                    if (filterId.equals(group.id)) {
                        filterGroup = group;
                        break;
                    }
                }
            }
        }

        boolean doReload = false;

        if (favoritesOnly != oldFavouritesOnly) {
            doReload = true;
            navigation.setActiveButton(getActiveButton());
        }

        // Compared by reference, since filterGroup is only ever assigned an instance taken from
        // the settings' groups list or from lastOpenedFrom.
        if (filterGroup != oldFilterGroup)
            doReload = true;


        String title = getString(R.string.title_activity_editions);
        if (favoritesOnly)
            title = getString(R.string.title_activity_favorites);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            if (filterGroup != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
            else
                actionBar.setDisplayHomeAsUpEnabled(false);
        }

        if (doReload)
            loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        initializeOrientationBehavior();
    }

    /**
     * Attaches the layout manager and adapter once; the null checks make later calls from
     * onConfigurationChanged return without rebuilding, and a call before initRecycler does
     * nothing.
     */
    public void initializeOrientationBehavior() {
        if (mRecyclerView == null || mLayoutManager != null)
            return;

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The same values are passed to setActiveButton in the click handlers.
     */
    @Override
    public int getActiveButton() {
        if (favoritesOnly)
            return EpixNavigation.FAVORITES_BUTTON;
        else
            return EpixNavigation.EDITIONS_BUTTON;
    }

    /**
     * Clicking the tab that is already active is ignored, so the list is not rebuilt.
     */
    @Override
    public void onEditionsClick(View view, Activity current) {
        if (favoritesOnly) {
            favoritesOnly = false;
            navigation.setActiveButton(EpixNavigation.EDITIONS_BUTTON);
            loadData();
        }
    }

    @Override
    public void onFavoritesClick(View view, Activity current) {
        if (!favoritesOnly) {
            favoritesOnly = true;
            navigation.setActiveButton(EpixNavigation.FAVORITES_BUTTON);
            loadData();
        }
    }

    private void initRecycler() {
        mRecyclerView = findViewById(R.id.cards_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setItemViewCacheSize(16);

        // Both star drawables are tinted with the same red ARGB colour and shared by all cards;
        // the toggle switches between the outline and filled versions.
        Drawable offDrawable = XDrawable.tintResourceColor(this, 0xfff44336, hr.talravo.xspark.R.drawable.ic_star_border_black_36dp);
        Drawable onDrawable = XDrawable.tintResourceColor(this, 0xfff44336, hr.talravo.xspark.R.drawable.ic_star_black_36dp);

        LayoutInflater inflater = LayoutInflater.from(this);
        new XViewGroupBuilder<>(new EpixSnippetComposer(inflater, AppData.instance.dataResolvers));
        SparkCardViewWrapper.Binder binder = new SparkCardViewWrapper.Binder()
                .add(hr.talravo.xspark.R.id.spark_title, "title")
                .add(hr.talravo.xspark.R.id.spark_subtitle, "summary")
                .add(hr.talravo.xspark.R.id.spark_text, "text")
                .add(hr.talravo.xspark.R.id.spark_image, "image")
                .add(hr.talravo.xspark.R.id.spark_round_image, "image");

        SparkCardViewWrapper.BaseDecorator decorator = new SparkCardViewWrapper.BaseDecorator() {
            // Runs on each bind; only pack items get the favourite and action buttons wired, and
            // group cards are left as the wrapper built them.
            @Override
            public void decorateChildren(SparkCardViewWrapper wrapper, View childrenView, XViewData.Node<SparkCard> node) {
                if (!(node.data instanceof EpixContent.Item))
                    return;

                EpixContent.Item item = (EpixContent.Item) node.data;

                XToggleImageView favButton = childrenView.findViewById(R.id.favorite_button);
                favButton.setDrawables(offDrawable, onDrawable);
                // The toggle starts from node.checked, set in updateData, so a rebound card shows
                // the stored favourite state rather than leftover view state.
                favButton.setChecked(node.checked);
                favButton.setClickable(true);

                // Tapping never flips the star directly; the dialog's yes action updates the view,
                // the node and the settings together and saves them, while no leaves everything
                // unchanged.
                favButton.setOnClickListener(v -> {
                    String packId = item.packId;

                    if (((XToggleImageView) v).isChecked())
                        new XDialog.Builder(v.getContext())
                                .message(getString(R.string.query_unfavorite))
                                .negativeButton(getString(hr.talravo.xspark.R.string.yes), () -> {
                                    ((XToggleImageView) v).setChecked(false);
                                    node.checked = false;
                                    // Unfavouriting adds the id to nonFavoritePacks; the list is
                                    // not reloaded here, so in favourites-only mode the card stays
                                    // until the next loadData.
                                    AppSettings.instance.nonFavoritePacks.add(packId);
                                    AppSettings.instance.saveApp();
                                })
                                .positiveButton(getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
                                .show();
                    else
                        new XDialog.Builder(v.getContext())
                                .message(getString(R.string.query_favorite))
                                .negativeButton(getString(hr.talravo.xspark.R.string.yes), () -> {
                                    ((XToggleImageView) v).setChecked(true);
                                    node.checked = true;
                                    AppSettings.instance.nonFavoritePacks.remove(packId);
                                    AppSettings.instance.saveApp();
                                })
                                .positiveButton(getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
                                .show();
                });

                Button openButton = childrenView.findViewById(R.id.action_open);
                openButton.setOnClickListener(v -> menuAction(ContentActivity.this, item, "open"));

                Button wallpaperButton = childrenView.findViewById(R.id.action_wallpaper);
                wallpaperButton.setOnClickListener(v -> menuAction(ContentActivity.this, item, "wallpaper"));

                Button deleteButton = childrenView.findViewById(R.id.action_delete);
                if (!item.dl.startsWith("editions://"))
                    deleteButton.setVisibility(View.GONE);
                else {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(v -> menuAction(ContentActivity.this, item, "delete"));
                }
            }

            @Override
            public void decorateCreation(SparkCardViewWrapper wrapper, View childrenView, ViewGroup parent, int viewType) {

            }
        };

        SparkCardViewWrapper.Builder builder = new SparkCardViewWrapper.Builder(AppData.instance.dataResolvers, binder)
                .decorated(decorator);

        // Stable ids are requested so the adapter can keep item views across notifyDataSetChanged.
        mAdapter = new XSparkRecyclerViewAdapter<>(false, cards, builder, null);
        mAdapter.setHasStableIds(true);

        initializeOrientationBehavior();
    }

    @Override
    public void onBackPressed() {
        // Back first climbs the group chain through lastOpenedFrom, reloading at each level, and
        // leaves the activity only once no group filter remains.
        if (filterGroup != null) {
            filterGroup = filterGroup.lastOpenedFrom;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (filterGroup != null)
                    actionBar.setDisplayHomeAsUpEnabled(true);
                else
                    actionBar.setDisplayHomeAsUpEnabled(false);
            }

            loadData();
        } else
            super.onBackPressed();
    }

    /**
     * Current model of listed entries keyed by id; loadData replaces it, and menuAction's delete
     * removes from it before redrawing.
     */
    EpixContent news;

    /**
     * Dispatches a card action by id; unknown ids fall through the switch and do nothing.
     */
    public static void menuAction(ContentActivity activity, EpixContent.Item item, String id) {
        switch (id) {
            case "open": {
                // The shared activePack field is set before CoverActivity starts; CLEAR_TOP brings
                // an existing CoverActivity in the task forward and finishes the activities above
                // it.
                ReaderModule.instance.activePack = AppData.instance.packs.get(item.packId);
                Intent i = new Intent(activity, CoverActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);

                break;
            }
            case "wallpaper": {
                Bundle b = new Bundle();
                b.putString("packId", item.packId);

                XActivity.openActivity(activity, WallpaperSelectActivity.class, b);
                break;
            }
            case "delete": {
                new XDialog.Builder(activity)
                        .message(activity.getString(R.string.query_delete_pack))
                        .negativeButton(activity.getString(hr.talravo.xspark.R.string.yes), () -> {
                            // The pack object is sent in the event's values under "pack"; locally
                            // the entry is only dropped from news and redrawn, without rebuilding
                            // from AppData.
                            Horizon.Event e = new Horizon.Event();
                            e.sid = "epix delete pack";
                            e.values.put("pack", AppData.instance.packs.get(item.packId));
                            Horizon.dispatch("epix delete pack", activity, e);

                            activity.news.articles.remove(item.id);

                            activity.updateData();
                        })
                        .positiveButton(activity.getString(hr.talravo.xspark.R.string.no), (XDialog.OnActionListener) null)
                        .show();
                break;
            }
        }
    }

    /**
     * Rebuilds the card list from news; it does nothing until loadData has set news at least once.
     */
    private void updateData() {
        if (news == null)
            return;

        cards.clear();

        ArrayList<EpixContent.Base> articles = new ArrayList<>(news.articles.values());
        Collections.sort(articles, (p1, p2) -> {
            if (p1 instanceof EpixContent.Item) {
                if (p2 instanceof EpixContent.Item) {
                    EpixPack pack1 = AppData.instance.packs.get(((EpixContent.Item) p1).packId);
                    EpixPack pack2 = AppData.instance.packs.get(((EpixContent.Item) p2).packId);

                    if (AppSettings.instance.nonFavoritePacks.contains(pack1.meta.id) && !AppSettings.instance.nonFavoritePacks.contains(pack2.meta.id))
                        return -1;

                    if (AppSettings.instance.nonFavoritePacks.contains(pack2.meta.id) && !AppSettings.instance.nonFavoritePacks.contains(pack1.meta.id))
                        return 1;

                    if (pack1.path.startsWith("assets://")) {
                        if (pack2.path.startsWith("assets://"))
                            return 0;
                        else
                            return -1;
                    } else {
                        if (pack2.path.startsWith("assets://"))
                            return 1;
                        else {
                            File dir1 = new File(pack1.path.split("editions://", 2)[1]);
                            File dir2 = new File(pack2.path.split("editions://", 2)[1]);

                            // File.lastModified reports 0 for a missing folder, so such packs sort
                            // ahead of existing ones.
                            return Long.compare(dir1.lastModified(), dir2.lastModified());
                        }
                    }
                } else
                    return -1;
            } else if (p1 instanceof EpixContent.Group) {
                if (p2 instanceof EpixContent.Item)
                    return 1;
                else if (p2 instanceof EpixContent.Group) {
                    EpixContent.Group group1 = (EpixContent.Group) p1;
                    EpixContent.Group group2 = (EpixContent.Group) p2;

                    int group1Count = 0;
                    // Counts only packs that are installed and not marked non-favourite; for
                    // example, packIds [a, b, c] with c missing and b non-favourite gives 1.
                    for (String groupPack : group1.packIds) {
                        if (!AppData.instance.packs.containsKey(groupPack))
                            continue;
                        if (AppSettings.instance.nonFavoritePacks.contains(groupPack))
                            continue;

                        group1Count++;
                    }

                    int group2Count = 0;
                    for (String groupPack : group2.packIds) {
                        if (!AppData.instance.packs.containsKey(groupPack))
                            continue;
                        if (AppSettings.instance.nonFavoritePacks.contains(groupPack))
                            continue;

                        group2Count++;
                    }

                    return Integer.compare(group1Count, group2Count);
                }
            }

            // Reached when the first entry is neither an Item nor a Group, or when a Group is
            // compared with an entry that is neither.
            throw new IllegalArgumentException("A descendant class of EpixContent.Base which is not handled by this comparator has been added to the list!");
        });

        for (EpixContent.Base base : articles) {
            XViewData.Node<SparkCard> card = this.cards.insert(R.layout.spark_card_content_item_01, base);
            // A card is checked, and shown as a favourite, only for pack items whose id is absent
            // from nonFavoritePacks; group cards are always unchecked.
            card.checked = (base instanceof EpixContent.Item) && !AppSettings.instance.nonFavoritePacks.contains(((EpixContent.Item) base).packId);
            card.fullSpan = true;
            card.selectable = false;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh model from AppData and the settings instead of editing news, so a changed
     * filter leaves no stale entries.
     */
    private void loadData() {
        String title = getString(R.string.title_activity_editions);
        if (favoritesOnly)
            title = getString(R.string.title_activity_favorites);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);

        EpixContent content = new EpixContent();

        // Group view: each installed pack of the group becomes an item, subject to buildItem's
        // filters.
        if (filterGroup != null) {
            for (String packStr : filterGroup.packIds) {
                if (!AppData.instance.packs.containsKey(packStr))
                    continue;

                EpixContent.Item item = buildItem(packStr);
                if (item == null)
                    continue;

                content.articles.put(item.id, item);
            }
        } else {
            List<String> groupIds = new ArrayList<>();

            // At the top level, a group is listed if at least one of its packs is installed. It is
            // keyed by group id, so repeated puts keep one entry, and its packs are remembered so
            // they are not listed again on their own.
            for (EpixContent.Group group : AppSettings.instance.groups) {
                for (String id : group.packIds) {
                    if (!AppData.instance.packs.containsKey(id))
                        continue;

                    groupIds.add(id);
                    content.articles.put(group.id, group);
                }
            }

            for (EpixPack pack : AppData.instance.packs.values()) {
                if (groupIds.contains(pack.meta.id))
                    continue;

                EpixContent.Item item = buildItem(pack);
                if (item == null)
                    continue;

                content.articles.put(item.id, item);
            }
        }

        news = content;
        // news is assigned first so the runner's call to updateData renders the new model.
        dataUpdater.runAfter(10L);
    }

    /**
     * Returns null for an id not in AppData.packs.
     */
    private EpixContent.Item buildItem(String packId) {
        EpixPack pack = AppData.instance.packs.get(packId);
        if (pack == null)
            return null;

        return buildItem(pack);
    }

    private EpixContent.Item buildItem(EpixPack pack) {
        // Returns null, leaving the pack out, when favourites-only is on and the pack is marked
        // non-favourite, or when its meta group_id is not empty.
        if (favoritesOnly && AppSettings.instance.nonFavoritePacks.contains(pack.meta.id))
            return null;

        String groupId = pack.meta.group_id;
        if (!"".equals(groupId))
            return null;

        EpixContent.Item item = new EpixContent.Item();
        item.id = pack.meta.id;
        item.title = pack.header.title;
        if (pack.header.subtitle != null)
            item.summary = pack.header.subtitle + " ";
        // Example: subtitle "Spring" gives the summary "Spring (" followed by the formatted pack
        // size and ")".
        item.summary += "(" + AppData.formatFileSize(this, AppData.getPackSize(this, pack)) + ")";
        item.packId = pack.meta.id;
        item.dl = pack.path;

        // Languages are a semicolon-separated list, so "en;de" becomes [en, de]; the locale picked
        // from it selects the folder of the header image.
        List<String> languages = Arrays.asList(pack.meta.getLanguages().split(";"));
        String firstLocale = device.findFirstLocale(languages);

        item.image = "que://" + pack.meta.id + "hdr/img/" + firstLocale + "/header_stripe";

        FluxMenuItem openItem = new FluxMenuItem();
        openItem.section = "open";
        openItem.id = pack.meta.id;
        openItem.title = getString(R.string.open);
        item.menu.add(openItem);

        if (pack.path.startsWith("editions://")) {
            FluxMenuItem deleteItem = new FluxMenuItem();
            deleteItem.section = "delete";
            deleteItem.id = pack.meta.id;
            deleteItem.title = getString(R.string.delete);
            item.menu.add(deleteItem);
        }

        return item;
    }

}
