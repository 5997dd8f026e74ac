/*
 * Records when a section was last refreshed: callers call updated() after loading and check
 * needsUpdate() before reloading.
 */
package com.velradex.epix;

import java.util.Date;

@SuppressWarnings("ALL")

public class EpixSection extends EpixItem {

    public Date lastUpdated = null;

    public EpixSection() {

    }

    // Stale after 15 minutes
    public boolean needsUpdate() {
        if (lastUpdated == null) return true;
        long now = (new Date()).getTime();
        long last = lastUpdated.getTime();
        // 15 * 60 * 1000 = 900,000 ms; exactly 900,000 ms elapsed still counts as fresh, and null
        // counts as stale.
        return ((now - last) > (15 * 60 * 1000));
    }

    public void updated() {
        lastUpdated = new Date();
    }

}
