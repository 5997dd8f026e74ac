/*
 * Checks XSerializer with XStreamConverter. XStringPairs are saved as a values element with one
 * val per pair, in insertion order, and read back by a separately built serializer. Pairs are read
 * again after the same reader has loaded an int. A HashMap makes a round trip through a
 * DictionaryConverter.
 */
package hr.talravo.xsparks;

import static org.junit.Assert.assertEquals;

import hr.talravo.xlib.collection.XStringPairs;

import org.junit.Test;

import java.util.HashMap;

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

        // A second serializer with its own registration, so the read relies only on the XML and
        // not on the writer's state.
        XSerializer reader = new XSerializer.Builder().build();
        XStreamConverter.registerXStringPairsConverter(reader);
        XStringPairs loaded = (XStringPairs) reader.load(xml);
        assertEquals(2, loaded.size());
        assertEquals("Port", loaded.get(1).key);
        assertEquals("44.9,13.8", loaded.get(1).value);
    }

    @Test
    public void pairsAfterOtherTypesAndDictionariesWithTheirKeyNameReadBack() {
        XSerializer reader = new XSerializer.Builder().build();
        XStreamConverter.registerXStringPairsConverter(reader);
        String xml = "<values><val key=\"Home\">45.8,15.9</val></values>";
        reader.load(xml);
        // An int is loaded between two loads of the same pairs XML, and the third load must still
        // give the pairs.
        reader.load("<int>5</int>");
        assertEquals("45.8,15.9", ((XStringPairs) reader.load(xml)).get(0).value);

        XSerializer shapes = new XSerializer.Builder().build();
        shapes.registerConverter(new XStreamConverter.DictionaryConverter(HashMap.class, shapes.getMapper(), "shape", "name", String.class));
        HashMap<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        assertEquals(map, shapes.load(shapes.save(map)));
    }
}
