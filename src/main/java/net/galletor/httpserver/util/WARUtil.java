/*
 * Holds web resources that are loaded once from a zip whose first entry is a serialized
 * WARPackage, and serves them by request path. It also gzips and un-gzips byte arrays. init must
 * run before getData, which reads the static package that init sets.
 */
package net.galletor.httpserver.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import net.galletor.rmcommon.ErrorMessageUtil;

public class WARUtil {
    private static WARPackage warPackage;

    public static void init(InputStream in) throws IOException {
        // Loads only while the package is absent or empty. A failed load leaves an empty package,
        // so a later call tries again.
        if (warPackage == null || warPackage.files.size() <= 0) {
            Log.v("RWD", "Init WAR package...");
            ZipInputStream zipin = new ZipInputStream(in);
            warPackage = loadWAR(zipin);
            Log.v("RWD", "WAR package inited.");
        }
    }

    /**
     * Only the first zip entry is read. Any failure to read or cast it is logged and turned into
     * an empty package rather than thrown.
     */
    private static WARPackage loadWAR(ZipInputStream zin) {
        WARPackage pkg = null;
        try {
            zin.getNextEntry();
            ObjectInputStream objIn = new ObjectInputStream(zin);
            pkg = (WARPackage) objIn.readObject();
            zin.closeEntry();
        } catch (Exception e) {
            Log.e("RWD", ErrorMessageUtil.getErrorMessage(e));
            pkg = new WARPackage();
        }
        return pkg;
    }

    public static byte[] unzipData(byte[] gzipData) throws IOException {
        ByteArrayInputStream bin = new ByteArrayInputStream(gzipData);
        GZIPInputStream zin = new GZIPInputStream(bin);

        byte[] data = readBytesFromInputStream(zin);
        if (data == null)
            throw new IOException("Corrupt gzip data");
        return data;
    }

    public static byte[] zipData(byte[] srcData) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        GZIPOutputStream zout = new GZIPOutputStream(bout);

        zout.write(srcData);
        // finish writes the gzip trailer so that bout holds a complete stream before its bytes are
        // taken.
        zout.finish();
        zout.close();

        return bout.toByteArray();
    }

    public static byte[] getData(String path) {
        // "/" maps to the default page, and the leading slash is removed to match the stored keys,
        // so "/css/a.css" looks up "css/a.css". An unknown path returns null.
        if (path.equals("/"))
            path = "/MobileDesktop.html";
        if (path.startsWith("/"))
            path = path.substring(1);
        byte[] data = warPackage.files.get(path);
        return data;
    }

    private static byte[] readBytesFromInputStream(InputStream in) {
        byte[] bytes = null;
        try {
            BufferedInputStream bin = new BufferedInputStream(in, 8192);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            byte[] block = new byte[8192];
            int count = 0;

            // Reads 8192-byte blocks until read returns -1. Any IOException makes the method
            // return null instead of partial data.
            while ((count = bin.read(block)) >= 0)
                bout.write(block, 0, count);

            return bout.toByteArray();
        } catch (IOException e) {
        }
        return bytes;
    }
}
