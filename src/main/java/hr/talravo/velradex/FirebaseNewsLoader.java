/*
 * A NewsLoader whose loadData does nothing and never runs the update.
 */
package hr.talravo.velradex;

import hr.talravo.xspark.horizon.Runner;

public class FirebaseNewsLoader implements NewsLoader {

    @Override
    public void loadData(String url, NewsContent news, Runner update) {
    }
}
