/*
 * Saves objects to XML and reads them back with XStream, through the IXSerializer calls. A Builder
 * gathers classes and gives each the alias of its simple name on a new serializer; the try
 * variants turn any failure into a log line and a "" or null result.
 */
package hr.talravo.xsparks;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;

import hr.talravo.xlib.IXSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * XStream with XStream's own names (ArrayList as list, HashMap as map) plus the aliases given to
 * the Builder.
 */
public class XSerializer extends XStream implements IXSerializer
{
    public XSerializer()
    {
        // NoNameCoder writes element names as they are, without escaping characters such as
        // underscores.
        super(new DomDriver("UTF-8", new NoNameCoder()));
    }

    public static class Builder
    {
        /**
         * Aliases are applied in the order they were added.
         */
        private final List<Class> aliases = new ArrayList<>();

        public Builder()
        {
        }

        /**
         * Names the class by its simple name.
         */
        public Builder alias(Class type)
        {
            aliases.add(type);
            return this;
        }

        public XSerializer build()
        {
            XSerializer serializer = new XSerializer();
            for (Class type : aliases)
            {
                serializer.alias(type.getSimpleName(), type);
            }
            return serializer;
        }
    }

    @Override
    public String save(Object object)
    {
        return toXML(object);
    }

    @Override
    public Object load(String data)
    {
        return fromXML(data);
    }

    @Override
    public String trySave(Object object)
    {
        // On failure the call logs and returns "", so callers see an empty string rather than an
        // exception.
        try
        {
            return toXML(object);
        }
        catch (Exception e)
        {
            Log.w("xstream", "trySave", e);
        }
        return "";
    }

    @Override
    public Object tryLoad(String data)
    {
        // On failure the call logs and returns null, the same as a missing object to the caller.
        try
        {
            return fromXML(data);
        }
        catch (Exception e)
        {
            Log.w("xstream", "tryLoad", e);
        }
        return null;
    }
}
