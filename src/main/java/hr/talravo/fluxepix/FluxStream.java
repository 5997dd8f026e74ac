/*
 * Configures an XStream serializer that maps the epix header, metadata, cover, menu items, shapes,
 * pages and locations to XML element names and attributes, and offers it through the IXSerializer
 * save and load calls. The constructor calls initialize after the DOM driver is set up, so
 * subclasses change the mapping by overriding initialize. CoverStream repeats the same mapping
 * without the local converter for the cover's shapes field. Two shared instances are created when
 * the class loads. The try variants log failures and return an empty string or null instead of
 * throwing.
 */
package hr.talravo.fluxepix;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.flux.style.FluxShape;
import hr.talravo.xlib.IXSerializer;
import hr.talravo.xsparks.XStreamConverter;

import java.util.HashMap;

public class FluxStream extends XStream implements IXSerializer {
    public static final FluxStream instance = new FluxStream();
    public static final CoverStream coverInstance = new CoverStream();
    public FluxStream() {
        // NoNameCoder writes element and attribute names as given, so underscores in names like
        // menu_item and page_header are not escaped.
        super(new DomDriver( "UTF-8", new NoNameCoder() ));
        initialize();
    }

    protected void initialize() {
        alias( "header", Header.class );
        useAttributeFor( Header.class, "title" );
        useAttributeFor( Header.class, "publisher" );
        useAttributeFor( Header.class, "copyright" );

        alias( "metadata", Metadata.class );

        alias( "cover", Cover.class );
        alias( "menu_item", FluxMenuItem.class );
        useAttributeFor( FluxMenuItem.class, "id" );
        useAttributeFor( FluxMenuItem.class, "section" );
        useAttributeFor( FluxMenuItem.class, "title" );
        useAttributeFor( FluxMenuItem.class, "subtitle" );
        useAttributeFor( FluxMenuItem.class, "bg" );
        useAttributeFor( FluxMenuItem.class, "visible" );
        alias( "shape", FluxShape.class );
        // Only the shapes field of Cover gets this dictionary converter, built from "shape"
        // elements with a "key" and FluxShape values; CoverStream leaves it out and falls back to
        // default handling.
        registerLocalConverter(Cover.class, "shapes", new XStreamConverter.DictionaryConverter(HashMap.class, getMapper(), "shape", "key", FluxShape.class));

        alias( "pages", Pages.class );
        alias( "page_header", PageHeader.class );
        // page_header elements sit directly inside pages and are collected into its pageHeaders
        // field, with no wrapping list element.
        addImplicitCollection( Pages.class, "pageHeaders", "page_header", PageHeader.class );
        alias( "page", Page.class );
        alias( "location", Location.class );
    }

    @Override
    protected MapperWrapper wrapMapper(MapperWrapper next) {
        return new MapperWrapper(next) {
            @Override
            public boolean shouldSerializeMember(Class definedIn, String fieldName) {
                // Fields declared on Object are never serialized, whatever the inner mapper would
                // decide.
                if (definedIn == Object.class) {
                    return false;
                }
                return super.shouldSerializeMember(definedIn, fieldName);
            }
        };
    }

    @Override
    public String save( Object object ) {
        return toXML( object );
    }

    @Override
    public Object load( String data ) {
        // Unlike tryLoad, this lets any parsing exception reach the caller.
        return fromXML( data );
    }

    @Override
    public String trySave( Object object ) {
        try {
            return toXML( object );
        } catch( Exception e ) {
            Log.w( "xstream", "trySave", e );
        }

        return "";
    }

    @Override
    public Object tryLoad( String data ) {
        try {
            return fromXML( data );
        } catch( Exception e ) {
            Log.w( "xstream", "tryLoad", e );
        }

        return null;
    }

    /**
     * Because the base constructor calls the overridden initialize, this mapping replaces the base
     * one for every CoverStream, including coverInstance.
     */
    public static class CoverStream extends FluxStream {
        @Override
        protected void initialize() {
            alias( "header", Header.class );
            useAttributeFor( Header.class, "title" );
            useAttributeFor( Header.class, "publisher" );
            useAttributeFor( Header.class, "copyright" );

            alias( "metadata", Metadata.class );

            alias( "cover", Cover.class );
            alias( "menu_item", FluxMenuItem.class );
            useAttributeFor( FluxMenuItem.class, "id" );
            useAttributeFor( FluxMenuItem.class, "section" );
            useAttributeFor( FluxMenuItem.class, "title" );
            useAttributeFor( FluxMenuItem.class, "subtitle" );
            useAttributeFor( FluxMenuItem.class, "bg" );
            useAttributeFor( FluxMenuItem.class, "visible" );
            alias( "shape", FluxShape.class );

            alias( "pages", Pages.class );
            alias( "page_header", PageHeader.class );
            addImplicitCollection( Pages.class, "pageHeaders", "page_header", PageHeader.class );
            alias( "page", Page.class );
            alias( "location", Location.class );
        }
    }
}
