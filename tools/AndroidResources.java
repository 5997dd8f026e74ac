/*
 * Drives every step from run in a fixed order, deleting app-res, aapt, generated-sources/r and
 * each library's unpack folder before writing them. Unpacked libraries become Lib records.
 * readSourcePins collects the ids that the sources' R.java files fix, scanDefined and define
 * collect what the resource folders define, and publicXml joins the two into pins. The R.txt that
 * aapt writes becomes one table keyed "type name", which checks the pins and supplies the library
 * R values.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The project's resource step, run by Maven (exec-maven-plugin) before compiling, in JDK source-file mode:
 * java tools/AndroidResources.java <basedir> <framework-res.apk>
 *
 * 1. unpacks the AARs copied to target/aars: classes.jar and libs/*.jar into target/classes, res/ and R.txt into
 *    target/aar/<name>; the test AARs of target/test-aars become target/test-libs/<artifact>.jar;
 * 2. pins every resource id named in the R.java files of the sources (res/values/public.xml in a copy of
 *    src/main/res), giving each resource type of the table at least one pin;
 * 3. runs Debian's aapt: target/resources.apk (with the assets) and target/aapt/R.txt;
 * 4. fails when a pin was not honoured;
 * 5. writes an R class for each library package that has no R.java in the sources (target/generated-sources/r);
 * 6. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
 */
