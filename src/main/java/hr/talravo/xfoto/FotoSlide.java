package hr.talravo.xfoto;

import android.content.Context;

import java.util.HashMap;

/**
 * One gallery page: named text values, named resource ids and an attached object.
 */
public class FotoSlide {

    /**
     * Starts at Integer.MAX_VALUE, like FotoSlides, so a `<=` check against it always holds until it is set.
     */
    public int ImageDimension = Integer.MAX_VALUE;
    public Object objData;

    private final HashMap<String, String> data = new HashMap<>();
    private final HashMap<String, Integer> resources = new HashMap<>();

    public FotoSlide() {
    }

    public void addData(String key, String value) {
        data.put(key, value);
    }

    /**
     * Never null: a missing key gives "".
     */
    public String data(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    /**
     * 0 when the value is missing or not a number.
     */
    public int intData(String key) {
        try {
            return Integer.parseInt(data(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void addResource(String key, int resId) {
        resources.put(key, resId);
    }

    /**
     * 0 when no resource is stored under the key.
     */
    public int resource(String key) {
        Integer value = resources.get(key);
        return value == null ? 0 : value;
    }

    /**
     * The string resource stored under the key, "" when there is none.
     */
    public String stringResource(Context context, String key) {
        int resId = resource(key);
        return resId == 0 ? "" : context.getString(resId);
    }
}
