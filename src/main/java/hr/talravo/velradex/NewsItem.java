/*
 * Base SparkCard that returns "" and 0 for every field until a subclass overrides getString.
 */
package hr.talravo.velradex;

import hr.talravo.xsparkles.SparkCard;

public class NewsItem implements SparkCard {
    @Override
    public String getString(String field) {
        return "";
    }

    @Override
    public int getInteger(String field) {
        return 0;
    }
}
