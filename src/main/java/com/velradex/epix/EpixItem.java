/*
 * Base SparkCard that returns "" for every string field and 0 for every integer field unless
 * overridden.
 */
package com.velradex.epix;

import hr.talravo.xsparkles.SparkCard;

@SuppressWarnings("unused")

public class EpixItem implements SparkCard {

    public EpixItem() {
    }

    @Override
    public String getString(String field) {
        return "";
    }

    @Override
    public int getInteger(String field) {
        return 0;
    }
}
