/*
 * Static helpers that turn a Drawable into a Bitmap, read the app's own icon resource id and
 * label, and store or read bitmaps in a private app directory. saveBitmapToDir returns the
 * directory it wrote into, which is the path loadBitmap expects along with the same image name,
 * since both build the file name as imageName plus ".jpg". calculateInSampleSize stands alone and
 * picks a power-of-two downscale factor from pixel dimensions.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    /**
     * Returns the drawable's own bitmap when it has one, with no copy made; otherwise renders the
     * drawable into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable)drawable).getBitmap();
            }
        }

        Bitmap bitmap;

        // Drawables with no intrinsic size report zero or less, and createBitmap rejects such
        // sizes, so they get a 1x1 bitmap instead.
        if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so they are set to the whole canvas to make
        // the image fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Looks up this app's own ApplicationInfo and returns its icon resource id, which is 0 when no
     * icon is set, or -1 when the package lookup fails.
     */
    public static int getAppIconRes(Context context) {
        int appIconRes;
        String pkg = context.getPackageName();
        PackageManager mPackageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            appIconRes = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            appIconRes = -1;
        }
        return appIconRes;
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        String appLabel;
        // A labelRes of 0 means the label is a literal string rather than a resource, so the
        // non-localized label is used instead.
        if(stringId == 0){
            appLabel = applicationInfo.nonLocalizedLabel.toString();
        } else {
            appLabel = context.getString(stringId);
        }
        return appLabel;
    }

    // Save bitmap
    public static String saveBitmapToDir(Context context, Bitmap bitmapImage, String imageName){
        // Writes into the app's private "imageDir" directory, which getDir creates if absent; an
        // existing file with the same name is overwritten.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File path = new File(directory,imageName + ".jpg");
        boolean bitmapSaved = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            bitmapSaved = false;
        }finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory, not the file path, so callers pass it back to loadBitmap with the
        // same imageName.
        if(bitmapSaved){
            return directory.getAbsolutePath();
        } else {
            return null;
        }
    }

    // Load bitmap
    public static Bitmap loadBitmap(String path, String imageName){
        /* Return bitmap image */
        Bitmap imgBitmap = null;
        FileInputStream fileInputStream = null;

        try {
            /* Input stream */
            File mediaStorageDir = new File( path,imageName + ".jpg" );
            // Opens path/imageName.jpg; a missing file yields null, and BitmapFactory also yields
            // null when the contents cannot be decoded.
            fileInputStream = new FileInputStream( mediaStorageDir );
            imgBitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imgBitmap = null;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgBitmap;
    }

    /**
     * Example: width 1000 and height 800 give halves 500 and 400; at 1 both pass, so the factor
     * becomes 2, then 400/2 = 200 fails and 2 is returned. If neither side exceeds 250 the loop is
     * skipped and 1 is returned.
     */
    public static int calculateInSampleSize(int width, int height) {
        int inSampleSize = 1;

        if (height > 250 || width > 250) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // halves at or above 250.
            while ((halfHeight / inSampleSize) >= 250
                    && (halfWidth / inSampleSize) >= 250) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
