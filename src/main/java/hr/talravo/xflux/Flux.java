/*
 * Defines the data model for flux documents: an id-keyed base type with map and value subtypes,
 * page layouts of paragraphs and elements, parcelable actions, locations, routes, and qualifier
 * sets used to pick variants. Most classes are plain field holders that XStream reads and writes,
 * guided by the alias, attribute and implicit-collection annotations. The readResolve methods,
 * which XStream calls after reading an object, replace nulls left by absent XML fields with empty
 * defaults. Qualifier and QualifierSet compare and hash by their name strings alone, so hash sets
 * keep one entry per name. Flux itself keeps a list of ids, a root item map and a per-class index
 * that clear empties together.
 */
package hr.talravo.xflux;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import hr.talravo.xlib.collection.XLinkedHashMap;
import hr.talravo.xlib.collection.XStringDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Flux {
    /**
     * Indexes items by class and then id; being transient, it is neither written nor read by
     * serialization.
     */
    public transient Map<Class<? extends Base>, Map<String, Base>> all = new HashMap<>();

    public List<String> ids = new ArrayList<>();
    public BaseMap data = new BaseMap();

    public void clear() {
        all.clear();
        ids.clear();
        data.items.clear();
    }

    //
    // Core
    //

    public static class Base {
        public String id = "";
        public String qu = ""; // qualifier
        public XStringDictionary ids = new XStringDictionary();

        /**
         * A qualifier absent from the XML comes back null and is reset to an empty string here; id
         * and ids are left as read.
         */
        public Base readResolve() {
            if( qu == null )
                qu = "";

            return this;
        }
    }

    public static class BaseData extends Base {
    }

    public static class BaseMap extends BaseMapT<Base> {
    }

    /**
     * Generic container of items keyed by string; the subclasses below only fix the item type.
     */
    public static class BaseMapT<T extends Base> extends Base {
        public XLinkedHashMap<String, T> items = new XLinkedHashMap<>();
    }

    public static class BaseValues extends Base {
        public XStringDictionary values = new XStringDictionary();
    }

    //
    // media
    //

    public static class CustomElement {
        public int background;

        public int pl = 0, pt = 0, pr = 0, pb = 0;

        public void setPadding( int p ) {
            pl = pt = pr = pb = p;
        }
    }

    @XStreamAlias("text")
    public static class Text extends CustomElement {
        public String text = "";
        public int color;       // AARRGGBB

        public int size;

        public int shadow_radius;
        public int shadow_offset;
        public int shadow_color;
    }

    @XStreamAlias("image")
    public static class Image extends CustomElement {
        public String image = "";

        public int width = 0, height = 0;
    }

    @XStreamAlias("elm")
    public static class Element {
        public void setMargins( int m ) {
            this.ml = this.mt = this.mr = this.mb = m;
        }

        /**
         * The annotation applies to each of the four fields declared on this line, so all of them
         * are written as XML attributes.
         */
        @XStreamAsAttribute
        public int ml = 0, mt = 0, mr = 0, mb = 0;

        @XStreamAsAttribute
        public int weight = 0;

        public Image image;
        public Text text;
        public Action action;

        public void newAction() {
            action = new Action();
        }

        /**
         * A weight of 0 means unset and counts as 100.
         */
        public int baseWeight() {
            return weight == 0 ? 100 : weight;
        }

        /**
         * Scales pixels by weight as a percentage with truncating integer division: weight 50
         * turns 301 into 150, while weights 0 and 100 return the value unchanged.
         */
        public int applyWeight( int pixels ) {
            return weight == 0 || weight == 100
                    ? pixels
                    : pixels * weight / 100
                    ;
        }
    }

    @XStreamAlias("p")
    public static class Paragraph {
        /**
         * Each element appears as an elm child directly under the p element, without a wrapping
         * list element; page paragraphs below follow the same pattern with p.
         */
        @XStreamImplicit(itemFieldName = "elm")
        public List<Element> elements = new ArrayList<>();

        /**
         * Each new* helper appends a fresh element to this paragraph and returns it for the caller
         * to fill in; newImageWithCaption sets both image and text.
         */
        public Element newText() {
            Element e = new Element();
            e.text = new Text();
            elements.add( e );

            return e;
        }

        public Element newImage() {
            Element e = new Element();
            e.image = new Image();
            elements.add( e );

            return e;
        }

        public Element newImageWithCaption() {
            Element e = new Element();
            e.image = new Image();
            e.text = new Text();
            elements.add( e );

            return e;
        }
    }

    public static class Pages extends BaseMapT<Page> {
    }

    @XStreamAlias("page")
    public static class Page extends Base {
        @XStreamAsAttribute
        public int background;

        @XStreamImplicit(itemFieldName = "p")
        public List<Paragraph> paragraphs = new ArrayList<>();

        public Paragraph newParagraph() {
            Paragraph e = new Paragraph();
            paragraphs.add( e );

            return e;
        }
    }

    public static class Action extends BaseValues implements Parcelable {
        public String command = "";

        public Action() {
        }

        /**
         * Reads in exactly the order writeToParcel writes (id, command, ids, values); changing one
         * side without the other misaligns the parcel. qu is not parcelled, so it comes back as an
         * empty string.
         */
        private Action( Parcel in ) {
            id = in.readString();

            command = in.readString();

            in.readMap( ids, String.class.getClassLoader() );
            in.readMap( values, String.class.getClassLoader() );
        }

        /**
         * Parcelable requires this creator to rebuild actions, and arrays of them, from a parcel.
         */
        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public Action createFromParcel( Parcel in ) {
                return new Action( in );
            }

            @Override
            public Action[] newArray( int size ) {
                return new Action[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel( Parcel out, int flags ) {
            out.writeString( id );

            out.writeString( command );

            out.writeMap( ids );
            out.writeMap( values );
        }

        public static interface OnActionListener {
            public boolean onAction( Action a );
        }
    }

    public static class Actions extends BaseMapT<Action> {
    }

    //
    // locations
    //

    public static class Locations extends BaseMapT<Location> {
    }

    public static class LocationLayers extends BaseMapT<LocationLayer> {
    }

    /**
     * A layer is itself a map of locations, with its own group, title, center and values on top.
     */
    public static class LocationLayer extends Locations {
        public int group = 0;
        public String title = "";
        public Location center = new Location();
        public XStringDictionary values = new XStringDictionary();
    }

    public static class Location extends BaseValues {
        /**
         * Transient, so these are not serialized and hold 0 after loading until set.
         */
        public transient int index = 0;
        public transient int mapIndex = 0;

        public String latlng = "";
        public String bearing = "";
        public int tilt = 45;
        public int zoom = 15;
    }

    //
    // Routes
    //

    public static class Routes extends BaseMapT<Route> {
    }

    public static class Route extends Base {
        public List<String> points = new ArrayList<>();
    }

    //
    // Qualifiers
    //

    public static class Qualifiers {
        /**
         * Relies on QualifierSet equality by qus, so two sets with the same qus name collapse into
         * one bucket.
         */
        public Set<QualifierSet> buckets = new HashSet<>();
        public XStringDictionary ids = new XStringDictionary();

        public Qualifiers readResolve() {
            if( buckets == null )
                buckets = new HashSet<>();

            if( ids == null )
                ids = new XStringDictionary();

            return this;
        }
    }

    public static class QualifierSet {
        public String qus = "";
        public Set<Qualifier> qs = new HashSet<>(); // HashSet, not Map!

        public QualifierSet readResolve() {
            if( qus == null )
                qus = "";

            if( qs == null )
                qs = new HashSet<>();

            return this;
        }

        /**
         * Lists member qu names sorted and comma-joined; members named b and a give "a,b".
         */
        @Override
        public String toString() {
            List<String> sl = new ArrayList<>();

            for( Qualifier q : qs )
                sl.add( q.qu );

            Collections.sort( sl );

            return TextUtils.join( ",", sl );
        }

        /**
         * Only qus takes part, so sets with different members but the same name are equal and hash
         * alike.
         */
        @Override
        public boolean equals( Object obj ) {
            if( obj instanceof QualifierSet )
                return qus.equals( ((QualifierSet) obj).qus );

            return false;
        }

        @Override
        public int hashCode() {
            return qus.hashCode();
        }

        /**
         * Returns a copy with the same name that keeps only qualifiers whose language, orientation
         * and theme are each empty or equal to the argument; dpi is not filtered. For lg "en", a
         * qualifier with lg "de" is dropped while one with lg "" stays. The arguments must be
         * non-null whenever qs is non-empty, since equals is called on them.
         */
        public QualifierSet removed( String lg, String ori, String thm ) {  // language, orientation, theme
            QualifierSet qus = new QualifierSet();
            qus.qus = this.qus;

            for( Qualifier qu : qs )
                if(
                        (
                                "".equals( qu.lg ) || lg.equals( qu.lg )
                        ) &&
                                (
                                        "".equals( qu.ori ) || ori.equals( qu.ori )
                                ) &&
                                (
                                        "".equals( qu.thm ) || thm.equals( qu.thm )
                                )
                )
                    qus.qs.add( qu );

            return qus;
        }
    }

    public static class Qualifier {
        public String qu = "";

        public String lg = "";
        public String ori = "";
        public String thm = ""; // theme
        public int dpi = 0;

        public Qualifier readResolve() {
            if( qu == null )
                qu = "";

            if( lg == null )
                lg = "";

            if( ori == null )
                ori = "";

            if( thm == null )
                thm = "";

            return this;
        }

        /**
         * Joins the set parts with underscores, skipping empty strings and a zero dpi: lg "en",
         * empty ori and thm, and dpi 320 give "en_320".
         */
        @Override
        public String toString() {
            List<String> sl = new ArrayList<>();

            if( !"".equals( lg ) )
                sl.add( lg );

            if( !"".equals( ori ) )
                sl.add( ori );

            if( !"".equals( thm ) )
                sl.add( thm );

            if( dpi != 0 )
                sl.add( String.valueOf( dpi ) );

            return TextUtils.join( "_", sl );
        }

        @Override
        public boolean equals( Object obj ) {
            // As with QualifierSet, identity is the qu name alone, so a HashSet keeps one
            // qualifier per name.
            if( obj instanceof Qualifier )
                return qu.equals( ((Qualifier) obj).qu );

            return false;
        }

        @Override
        public int hashCode() {
            return qu.hashCode();
        }
    }
}
