/*
 * Keeps a folder of ad images on external storage, with one subfolder per media type, and returns
 * them as bitmaps. createCache builds the root and the banner and interstitial subfolders, hides
 * them from media scanners with .nomedia files, and copies the bundled asset files into them. It
 * also sets mediaRoot, so it must run before the lookup and add methods, which build every path
 * from it. getCachedAd returns a named file when it exists, otherwise a random file whose name
 * does not refer to the running app; addAdToCache writes new images into a subfolder.
 */
package com.telvalia.lib.marketing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/** Create a local cache of media content.
 * This class is responsible of storing first content bundled in apps.
 */
public class MediaCache {
  
  /**
   * Supplies the asset manager and the running app's package name.
   */
  private Context context;
  
  /**
   * Root folder of the cache; set only by createCache and null until it runs.
   */
  private File mediaRoot;

  /**
   * Picks which eligible file getCachedAd returns.
   */
  private Random rnd;
  
  /**
   * Appended to the external storage directory to form the on-disk root, and also used as the
   * folder prefix when listing bundled assets.
   */
  public static final String MEDIA_ROOT = "/Android/data/gfb_media";
  //TODO: Document all constants
  public static final String BANNER = "bn";
  /**
   * BANNER and INTERSTITIAL name the two subfolders that createCache builds; the other methods
   * take the same values as mediaType.
   */
  public static final String INTERSTITIAL = "in";
  
  /** Constructor
  * @param context Current context.
  */
  public MediaCache(Context context) {
    this.context = context; 
    rnd = new Random();
  }
  
  /** Create the internal hierarchy inside the app's media
   */
  public void createCache() {
    createCache(BANNER);
    createCache(INTERSTITIAL);
  }
  
  /** 
   * Returns a cached ad
   */
  public Bitmap getNamedCachedAd(String mediaType, String adName) {
    File adFile;
    if (adName != null) {
      // The path is mediaRoot/mediaType/adName; a missing file or a null name gives null, with no
      // random fallback.
      adFile = new File(mediaRoot + File.separator + mediaType + File.separator + adName);
      
      if (adFile.exists()) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes to 32-bit ARGB pixels, which keeps the alpha channel of PNG files.
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(adFile.getAbsolutePath(), o);  
      }        
    } 
    return null;
  }
  
  /** 
   * Returns a cached ad
   */
  public Bitmap getCachedAd(String mediaType) {
    return getCachedAd(mediaType, null);
  }
  
  /** 
   * Returns a cached ad
   */
  public Bitmap getCachedAd(String mediaType, String adName) {
    File adFile;
    // An existing named file wins; otherwise the code falls through to a random pick from the
    // whole subfolder.
    if (adName != null) {
      adFile = new File(mediaRoot + File.separator + mediaType + File.separator + adName);
      
      if (adFile.exists()) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(adFile.getAbsolutePath(), o);  
      }        
    } 
    
    File adDir = new File(mediaRoot + File.separator + mediaType);
    ArrayList<File> validFH;
    
    if (adDir.exists()) {
      validFH = new ArrayList<File>();
      File[] adsFH = adDir.listFiles();
      for (int i = 0; i < adsFH.length; i++) {
        //TODO: A temporary fix to fake try to show a banner of each app.
        String choosedFile = adsFH[i].getName().substring(0, adsFH[i].getName().lastIndexOf("."));
        if (choosedFile.lastIndexOf("_") > -1)
          choosedFile = choosedFile.substring(0, choosedFile.lastIndexOf("_"));
        // Skips files whose stripped name contains the running app's package name, and files whose
        // stripped name is empty, so the app is not shown its own banner.
        if (choosedFile.indexOf(context.getPackageName()) == -1 && choosedFile.length() > 0) {
          validFH.add(adsFH[i]);
        }        
      }
      if (validFH.size() == 0)
        return null;
    } else {
      return null;
    }
    
    // Makes a uniform random choice among the eligible files, so each call may return a different
    // one.
    adFile = validFH.get(rnd.nextInt(validFH.size()));
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
    return BitmapFactory.decodeFile(adFile.getAbsolutePath(), o);
  }

  /** Adds an image to the cache
   * @param banner Banner to add
   * @param name Banner name
   * @param mediaType Media type folder
   */
  public void addAdToCache(Bitmap banner, String name, String mediaType) {
    File imgFile;
    FileOutputStream fichero = null;

    imgFile = new File(mediaRoot + File.separator + mediaType + File.separator + name);
    // An existing file of the same name is left untouched.
    if (!imgFile.exists()) {
      Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
      // The format follows the name: PNG when it ends in .png in any letter case, JPEG otherwise,
      // both at quality 100.
      if (name.substring(name.length() - 4).equalsIgnoreCase(".png"))
        format = Bitmap.CompressFormat.PNG;
      try {
       
          fichero = new FileOutputStream(imgFile.getAbsolutePath()); 
          
          banner.compress(format, 100, fichero);
      } catch (FileNotFoundException e) {
      } finally {
        if (fichero != null)
          try {
            fichero.close();
          } catch (IOException e) {
          }
      }
    }
  }

  private void createCache(String asset) {
    String path;
    File folder;                

    
    // Each call recomputes mediaRoot, so the root check runs again for every asset folder.
    path = Environment.getExternalStorageDirectory() + MEDIA_ROOT;
    mediaRoot = new File(path);
    if (!mediaRoot.exists()) {
      mediaRoot.mkdir();
      // Avoid to show these folders in gallery application
      File nomedia = new File(mediaRoot + File.separator + ".nomedia");
      try {
        // A failure to create the marker is ignored; the folder is still used.
        nomedia.createNewFile();
      } catch (IOException e) {
      }              
    }
    folder = new File(mediaRoot + File.separator + asset);
    if (!folder.exists()) { 
      folder.mkdir();                
      // Avoid to show these folders in gallery application
      File nomedia = new File(folder + File.separator + ".nomedia");
      try {
        nomedia.createNewFile();
      } catch (IOException e) {
      }              
    }
    
    // Create all assets fot provided asset folder
    String[] files = null;

    try {
      // Bundled files are listed under the asset path MEDIA_ROOT/asset, which mirrors the on-disk
      // layout.
      files = context.getAssets().list(MEDIA_ROOT + File.separator + asset);
    } catch (IOException e) {
    }
    
    for (int i = 0; i < files.length; i++) {
      InputStream is = null;
      OutputStream os = null;
      try {
        File fp = new File(mediaRoot + File.separator + asset, files[i]);
        // Files already on disk are kept, so repeated calls copy only the missing ones.
        if (!fp.exists()) {
          is = context.getAssets().open(MEDIA_ROOT + File.separator + asset + File.separator + files[i]);
          os = new FileOutputStream(fp);
          // Copies in 1 KB chunks until read returns -1 at the end of the stream.
          byte[] buffer = new byte[1024];
          while (true) {
            int length = is.read(buffer);
            if (length == -1)
              break;
            os.write(buffer, 0, length);
          }
          
        }
     } catch (IOException e) {
     } finally {
      // Both streams are closed here whether or not the copy succeeded; errors on close are
      // ignored.
      try {
       if (is != null)
        is.close();
       if (os != null)
         os.close();       
      } catch (IOException e) {
      }
     }
    }
  }
}
