/*
 * Builds .que pack files with QuePackWriter. Each public builder opens a writer with its groups,
 * adds XML text records and solid-colour PNG images to them, and returns the writer's bytes. The
 * XML is assembled by concatenation with no escaping, so ids, titles and contents go into it
 * exactly as given. main writes the sample pack to a directory and, given a second directory, the
 * downloadable bistria pack there as well. PALETTE and MENU are shared constants: page and card
 * colours are chosen by index into PALETTE, and MENU defines every cover's menu.
 */
package hr.talravo.fluxepix;

import hr.talravo.xlib.que.QuePackWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Writes the .que packs the app and the tests use: the sample pack shipped in
 * src/main/assets/que, extension packs and further packs (for downloads). Images are plain
 * solid-colour PNGs. Every text is stored at language 0, so it serves any device language.
 *
 * Regenerate the shipped pack after `mvn test-compile`:
 *   java -cp target/test-classes:target/classes hr.talravo.fluxepix.EpixPackGenerator src/main/assets/que
 */
public class EpixPackGenerator {

    /**
     * Used both as the file name and as the prefix of page ids, e.g. bcroatia_p01.
     */
    public static final String SAMPLE_ID = "bcroatia";
    /**
     * Set only on the last page header, which makes the fourth page the locked one.
     */
    public static final String SAMPLE_KEY = "gold";

    /**
     * Rows are title, content, "lat,lng" and bearing. Row order fixes the page numbers p01 to p04
     * and each page's palette index.
     */
    private static final String[][] SAMPLE_PAGES = {
            { "Zagreb Cathedral", "The cathedral's two spires rise over the upper town.", "45.8144,15.9798", "120" },
            { "Plitvice Lakes", "Sixteen terraced lakes joined by waterfalls.", "44.8654,15.5820", "" },
            { "Diocletian's Palace", "A Roman emperor's palace, now the heart of Split.", "43.5081,16.4402", "300" },
            { "Dubrovnik Walls", "Walk the old city walls above the sea.", "42.6410,18.1080", "" },
    };

    /**
     * Only the web entry has a key, so it is the one locked item. Its id is a URL rather than a
     * name.
     */
    private static final String[][] MENU = {
            // id, section, title, subtitle, bg, key, unlock behaviour
            { "gallery", "gallery", "Gallery", "Pages of the edition", "", "", "hide" },
            { "map", "map", "Map", "Places on the map", "green", "", "hide" },
            { "locations", "locations", "My locations", "Your saved places", "blue", "", "hide" },
            { "game", "game", "Memory game", "Find the pairs", "green", "", "hide" },
            { "https://www.example.com/", "web", "Web", "The publisher's site", "blue", "gold", "qrcode" },
    };

    public static void main(String[] args) throws IOException {
        // With no arguments the pack goes into the shipped assets directory, which is created if
        // missing.
        Path dir = Paths.get(args.length > 0 ? args[0] : "src/main/assets/que");
        Files.createDirectories(dir);
        Files.write(dir.resolve(SAMPLE_ID + ".que"), sample());
        // Only the first directory is created, so the second one must already exist or Files.write
        // fails.
        if (args.length > 1)
            Files.write(Paths.get(args[1]).resolve("bistria.que"), pack("bistria", "Istria", 3));
    }

    /**
     * The shipped pack: four pages (three on the map, the last locked by SAMPLE_KEY), cover with
     * the five menu sections, locations and twelve memory-game cards.
     */
    public static byte[] sample() {
        // Groups are registered before any record, and each text and image below names one of
        // them.
        QuePackWriter w = groups("hdr", "pgs", "pg", "cvr", "crd");
        metadata(w, SAMPLE_ID, "", "gallery_single");
        header(w, "Croatia", "Sights of Croatia", "45.1,15.2");
        for (int i = 0; i < SAMPLE_PAGES.length; i++) {
            String[] p = SAMPLE_PAGES[i];
            // Page i (counting from 0) gets number i + 1 and palette index i, so the four sample
            // pages have distinct colours.
            page(w, pageId(SAMPLE_ID, i + 1), p[0], p[1], p[2], p[3], i);
        }
        // The page list carries the real titles and puts SAMPLE_KEY on the last header.
        pages(w, SAMPLE_ID, SAMPLE_PAGES.length, SAMPLE_KEY, titles(SAMPLE_PAGES));
        cover(w, 0x3A6EA5);
        return w.toBytes();
    }

    /**
     * An extension of parentId: metadata with group_id = parentId, header and pages only.
     */
    public static byte[] extension(String parentId, String id, int pageCount) {
        // Has no cvr or crd groups: an extension adds a header and pages only.
        QuePackWriter w = groups("hdr", "pgs", "pg");
        metadata(w, id, parentId, "gallery_single");
        header(w, id, "Extension of " + parentId, "");
        for (int i = 1; i <= pageCount; i++)
            page(w, pageId(id, i), id + " " + i, "Extra page " + i, "", "", 7 + i);
        pages(w, id, pageCount, "", null);
        return w.toBytes();
    }

