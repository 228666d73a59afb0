/*
 * Reads image dimensions with a bounds-only decode, then decodes images with subsampling for a
 * wallpaper, a thumbnail or a contact photo, and saves wallpaper streams. Each decoder catches
 * exceptions and OutOfMemoryError and returns null instead. A size of -1 means the image is
 * unreadable.
 */
package net.galletor.httpserver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.galletor.rmcommon.ErrorMessageUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ImageUtil {
    /**
     * Opens the file and delegates to the stream version. A file that cannot be opened leaves {-1,
     * -1}.
     */
    public static int[] getImageSize(String filepath){
        int[] wh = new int[]{-1,-1};
        InputStream is = null;
        try {
            is = new FileInputStream(filepath);
            wh = getImageSize(is);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        } finally {
            IOUtils.closeQuietly(is);
        }
        return wh;
    }

    public static int[] getImageSize(InputStream is) {
        int[] wh = new int[] { -1, -1 };
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Only the header is parsed, so no pixel memory is allocated. For data that is not an
            // image, BitmapFactory reports -1 for width and height.
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, newOpts);
            wh[0] = newOpts.outWidth;
            wh[1] = newOpts.outHeight;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return wh;
    }

    /**
     * Decodes an image scaled down toward the wallpaper size the platform wants, using 1024x768
     * when it reports none.
     */
    public static Bitmap createBitmapByScale(Context c, String imgFile) {
        Bitmap bitmap = null;

        int destW = c.getWallpaperDesiredMinimumWidth();
        int destH = c.getWallpaperDesiredMinimumHeight();
        if (destW <= 0)
            destW = 1024;
        try {
            if (destH <= 0)
                destH = 768;

            int[] wh = getImageSize(imgFile);
            if (wh[0] == -1 || wh[1] == -1)
                return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Takes the smaller ratio so neither side falls below the target. A 3000x2000 image
            // with a 1024x768 target gives min(2, 2) = 2. An image smaller than the target gives
            // 0, which the decoder treats as no subsampling.
            opts.inSampleSize = Math.min(wh[0] / destW, wh[1] / destH);
            InputStream in = new FileInputStream(imgFile);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    public static Bitmap createThumbNail(String imgFile) {
        Bitmap bitmap = null;
        BufferedInputStream bufInStrm = null;
        try {
            int[] wh = getImageSize(imgFile);
            if (wh[0] == -1 || wh[1] == -1)
                return null;

            bufInStrm = new BufferedInputStream(
                    new FileInputStream(imgFile));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Aims at about 80x60. An 800x600 image gives 10 and decodes to 80x60, while 1600x600
            // gives min(20, 10) = 10 and decodes to 160x60.
            opts.inSampleSize = Math.min(wh[0] / 80, wh[1] / 60);
            bitmap = BitmapFactory.decodeStream(bufInStrm, null, opts);
        } catch (Exception e) {
            Log.e("RWD", "createThumbNail", e);
        } catch (OutOfMemoryError e) {
            Log.e("RWD", "createThumbNail", e);
        } finally {
            IOUtils.closeQuietly(bufInStrm);
        }
        return bitmap;
    }

    /**
     * The stream must be positioned at the image and support reset back to that point, because the
     * size pass consumes it before the real decode.
     */
    public static Bitmap createContactPhotoIcon(Context c, InputStream is) {
        Bitmap bitmap = null;

        try {
            int[] wh = getImageSize(is);
            is.reset();
            if (wh[0] == -1 || wh[1] == -1)
                return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes near 24 pixels and then forces 16x16 without keeping the aspect ratio. A
            // 96x96 image is sampled by 4 to 24x24, then scaled to 16x16.
            opts.inSampleSize = Math.min(wh[0] / 24, wh[1] / 24);
            Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
            if (bm.getHeight() > 16) {
                bm = Bitmap.createScaledBitmap(bm, 16, 16, false);
            }
            bitmap = bm;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Follows the same steps as createContactPhotoIcon, but samples toward 48 pixels and caps the
     * result at 48x48.
     */
    public static Bitmap createContactPhoto(Context c, InputStream is) {
        Bitmap bitmap = null;

        try {
            int[] wh = getImageSize(is);
            is.reset();
            if (wh[0] == -1 || wh[1] == -1)
                return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = Math.min(wh[0] / 48, wh[1] / 48);
            Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
            if (bm.getHeight() > 48) {
                bm = Bitmap.createScaledBitmap(bm, 48, 48, false);
            }
            bitmap = bm;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Returns true only after the whole stream has been copied to the desktop file.
     * FileUtils.openOutputStream creates missing parent folders. The result is false when there is
     * no external storage or when a write fails. The input stream is left open.
     */
    public static boolean saveWallpaper(InputStream in) {
        try {
            File f = FileUtil.getDesktopFile();
            if (f != null) {
                OutputStream out = FileUtils.openOutputStream(f);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("RWD", ErrorMessageUtil.getErrorMessage(e));
        }

        return false;
    }

}
