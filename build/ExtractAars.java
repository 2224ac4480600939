import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Expands classes.jar and libs/*.jar of every aar in args[0] into the class folder args[1]. */
public class ExtractAars {
    /**
     * args[0] is the folder to scan and args[1] the output folder. With fewer than two arguments,
     * reading args[1] throws before anything is created.
     */
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        int aars = 0;
        // The glob matches only .aar names directly inside args[0], without descending into
        // subfolders, and the stream gives no fixed order.
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : dir) {
                aars++;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry jar = e.nextElement();
                        String name = jar.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            // A jar inside a zip can't be opened as a ZipFile, so its bytes are
                            // read whole and streamed through a ZipInputStream.
                            byte[] bytes = zip.getInputStream(jar).readAllBytes();
                            unpackClasses(new ByteArrayInputStream(bytes), out);
                        }
                    }
                }
            }
        }
        // The count covers every aar opened, including one with no matching jar.
        System.out.println("ExtractAars: " + aars + " aars into " + out);
    }

    private static void unpackClasses(InputStream jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Folders, resources and everything under META-INF, such as manifests and
                // signatures, are skipped.
                if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path target = out.resolve(e.getName());
                Files.createDirectories(target.getParent());
                // Files.copy reads only up to the end of the current entry. REPLACE_EXISTING lets
                // a class from a later jar overwrite one of the same name.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
