/*
 * Holds one menu entry's attributes and exposes its title, subtitle and background image through
 * the SparkCard string lookup; the getters below substitute defaults when deserialization leaves a
 * field null.
 */
package hr.talravo.flux.base;

import hr.talravo.xsparkles.SparkCard;

public class FluxMenuItem implements SparkCard {
    public String id = "";
    public String section = "";
    public String title = "";
    public String subtitle = "";
    public String bg = "";

    public String unlock_behavior = "";
    public String unlock_msg = "";

    private Boolean visible = true;

    private String key = "";

    public String key() {
        if( key == null )
            key = "";

        return key;
    }

    @Override
    public int getInteger( String key ) {
        return 0;
    }

    @Override
    public String getString( String key ) {
        // Only these three keys map to fields; any other key, such as "section", yields an empty
        // string.
        switch( key ) {
            case "title":
                return title;
            case "subtitle":
                return subtitle;
            case "image":
                return bg;
        }

        return "";
    }

    /**
     * A null behaviour reads as "hide", so isVisibleWhenLocked returns false unless some other
     * behaviour is set.
     */
    public String getUnlockBehavior() {
        return unlock_behavior == null ? "hide" : unlock_behavior;
    }

    public String getUnlockMsg() {
        return unlock_msg == null ? "" : unlock_msg;
    }

    public boolean isVisible() {
        return visible == null ? true : visible;
    }

    public boolean isVisibleWhenLocked() {
        return !getUnlockBehavior().equals("hide");
    }
}
