/*
 * Build step of the Maven build (run by the JDK's source launcher from pom.xml, phase generate-sources).
 * Maven resolves AARs but puts none on a class path, so this tool:
 *  - unpacks every AAR of the class path into target/aar/NNN-name/ and copies its classes.jar (and libs/*.jar)
 *    into target/classes (test-only AARs into target/test-classes);
 *  - rewrites the three aapt2-only idioms that Debian's aapt (v1) rejects, in copies of the resources;
 *  - runs aapt over the app's resources and every AAR's res/, writing R.java for the app package and its
 *    extra packages, R.txt and the resource apk that Robolectric reads;
 *  - writes one R class per library package from that library's own R.txt, valued from the app's R.txt.
 * Arguments are key=value: basedir, target, package, extraPackages (colon separated), frameworkRes.
 */

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All paths are resolved against the static base and target, which only main sets, so the helpers
 * work only after main has read its arguments.
 */
public class AndroidResources {
    static Path base, target;
    static Map<String, String> args = new HashMap<>();

    public static void main(String[] argv) throws Exception {
        for (String a : argv) {
            // An argument without '=' makes substring(0, -1) throw. When a key is repeated, the
            // last value wins.
            int i = a.indexOf('=');
            args.put(a.substring(0, i), a.substring(i + 1));
        }
        base = Paths.get(args.get("basedir"));
        target = Paths.get(args.get("target"));
        List<String> main = classPath("main-classpath.txt");
        List<String> test = classPath("test-classpath.txt");
        List<Path> resDirs = new ArrayList<>();
        List<Path> rTxts = new ArrayList<>();
        int n = 0;
        // Only test class path entries are visited, and main.contains decides the scope. n counts
        // every entry, not only AARs, so the third entry foo-1.0.aar unpacks to aar/003-foo-1.0
        // and the folder names stay distinct and in class path order.
        for (String entry : test) {
            n++;
            if (!entry.endsWith(".aar")) continue;
            Path aar = Paths.get(entry);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(String.format("%03d-%s", n, name));
            unpack(aar, dir);
            boolean mainScope = main.contains(entry);
            Path classesOut = target.resolve(mainScope ? "classes" : "test-classes");
            copyClasses(dir, classesOut, name);
            // Test-only AARs contribute classes alone. Only main-scope AARs add a res folder and
            // an R.txt for aapt and writeLibraryR.
            if (Files.isDirectory(dir.resolve("res")) && mainScope) {
                normalize(dir.resolve("res"), dir.resolve("res-aapt"));
                resDirs.add(dir.resolve("res-aapt"));
            }
            if (Files.exists(dir.resolve("R.txt")) && Files.exists(dir.resolve("AndroidManifest.xml")) && mainScope) rTxts.add(dir);
        }
        Path appRes = target.resolve("android/res");
        Path srcRes = base.resolve("src/main/res");
        // The stamp tracks the app's files and the list of AAR res folders, which changes with AAR
        // names or positions. A change inside an AAR with the same path does not change it.
        String stamp = stamp(srcRes) + stamp(base.resolve("src/main/assets"))
                + Files.getLastModifiedTime(base.resolve("src/main/AndroidManifest.xml")) + resDirs;
        Path stampFile = target.resolve("android/resources.stamp");
        Path rDir = target.resolve("generated-sources/r");
        // Class copying above has already run on this path. Only the aapt step is skipped, and
        // only when resources.ap_ also still exists.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(target.resolve("resources.ap_"))) {
            System.out.println("resources up to date");
            return;
        }
        // Both outputs are cleared first, so resources or R classes that were removed do not
        // linger from an earlier run.
        deleteTree(appRes);
        deleteTree(rDir);
        Files.createDirectories(appRes);
        Files.createDirectories(rDir);
        if (Files.isDirectory(srcRes)) normalize(srcRes, appRes);
        // -m writes R.java into package folders under -J. --auto-add-overlay accepts resources
        // that exist only in later -S folders. The app's folder is listed first, so aapt takes its
        // resources over a library's that have the same name.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args.get("frameworkRes"), "-S", appRes.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        String extra = args.getOrDefault("extraPackages", "");
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(extra); }
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        cmd.addAll(List.of("-J", rDir.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The command is saved for inspection only, joined by spaces without quoting.
        Files.writeString(target.resolve("aapt.cmd"), String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failure throws before the stamp is written, so the next run does the whole step again.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // This must follow aapt because it reads the R.txt that aapt just wrote to r-symbols.
        writeLibraryR(symbols.resolve("R.txt"), rTxts, rDir, extra);
        // Written last, so any exception earlier leaves the old stamp, or none, and forces a
        // rebuild.
        Files.writeString(stampFile, stamp);
    }

    static List<String> classPath(String file) throws IOException {
        Path p = target.resolve("android").resolve(file);
        // A missing list file counts as an empty class path, so no AAR is unpacked.
        if (!Files.exists(p)) return List.of();
        String s = Files.readString(p).trim();
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static void unpack(Path aar, Path dir) throws IOException {
        Path marker = dir.resolve(".unpacked");
        // The marker is written only after the last entry, so a half-finished unpack has no
        // marker. It is then deleted and done again.
        if (Files.exists(marker)) return;
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as ../x, are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.writeString(marker, "");
    }

    static void copyClasses(Path dir, Path out, String name) throws IOException {
        // There is one marker per AAR name in each output folder, so a rerun does not copy the
        // classes again or append the service files a second time.
        Path marker = out.resolve("META-INF/aar-classes").resolve(name);
        if (Files.exists(marker)) return;
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String en = e.getName();
                    // module-info and the signature and manifest files under META-INF are left out
                    // of the shared output folder. Other files from a later jar replace those of
                    // an earlier one.
                    if (e.isDirectory() || en.equals("module-info.class") || en.endsWith("/module-info.class")
                            || en.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
                    Path f = out.resolve(en).normalize();
                    if (!f.startsWith(out)) continue;
                    Files.createDirectories(f.getParent());
                    // Service files from several jars are appended rather than replaced, so the
                    // provider lists of all the jars are kept.
                    if (en.startsWith("META-INF/services/") && Files.exists(f)) {
                        Files.write(f, in.readAllBytes(), StandardOpenOption.APPEND);
                    } else {
                        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        Files.createDirectories(marker.getParent());
        Files.writeString(marker, "");
    }

    /**
     * Matches both <id name="x"/> and <id name="x"></id>, and group 1 holds the name.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches an android: attr with format either before or after the name. Group 1 or group 2
     * holds the name="android:..." text.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")|<attr\\s+(name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");

    /** Copies a res folder, rewriting the aapt2-only idioms that aapt rejects. */
    static void normalize(Path from, Path to) throws IOException {
        // AAR copies that already exist are reused. Copies under target/android are always
        // rewritten; main has already deleted that folder.
        if (Files.exists(to) && !to.startsWith(target.resolve("android"))) return;
        Files.createDirectories(to);
        Files.walkFileTree(from, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    return FileVisitResult.CONTINUE;
                }
                String s = Files.readString(f, StandardCharsets.UTF_8);
                // This also covers qualified folders such as values-v21.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // <id name="x"/> becomes <item type="id" name="x"/>.
                    s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    // <attr format="color" name="android:textColor" becomes <attr
                    // name="android:textColor". The rest of the tag is kept, so only the format
                    // attribute is dropped.
                    s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll(r -> "<attr " + (r.group(1) != null ? r.group(1) : r.group(2)));
                } else {
                    // Outside values folders, every reference like layout_below="@id/title"
                    // becomes "@+id/title", so aapt declares the id instead of requiring it
                    // elsewhere.
                    s = s.replace("=\"@id/", "=\"@+id/");
                }
                Files.writeString(out, s, StandardCharsets.UTF_8);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** One R per library package: the symbols of its own R.txt, with the values of the app's R.txt. */
    static void writeLibraryR(Path appRTxt, List<Path> libs, Path rDir, String extra) throws IOException {
        Map<String, String> values = new HashMap<>();
        // An R.txt line such as "int id title 0x7f0a0001" is stored as key "id title" with value
        // "int 0x7f0a0001". Lines with fewer than four parts are skipped.
        for (String line : Files.readAllLines(appRTxt)) {
            String[] t = line.split(" ", 4);
            if (t.length == 4) values.put(t[1] + " " + t[2], t[0] + " " + t[3]);
        }
        // aapt already wrote R for the app package and the extra packages, so these start as done.
        // done.add then also skips any later library with the same package.
        Set<String> done = new HashSet<>(Arrays.asList(extra.split(":")));
        done.add(args.get("package"));
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path lib : libs) {
            Matcher m = pkg.matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            if (!m.find() || !done.add(m.group(1))) continue;
            String p = m.group(1);
            // TreeMap writes the nested type classes in name order.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(lib.resolve("R.txt"))) {
                String[] t = line.split(" ", 4);
                // A library R.txt line must have at least type class, resource type and name. Its
                // value is always taken from the app's R.txt.
                if (t.length < 3) continue;
                String v = values.get(t[1] + " " + t[2]);
                // Symbols that the app's R.txt lacks are dropped rather than written without a
                // value.
                if (v == null) continue;
                String[] tv = v.split(" ", 2);
                types.computeIfAbsent(t[1], k -> new StringBuilder())
                        .append("    public static final ").append(tv[0]).append(' ').append(t[2]).append(" = ")
                        .append(tv[0].equals("int[]") ? "new int[]" + tv[1] : tv[1]).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + p + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> sb.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
            sb.append("}\n");
            // Package a.b gives rDir/a/b/R.java, next to the R classes that aapt generated.
            Path out = rDir.resolve(p.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }

    static String stamp(Path dir) throws IOException {
        // A missing folder gives "". Otherwise the result is the hash of the sorted list of
        // path:mtime:size, so adding, removing, touching or resizing a file changes it.
        if (!Files.isDirectory(dir)) return "";
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().map(f -> {
                try { return f + ":" + Files.getLastModifiedTime(f).toMillis() + ":" + Files.size(f); }
                catch (IOException e) { return f.toString(); }
            }).collect(Collectors.joining(";")).hashCode() + "";
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent folders, which Files.delete
            // requires.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
