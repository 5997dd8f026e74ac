package hr.talravo.xsparkqr;

import hr.talravo.xsparkles.SparkCard;

import java.util.Locale;
import java.util.Map;

/**
 * A scanned code: its text, and for a deep link its root, parcel and the parcel's titles by language.
 */
public class QRCode implements SparkCard {
    public String raw = "";
    public String root = "";
    public String parcel = "";
    // language code -> title, with the key "default"
    public Map<String, String> title;

    public QRCode() {
    }

    /**
     * "title" is the title in the device language, else the default one, else the code's text.
     */
    @Override
    public String getString(String field) {
        switch (field) {
            case "title":
                String text = null;
                if (title != null) {
                    text = title.get(Locale.getDefault().getLanguage());
                    if (text == null)
                        text = title.get("default");
                }
                return text != null ? text : raw;
            case "raw":
                return raw;
            case "root":
                return root;
            case "parcel":
                return parcel;
        }
        return "";
    }

    @Override
    public int getInteger(String field) {
        return 0;
    }

    /**
     * The same code: a rescan of a stored one is found in the stored set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof QRCode))
            return false;
        QRCode other = (QRCode) o;
        return raw.equals(other.raw) && root.equals(other.root) && parcel.equals(other.parcel);
    }

    /**
     * Constant: a redirect rewrites raw, root and parcel of codes already in the stored set, which a hash of them
     * would leave in the wrong bucket, so that remove no longer finds them. The set is small.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
