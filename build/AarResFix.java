/*
 * Rewrites the res trees of the unpacked library folders under the given root in place, then
 * records which libraries need an R class. Each res folder is handled in turn: qualifier folders
 * above the API cap are deleted, and every XML file that remains is gathered. A first pass over
 * those files builds one macro table. A second pass rewrites each file, so a macro defined in one
 * library can be inlined in another.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Makes the res/ of unpacked AARs acceptable to Debian's aapt v1 (framework-res of API 29); writes r-packages.txt.
 *  Usage: java AarResFix.java <dir with one folder per AAR> [highest API level kept, default 29] */
public class AarResFix {
    /**
     * The group is the qualifier's number, as in values-v31 or values-night-v31. The dash-or-end
     * guard keeps the match to a whole qualifier.
     */
    static final Pattern VQ = Pattern.compile("-v(\\d+)(?:-|$)");
    /**
     * A body that contains a tag does not match. The trailing whitespace is part of the match, so
     * removing a definition also removes its line break.
     */
    static final Pattern MACRO_DEF = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]);
        // The cap is inclusive: with the default 29, values-v29 stays and values-v30 is deleted.
        int maxApi = args.length > 1 ? Integer.parseInt(args[1]) : 29;
        List<Path> libs, resDirs, xml = new ArrayList<>();
        // Sorting fixes the library order, so r-packages.txt lists packages in the same order on
        // every run.
        try (Stream<Path> s = Files.list(root)) { libs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        resDirs = libs.stream().map(l -> l.resolve("res")).filter(Files::isDirectory).collect(Collectors.toList());
        for (Path res : resDirs) {                      // 1. drop res folders for API levels the framework lacks
            try (Stream<Path> s = Files.list(res)) {
                for (Path d : s.collect(Collectors.toList())) {
                    Matcher m = VQ.matcher(d.getFileName().toString());
                    if (m.find() && Integer.parseInt(m.group(1)) > maxApi) deleteTree(d);
                }
            }
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).forEach(xml::add);
            }
        }
        Map<String, String> macros = new HashMap<>();   // 2. aapt2 <macro>: collect, inline @macro/x, delete
        // All libraries share one map, so when a later file defines the same name, its value
        // replaces the earlier one.
        for (Path f : xml) { Matcher m = MACRO_DEF.matcher(read(f)); while (m.find()) macros.put(m.group(1), m.group(2).trim()); }
        int changed = 0;
        for (Path f : xml) {
            String t = read(f), o = t;
            // Definitions are removed first, so the reference scan below only sees uses.
            t = MACRO_DEF.matcher(t).replaceAll("");
            Matcher m = MACRO_REF.matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(expand(macros, m.group(1), 0)));
            t = m.appendTail(sb).toString();
            // The parent folder's name chooses the rewrites: values and values-v21 get the
            // resource-table fixes, and every other folder gets the reference fix.
            if (f.getParent().getFileName().toString().startsWith("values")) {   // 3. values/*.xml
                // Example: <id name="a"/> becomes <item type="id" name="a"/>. A dimen such as 50%p
                // becomes a fraction item.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                     .replaceAll("(<attr name=\"android:[^\"]*\") format=\"[^\"]*\"", "$1")
                     .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                     .replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%p?)</dimen>",
                                 "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // "@+id/x declares the id where it is used, so a layout can refer to a view
                // defined further down.
                t = t.replace("\"@id/", "\"@+id/");     // 4. forward references
            }
            if (!t.equals(o)) { Files.write(f, t.getBytes(StandardCharsets.UTF_8)); changed++; }
        }
        List<String> pkgs = new ArrayList<>();          // 5. packages that need an R class: non-empty R.txt
        for (Path lib : libs) {
            Path r = lib.resolve("R.txt"), man = lib.resolve("AndroidManifest.xml");
            if (!Files.isRegularFile(r) || Files.size(r) == 0 || !Files.isRegularFile(man)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(man));
            // Only the manifest's first package attribute counts, and a package shared by several
            // libraries is listed once.
            if (m.find() && !pkgs.contains(m.group(1))) pkgs.add(m.group(1));
        }
        // An empty list writes an empty file.
        Files.write(root.resolve("r-packages.txt"), String.join(":", pkgs).getBytes(StandardCharsets.UTF_8));
        System.out.println("AarResFix: " + pkgs.size() + " R packages, " + resDirs.size() + " res folders, "
                + macros.size() + " macros, " + changed + " files rewritten");
    }

    static String expand(Map<String, String> macros, String name, int depth) {
        String v = macros.get(name);
        if (v == null) throw new IllegalStateException("undefined @macro/" + name);
        Matcher m = MACRO_REF.matcher(v);
        // Follows up to 20 macros whose whole value is another reference; a reference mixed with
        // other text is returned unchanged.
        return m.matches() && depth < 20 ? expand(macros, m.group(1), depth + 1) : v;
    }

    static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

    static void deleteTree(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse path order deletes children before their parent, so each directory is empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