    /**
     * A further top-level pack (e.g. one served for download), built like the sample with
     * pageCount unlocked pages.
     */
    public static byte[] pack(String id, String title, int pageCount) {
        // Defaults the features to gallery_single, the same as the sample pack.
        return pack(id, title, pageCount, "gallery_single");
    }

    /** Like pack(id, title, pageCount), with the given metadata features (e.g. "gallery_overlay"). */
    public static byte[] pack(String id, String title, int pageCount, String features) {
        QuePackWriter w = groups("hdr", "pgs", "pg", "cvr", "crd");
        metadata(w, id, "", features);
        header(w, title, title, "45.1,15.2");
        for (int i = 1; i <= pageCount; i++)
            page(w, pageId(id, i), title + " " + i, "Page " + i, "45.1,15.2", "", 3 + i);
        pages(w, id, pageCount, "", null);
        cover(w, 0x7A4E2D);
        return w.toBytes();
    }

    public static String pageId(String packId, int index) {
        // Pads the number to two digits: pageId("bistria", 3) gives bistria_p03, and from 100 on
        // it grows to three digits.
        return String.format("%s_p%02d", packId, index);
    }

    // ---------------------------------------------------------------------------------------------

    private static QuePackWriter groups(String... markers) {
        // Markers are added in the order given, once each.
        QuePackWriter w = new QuePackWriter();
        for (String g : markers)
            w.group(g);
        return w;
    }

    private static void metadata(QuePackWriter w, String id, String groupId, String features) {
        // group_id is empty for a top-level pack and holds the parent id for an extension.
        text(w, "hdr", "hdr", "metadata", "<metadata><id>" + id + "</id><group_id>" + groupId + "</group_id><features>"
                + features + "</features><languages>en;hr</languages></metadata>");
        // Each pack gets the same header stripe image, in a fixed colour.
        w.image("hdr", "img", "header_stripe", "", "", png(0x2B4C7E, 600, 120), 600, 120);
    }

    private static void header(QuePackWriter w, String title, String subtitle, String center) {
        // Title goes into a double-quoted attribute, so it must not contain a double quote. An
        // empty center leaves an empty latlng element.
        text(w, "hdr", "hdr", "header", "<header title=\"" + title + "\" publisher=\"Velradex\" copyright=\"(c) Velradex\">"
                + "<subtitle>" + subtitle + "</subtitle>"
                + "<center><latlng>" + center + "</latlng><bearing></bearing><zoom>7</zoom><title></title></center></header>");
    }

    private static void pages(QuePackWriter w, String packId, int count, String lastKey, String[] titles) {
        StringBuilder sb = new StringBuilder("<pages>");
        for (int i = 1; i <= count; i++) {
            // titles[i - 1] maps 1-based page numbers onto the array, and without titles each
            // header uses packId plus the number. The key goes only on the last page, e.g. count 4
            // with lastKey gold locks p04 alone.
            sb.append("<page_header><id>").append(pageId(packId, i)).append("</id><title>")
                    .append(titles != null ? titles[i - 1] : packId + " " + i).append("</title><key>")
                    .append(i == count ? lastKey : "").append("</key></page_header>");
        }
        text(w, "pgs", "pgs", "pages", sb.append("</pages>").toString());
    }

    private static void page(QuePackWriter w, String id, String title, String content, String latlng, String bearing, int colour) {
        // An empty latlng drops the whole location element. Otherwise the location reuses the page
        // title and a fixed zoom of 14.
        String location = "".equals(latlng) ? "" : "<location><latlng>" + latlng + "</latlng><bearing>" + bearing
                + "</bearing><zoom>14</zoom><title>" + title + "</title></location>";
        // Each page record is keyed by its page id inside the pg group.
        text(w, "pg", "hdr", id, "<page><title>" + title + "</title><content>" + content + "</content>"
                + "<description>" + content + "</description><wiki>https://en.wikipedia.org/wiki/Croatia</wiki>"
                + "<link>https://www.example.com/</link>" + location + "</page>");
        // colour is taken modulo PALETTE's length, e.g. 13 gives index 1.
        int rgb = PALETTE[colour % PALETTE.length];
        // Six images per page, all in one colour. The "l" variant is wide and the "p" variant
        // tall, and the thn, mth and pthn images each have their own size.
        w.image("pg", "img", id, "", "", png(rgb, 640, 400), 640, 400);
        w.image("pg", "img", id, "", "l", png(rgb, 640, 400), 640, 400);
        w.image("pg", "img", id, "", "p", png(rgb, 400, 640), 400, 640);
        w.image("pg", "thn", id, "", "", png(rgb, 160, 100), 160, 100);
        w.image("pg", "mth", id, "", "", png(rgb, 120, 120), 120, 120);
        w.image("pg", "pthn", id, "", "", png(rgb, 200, 320), 200, 320);
    }

