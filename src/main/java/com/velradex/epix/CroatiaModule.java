/*
 * Configures the reader module: the constructor chooses the activities used for the menu, gallery,
 * map and wallpaper screens, takes data resolvers and saved locations from the app singletons, and
 * fills the shared locations data. populateLocationsData rebuilds MyLocations.locationsData from
 * scratch, first with a group of the user's saved locations and then with groups parsed from the
 * active pack's locations XML, whose entries are also copied into defaultLocations. CoverActivity
 * calls it again after each pack load, so the pack groups follow the active pack.
 */
package com.velradex.epix;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import hr.talravo.velradex.PagesPagerActivity;
import hr.talravo.velradex.ReaderModule;
import hr.talravo.epixw.WallpaperSelectActivity;
import hr.talravo.xfluxlocus.MapsActivity;
import hr.talravo.xfluxlocus.MyLocations;
import hr.talravo.xfluxlocus.MyLocations.Data;
import hr.talravo.xfluxlocus.MyLocations.Entry;
import hr.talravo.xfluxlocus.MyLocations.Group;
import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XDevice;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CroatiaModule extends ReaderModule
{
    /**
     * The cast throws ClassCastException if the shared instance is some other ReaderModule
     * subclass.
     */
    public static CroatiaModule instance() { return (CroatiaModule)instance; }

    public CroatiaModule()
    {
        hasWallpaper = true;
        menuClass = CoverActivity.class;
        galleryClass = PagesPagerActivity.class;
        // Needs AppData.instance and AppSettings.instance to exist before this constructor runs.
        dataResolver = AppData.instance.dataResolvers;

        mapClass = MapsActivity.class;
        myLocations = AppSettings.instance.myLocations;
        wallpaperClass = WallpaperSelectActivity.class;

        // When no pack is active yet, this first call builds only the saved-locations group.
        populateLocationsData();
    }

    public void populateLocationsData()
    {
        final Data data = MyLocations.locationsData;
        // Clearing first means each call replaces the shared groups instead of adding to them.
        data.groups.clear();

        final Group myLocGroup = new Group();
        data.groups.add(myLocGroup);
        myLocGroup.groupId = "my_locations";
        myLocGroup.title = XApp.context().getString(hr.talravo.xfluxlocus.R.string.my_locations);

        // Each saved pair becomes one entry, with its key as the title and its value as loc.
        for (int i = 0; i < myLocations.value().size(); ++i)
        {
            final Entry e = new Entry();
            myLocGroup.items.add(e);
            e.title = myLocations.value().get(i).key;
            e.loc  = myLocations.value().get(i).value;
        }

        // pack-dependant
        defaultLocations.clear();

        // Without an active pack, defaultLocations stays empty after the clear above.
        if (activePack != null)
        {
            try
            {
                // include locations from active pack resources

                final List<String> langPackCodes = Arrays.asList(activePack.meta.getLanguages().split(";"));
                final String bestLangCode = new XDevice(XApp.context()).findFirstLocale(langPackCodes);
                final String locationsXml = activePack.resolver.getString("que://cvr/cvr/locations", bestLangCode, "", null);

                // Null or empty XML means the pack defines no locations, so only the
                // saved-locations group remains.
                if (locationsXml != null && !"".equals(locationsXml))
                {
                    // Returning false for members declared on Object makes XStream skip XML
                    // elements that no field matches, instead of failing on them.
                    final XStream xs = new XStream(new DomDriver("UTF-8", new NoNameCoder()))
                    {
                        @Override
                        protected MapperWrapper wrapMapper(final MapperWrapper next)
                        {
                            return new MapperWrapper(next)
                            {
                                @Override
                                public boolean shouldSerializeMember(final Class definedIn, final String fieldName)
                                {
                                    if (definedIn == Object.class)
                                        return false;

                                    return super.shouldSerializeMember(definedIn, fieldName);
                                }
                            };
                        }
                    };

                    // Permissions start from no allowed types, then admit null, primitives,
                    // collections, String, the three location classes and everything under the
                    // xfluxlocus package.
                    xs.addPermission(NoTypePermission.NONE);
                    xs.addPermission(NullPermission.NULL);
                    xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xs.allowTypeHierarchy(Collection.class);
                    xs.allowTypes(new Class[] { String.class, Data.class, Group.class, Entry.class });
                    xs.allowTypesByWildcard(new String[] { "hr.talravo.xfluxlocus.**" });

                    // The expected shape: <data> holds <group> elements directly, each with a
                    // groupId attribute and <entry> children that carry title, loc and iconId
                    // attributes.
                    xs.alias("data", Data.class);
                    xs.addImplicitCollection(Data.class, "groups", "group", Group.class);
                    xs.alias("group", Group.class);
                    xs.useAttributeFor(Group.class, "groupId");
                    xs.addImplicitCollection(Group.class, "items", "entry", Entry.class);
                    xs.alias("entry", Entry.class);
                    xs.useAttributeFor(Entry.class, "title");
                    xs.useAttributeFor(Entry.class, "loc");
                    xs.useAttributeFor(Entry.class, "iconId");

                    final Object parsedXml = xs.fromXML(locationsXml);

                    // The root may be a whole <data> document or a single <group>, and any other
                    // root is ignored; parsed groups are added after the saved-locations group.
                    if (parsedXml instanceof Data)
                    {
                        final Data parsedData = (Data)parsedXml;

                        for (final Group g : parsedData.groups)
                        {
                            data.groups.add(g);
                            for (final Entry e : g.items)
                                defaultLocations.add(e.title, e.loc);
                        }
                    }
                    else if (parsedXml instanceof Group)
                    {
                        final Group g = (Group)parsedXml;
                        data.groups.add(g);
                        for (final Entry e : g.items)
                            defaultLocations.add(e.title, e.loc);
                    }
                }
            }
            catch (Exception e)
            {
                // A failed lookup or parse is logged, and the groups added before the failure stay
                // in place.
                Log.d("APP", "Failed to load pack-defined locations: ", e);
            }
        }
    }
}
