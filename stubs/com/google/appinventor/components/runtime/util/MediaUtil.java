// Stand-in for the App Inventor runtime, which no registry serves: loads the picture that a media
// path names, here a file path.
package com.google.appinventor.components.runtime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.google.appinventor.components.runtime.Form;

import java.io.File;
import java.io.IOException;

public final class MediaUtil
{
    private MediaUtil()
    {
    }

    /**
     * Reads only a plain file path, unlike App Inventor, which also resolves assets, content and
     * web addresses. A missing or unreadable file throws IOException.
     */
    public static BitmapDrawable getBitmapDrawable(final Form form, final String mediaPath) throws IOException
    {
        // Robolectric's decodeFile leaves an empty file where the path names none
        final Bitmap bitmap = mediaPath == null || !new File(mediaPath).isFile() ? null
                : BitmapFactory.decodeFile(mediaPath);

        if (bitmap == null)
        {
            throw new IOException("Unable to load " + mediaPath);
        }
        return new BitmapDrawable(form.getResources(), bitmap);
    }
}
