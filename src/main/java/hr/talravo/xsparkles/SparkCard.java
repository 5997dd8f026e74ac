package hr.talravo.xsparkles;

/**
 * A card's content, read field by field by the card binders. Unknown fields give "" and 0.
 */
public interface SparkCard {
    String getString(String field);

    int getInteger(String field);
}
