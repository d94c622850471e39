// java -cp 'target/jetifier/*' tools/Relocate.java in.jar outDir FROM/ TO/ : copies in.jar's classes into outDir with the
// package FROM/ renamed TO/ (ButterKnife 6 -> butterknife6, beside ButterKnife 10's butterknife)
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import java.nio.file.*;
import java.util.zip.*;

public class Relocate {
    /**
     * Arguments are positional: input jar, output directory, the FROM prefix and the TO prefix, so
     * fewer than four fails at once.
     */
    public static void main(String[] a) throws Exception {
        String from = a[2], to = a[3];
        Remapper remapper = new Remapper() {
            // Plain prefix match on internal names: with FROM "butterknife/" and TO
            // "butterknife6/", "butterknife/Views" becomes "butterknife6/Views", and other names
            // pass unchanged.
            @Override public String map(String name) { return name.startsWith(from) ? to + name.substring(from.length()) : name; }
        };
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(a[0])))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Resources and classes outside FROM are skipped, so outDir gets only relocated
                // classes.
                if (!e.getName().endsWith(".class") || !e.getName().startsWith(from)) continue;
                ClassWriter w = new ClassWriter(0);
                // readAllBytes stops at the end of the current zip entry.
                new ClassReader(in.readAllBytes()).accept(new ClassRemapper(w, remapper), 0);
                // The entry path minus ".class" is an internal name, so "butterknife/Views.class"
                // is written as outDir/butterknife6/Views.class.
                Path out = Paths.get(a[1], remapper.map(e.getName().replace(".class", "")) + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, w.toByteArray());
            }
        }
    }
}
