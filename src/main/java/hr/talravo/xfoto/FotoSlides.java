/*
 * Holds an ordered list of FotoSlide items on top of XActiveList, along with a shared DataResolver
 * and an image-size limit. It offers lookup by id and four lazy per-key iterators. Each iterator
 * walks the inherited items list by index and reads its size on every hasNext, so items added
 * during a walk are reached. Each next maps one slide to a value for the key: a resource id, a
 * string resource, an int or the raw string.
 */
package hr.talravo.xfoto;

import android.content.Context;

import hr.talravo.xlib.collection.XActiveList;
import hr.talravo.xspark.provider.DataResolver;

import java.util.Iterator;

public class FotoSlides extends XActiveList<FotoSlide> {

    /**
     * Read by FotoSlideImageViewComposer at construction to decode slide bitmaps.
     */
    public DataResolver resolver;
    /**
     * Defaults to Integer.MAX_VALUE, so any real screen size counts as fitting within it.
     */
    public int ImageDimension = Integer.MAX_VALUE;

    public FotoSlides(DataResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * A linear scan that returns the index of the first slide whose id data equals the argument,
     * or -1 when none does. Each slide needs id data, because equals is called on that value.
     */
    public int getImageIndex(String id) {
        for(int i =0;i<items.size();i++) {
            final FotoSlide fs = items.get(i);
            if (fs.data("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each next call moves the cursor forward; hasNext only looks. On an empty list, the first
     * hasNext returns false.
     */
    public Iterator<Integer> resourceIterator(final  String key) {
        return new Iterator<Integer>() {

            // Starts at -1 so the first next lands on index 0.
            private int currentIndex = -1;

            @Override
            public boolean hasNext() {
                return currentIndex + 1 < items.size();
            }

            @Override
            public Integer next() {
                // Pre-increment moves the cursor before reading, so callers must check hasNext
                // first; calling next past the end passes an out-of-range index to items.get.
                return items.get(++currentIndex).resource(key);
            }

            // Removal is ignored and the list stays unchanged.
            @Override
            public void remove() {

            }
        };
    }


    /**
     * Uses the same cursor scheme as resourceIterator, and passes the captured context to every
     * stringResource call.
     */
    public Iterator<String> stringResourceIterator(final Context context, final  String key) {
        return new Iterator<String>() {

            private int currentIndex = -1;

            @Override
            public boolean hasNext() {
                return currentIndex + 1 < items.size();
            }

            @Override
            public String next() {
                return items.get(++currentIndex).stringResource(context, key);
            }

            @Override
            public void remove() {

            }
        };
    }

    /**
     * Uses the same cursor scheme; each next yields the slide's int value for the key.
     */
    public Iterator<Integer> intDataIterator(final  String key) {
        return new Iterator<Integer>() {

            private int currentIndex = -1;

            @Override
            public boolean hasNext() {
                return currentIndex + 1 < items.size();
            }

            @Override
            public Integer next() {
                return items.get(++currentIndex).intData(key);
            }

            @Override
            public void remove() {

            }
        };
    }

    /**
     * Uses the same cursor scheme; each next yields the slide's raw string value for the key, with
     * no conversion.
     */
    public Iterator<String> dataIterator(final  String key) {
        return new Iterator<String>() {

            private int currentIndex = -1;

            @Override
            public boolean hasNext() {
                return currentIndex + 1 < items.size();
            }

            @Override
            public String next() {
                return items.get(++currentIndex).data(key);
            }

            @Override
            public void remove() {

            }
        };
    }


}
