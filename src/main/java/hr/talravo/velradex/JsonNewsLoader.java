/*
 * Downloads a JSON news document through a cached HTTP resolver and parses it with Gson into the
 * caller's NewsContent. The callback copies the parsed articles into that object, stamps it as
 * updated, then schedules the caller's runner 100 ms later, so the screen redraws from the same
 * object it passed in.
 */
package hr.talravo.velradex;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import hr.talravo.xspark.XApp;
import hr.talravo.xspark.horizon.Runner;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkom.XCachedHttpDataResolver;

import java.io.FileReader;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

public class JsonNewsLoader implements NewsLoader {
    /**
     * Kept in a field because the resolver receives only a WeakReference; without this strong
     * reference the callback could be collected before the download completes.
     */
    private DataResolver.FileCallback callbackRef;

    @Override
    public void loadData(String url, NewsContent news, Runner update) {
        try {
            callbackRef = (name, file) -> {
                if (file != null) {
                    try (JsonReader reader = new JsonReader(new FileReader(file))) {
                        Gson gson = new Gson();
                        NewsContent content = gson.fromJson(reader, NewsContent.class);
                        // A null result, such as from an empty file, leaves the old articles and
                        // timestamp untouched, but the runner below still fires.
                        if (content != null) {
                            news.articles = content.articles;
                            news.updated();
                        }
                        update.runAfter(100L);
                    } catch (Exception ex) {
                        Log.d("APP", "JsonNewsLoader loadData exception: ", ex);
                    }
                }
            };
            XCachedHttpDataResolver resolver = new XCachedHttpDataResolver(
                    new OkHttpClient(),
                    XApp.context().getExternalCacheDir(),
                    "https://"
            );
            resolver.getFile(url, "", "", new WeakReference<DataResolver.FileCallback>(callbackRef));
        } catch (Exception ex) {
            Log.d("APP", "JsonNewsLoader loadData exception: ", ex);
        }
    }
}