    private static void cover(QuePackWriter w, int rgb) {
        // Every item is written visible and with the same unlock message. The key and unlock
        // behaviour come from MENU's last two columns.
        StringBuilder sb = new StringBuilder("<cover><menu>");
        for (String[] m : MENU) {
            sb.append("<menu_item id=\"").append(m[0]).append("\" section=\"").append(m[1]).append("\" title=\"")
                    .append(m[2]).append("\" subtitle=\"").append(m[3]).append("\" bg=\"").append(m[4])
                    .append("\" visible=\"true\"><key>").append(m[5]).append("</key><unlock_behavior>").append(m[6])
                    .append("</unlock_behavior><unlock_msg>Scan the edition's code to open this.</unlock_msg></menu_item>");
        }
        // The three shape keys match the bg values used in MENU; the gallery entry's empty bg
        // names none of them.
        sb.append("</menu><shapes>")
                .append(shape("default", "cc2b4c7e"))
                .append(shape("green", "cc2e7d32"))
                .append(shape("blue", "cc1565c0"))
                .append("</shapes></cover>");
        text(w, "cvr", "cvr", "cover", sb.toString());
        // The same three locations are written into every pack that has a cover.
        text(w, "cvr", "cvr", "locations", "<data><group groupId=\"sights\" title=\"Sights\">"
                + "<entry title=\"Zagreb\" loc=\"45.8150,15.9819\" iconId=\"0\"/>"
                + "<entry title=\"Split\" loc=\"43.5081,16.4402\" iconId=\"0\"/>"
                + "<entry title=\"Dubrovnik\" loc=\"42.6507,18.0944\" iconId=\"0\"/></group></data>");
        w.image("cvr", "img", "menu_bg", "", "l", png(rgb, 800, 480), 800, 480);
        // Like the page images, menu_bg has a wide "l" variant and a tall "p" variant.
        w.image("cvr", "img", "menu_bg", "", "p", png(rgb, 480, 800), 480, 800);
        w.image("cvr", "img", "cover_logo", "", "", png(0xF6F7F2, 320, 160), 320, 160);
        w.image("cvr", "img", "menu_logo", "", "", png(0xF6F7F2, 240, 80), 240, 80);

        // Memory game: twelve faces at language 0, the backs also under each pack language,
        // because the game checks for them in the device's language.
        for (int i = 1; i <= 12; i++)
            w.image("crd", "img", String.format("card%02d", i), "", "", card(PALETTE[i - 1]), 300, 300);
        for (String lg : new String[] { "", "en", "hr" }) {
            // The empty language comes first, then en and hr, the same languages the metadata
            // lists.
            w.image("crd", "img", "backcrd", lg, "", card(0xD7CCC8), 300, 300);
            w.image("crd", "img", "backcrddark", lg, "", card(0x8D6E63), 300, 300);
        }
    }

    private static String shape(String key, String colour) {
        // The stroke colour, width and radius are fixed; only the key and fill colour vary.
        return "<shape key=\"" + key + "\"><color>" + colour + "</color><strokeColor>fff6f7f2</strokeColor>"
                + "<strokeWidth>1</strokeWidth><radius>8</radius></shape>";
    }

    private static String[] titles(String[][] pages) {
        // Takes the first column of each row, the page title.
        String[] t = new String[pages.length];
        for (int i = 0; i < pages.length; i++)
            t[i] = pages[i][0];
        return t;
    }

    private static void text(QuePackWriter w, String g, String d, String id, String xml) {
        // Every text is stored as UTF-8 with empty language and variant strings, which the class
        // comment calls language 0.
        w.data(g, d, id, "", "", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8), false);
    }

    /**
     * Twelve colours. Page colour indexes wrap modulo 12, and the memory game uses each entry for
     * one face.
     */
    private static final int[] PALETTE = {
            0xC62828, 0xAD1457, 0x6A1B9A, 0x283593, 0x0277BD, 0x00838F,
            0x2E7D32, 0x9E9D24, 0xF9A825, 0xEF6C00, 0x4E342E, 0x37474F,
    };

    public static byte[] png(int rgb, int width, int height) {
        // A margin of 0 gives an opaque image filled edge to edge.
        return png(rgb, width, height, 0);
    }

    /** A game card: a rounded card on a transparent margin, so that the board shows between the cards. */
    private static byte[] card(int rgb) {
        // A 12 px margin on 300x300 leaves a 276x276 card with corner arcs 48 px wide.
        return png(rgb, 300, 300, 12);
    }

    private static byte[] png(int rgb, int width, int height, int margin) {
        // Only a margin needs an alpha channel, since the uncovered border must stay transparent.
        BufferedImage image = new BufferedImage(width, height, margin > 0 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        // With a margin of 0 the arcs are 0 too, so this fills the whole image as a plain
        // rectangle.
        g.fillRoundRect(margin, margin, width - 2 * margin, height - 2 * margin, 4 * margin, 4 * margin);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Turns the IOException into an unchecked one, so that none of the callers has to
            // declare it.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
