/*
 * Checks that Deep's parcel encoding reads back a JSON object holding text, a number and a key
 * with a non-ASCII letter and URL-reserved characters. It also checks that a string that is not a
 * parcel parses to an empty object.
 */
package hr.talravo.deep;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepTest {

    @Test
    public void parcelReadsBackWhatBuildParcelWrote() throws Exception {
        JSONObject params = new JSONObject().put("content", "sample").put("image", 2).put("key", "č/+=?");
        String parcel = Deep.buildParcel(params);
        assertEquals(params.toString(), Deep.parseParcel(parcel).toString());
        assertEquals(0, Deep.parseParcel("%%not a parcel").length());
    }
}
