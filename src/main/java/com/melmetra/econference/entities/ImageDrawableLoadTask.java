package com.melmetra.econference.entities;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a drawable from an image URL on a background thread.
 */

public class ImageDrawableLoadTask extends AsyncTask<String, Integer, Drawable>
{
    /**
     * Downloads the image at the given URL and returns it as a drawable,
     * or null if it could not be loaded.
     */
    @Override
    protected Drawable doInBackground(String... params)
    {
        // Any IOException, a malformed URL included, is printed and the task yields null, so the
        // result must be checked for null.
        try
        {
            //Set the Url of image.
            URL imageUrl = new URL(params[0]);
            InputStream instream = (InputStream) imageUrl.getContent();

            //Get the drawable from the url.
            Drawable image = Drawable.createFromStream(instream,
                    params[0]);
            instream.close();
            return image;
        }
        catch (IOException e)
        {
            //Exception handle here.
            e.printStackTrace();
        }
        // This line is reached only when loading threw an IOException.
        return null;
    }
}
