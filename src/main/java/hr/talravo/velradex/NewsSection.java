/*
 * Records the last refresh; needsUpdate is true if there was none or it is older than 15*60*1000 =
 * 900,000 ms.
 */
package hr.talravo.velradex;

import java.util.Date;

public class NewsSection extends NewsItem {
    public Date lastUpdated = null;

    public boolean needsUpdate() {
        return lastUpdated == null ||
                lastUpdated.getTime() + 15*60*1000 < new Date().getTime();
    }

    public void updated() {
        lastUpdated = new Date();
    }

}
