package app.challenge;

import app.util.StringDecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    public ImageView imageView;
    public Map<String,Bitmap> bitmapCache;


    public BitmapLoadTask(ImageView imageView, Map<String,Bitmap> bitmapCache) {
        this.imageView = imageView;
        this.bitmapCache = bitmapCache;
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        String url = urls[0];
        if(bitmapCache == null)
            bitmapCache = new HashMap<String,Bitmap>();
        if(bitmapCache.containsKey(url))
            return bitmapCache.get(url);
        try (InputStream inputStream = new URL(url).openStream()) {   // Download Bitmap
            bitmap = BitmapFactory.decodeStream(inputStream);
            if(bitmap != null)
                bitmapCache.put(url,bitmap);
        } catch (Exception e) {
            SdkClient.INSTANCE.logInfo((new StringBuilder()).append(StringDecoder.decode("", 4))
                    .append(url)
                    .append(StringDecoder.decode("", 41))
                    .append(e.getMessage()).toString());
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
