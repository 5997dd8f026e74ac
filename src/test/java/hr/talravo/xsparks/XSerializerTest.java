package hr.talravo.xsparks;

import static org.junit.Assert.assertEquals;

import hr.talravo.xlib.collection.XStringPairs;

import org.junit.Test;

public class XSerializerTest {

    @Test
    public void myLocationsReadBackAsWritten() {
        XStringPairs locations = new XStringPairs();
        locations.add("Home", "45.8,15.9");
        locations.add("Port", "44.9,13.8");

        XSerializer writer = new XSerializer.Builder().build();
        XStreamConverter.registerXStringPairsConverter(writer);
        String xml = writer.save(locations);
        assertEquals("<values>\n  <val key=\"Home\">45.8,15.9</val>\n  <val key=\"Port\">44.9,13.8</val>\n</values>", xml);

        XSerializer reader = new XSerializer.Builder().build();
        XStreamConverter.registerXStringPairsConverter(reader);
        XStringPairs loaded = (XStringPairs) reader.load(xml);
        assertEquals(2, loaded.size());
        assertEquals("Port", loaded.get(1).key);
        assertEquals("44.9,13.8", loaded.get(1).value);
    }
}
