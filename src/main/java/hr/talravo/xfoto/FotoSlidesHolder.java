package hr.talravo.xfoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Every slide list of the app and the active one, which the gallery and the map show.
 */
public class FotoSlidesHolder {

    public static List<FotoSlides> list = new ArrayList<>();

    private static FotoSlides active;

    public static void addSlides(FotoSlides slides) {
        if (!list.contains(slides))
            list.add(slides);
    }

    /**
     * Makes slides the active list, adding it to list when it is not there yet.
     */
    public static void setSlides(FotoSlides slides) {
        addSlides(slides);
        active = slides;
    }

    /**
     * Never null: with no active list an empty one is returned.
     */
    public static FotoSlides slides() {
        if (active == null)
            return new FotoSlides(null);
        return active;
    }

    /**
     * Index of the active list in list, -1 when none is active.
     */
    public static int activeIndex() {
        return list.indexOf(active);
    }

    /**
     * Makes list[index] the active list and returns it. An index out of range changes nothing.
     */
    public static FotoSlides getSlides(int index) {
        if (index >= 0 && index < list.size())
            active = list.get(index);
        return slides();
    }
}
