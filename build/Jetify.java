/*
 * Renames support-library type references in a jar's class files to their AndroidX names and
 * overwrites the jar in place. main builds a prefix Remapper from NAMES, passes each class entry
 * through ASM's ClassRemapper, copies other entries as they are, and collects the new archive in
 * memory before writing it back.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites a jar's classes from the old support library names to the AndroidX ones (build step). */
public class Jetify {
    /**
     * Checked in order, and the first matching prefix wins. A class-name prefix also matches
     * longer names, so android/support/v4/app/FragmentManager becomes
     * androidx/fragment/app/FragmentManager.
     */
    static final String[][] NAMES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity"},
        {"android/support/v7/app/ActionBar", "androidx/appcompat/app/ActionBar"},
        {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
    };

    public static void main(String[] args) throws IOException {
        Path jar = Paths.get(args[0]);
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                for (String[] n : NAMES) if (name.startsWith(n[0])) return n[1] + name.substring(n[0].length());
                return name;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(data);
                zip.closeEntry();
            }
        }
        // This runs after the try block has closed the ZipOutputStream, which finishes the
        // archive, and has closed the input. The source jar is therefore fully read before it is
        // overwritten.
        Files.write(jar, out.toByteArray());
    }
}
