import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin (java build/AndroidRes.java BASEDIR TARGET FRAMEWORK_RES_APK).
 *
 * Maven puts no AAR on a class path, so this step unpacks the AARs that maven-dependency-plugin
 * copied to target/aar/{main,test}: their classes go to target/classes (test-only ones to
 * target/test-classes). Then one aapt v1 run packages the app's and the libraries' resources into
 * target/resources.ap_ and generates the libraries' R classes (target/generated-sources/r); the
 * app's own R.java is the committed one, and a check fails the build when aapt's ids drift from
 * it. Last, it writes the test_config.properties that Robolectric reads.
 */
public class AndroidRes {

    static Path base;
    static Path target;

    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]).toAbsolutePath();
        target = Path.of(args[1]).toAbsolutePath();
        String frameworkRes = args[2];

        List<Path> libRes = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        unpack(target.resolve("aar/main"), target.resolve("classes"), null, libRes, packages);
        unpack(target.resolve("aar/test"), target.resolve("test-classes"), target.resolve("aar/main"), null, null);

        // The working copies of the resources, with what aapt v1 can't read rewritten.
        Path work = target.resolve("res-work");
        deleteTree(work);
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path res : libRes) {
            collectMacros(res, macros);
        }
        List<String> resArgs = new ArrayList<>();
        Path appRes = work.resolve("app");
        copyRes(base.resolve("src/main/res"), appRes, macros, true);
        resArgs.add("-S");
        resArgs.add(appRes.toString());
        for (Path res : libRes) {
            Path dest = work.resolve(res.getParent().getFileName().toString());
            copyRes(res, dest, macros, false);
            resArgs.add("-S");
            resArgs.add(dest.toString());
        }

        Path stubApk = lStarStub(work.resolve("lstar"));

        Path gen = target.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-I", stubApk.toString()));
        cmd.addAll(resArgs);
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        run(cmd);

        // The libraries' R classes become a generated source root; the app's own is checked and dropped.
        Path appR = gen.resolve("ru/brivoria/merc119util/R.java");
        checkIds(Files.readString(appR), Files.readString(base.resolve("src/main/java/ru/brivoria/merc119util/R.java")));
        Files.delete(appR);
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Path dest = rOut.resolve(gen.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                String text = Files.readString(f).replaceAll("(?s)/\\*\\*.*?\\*/", "");
                Files.writeString(dest, text);
            }
        }

        Path assets = base.resolve("src/main/assets");
        if (!Files.isDirectory(assets)) {
            assets = target.resolve("assets");
            Files.createDirectories(assets);
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=ru.brivoria.merc119util\n");
    }

    /** Unzips each AAR in from (skipping those also in skipIn) and puts its jars' classes into classes. */
    static void unpack(Path from, Path classes, Path skipIn, List<Path> libRes, List<String> packages)
            throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        List<Path> aars;
        try (Stream<Path> list = Files.list(from)) {
            aars = list.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            if (skipIn != null && Files.exists(skipIn.resolve(aar.getFileName()))) {
                continue;
            }
            Path dir = target.resolve("aar-x/" + name);
            Path done = target.resolve("aar-x/" + name + ".done");
            if (!Files.exists(done) || !Files.exists(classes)) {
                deleteTree(dir);
                unzip(Files.newInputStream(aar), dir, null);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) {
                    jars.add(dir.resolve("classes.jar"));
                }
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                        libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    unzip(Files.newInputStream(jar), classes, "META-INF/MANIFEST.MF");
                }
                Files.writeString(done, "");
            }
            if (libRes == null) {
                continue;
            }
            Path res = dir.resolve("res");
            Path rTxt = dir.resolve("R.txt");
            if (Files.isDirectory(res)) {
                libRes.add(res);
            }
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) {
                    packages.add(m.group(1));
                }
            }
        }
    }

    static void unzip(InputStream in, Path dest, String skip) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (e.isDirectory() || e.getName().equals(skip)) {
                    continue;
                }
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                Matcher m = MACRO.matcher(Files.readString(f, StandardCharsets.UTF_8));
                while (m.find()) {
                    macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
    }

    /** Copies a res folder, rewriting the aapt2-only syntax that aapt v1 rejects. */
    static void copyRes(Path res, Path dest, Map<String, String> macros, boolean app) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
            if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                continue;
            }
            // aapt v1 has no navigation type: the graph goes in as a transition resource.
            if (app && folder.equals("navigation")) {
                folder = "transition";
            }
            Path out = dest.resolve(folder).resolve(f.getFileName().toString());
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = Files.readString(f, StandardCharsets.UTF_8);
            boolean values = folder.startsWith("values");
            if (values) {
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = MACRO.matcher(text).replaceAll("");
                text = text.replaceAll("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?", "<attr $1");
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                text = text.replace("type=\"navigation\"", "type=\"transition\"");
            } else {
                text = text.replace("\"@id/", "\"@+id/");
            }
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            }
            m.appendTail(sb);
            text = sb.toString().replace("@navigation/", "@transition/");
            Files.writeString(out, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * androidx.core's styleables list android:lStar (API 31), which the API-29 framework-res lacks:
     * a tiny package "android" that defines it with android-all's id.
     */
    static Path lStarStub(Path dir) throws IOException, InterruptedException {
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"),
                "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path apk = dir.resolve("lstar.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /** Fails when an id that aapt gave differs from the committed R.java's. */
    static void checkIds(String generated, String committed) {
        Map<String, Long> gen = ids(generated);
        List<String> drift = new ArrayList<>();
        ids(committed).forEach((name, id) -> {
            Long got = gen.get(name);
            if (!id.equals(got)) {
                drift.add(name + ": R.java " + Long.toHexString(id) + ", aapt " + (got == null ? "none" : Long.toHexString(got)));
            }
        });
        if (!drift.isEmpty()) {
            throw new IllegalStateException("resource ids drift from R.java:\n" + String.join("\n", drift));
        }
    }

    static Map<String, Long> ids(String rJava) {
        Map<String, Long> ids = new LinkedHashMap<>();
        String type = "";
        Matcher m = Pattern.compile("class (\\w+)|static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(rJava);
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1).equals("transition") ? "navigation" : m.group(1);
            } else {
                String v = m.group(3);
                ids.put(type + "." + m.group(2), v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v));
            }
        }
        return ids;
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        // aapt warns once per styleable about the stub's lStar entry: those lines are left out.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (var out = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()))) {
            out.lines().filter(l -> !l.startsWith("ResourceType W")).forEach(System.out::println);
        }
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + cmd.get(0) + " " + cmd.get(1));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.sorted((a, b) -> b.compareTo(a))::iterator) {
                Files.delete(p);
            }
        }
    }
}
