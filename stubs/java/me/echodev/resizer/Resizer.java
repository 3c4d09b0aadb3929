// Stand-in for the Resizer library (me.echodev:resizer, not served by Maven Central): scales an image down so its
// longer side is the target length and writes it as <output dir>/<file name><format>. Only the members the app calls.
package me.echodev.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Resizer {
    private int mTargetLength = 1080;
    private int mQuality = 80;
    private String mFormat = ".jpg";
    private String mFileName;
    private String mDirPath;
    private File mSource;

    public Resizer(Context context) {
    }

    public Resizer setTargetLength(int targetLength) {
        mTargetLength = Math.max(1, targetLength);
        return this;
    }

    public Resizer setQuality(int quality) {
        mQuality = quality;
        return this;
    }

    /** The extension with its dot, e.g. ".png"; png stays png, everything else is written as jpeg. */
    public Resizer setOutputFormat(String format) {
        mFormat = format;
        return this;
    }

    public Resizer setOutputFilename(String fileName) {
        mFileName = fileName;
        return this;
    }

    public Resizer setOutputDirPath(String dirPath) {
        mDirPath = dirPath;
        return this;
    }

    public Resizer setSourceImage(File source) {
        mSource = source;
        return this;
    }

    public File getResizedFile() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(mSource.getAbsolutePath());
        if (bitmap == null) throw new IOException("Not an image: " + mSource);
        float scale = Math.min(1f, (float) mTargetLength / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File dir = new File(mDirPath);
        dir.mkdirs();
        File out = new File(dir, (mFileName != null ? mFileName : mSource.getName()) + mFormat);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            boolean png = mFormat.equalsIgnoreCase(".png");
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, mQuality, stream);
        }
        return out;
    }
}
