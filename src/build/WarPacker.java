import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.galletor.httpserver.util.WARPackage;

/**
 * Build step: packs the web desktop's files into res/raw/war, a zip whose first entry is a
 * serialized WARPackage keyed by each file's path below the folder, as WARUtil reads it.
 *
 * Run: java -cp target/classes src/build/WarPacker.java src/main/war target/res/raw/war
 */
public class WarPacker {
	public static void main(String[] args) throws IOException {
		File root = new File(args[0]);
		WARPackage pkg = new WARPackage();
		add(pkg, root, "");

		File out = new File(args[1]);
		out.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
			zip.putNextEntry(new ZipEntry("war"));
			ObjectOutputStream obj = new ObjectOutputStream(zip);
			obj.writeObject(pkg);
			obj.flush();
			zip.closeEntry();
		}
	}

	private static void add(WARPackage pkg, File dir, String prefix) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				add(pkg, f, prefix + f.getName() + "/");
			else
				pkg.files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
		}
	}
}
