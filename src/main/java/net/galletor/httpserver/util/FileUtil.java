/*
 * Saves files sent over HTTP into a folder and reports the outcome through static fields that
 * later requests poll. uploadFile parses a multipart body with a size limit and a progress
 * listener, publishing progress, resultMsg and isFinished for getProgress to read. html5Upload
 * sends the request either to binaryUpload (multipart) or to base64Upload (one raw or base64
 * body), and both leave their outcome in HTML5_UPLOAD_STATUS for getHTML5UploadStatus. Each save
 * path picks its target name by the same collision rule and records it in LAST_FILE. Because this
 * state is static, any upload resets and overwrites what another upload left. The last methods
 * build external-storage paths for the app folder and its wallpaper.
 */
package net.galletor.httpserver.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.Request;
import net.galletor.httpserver.RequestUtil;
import net.galletor.rmcommon.ErrorMessageUtil;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.decoder.Base64InputStream;

public class FileUtil {
    /**
     * Absolute path of the most recently chosen target file. It is set just before each write, so
     * after a request with several files it holds the last one, and it stays null until the first
     * upload.
     */
    private static String LAST_FILE;

    /**
     * DiskFileItemFactory keeps parts up to this size (524288 bytes) in memory and spools larger
     * parts to temporary files.
     */
    private static final int THRESHOLD_SIZE = 1024 * 512; // 512KB;

    /**
     * Gives the upload limit in bytes. Without a donation the limit is 10485760 bytes. With one,
     * free external space in MB is turned back into bytes, so 200 MB free gives 209715200, and a
     * failed free-space lookup gives 0.
     */
    public static long getMaxSize(Context context) {
        long maxSize = 1024 * 1024 * 10; // default max size 10MB;
        PrefModel pref = Preferences.getPref(context);
        if (!pref.donated)
            return maxSize;
        // donated: allow up to the free space on the SD card
        long freeSize = FileUtil.getSDCardFreeSize();
        maxSize = freeSize * 1024 * 1024;
        return maxSize;
    }

