/*
 * Shares one or more image files through the system chooser, started from an Activity. showShare
 * first copies any file under the app's internal files directory into a tempshare folder in the
 * external cache. It then builds a send intent with file Uris and a MIME type taken from the
 * extensions, and starts the chooser with CHOOSER_REQUEST. The host Activity must pass its
 * onActivityResult calls here, where the temporary folder is deleted once the chooser returns.
 */
package com.telvalia.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Share
{
	public static final int CHOOSER_REQUEST = 123;
	
	/**
	 * TYPES and SUBTYPES are parallel arrays: index i pairs a type with a subtype, so "png" maps
	 * to image/png.
	 */
	private static final String[] TYPES = {"image", "image", "image", "image"};
    private static final String[] SUBTYPES = {"jpg", "jpeg", "png", "gif"};
    private static final String[] DEFAULT_TYPE = {"application", "*"};

	private Context context;
	
	public Share(Context context)
	{
		this.context = context;
	}
	
	public void showShare(String title, String image_path)
	{
		String[] images = {image_path};
		showShare(title, images);
	}
	
	/**
	 * Expects at least one path, since an empty array makes newImages[0] throw. The context must
	 * be an Activity for the cast below.
	 */
	public void showShare(String title, String[] images_path)
	{
		Intent shareIntent = new Intent();
		String[] fType = null;
		String[] newImages = makeTempImage(images_path);

		if(newImages.length > 1)
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();
            for(int i=0;i<newImages.length;i++)
			{
                uris.add(Uri.fromFile(new File(newImages[i])));
				String[] newType = getShareType(Uri.fromFile(new File(newImages[i])));
                if(fType != null && (!newType[0].equals(fType[0]) || !newType[1].equals(fType[1])))
				{
                    fType = new String[2];
					fType[0] = DEFAULT_TYPE[0];
					fType[1] = DEFAULT_TYPE[1];
                }
				else
				{
					fType = newType;
				}
            }
			
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			
		}
		else
		{
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(newImages[0])));
			fType = getShareType(Uri.fromFile(new File(newImages[0])));
		}

		// Lets the receiving app read the shared Uris.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType(fType[0] + "/" + fType[1]);
		
		Helper.logMessage("Share", newImages[0]);
		Helper.logMessage("Share", fType[0] + "/" + fType[1]);
		
		((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, title), CHOOSER_REQUEST);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == CHOOSER_REQUEST)
		{
			// resultCode is ignored, so the copies are removed whether or not anything was shared.
			File tempFolder = new File(context.getExternalCacheDir().toString() + File.separator + "tempshare");
			if(tempFolder.exists())
			{
				String[] files = tempFolder.list();
				// The files are deleted first because File.delete removes a directory only when it
				// is empty.
				for(int i=0;i<files.length;i++)
				{
					File thisFile = new File(tempFolder, files[i]);
					thisFile.delete();
				}
				
				tempFolder.delete();
			}
		}
	}

	private String[] makeTempImage(String[] images)
	{
		for(int i=0;i<images.length;i++)
		{
			// Paths under getFilesDir() are private to this app, so they are replaced by a copy in
			// the external cache. Other paths pass through unchanged, and the caller's array is
			// changed in place.
			if(images[i].contains(context.getFilesDir().toString()))
			{
				Bitmap localBitmap = BitmapFactory.decodeFile(images[i]);
				String filename = new File(images[i]).getName();
				File tempFolder = new File(context.getExternalCacheDir().toString() + File.separator + "tempshare");
				if(!tempFolder.exists())
				{
					tempFolder.mkdir();
				}
				
				// Helper's file methods take names under getFilesDir(), so the copy is written here. As
				// there, a picture that fails to decode or write is logged and skipped.
				try
				{
					FileOutputStream copy = new FileOutputStream(new File(tempFolder, filename));
					// The copy is JPEG at quality 100 under the original file name, so the type
					// later read from its extension follows that name.
					localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, copy);
					copy.close();
				}
				catch(Exception e)
				{
					Helper.logMessage("Share", e.getMessage());
				}
				images[i] = tempFolder + File.separator + filename;
			}
		}
		
		return images;
	}

	// Maps the file extension to a {type, subtype} pair, falling back to DEFAULT_TYPE
	private String[] getShareType(Uri uri)
	{
		// Checks the whole Uri string, so any dot anywhere in the path lets the extension lookup
		// run.
		if(uri.toString().indexOf(".") == -1) return DEFAULT_TYPE;

		String suffix = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		Helper.logMessage("Share", "suffix: " + suffix);

		for(int i=0;i<SUBTYPES.length;i++)
		{
			// Matching ignores case, so "a.jpeg" gives {"image","jpeg"}.
			if(suffix.equalsIgnoreCase(SUBTYPES[i]))
			{
				return new String[]{TYPES[i], SUBTYPES[i]};
			}
		}

		return DEFAULT_TYPE;
	}
}
