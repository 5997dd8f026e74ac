/*
 * Data model for content, holding articles that are either Groups or Items and share the Base
 * fields. Base maps field names to display strings for card binding, turning the datetime into a
 * short date in the device locale. Staleness tracking is inherited from EpixSection.
 */
package com.velradex.epix;

import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.xlib.XDateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings({"WeakerAccess", "unchecked"})

public class EpixContent extends EpixSection {

    // TreeMap keeps articles sorted by their string key. Values may be any Base subclass.
    public TreeMap<String, Base> articles = new TreeMap<>();

    public static abstract class Base extends EpixItem {

        public String id = "";
        public String datetime = "";
        public String title = "";
        public String summary = "";
        public String text = "";
        public String image = "";

        /**
         * Parses datetime with XDateTime.fmtISODateTime and reformats it as a short date. Empty or
         * unparseable input yields "" instead of an exception.
         */
        public String formatTimeStamp() {
            if ("".equals(datetime)) return "";
            try {
                Date date = XDateTime.fmtISODateTime.parse(datetime);
                // getDateInstance is the static DateFormat factory, so it uses the default
                // locale's short style.
                DateFormat formatter = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
                return formatter.format(date);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public String getString(String field) {
            // Any name not listed, including "id", returns "".
            switch (field) {
                case "datetime": return formatTimeStamp();
                case "title": return title;
                case "summary": return summary;
                case "text": return text;
                case "image": return image;
                default:
                    return "";
            }
        }
    }

    public static class Group extends Base {

        public List<String> packIds = new ArrayList<>();

        public Group lastOpenedFrom = null;
    }

    public static class Item extends Base {

        public String packId = "";
        public String dl = "";
        public String img = "";
        public boolean createCode = false;
        public List<FluxMenuItem> menu = new ArrayList<>();
        public List<EpixSnippet> snippets = new ArrayList<>();
    }
}
