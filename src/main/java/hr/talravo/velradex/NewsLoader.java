/*
 * Contract for filling a NewsContent from a path and then firing the update runner.
 */
package hr.talravo.velradex;

import hr.talravo.xspark.horizon.Runner;

public interface NewsLoader {
    void loadData(String path, NewsContent news, Runner update);
}
