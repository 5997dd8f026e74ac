/*
 * Holds an epix pack's id and group id; the feature and language getters fall back to
 * "gallery_single" and "en" when the field is null.
 */
package hr.talravo.fluxepix;

public class Metadata {
    public String id = "";
    public String group_id = "";
    public transient EpixPack pack;

    private String features = "";
    public String getFeatures() {
        return features == null ? "gallery_single" : features;
    }

    private String languages = "";
    public String getLanguages() {
        return languages == null ? "en" : languages;
    }
}
