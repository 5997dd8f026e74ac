package hr.talravo.xspark.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hr.talravo.xlib.collection.IXActiveList;
import hr.talravo.xspark.XView;

/**
 * A pager over an active list: the selected page becomes the active item. Subclasses may map
 * pages to items differently through itemIndex and getCount.
 */
public class XActiveListCustomPagerAdapter<E> extends PagerAdapter {

    protected IXActiveList dataset;
    protected XViewCell.Composer composer;

    /**
     * Handed to every page view that is XView.Respondable when it is created, so they may be set
     * after construction.
     */
    public View.OnClickListener clickListener;
    public View.OnTouchListener touchListener;
    public XView.OnOffsetChangedListener scrollListener;

    public XActiveListCustomPagerAdapter(ViewPager pager, IXActiveList data, XViewCell.Composer composer) {
        this.dataset = data;
        this.composer = composer;
        initializePager(pager);
    }

    /**
     * Attaches the adapter to the pager and follows the selected page.
     */
    public void initializePager(final ViewPager pager) {
        pager.setAdapter(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dataset.setActive(itemIndex(position));
            }
        });
    }

    public int itemIndex(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return dataset.count();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = itemIndex(position);
        View view = composer.createView(container, 0);
        // The listeners go in before binding, which may replace the view's content.
        if (view instanceof XView.Respondable) {
            XView.Respondable respondable = (XView.Respondable) view;
            respondable.setClickListener(clickListener);
            respondable.setTouchListener(touchListener);
            respondable.setScrollListener(scrollListener);
        }
        composer.bindView(view, dataset.get(index), null);
        // Lets the activity find the page of an item with findViewWithTag.
        view.setTag("pager_view" + index);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        composer.recycleView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt when the adapter is set again, e.g. after a rotation.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
