import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

/**
 * The Android steps of the Maven build (run by maven-antrun-plugin with the JDK's source launcher).
 *
 *   resources BASEDIR TARGET
 *       jetifies the support-library-era AARs, unpacks every AAR (its classes into TARGET/aar-classes, those of the
 *       test AARs into TARGET/test-classes), then runs aapt on src/main/AndroidManifest.xml, src/main/res and the
 *       res/ of the AARs: R sources into TARGET/generated-sources/r, the resources package into TARGET/resources.ap_.
 *   compile BASEDIR TARGET CLASSPATH NOT_BUILT FULL
 *       kotlinc, then javac, over src/main/java (less the files and folders listed in NOT_BUILT), stubs/ and R;
 *       the classes end in TARGET/classes. FULL=true builds the files that NOT_BUILT lists as not yet built too,
 *       goes on after errors and prints all of them.
 */
public class AndroidBuild {

    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final String[] SUPPORT_ERA = {"material-dialogs", "betterpickers", "alamkanak"};

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[1]), target = Path.of(args[2]);
        Files.deleteIfExists(target.resolve("build.log"));
        if (args[0].equals("resources")) {
            resources(base, target);
        } else {
            System.exit(compile(base, target, args[3], args[4], Boolean.parseBoolean(args[5])));
        }
    }

    // ---------------------------------------------------------------- resources

    static void resources(Path base, Path target) throws Exception {
        Path aarClasses = target.resolve("aar-classes"), unpacked = target.resolve("aars");
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraries = new LinkedHashMap<>();  // package -> R.txt of each AAR that has resources
        for (Path aar : list(target.resolve("aar"), ".aar")) {
            Path dir = unpack(jetified(aar, target), unpacked);
            extractClasses(dir, aarClasses);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (Stream<Path> s = Files.list(res)) {
                    if (s.findAny().isPresent()) resDirs.add(res);
                }
            }
            Path rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) libraries.put(manifestPackage(dir.resolve("AndroidManifest.xml")), rtxt);
        }
        for (Path aar : list(target.resolve("aar-test"), ".aar")) {
            extractClasses(unpack(aar, target.resolve("aars-test")), target.resolve("test-classes"));
        }
        Files.createDirectories(target.resolve("test-tmp"));  // the tests' java.io.tmpdir (surefire's argLine)

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("--extra-packages", "br.com.norvavan.mxsolucoes", "--output-text-symbols", target.toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (run(cmd, target.resolve("aapt.log")) != 0) System.exit(1);

        // Each AAR's R holds only its own symbols (its R.txt), with the values that aapt gave them.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<String, Path> library : libraries.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(library.getValue())) {
                String[] f = line.split(" ", 4);
                String value = values.get(f[1] + " " + f[2]);
                if (value == null) continue;
                types.computeIfAbsent(f[1], t -> new StringBuilder()).append("        public static final ").append(f[0])
                        .append(' ').append(f[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + library.getKey() + ";\n\npublic final class R {\n");
            types.forEach((type, fields) -> java.append("    public static final class ").append(type).append(" {\n")
                    .append(fields).append("    }\n"));
            Path out = gen.resolve(library.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.append("}\n"));
        }
    }

    /** A support-library-era AAR is rewritten to androidx by the jetifier (once); others are taken as they are. */
    static Path jetified(Path aar, Path target) throws IOException {
        String name = aar.getFileName().toString();
        if (Stream.of(SUPPORT_ERA).noneMatch(name::contains)) return aar;
        Path out = target.resolve("aar-jetified").resolve(name);
        if (!Files.exists(out)) {
            Files.createDirectories(out.getParent());
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                    .transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        }
        return out;
    }

    static Path unpack(Path zip, Path into) throws IOException {
        Path dir = into.resolve(zip.getFileName().toString().replaceAll("\\.aar$", ""));
        if (Files.exists(dir) && Files.getLastModifiedTime(dir).compareTo(Files.getLastModifiedTime(zip)) >= 0) return dir;
        deleteTree(dir);
        unzip(Files.newInputStream(zip), dir);
        return dir;
    }

    static void extractClasses(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        jars.addAll(list(aarDir.resolve("libs"), ".jar"));
        for (Path jar : jars) unzip(Files.newInputStream(jar), into);
    }

    static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    // ---------------------------------------------------------------- compile

    static int compile(Path base, Path target, String classpath, String notBuilt, boolean full) throws Exception {
        Path java = base.resolve("src/main/java");
        List<String> excluded = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(notBuilt))) {
            if (full && line.startsWith("# not yet built")) break;
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) excluded.add(line.replaceAll("/+$", ""));
        }
        List<Path> sources = new ArrayList<>();
        for (Path p : list(java, ".java", ".kt")) {
            String rel = java.relativize(p).toString().replace(File.separatorChar, '/');
            if (excluded.stream().noneMatch(x -> rel.equals(x) || rel.startsWith(x + "/"))) sources.add(p);
        }
        sources.addAll(list(base.resolve("stubs"), ".java", ".kt"));
        sources.addAll(list(target.resolve("generated-sources/r"), ".java"));
        List<Path> kotlin = sources.stream().filter(p -> p.toString().endsWith(".kt")).collect(Collectors.toList());
        List<Path> javaFiles = sources.stream().filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());

        String cp = classpath + File.pathSeparator + target.resolve("aar-classes");
        Path kotlinOut = target.resolve("kotlin-classes"), javaOut = target.resolve("app-classes");
        Files.deleteIfExists(target.resolve("kotlinc.log"));
        Files.deleteIfExists(target.resolve("javac.log"));
        deleteTree(kotlinOut);
        deleteTree(javaOut);
        Files.createDirectories(kotlinOut);
        Files.createDirectories(javaOut);
        int errors = 0;

        if (!kotlin.isEmpty()) {
            List<String> args = new ArrayList<>(List.of("-d", kotlinOut.toString(), "-classpath", cp,
                    "-module-name", "selratia-android", "-no-stdlib", "-no-reflect", "-jvm-target", "1.8", "-nowarn",
                    "-Xskip-metadata-version-check",
                    "-Xnullability-annotations=@android.annotation:warn", "-Xnullability-annotations=@libcore.util:warn",
                    "-Xplugin=" + target.resolve("kotlin-plugin/kotlin-android-extensions.jar"),
                    "-P", "plugin:org.jetbrains.kotlin.android:package=selratia.android",
                    "-P", "plugin:org.jetbrains.kotlin.android:variant=main;" + base.resolve("src/main/res")));
            for (Path p : sources) args.add(p.toString());
            Path argfile = target.resolve("kotlinc.args");
            Files.write(argfile, args.stream().map(AndroidBuild::quote).collect(Collectors.toList()));
            String javaBin = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            int rc = run(List.of(javaBin, "-Xmx3g", "-Xss8m", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                    "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + argfile), target.resolve("kotlinc.log"));
            if (rc != 0) {
                errors++;
                if (!full) return 1;
            }
        }

        List<String> args = new ArrayList<>(List.of("-d", javaOut.toString(),
                "-cp", cp + File.pathSeparator + kotlinOut, "--release", "8", "-encoding", "UTF-8",
                "-proc:none", "-nowarn", "-Xmaxerrs", "100000", "-Xlint:none", "-implicit:none"));
        if (full) args.add("-XDshould-stop.ifError=FLOW");
        for (Path p : javaFiles) args.add(p.toString());
        Path argfile = target.resolve("javac.args");
        Files.write(argfile, args.stream().map(AndroidBuild::quote).collect(Collectors.toList()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ToolProvider.getSystemJavaCompiler().run(null, out, out, "@" + argfile) != 0) errors++;
        Files.write(target.resolve("javac.log"), out.toByteArray());
        log(target, out.toString(StandardCharsets.UTF_8));
        if (errors > 0) return 1;

        Path classes = target.resolve("classes");
        deleteTree(classes);
        for (Path dir : List.of(target.resolve("aar-classes"), kotlinOut, javaOut)) link(dir, classes);
        return 0;
    }

    static String quote(String arg) {
        return "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---------------------------------------------------------------- files and processes

    static List<Path> list(Path dir, String... suffixes) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> Stream.of(suffixes).anyMatch(x -> p.toString().endsWith(x)) && Files.isRegularFile(p))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** Hard-links (or copies) every file of dir into the same place under into. */
    static void link(Path dir, Path into) throws IOException {
        for (Path p : list(dir, "")) {
            Path out = into.resolve(dir.relativize(p).toString());
            Files.createDirectories(out.getParent());
            Files.deleteIfExists(out);
            try {
                Files.createLink(out, p);
            } catch (IOException | UnsupportedOperationException e) {
                Files.copy(p, out);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Adds to TARGET/build.log, which the pom shows when a step fails (mvn -q hides a forked program's output). */
    static void log(Path target, String text) throws IOException {
        Files.writeString(target.resolve("build.log"), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static int run(List<String> cmd, Path log) throws Exception {
        int rc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start().waitFor();
        if (log != null) log(log.getParent(), Files.readString(log, StandardCharsets.UTF_8));
        return rc;
    }
}
