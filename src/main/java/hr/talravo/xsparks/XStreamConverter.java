/*
 * Static helpers and XStream converters for turning colours, numbers, key/value pairs and keyed
 * maps into XML and back. Colours are written as hex strings, while numbers are parsed leniently
 * so that bad input falls back to a caller default. registerXStringPairsConverter sets up pair
 * aliases, a PairConverter and a collection converter on one XStream instance, and that setup has
 * to happen before the instance reads pairs. PairConverter keeps state between calls: canConvert
 * records the type that unmarshal later builds. DictionaryConverter writes each map entry as one
 * element with its key in an attribute, and reads entries back from that same layout.
 */
package hr.talravo.xsparks;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.core.util.HierarchicalStreams;
import com.thoughtworks.xstream.io.ExtendedHierarchicalStreamWriterHelper;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import hr.talravo.xlib.collection.XPairs;
import hr.talravo.xlib.collection.XStringPairs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XStreamConverter
{

    public static String fromColor(int color)
    {
        // Negative values give unsigned hex, so -1 becomes "ffffffff" and no minus sign is ever
        // written.
        return Integer.toHexString(color);
    }

    public static int toColor(String color, int def)
    {
        if (color == null)
        {
            return def;
        }
        try
        {
            // Parsing as a long and then casting lets eight-digit values above Integer.MAX_VALUE,
            // such as "ff000000", wrap to a negative int instead of failing; text that is not hex,
            // or is out of long range, returns def.
            return (int)Long.parseLong(color, 16);
        }
        catch (NumberFormatException nfe)
        {
            return def;
        }
    }

    public static int toInt(String data, int def)
    {
        if (data == null)
        {
            return def;
        }
        try
        {
            // Only decimal text is accepted, so blank input, hex input or a value that overflows
            // int all return def.
            return Integer.parseInt(data);
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    public static String toStr(String data)
    {
        if (data == null)
        {
            return "";
        }
        return data;
    }


    public static void addAttribute(HierarchicalStreamWriter writer, String name, String value)
    {
        // A "0" value counts as absent, so zero numbers and colours write no attribute, and
        // readers must apply their own default when the attribute is missing.
        if ((value != null) && !value.isEmpty() && !value.equals("0"))
        {
            writer.addAttribute(name, value);
        }

    }

    public static void registerXStringPairsConverter(XStream xstream, String name)
    {
        // The container is mapped to the given element name, and each pair inside it becomes a
        // "val" element.
        xstream.alias(name, XStringPairs.class);
        xstream.alias("val", XPairs.Pair.class);
        xstream.registerConverter(new PairConverter());
        // This anonymous CollectionConverter accepts every Collection subtype, so lists inside the
        // pairs container are written item by item.
        xstream.registerConverter(new CollectionConverter(xstream.getMapper())
        {
            @Override
            public boolean canConvert(Class type)
            {
                return Collection.class.isAssignableFrom(type) || List.class.isAssignableFrom(type) || ArrayList.class.isAssignableFrom(type);
            }
        });

    }

    public static void registerXStringPairsConverter(XStream xstream)
    {
        // The container element defaults to "values".
        registerXStringPairsConverter(xstream, "values");
    }

    public static class PairConverter implements Converter
    {
        // Remembers the pair type XStream asked about so unmarshal can instantiate it
        Class<? extends XPairs.Pair> pairType = null;

        public PairConverter()
        {
        }

        @Override
        public boolean canConvert(Class type)
        {
            // Assigned only when the answer is true: XStream caches the answer and asks about
            // other types later, which must not replace the type unmarshal builds.
            if (XPairs.Pair.class == type) pairType = type;
            return XPairs.Pair.class == type;
        }

        @Override
        public void marshal(Object src, HierarchicalStreamWriter writer, MarshallingContext context)
        {
            XPairs.Pair xsp = (XPairs.Pair)src;
            // The key goes into a "key" attribute and the value becomes the element text, both by
            // toString, so neither may be null.
            writer.addAttribute("key", xsp.key.toString());
            writer.setValue(xsp.value.toString());
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
        {
            try
            {
                // This step depends on canConvert having run first, and the pair type needs a
                // no-argument constructor; any failure is logged and null is returned instead of
                // being thrown.
                XPairs.Pair xsp = pairType.newInstance();
                xsp.key = reader.getAttribute("key");
                xsp.value = reader.getValue();
                return xsp;
            }
            catch (Exception e)
            {
                Log.e("XStream", "PairConverter", e);
            }
            return null;
        }
    }

    public static class DictionaryConverter extends MapConverter
    {
        private final String entryName;
        private final String keyName;
        private final Class valueType;


        public DictionaryConverter(Class type, Mapper mapper, String eName, String kName, Class vType)
        {
            super(mapper, type);
            // An empty name becomes null, while a null argument is rejected by the checks below.
            entryName = eName == null || eName.length() != 0 ? eName : null;
            keyName = kName == null || kName.length() != 0 ? kName : null;
            valueType = vType;
            if (eName == null)
                throw new IllegalArgumentException("Cannot write value as text of entry, if entry must be omitted");
            if (kName == null)
                throw new IllegalArgumentException("Cannot write key without name");
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
        {
            Map map = (Map)source;
            for (Map.Entry entry : (Set<Map.Entry>)map.entrySet())
            {
                // Each entry becomes one entryName element, and convertAnother writes the value
                // inside it, possibly as nested elements.
                ExtendedHierarchicalStreamWriterHelper.startNode(writer, entryName, entry.getClass());
                // The key is written as the attribute the reader looks for, using its toString form.
                writer.addAttribute(keyName, entry.getKey().toString());
                context.convertAnother(entry.getValue());
                writer.endNode();
            }

        }

        @Override
        protected void populateMap(HierarchicalStreamReader reader, UnmarshallingContext context, Map current, Map result)
        {
            // Each child element is read as one entry; a missing key attribute gives a null key,
            // and a repeated key overwrites the earlier value through Map.put.
            while (reader.hasMoreChildren())
            {
                String key = null;
                if (entryName != null)
                {
                    reader.moveDown();
                    key = reader.getAttribute(keyName);
                }
                result.put(key, readItem(valueType, reader, context, current));

                if (entryName != null)
                {
                    reader.moveUp();
                }
            }
        }

        protected Object readItem(Class klass, HierarchicalStreamReader reader, UnmarshallingContext context, Object current)
        {
            // A class attribute on the element overrides valueType, and the mapper's Null class
            // marks a value that was written as null.
            String classAttribute = HierarchicalStreams.readClassAttribute(reader, mapper());
            Class type;
            if (classAttribute == null)
                type = klass;
            else
                type = mapper().realClass(classAttribute);
            if(Mapper.Null.class.equals(type))
                return null;
            return context.convertAnother(current, type);
        }
    }

    public static class ColorValue extends AbstractSingleValueConverter
    {
        int defColor;

        public ColorValue(int def)
        {
            defColor = def;
        }

        @Override
        public boolean canConvert(Class type)
        {
            return type.equals(int.class) || type.equals(Integer.class);
        }

        @Override
        public String toString(Object object)
        {
            Integer color = (Integer)object;
            // Zero is treated as no colour and gives null instead of "0".
            if (color == 0)
                return null;
            return Integer.toHexString(color);
        }

        @Override
        public Object fromString(String str)
        {
            // Parsing goes through toColor, so missing or malformed hex yields defColor.
            return toColor(str, defColor);
        }
    }
}
