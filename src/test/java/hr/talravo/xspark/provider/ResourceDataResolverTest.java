package hr.talravo.xspark.provider;

import static org.junit.Assert.assertTrue;

import hr.talravo.xspark.XApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDataResolverTest {

    @Test
    public void appKeyReadsTheRawResourceOfThatName() throws Exception {
        XApp.setIfNull(new XApp(RuntimeEnvironment.getApplication()));
        String servers = ResourceDataResolver.instance.getString("app://servers", "", "", null);
        assertTrue(new JSONObject(servers).getJSONArray("items").getJSONObject(0).getString("home").endsWith("/editions/"));
    }
}
