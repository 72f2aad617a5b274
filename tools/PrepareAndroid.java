// Build step, run by maven-antrun-plugin in generate-sources: jetifies the video player's AAR,
// unpacks every AAR that maven-dependency-plugin copied to target/aars, puts their classes into
// target/classes (Maven puts no AAR on a class path), and runs Debian's aapt over the app's and
// the AARs' resources to make R and target/resources.ap_, which Robolectric loads.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Walks the AARs once, collecting aapt arguments and package names along the way, then runs aapt a
 * single time and writes the test configuration last, because that file points at the
 * resources.ap_ which aapt has only just written.
 */
public class PrepareAndroid {

    /**
     * args[0] is the project directory and args[1] the directory that holds the AARs; any missing
     * argument ends with an exception.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path aars = Path.of(args[1]);
        Path target = base.resolve("target");
        // -m makes aapt write R classes, and --auto-add-overlay lets the -S directories added
        // later bring in resources the app's own res lacks. The relative paths work because aapt
        // runs with base as its working directory.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        List<Path> aarFiles;
        try (Stream<Path> files = Files.walk(aars, 2)) {
            // A depth of 2 covers the AAR directory and one level of subdirectories. Sorting fixes
            // the order of the -S arguments and of the package list from one run to the next.
            aarFiles = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aarFiles) {
            // Each AAR unpacks into a folder named "unpacked" next to the AAR file.
            Path dir = aar.resolveSibling("unpacked");
            if (aar.getFileName().toString().startsWith("jiecaovideoplayer")) {
                // Its classes name the old support library; an Android build jetifies them.
                Path jetified = aar.resolveSibling("jetified.aar");
                // The jetified copy is written to jetified.aar next to the original, and
                // reassigning aar makes the unzip below read that copy instead.
                Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
                processor.transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
                aar = jetified;
            }
            unzip(aar, dir);
            // The list holds classes.jar plus any jars under libs. Existence is checked only
            // later, so an AAR without classes.jar is skipped silently.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    // Every jar unpacks into the same target/classes, so a class in a later AAR
                    // replaces one of the same name from an earlier AAR.
                    unzip(jar, target.resolve("classes"));
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a non-empty R.txt add a package. For example, a manifest with
            // package="androidx.core" adds androidx.core, and a second AAR with the same package
            // adds nothing.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // androidx.recyclerview's R ships with the sources, with its own numbers.
                if (m.find() && !m.group(1).equals("androidx.recyclerview") && !packages.contains(m.group(1))) {
                    packages.add(m.group(1));
                }
            }
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        // --extra-packages has aapt write one more R class for each listed package, for example
        // "a:b" gives two, all into target/generated-sources/r.
        aapt.addAll(List.of("-A", "src/main/assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", "target/generated-sources/r", "--extra-packages", String.join(":", packages),
                "-F", "target/resources.ap_"));
        Process process = new ProcessBuilder(aapt).directory(base.toFile()).inheritIO().start();
        // Because of inheritIO, aapt's output appears in the build log, and a non-zero exit code
        // stops the build.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=hu.drabezo.kreszteszt\n");
    }

    /**
     * Directories are never written as entries; parents are created for each file instead.
     * META-INF entries are dropped, and so is any entry whose normalized path falls outside the
     * target, for example "../x".
     */
    private static void unzip(Path zip, Path to) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                Path out = to.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || !out.startsWith(to)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the bytes of the current entry.
                Files.copy(entries, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