    /**
     * Free external storage in whole megabytes, rounded down. For example, 4096-byte blocks times
     * 51200 available blocks is 209715200 bytes, which gives 200. Any exception makes it return 0.
     */
    public static long getSDCardFreeSize() {
        long size = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = ((blockSize * availableBlocks) / (1024 * 1024)); // total memory in MB;
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * These three fields are written by the upload thread and read by getProgress from another
     * request, so they are volatile to keep the writes visible.
     */
    public static volatile boolean isFinished = false;
    public static volatile long progress = 0;
    public static volatile String resultMsg = "";
    private static ProgressListener progressListener = new ProgressListener() {
        public void update(long pBytesRead, long pContentLength, int pItems) {
            // Percent of the body read so far, using integer division: 2621440 bytes of 10485760
            // gives 25.
            progress = pBytesRead * 100 / pContentLength;
        }
    };

    /**
     * The result is "true" or "false: reason", or whatever the listener returns, and the same text
     * is left in resultMsg for getProgress. Form fields are skipped, and each file part is written
     * under its base name in uploadFolder.
     */
    public static byte[] uploadFile(Context c, HttpExchange req,
            String uploadFolder, FileUploadListener caller, boolean replaceExistFile)
            throws IOException {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        factory.setSizeThreshold(THRESHOLD_SIZE);
        ServletFileUpload upload = new ServletFileUpload(factory);

        long fileSizeMax = getMaxSize(c);
        upload.setSizeMax(fileSizeMax); // max size to allow user to upload;
        upload.setProgressListener(progressListener);

        // Clears the previous result before parsing, so a poll during this upload does not report
        // the last upload's outcome.
        isFinished = false;
        progress = 0;
        resultMsg = "";

        try {
            ServletRequestContext ctx = new ServletRequestContext(new Request(req));
            @SuppressWarnings("unchecked")
            List<DiskFileItem> items = upload.parseRequest(ctx);
            if (items == null || items.size() == 0) {
                resultMsg = "false: No files uploaded.";
                return resultMsg.getBytes();
            }

            Iterator<DiskFileItem> it = items.iterator();
            while (it.hasNext()) {
                DiskFileItem item = it.next();
                if (item.isFormField())
                    continue;
                String fname = item.getName();
                // FilenameUtils.getName drops any directory part that a browser sent with the
                // name, for example "C:\docs\a.txt" becomes "a.txt".
                fname = FilenameUtils.getName(fname);
                File uploadedFile = new File(uploadFolder + "/" + fname);
                int i = 1;
                if (!replaceExistFile) {
                    // Without replace, the name gets a counter: if "a.txt" exists it tries
                    // "a.txt_1", then "a.txt_2", and so on until a free name is found.
                    while (uploadedFile.exists()) {
                        uploadedFile = new File(uploadFolder + "/" + fname + "_" + i);
                        i++;
                    }
                } else {
                    if (uploadedFile.exists())
                        if (!uploadedFile.delete())
                            throw new Exception("The file already exists and can't be replaced!");
                }
                LAST_FILE = uploadedFile.getAbsolutePath();
                item.write(uploadedFile);
            }
            resultMsg = "true";
        } catch (Exception e) {
            // Any failure, including the size limit being exceeded during parsing, closes the
            // request body before the failure message is built.
            req.getRequestBody().close();
            resultMsg = "false: File uploaded failed: " + ErrorMessageUtil.getErrorMessage(e);
        } finally {
            // The listener runs only when every part was saved; its return value, or its error
            // text, replaces "true".
            if (caller != null)
                if ("true".equals(resultMsg))
                    try {
                        resultMsg = caller.doAfterUploaded();
                    } catch (Exception e) {
                        resultMsg = ErrorMessageUtil.getErrorMessage(e);
                    }
            // Set in finally so that pollers see completion on failure as well as on success.
            isFinished = true;
        }
        return resultMsg.getBytes();
    }

    /**
     * While an upload runs this returns "NN% finished". Once the upload is finished it returns the
     * final message exactly once and resets the state, so the next poll gives "0% finished".
     */
    public static byte[] getProgress() {
        if (isFinished) {
            isFinished = false;
            progress = 0;
            String tmp = resultMsg;
            resultMsg = "";
            return tmp.getBytes();
        }
        return (progress + "% finished").getBytes();
    }
    
    public static String getLastUploadFile() {
        return LAST_FILE;
    }
    
    /**
     * isBase64 selects the single-body upload over multipart. Both paths get replaceExistFile
     * false. This always answers "true", and the outcome is read later from
     * getHTML5UploadStatus().
     */
    public static byte[] html5Upload(Context c, HttpExchange req, String uploadFolder, boolean isBase64, FileUploadListener caller, boolean replaceExistFile) throws IOException{
        if(isBase64)
            base64Upload(c,req,uploadFolder, false);
        else
            binaryUpload(c,req,uploadFolder, false);
        // As in uploadFile, the listener runs only after a successful upload.
        if (caller != null && "true".equals(HTML5_UPLOAD_STATUS))
            try {
                HTML5_UPLOAD_STATUS = caller.doAfterUploaded();
            } catch (Exception e) {
                HTML5_UPLOAD_STATUS = ErrorMessageUtil.getErrorMessage(e);
            }
       return "true".getBytes();
    }
    
    /**
     * Empty while an upload runs and after it has been read. Otherwise it holds "true", "false:
     * reason", or the listener's result.
     */
    private static volatile String HTML5_UPLOAD_STATUS = "";
    /**
     * The status is read and then cleared, so a second call returns empty bytes until another
     * upload sets it.
     */
    public static byte[] getHTML5UploadStatus(Context c, HttpExchange req) throws IOException{
        String tmp = HTML5_UPLOAD_STATUS;
        HTML5_UPLOAD_STATUS = "";
        return tmp.getBytes();
    }
    
    /**
     * Works like uploadFile but has no progress listener and returns nothing; the outcome is left
     * only in HTML5_UPLOAD_STATUS. Part names are URL-decoded before the path is stripped, so
     * "my%20file.txt" is saved as "my file.txt".
     */
    public static void binaryUpload(Context c, HttpExchange req,
            String uploadFolder, boolean replaceExistFile)
            throws IOException {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        factory.setSizeThreshold(THRESHOLD_SIZE);
        ServletFileUpload upload = new ServletFileUpload(factory);

        long fileSizeMax = getMaxSize(c);
        upload.setSizeMax(fileSizeMax); // max size to allow user to upload;

        HTML5_UPLOAD_STATUS = "";

        try {
            ServletRequestContext ctx = new ServletRequestContext(new Request(req));
            @SuppressWarnings("unchecked")
            List<DiskFileItem> items = upload.parseRequest(ctx);
            if (items == null || items.size() == 0) {
                HTML5_UPLOAD_STATUS = "false: No files uploaded.";
                return;
            }

            Iterator<DiskFileItem> it = items.iterator();
            while (it.hasNext()) {
                DiskFileItem item = it.next();
                if (item.isFormField())
                    continue;
                String fname = item.getName();
                fname = FilenameUtils.getName(URLDecoder.decode(fname));
                File uploadedFile = new File(uploadFolder + "/" + fname);
                int i = 1;
                if (!replaceExistFile) {
                    while (uploadedFile.exists()) {
                        uploadedFile = new File(uploadFolder + "/" + fname + "_" + i);
                        i++;
                    }
                } else {
                    if (uploadedFile.exists())
                        if (!uploadedFile.delete())
                            throw new Exception("The file already exists and can't be replaced!");
                }
                LAST_FILE = uploadedFile.getAbsolutePath();
                item.write(uploadedFile);
            }
            HTML5_UPLOAD_STATUS = "true";
        } catch (Exception e) {
            req.getRequestBody().close();
            HTML5_UPLOAD_STATUS = "false: File uploaded failed: "
                    + ErrorMessageUtil.getErrorMessage(e);
        }
    }

    /**
     * Treats the whole request body as one file. Its name comes from the UP-FILENAME header,
     * URL-decoded and stripped of any path.
     */
    public static void base64Upload(Context c, HttpExchange req,
            String uploadFolder, boolean replaceExistFile) {
        HTML5_UPLOAD_STATUS = "";

        String query = req.getRequestURI().getRawQuery();
        String byFileReader = RequestUtil
                .getParameter(query, "byFileReader");

        String fname = FilenameUtils.getName(URLDecoder.decode(req.getRequestHeaders()
                .getFirst("UP-FILENAME")));

        InputStream in = null;
        // The query parameter byFileReader=true means the body is base64 text, which is decoded
        // while it streams. Any other value means the bytes are copied as they are.
        if ("true".equals(byFileReader)) {
            in = new Base64InputStream(req.getRequestBody());
        } else
            in = req.getRequestBody();
        
        File uploadedFile = new File(uploadFolder + "/" + fname);
        int i = 1;
        // Uses the same "_1", "_2" suffix rule as the multipart uploads.
        if (!replaceExistFile) {
            while (uploadedFile.exists()) {
                uploadedFile = new File(uploadFolder + "/" + fname + "_"
                        + i);
                i++;
            }
        } else {
            if (uploadedFile.exists()) {
                if (!uploadedFile.delete()) {
                    HTML5_UPLOAD_STATUS = "false: The file already exists and can't be replaced!";
                }
            }
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(uploadedFile));
            
            // The count is the number of bytes written after any base64 decoding. The UP-SIZE
            // header is only logged next to it and is not checked.
            long copiedCount = IOUtils.copy(in, out);
            Log.v("RWD", "copied: " + copiedCount + " total: " + req.getRequestHeaders()
                .getFirst("UP-SIZE"));

            out.flush();
            out.close();

            HTML5_UPLOAD_STATUS = "true";
        } catch (Exception e) {
            IOUtils.closeQuietly(out);
            HTML5_UPLOAD_STATUS = "false: Upload file " + fname + " failed: "
                    + ErrorMessageUtil.getErrorMessage(e);
        }
    }

    /**
     * Returns null unless external storage is mounted. The trailing slash lets callers append
     * relative names directly.
     */
    public static String getAppDir() {
        String ret = null;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File cardDir = Environment.getExternalStorageDirectory();
            if (cardDir != null)
                ret = cardDir.getAbsolutePath() + "/AndroidDesktop/";
        }
        return ret;
    }

    /**
     * Returns null when there is no app folder. The File is not created here.
     */
    public static File getWallPaperFolder() {
        String folder = getAppDir();

        if (folder == null)
            return null;

        File wpDir = new File(folder + "WallPaper/");
        return wpDir;
    }

    /**
     * Path of the saved desktop wallpaper, null without external storage. ImageUtil.saveWallpaper
     * writes to it.
     */
    public static File getDesktopFile() {
        String folder = getAppDir();

        if (folder == null)
            return null;

        File wpDir = new File(folder + "WallPaper/desktop.jpg");
        return wpDir;
    }
}
