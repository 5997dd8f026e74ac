/*
 * The news model that Gson fills from the JSON document: articles in a TreeMap keyed by string,
 * each Item holding text fields and a list of snippets. Items expose their fields to card binding
 * through getString, and the datetime is reformatted for display. Extending NewsSection supplies
 * the freshness timestamp that the activity checks.
 */
package hr.talravo.velradex;

import hr.talravo.xlib.XDateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class NewsContent extends NewsSection {

    public static class Item extends NewsItem {
        public String id = "";
        public String datetime = "";
        public String title = "";
        public String summary = "";
        public String text = "";
        public String image = "";
        public List<NewsSnippet> snippets = new ArrayList<>();

        /**
         * Parses the ISO timestamp and formats it as a short date in the default locale; an empty
         * or unparsable value yields "".
         */
        public String formatTimeStamp() {
            if ("".equals(this.datetime)) return "";
            try {
                Date utc = XDateTime.fmtISODateTime.parse(this.datetime);
                return SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(utc);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public String getString(String field) {
            // Fields bound by the activity but not listed here, such as "subtitle", get "".
            switch (field) {
                case "title":
                    return title;
                case "datetime":
                    return formatTimeStamp();
                case "summary":
                    return summary;
                case "text":
                    return text;
                case "image":
                    return image;
                default:
                    return "";
            }
        }
    }

    public TreeMap<String, Item> articles = new TreeMap<>();

}
