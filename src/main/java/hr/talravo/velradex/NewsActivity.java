/*
 * Shows news articles as full-width cards in a RecyclerView, each with an expandable list of
 * snippets. onCreate reads optional title and id extras, builds the adapter, wraps updateData in a
 * Runner on a Handler for the current thread, and then calls loadData. loadData has the loader
 * refresh the shared NewsContent when it was never loaded or is more than 15 minutes old, and
 * otherwise runs the updater at once. updateData rebuilds the card list from news.articles and
 * tells the adapter to redraw everything.
 */
package hr.talravo.velradex;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XExpanderButton;
import hr.talravo.xspark.adapter.XSparkRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.adapter.XViewGroupBuilder;
import hr.talravo.xspark.horizon.Runner;
import hr.talravo.xsparkles.SparkCard;
import hr.talravo.xsparkles.SparkCardViewWrapper;

import java.util.Collection;

public class NewsActivity extends XActivity {

    private RecyclerView mRecyclerView;
    /**
     * Created in initRecycler but attached to the RecyclerView only in
     * initializeOrientationBehavior.
     */
    private RecyclerView.Adapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    private Runner dataUpdater;
    /**
     * Passed to the loader; the JSON it serves must match the fields of NewsContent for Gson to
     * fill them.
     */
    private String path = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/news.json?alt=media";
    /**
     * The adapter's backing list; updateData clears it and refills it on every update.
     */
    public final XViewData<SparkCard> cards = new XViewData<>();
    String id = "news";
    long tm = 0L;

    private NewsLoader newsLoader;
    private NewsContent news;

    /**
     * The loader chosen here decides where articles come from; the NewsContent instance is shared
     * with it for the activity's lifetime.
     */
    public NewsActivity() {
        newsLoader = new JsonNewsLoader();
        news = new NewsContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velradex_news_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String title = "News";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title","News");
            id = extras.getString("id", id);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        initRecycler();
        // Created after initRecycler because updateData uses mAdapter, and before loadData because
        // the loader needs this runner to trigger the redraw.
        dataUpdater =  new Runner(new Handler(), this::updateData);
        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        initializeOrientationBehavior();
    }

    /**
     * Attaches the layout manager and adapter once. The null check makes later calls from
     * onConfigurationChanged return without rebuilding anything.
     */
    public void initializeOrientationBehavior() {
        if (mRecyclerView == null)
        {
            return;
        }
        if (mLayoutManager == null)
        {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void initRecycler()
    {
        mRecyclerView = findViewById(R.id.cards_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setItemViewCacheSize(16);


        LayoutInflater inflater = LayoutInflater.from(this);
        // The composer inflates and binds each snippet row inside an article card.
        XViewCell.Composer<XViewData.Node<SparkCard>> builder = new NewsSnippetComposer(inflater, ReaderModule.instance.dataResolver);
        XViewGroupBuilder snippetBuilder = new XViewGroupBuilder<>(builder);

        // Maps view IDs to field names passed to SparkCard.getString; both image views read the
        // same "image" field.
        SparkCardViewWrapper.Binder binder = new SparkCardViewWrapper.Binder()
                .add(R.id.spark_title, "title")
                .add(R.id.spark_subtitle, "subtitle")
                .add(R.id.spark_summary, "summary")
                .add(R.id.spark_datetime, "datetime")
                .add(R.id.spark_text, "text")
                .add(R.id.spark_image, "image")
                .add(R.id.spark_round_image, "image");

        SparkCardViewWrapper.BaseDecorator decor = new SparkCardViewWrapper.BaseDecorator() {
            @Override
            public void decorateCreation(SparkCardViewWrapper wrapper, View cardView, ViewGroup parent, int layout) {
                View summaryrect = cardView.findViewById(R.id.summary_panel);
                if (summaryrect != null) {
                    // Each panel gets its own gradient drawable with the same diagonal two-colour
                    // fill, applied once when the card view is created.
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.BR_TL,
                            new int[] {0xFFF6F7FB, 0xFFD5D5EF });
                    gd.setCornerRadius(0f);
                    summaryrect.setBackgroundDrawable(gd);
                }

                View title = cardView.findViewById(R.id.panel_title);
                if (title != null) {
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.BR_TL,
                            new int[] {0xFFF6F7FB, 0xFFD5D5EF });
                    gd.setCornerRadius(0f);
                    title.setBackgroundDrawable(gd);
                }

            }

            @Override
            public void decorateChildren(SparkCardViewWrapper wrapper, View cardView, XViewData.Node<SparkCard> data) {
                if (data.data instanceof NewsContent.Item) {
                    // A new list is built on every bind, so a recycled card shows only the
                    // snippets of the article now bound to it.
                    XViewData<SparkCard> snippetData = new XViewData<>();

                    NewsContent.Item article = (NewsContent.Item) data.data;

                    View expanderView = cardView.findViewById(R.id.expander_title);
                    // Hidden when there is nothing to expand; toggleItem checks this visibility
                    // before toggling.
                    if (article.snippets.size() == 0 && "".equals(article.text))
                        expanderView.setVisibility(View.GONE);
                    else
                        expanderView.setVisibility(View.VISIBLE);

                    for (NewsSnippet snippet: article.snippets) {
                        snippetData.add(R.layout.spark_card_news_snippet_01, snippet);
                    }

                    LinearLayout snippetsView = cardView.findViewById(R.id.snippets);
                    snippetBuilder.build(snippetsView, snippetData);
                }
            }
        };

        SparkCardViewWrapper.Builder wbuilder = new SparkCardViewWrapper.Builder(
                ReaderModule.instance.dataResolver,
                binder
        );

        mAdapter = new XSparkRecyclerViewAdapter<>(false, this.cards, wbuilder.decorated(decor), /*clickListener*/null);
        mAdapter.setHasStableIds(true);
        initializeOrientationBehavior();
    }

    private void updateData () {
        if (news == null) return;
        cards.clear();

        // TreeMap values come in ascending key order, so cards follow string order of the article
        // keys: for example, key "10" comes before "9".
        Collection<NewsContent.Item> articles = news.articles.values();
        for (NewsContent.Item article: articles) {
            XViewData.Node<SparkCard> item = cards.insert(R.layout.spark_card_news_item_01, article);
            item.fullSpan = true;
            item.selectable = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        // True on first load because a new NewsContent has no lastUpdated.
        if (news.needsUpdate()) {
            newsLoader.loadData(path, news, dataUpdater);
        } else {
            dataUpdater.runAfter(0L);
        }
    }

    /**
     * Climbs from the clicked view through its parents until one contains an expander_title view.
     * This relies on the clicked view being nested inside an article card.
     */
    public void toggleItem(View view) {
        // Walk up the parents until one contains the card's expander
        XExpanderButton expander = null;
        while ((expander == null)) {
            view = (View) view.getParent();
            expander = view.findViewById(R.id.expander_title);
        }
        // A hidden expander means the card has no snippets and no text, so there is nothing to
        // toggle.
        if (expander.getVisibility() == View.GONE) return;
        expander.setExpanded(!expander.getExpanded());
    }
}
