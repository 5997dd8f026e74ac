/*
 * Shows the list in a ViewPager as a loop by adding one padding page before the first item and one
 * after the last. getCount reserves the two extra pages, itemIndex maps each page to a data index,
 * and the listener keeps the active item in step and jumps off a padding page once scrolling
 * stops.
 */
package hr.talravo.xspark.adapter;

import androidx.viewpager.widget.ViewPager;

import hr.talravo.xlib.collection.IXActiveList;

public class XActiveListCircularPagerAdapter<E> extends XActiveListCustomPagerAdapter {

    public XActiveListCircularPagerAdapter(ViewPager pager, IXActiveList data, XViewCell.Composer composer) {
        super(pager, data, composer);
    }

    /**
     * Attaches the adapter to the pager and wraps around at both ends,
     * starting at the first real item.
     */
    @Override
    public void initializePager(final ViewPager pager) {
        pager.setAdapter(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Update Selection State
                if (position > 0 && position <= dataset.count()) {
                    // Pages 1 to count are the real items, so the padding pages never change the
                    // active item.
                    dataset.setActive(position - 1);
                }
            }

            // When the pager settles on one of the padding pages, jump to the matching real page.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = pager.getCurrentItem();
                    if (currentItem == 0) {
                        // Page 0 shows the last item, so moving without animation to that item's
                        // real page looks seamless.
                        pager.setCurrentItem(dataset.count(), false);
                    } else {
                        if (currentItem == dataset.count() + 1) {
                            pager.setCurrentItem(1, false);
                        }
                    }
                }
            }
        });
        pager.setCurrentItem(1);
    }

    @Override
    public int itemIndex(int position) {
        // With 3 items the pages are 0 to 4: page 0 maps to 2, pages 1 to 3 map to 0 to 2, and
        // page 4 maps to 0.
        if (position == 0) {
            return dataset.count() - 1;
        }
        if (position == dataset.count() + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        // An empty dataset still reports 2 pages, and itemIndex(0) then returns -1.
        return dataset.count() + 2;
    }

}
