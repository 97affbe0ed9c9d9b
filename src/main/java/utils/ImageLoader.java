/*
 * Shows an image from a URI in an ImageView through the library's shared loader. The first call
 * sets up that loader with the app configuration. Every call uses list display options that pass
 * the same placeholder resource for all three image slots.
 */
package utils;

import android.widget.ImageView;

import base.BaseApplication;

import com.sinata.smarttravelprovider.R;

import config.Config;

public class ImageLoader {

    private static com.nostra13.universalimageloader.core.ImageLoader imgloader;

    public ImageLoader(){

    }


    public static void downLoadAndDisplayImageInList(String uri, ImageView imageView) {
        if(imgloader==null){
            imgloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            imgloader.init(Config.createInstance(BaseApplication.getApp()).getImageLoaderConfiguration());
        }

        imgloader.displayImage(uri,imageView, Config.createInstance(BaseApplication.getApp()).getListDisplayImageOptions(R.mipmap.test_default,R.mipmap.test_default,R.mipmap.test_default));
    }
}