public class AndroidResources {
    /**
     * Matches an int field line of R.java with a decimal or hex value, e.g. public static final
     * int icon=0x7f020000. int[] fields do not match, since int must be followed by whitespace.
     */
    static final Pattern FIELD = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
    /**
     * Finds the class name on a line; in R.java the inner class name is the resource type, e.g.
     * string or id.
     */
    static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)");
    static final Pattern PACKAGE = Pattern.compile("package\\s+([\\w.]+)\\s*;");
    /**
     * Captures a values element's tag, the attributes before name, the name and the attributes
     * after it. string-array and integer-array are listed before string and integer because the
     * word boundary alone would let <string-array match as string.
     */
    static final Pattern NAMED = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|bool|integer|array|attr|plurals|fraction|item|drawable|declare-styleable)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    static final Pattern TYPE_ATTR = Pattern.compile("\\btype=\"(\\w+)\"");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([\\w.]+)");
    static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([\\w.]+)\"");
    /**
     * Name prefixes of the libraries that go first, in this order, before all others; libRank
     * returns their index.
     */
    static final List<String> FIRST_LIBS = List.of("material-", "preference-", "appcompat-");

    final Path base, target;
    final String framework;

    AndroidResources(Path base, String framework) {
        this.base = base;
        this.target = base.resolve("target");
        this.framework = framework;
    }

    public static void main(String[] args) throws Exception {
        new AndroidResources(Paths.get(args[0]).toAbsolutePath(), args[1]).run();
    }

    /**
     * One unpacked AAR. name is the file name without .aar, and pkg is the package attribute of
     * its manifest. res and rtxt stay null when the AAR has no res folder or no R.txt.
     */
    static class Lib {
        String name, pkg;
        Path res, rtxt;
    }

    void run() throws Exception {
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Lib> libs = new ArrayList<>();
        // list returns the .aar files sorted by name, so classes from a later AAR overwrite
        // same-named ones from an earlier AAR.
        for (Path aar : list(target.resolve("aars"), ".aar")) {
            libs.add(unpackAar(aar, classes));
        }
        // This order fixes the order of the -S folders given to aapt and which spelling of a name
        // define keeps.
        libs.sort(Comparator.comparingInt(AndroidResources::libRank).thenComparing(l -> l.name));
        Path testLibs = target.resolve("test-libs");
        Files.createDirectories(testLibs);
        for (Path aar : list(target.resolve("test-aars"), ".aar")) {
            // Drops a trailing version, e.g. core-testing-2.2.0.aar becomes core-testing, so the
            // copied jar has a version-free name.
            String artifact = aar.getFileName().toString().replaceAll("-[0-9][^-]*\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                try (InputStream in = zip.getInputStream(zip.getEntry("classes.jar"))) {
                    Files.copy(in, testLibs.resolve(artifact + ".jar"), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        // ids named by the R.java files of the sources: type -> name -> id
        Map<String, Map<String, Integer>> pins = new TreeMap<>();
        Set<String> sourcePackages = new HashSet<>();
        readSourcePins(base.resolve("src/main/java"), pins, sourcePackages);

        // the app's resources with the generated public.xml
        Path appRes = target.resolve("app-res");
        // The copy is rebuilt from scratch on each run, so resources removed from src/main/res do
        // not linger.
        deleteTree(appRes);
        Path srcRes = base.resolve("src/main/res");
        if (Files.isDirectory(srcRes)) {
            copyTree(srcRes, appRes);
        }
        Files.createDirectories(appRes.resolve("values"));
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(appRes);
        for (Lib lib : libs) {
            if (lib.res != null) {
                resDirs.add(lib.res);
            }
        }
        Map<String, Map<String, String>> defined = new TreeMap<>();
        for (Path dir : resDirs) {
            scanDefined(dir, defined);
        }
        // Pinned ids count as defined even when no layout declares them with @+id, so publicXml
        // pins them too.
        for (String id : pins.getOrDefault("id", Map.of()).keySet()) {
            define(defined, "id", id);
        }
        Files.writeString(appRes.resolve("values/public.xml"), publicXml(pins, defined), StandardCharsets.UTF_8);

        // aapt
        Path out = target.resolve("aapt");
        deleteTree(out);
        Files.createDirectories(out);
        // -0 que stores files ending in que uncompressed, and -I lets aapt link against the
        // framework's resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework, "-0", "que"));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // -m with -J writes R.java under package folders in the aapt folder, and
        // --output-text-symbols writes the R.txt that is read below.
        cmd.addAll(List.of("-F", target.resolve("resources.apk").toString(), "-m", "-J", out.toString(),
                "--output-text-symbols", out.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // the final table
        Map<String, String> table = new HashMap<>();
        // Each R.txt line holds class, type, name and value, e.g. int id title 0x7f080003, which
        // gets the key "id title". The limit of 4 keeps a spaced int[] value in braces whole.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) {
                table.put(f[1] + " " + f[2], line);
            }
        }
        // Counts only the pins that aapt actually produced; a pin whose resource is missing from
        // the table is passed over, not reported.
        int bound = 0;
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> type : pins.entrySet()) {
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                String line = table.get(type.getKey() + " " + e.getKey());
                if (line == null) {
                    continue;
                }
                bound++;
                int value = Integer.decode(line.split(" ", 4)[3].trim());
                if (value != e.getValue()) {
                    wrong.add(type.getKey() + "/" + e.getKey() + " is 0x" + Integer.toHexString(value)
                            + ", R.java says 0x" + Integer.toHexString(e.getValue()));
                }
            }
        }
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("pins not honoured:\n" + String.join("\n", wrong));
        }
        System.out.println("[resources] " + bound + " ids of the R.java files bound and kept");

        // library R classes
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        for (Lib lib : libs) {
            // Skips libraries with no package or no R.txt, and any package whose R.java is already
            // in the sources.
            if (lib.pkg == null || lib.rtxt == null || sourcePackages.contains(lib.pkg)) {
                continue;
            }
            Set<String> keys = libSymbols.computeIfAbsent(lib.pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(lib.rtxt)) {
                String[] f = line.split(" ", 4);
                // Only symbols that made it into the final table are kept, and writeR takes their
                // values from that table, not from the library's own R.txt.
                if (f.length == 4 && table.containsKey(f[1] + " " + f[2])) {
                    keys.add(f[1] + " " + f[2]);
                }
            }
        }
        for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) {
            writeR(gen, e.getKey(), e.getValue(), table);
        }

        // Robolectric's configuration
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads this file from the test classpath to find the manifest, the resource
        // APK built above and the package of the app's R class.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.apk") + "\n"
                + "android_custom_package=com.velradex.epix\n", StandardCharsets.UTF_8);
    }

    /**
     * For example, material-1.9.0 ranks 0, appcompat-1.6.1 ranks 2, and any name without a listed
     * prefix ranks 3, after all of them.
     */
    static int libRank(Lib lib) {
        for (int i = 0; i < FIRST_LIBS.size(); i++) {
            if (lib.name.startsWith(FIRST_LIBS.get(i))) {
                return i;
            }
        }
        return FIRST_LIBS.size();
    }

    Lib unpackAar(Path aar, Path classes) throws IOException {
        Lib lib = new Lib();
        lib.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(lib.name);
        deleteTree(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (!c.isDirectory() && !c.getName().startsWith("META-INF/") && !c.getName().equals("module-info.class")) {
                                Path to = classes.resolve(c.getName());
                                Files.createDirectories(to.getParent());
                                Files.copy(jar, to, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                } else if (name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                    Path to = dir.resolve(name);
                    Files.createDirectories(to.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        if (Files.isDirectory(dir.resolve("res"))) {
            lib.res = dir.resolve("res");
        }
        if (Files.exists(dir.resolve("R.txt"))) {
            lib.rtxt = dir.resolve("R.txt");
        }
        if (Files.exists(dir.resolve("AndroidManifest.xml"))) {
            Matcher m = MANIFEST_PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) {
                lib.pkg = m.group(1);
            }
        }
        return lib;
    }

    /**
     * Reads each R.java in sorted path order. A package line records the package, a class line
     * other than R sets the current type, and a field line under that type records its id.
     * styleable is skipped because its int fields are array indexes, not ids.
     */
    static void readSourcePins(Path src, Map<String, Map<String, Integer>> pins, Set<String> packages) throws IOException {
        Map<Integer, String> owners = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(f -> f.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            String type = null;
            for (String line : Files.readAllLines(file)) {
                Matcher m = PACKAGE.matcher(line);
                if (m.find()) {
                    packages.add(m.group(1));
                    continue;
                }
                m = CLASS.matcher(line);
                if (m.find() && !m.group(1).equals("R")) {
                    type = m.group(1);
                    continue;
                }
                m = FIELD.matcher(line);
                if (m.find() && type != null && !type.equals("styleable")) {
                    int id = Integer.decode(m.group(2));
                    Integer old = pins.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), id);
                    String owner = owners.put(id, type + "/" + m.group(1));
                    // Throws if one type and name get two ids, or if one id is claimed by two
                    // different type and name pairs across the files.
                    if ((old != null && old != id) || (owner != null && !owner.equals(type + "/" + m.group(1)))) {
                        throw new IllegalStateException("R.java files disagree on " + type + "/" + m.group(1) + " (" + file + ")");
                    }
                }
            }
        }
    }

    /**
     * Each child folder of res names a type once its qualifiers are cut, so drawable-hdpi gives
     * drawable and values-hr gives values. A missing res folder defines nothing.
     */
    static void scanDefined(Path res, Map<String, Map<String, String>> defined) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        for (Path dir : list(res, "")) {
            String type = dir.getFileName().toString().split("-")[0];
            for (Path file : list(dir, "")) {
                String name = file.getFileName().toString();
                // A public.xml only assigns ids to resources defined elsewhere, so it is not read
                // as defining any.
                if (name.equals("public.xml")) {
                    continue;
                }
                String text = name.endsWith(".xml") ? Files.readString(file, StandardCharsets.UTF_8) : "";
                if (type.equals("values")) {
                    Matcher m = NAMED.matcher(text);
                    while (m.find()) {
                        String tag = m.group(1), t = tag;
                        // declare-styleable is skipped, and both array tags count as array. An
                        // item counts only when it has a type attribute, so <item type="id"
                        // name="x"/> defines id x, while the items of a style define nothing.
                        if (tag.equals("declare-styleable")) {
                            continue;
                        } else if (tag.endsWith("array")) {
                            t = "array";
                        } else if (tag.equals("item")) {
                            Matcher ta = TYPE_ATTR.matcher(m.group(2) + m.group(4));
                            if (!ta.find()) {
                                continue;
                            }
                            t = ta.group(1);
                        }
                        if (t.equals("attr") && m.group(3).startsWith("android:")) {
                            continue;
                        }
                        define(defined, t, m.group(3));
                    }
                } else {
                    // Outside values, the name is the file name minus everything from its first
                    // dot, e.g. btn.9.png gives btn. Each @+id in the file defines an id.
                    define(defined, type, name.replaceAll("\\..*$", ""));
                    Matcher m = NEW_ID.matcher(text);
                    while (m.find()) {
                        define(defined, "id", m.group(1));
                    }
                }
            }
        }
    }

    /** Records a defined resource under the name its R field has (dots become underscores). */
    static void define(Map<String, Map<String, String>> defined, String type, String name) {
        // putIfAbsent keeps the first spelling seen, so Theme.App and Theme_App share the key
        // Theme_App, and the earlier folder's spelling is the one written.
        defined.computeIfAbsent(type, k -> new TreeMap<>()).putIfAbsent(name.replace('.', '_'), name);
    }

    /** Pins each defined resource of the R.java files; a type they do not name gets a free type slot from 0x02 up. */
    static String publicXml(Map<String, Map<String, Integer>> pins, Map<String, Map<String, String>> defined) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Pinned ids are also declared as items, so aapt creates each one even when no layout uses
        // it.
        for (String id : pins.getOrDefault("id", Map.of()).keySet()) {
            sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Map<String, Integer> typeIds = new HashMap<>();
        // A type's type id is bits 16 to 23 of its pinned ids, e.g. 0x7f080012 gives 0x08; the
        // last id read sets it.
        for (Map.Entry<String, Map<String, Integer>> e : pins.entrySet()) {
            for (int id : e.getValue().values()) {
                typeIds.put(e.getKey(), (id >> 16) & 0xff);
            }
        }
        Set<Integer> usedTypes = new HashSet<>(typeIds.values());
        // Free type ids are searched from 2 upward, skipping those the pins already use.
        int nextType = 2;
        for (Map.Entry<String, Map<String, String>> e : defined.entrySet()) {
            String type = e.getKey();
            Map<String, Integer> typePins = pins.getOrDefault(type, Map.of());
            boolean pinned = false;
            // Only names that are both defined and pinned are written; a pin with no definition
            // produces no line.
            for (Map.Entry<String, String> name : e.getValue().entrySet()) {
                Integer id = typePins.get(name.getKey());
                if (id != null) {
                    sb.append(pin(type, name.getValue(), id));
                    pinned = true;
                }
            }
            // A type with no usable pin still gets one pin, on its first name in key order, so
            // aapt places this type at the type id chosen here. For example, if raw has no pins
            // and 0x02 is free, raw gets 0x7f020000; a type whose pins hold entries 0 and 1, none
            // of them defined, gets entry 2.
            if (!pinned) {
                if (!typeIds.containsKey(type)) {
                    while (usedTypes.contains(nextType)) {
                        nextType++;
                    }
                    typeIds.put(type, nextType);
                    usedTypes.add(nextType);
                }
                Set<Integer> taken = new HashSet<>();
                for (int id : typePins.values()) {
                    taken.add(id & 0xffff);
                }
                int entry = 0;
                while (taken.contains(entry)) {
                    entry++;
                }
                sb.append(pin(type, e.getValue().values().iterator().next(), 0x7f000000 | (typeIds.get(type) << 16) | entry));
            }
        }
        return sb.append("</resources>\n").toString();
    }

    static String pin(String type, String name, int id) {
        return "    <public type=\"" + type + "\" name=\"" + name + "\" id=\"0x" + Integer.toHexString(id) + "\"/>\n";
    }

    /**
     * Groups the symbols by type into one static inner class each, both in sorted order. int[]
     * values such as { 0x7f010001, 0x7f010002 } are written as array initialisers that Java
     * accepts as they stand.
     */
    static void writeR(Path gen, String pkg, Set<String> keys, Map<String, String> table) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : keys) {
            String[] f = table.get(key).split(" ", 4);
            String value = f[3].trim();
            String decl = f[0].equals("int[]") ? "int[] " + f[2] + " = " + value : "int " + f[2] + " = " + value;
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("        public static final ").append(decl).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated by tools/AndroidResources.java. */\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        }
        sb.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }

    /**
     * A missing folder gives an empty list, and an empty suffix matches every entry. Results are
     * sorted, so every run sees the same order.
     */
    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Files.walk visits a folder before its contents, so each parent exists before a file is
     * copied into it. Calling toString on the relativized path lets it be resolved against the
     * target folder.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Reverse path order puts children before their parent, so each folder is already empty when
     * it is deleted.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
