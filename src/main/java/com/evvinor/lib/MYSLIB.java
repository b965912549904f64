/*
 * Static helpers shared across the app: SHA-1 hashing to lowercase hex, a check for an active
 * Wi-Fi, mobile or WiMAX connection, reading image dimensions without decoding pixels, loading,
 * rotating, scaling and saving bitmaps, and deleting files or content-provider rows. The methods
 * are independent of each other and keep no state except a static error code that starts at
 * ERR_NONE. Many of them catch exceptions and report failure through a null, false or 0 result
 * instead of throwing.
 */
package com.evvinor.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MYSLIB {

	public static final int NO_VALUE = -99999;
	/**
	 * Single-bit flags (1, 2, 4, up to 64), so they can be OR-ed together; TOP | LEFT is 3, and
	 * each flag is tested with a bitwise AND.
	 */
	public static final int TOP = (1 << 0);
	public static final int LEFT = (1 << 1);
	public static final int RIGHT = (1 << 2);
	public static final int BOTTOM = (1 << 3);
	public static final int HCENTER = (1 << 4);
	public static final int VCENTER = (1 << 5);
	public static final int PARSE = (1 << 6);

	public MYSLIB() {
	}

	private static byte ERR_NONE = 0x00;
	/**
	 * Static, so one error code is shared by every instance, and GetErrorCode reads it through an
	 * instance.
	 */
	private static byte m_nErrorCode = ERR_NONE;

	public byte GetErrorCode() {
		return m_nErrorCode;
	}
	
	/**
	 * Hashes the text's ISO-8859-1 bytes; that charset uses one byte per character, so
	 * text.length() is also the byte count passed to update. SHA-1 gives a 20-byte digest,
	 * returned as 40 hex characters. A null text throws NullPointerException.
	 */
	public static String encrypt_sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
		MessageDigest md = MessageDigest.getInstance("SHA-1"); 
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
    }
     
    /**
     * Writes two lowercase hex digits per byte, high nibble first, so n bytes give 2n characters.
     */
    private static String convertToHex(byte[] data) {
	    StringBuilder buf = new StringBuilder();
	    for (byte element : data) {
		    // The >>> and & 0x0F keep the nibble in 0..15 even for negative bytes: byte -1 gives
		    // 15 twice, "ff"; byte 0x3C gives 3 then 12, "3c".
		    int halfbyte = (element >>> 4) & 0x0F;
		    int two_halfs = 0;
		    // two_halfs is 0 at the first loop test and 1 at the second, so the body runs exactly
		    // twice, first for the high nibble and then for the low one.
		    do {
		        buf.append((0 <= halfbyte) && (halfbyte <= 9) ? 
		                (char) ('0' + halfbyte) :
		                (char) ('a' + (halfbyte - 10)));
		        halfbyte = element & 0x0F;
		    } while(two_halfs++ < 1);
	    }
	    return buf.toString();
    }
    
	/**
	 * True only when the active network is connected and is Wi-Fi, mobile or WiMAX; any other
	 * type, no active network, or an exception gives false.
	 */
	public static boolean checkNetworkAvailable(Context context) {
		boolean bNet = false;
		
		ConnectivityManager conn_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	try{
	    	NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
	    	if(network_info != null && network_info.isConnected() == true) {
	    		if( network_info.getType() == ConnectivityManager.TYPE_WIFI) {
	    			bNet = true;
	    		} else if( network_info.getType() == ConnectivityManager.TYPE_MOBILE) {
	    			bNet = true;
	    		}
	    		else if( network_info.getType() == ConnectivityManager.TYPE_WIMAX) {
	    			bNet = true;
	    		}
	    	} else {
	    		bNet = false;
	    	}
    	} catch (Exception e) {
    		Log.d("HttpRequester", e.getMessage());
    	}
    	
    	return bNet;
	}
	
	public static int getBitmapOfWidth(String fileName) {
	    int width = 0;
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Decodes only the header, so no pixel memory is allocated and no bitmap is returned;
	        // only outWidth and outHeight are filled in.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        return options.outWidth;
	    } catch (Exception e) {
	    }
	    // Reached only if an exception is thrown above.
	    return width;
	} 
	
	public static int getBitmapOfHeight(String fileName) {
	    int height = 0;
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        return options.outHeight;
	    } catch (Exception e) {
	    }
	    return height;
	} 
	
	/**
	 * Returns null when the path does not exist or decoding throws; decodeFile itself also returns
	 * null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromFile(String p_path) {
		Bitmap myBitmap = null;
		File imgFile = new  File(p_path);
		if(imgFile.exists())
		{
			try {
				myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myBitmap;
	}
	
	/**
	 * Same as the one-argument version, but decodes with the caller's options, such as a sample
	 * size.
	 */
	public static Bitmap getBitmapFromFile(String p_path, BitmapFactory.Options p_bo) {
		Bitmap myBitmap = null;
		File imgFile = new  File(p_path);
		if(imgFile.exists())
		{
			try {
				myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), p_bo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myBitmap;
	}
	
	/**
	 * Returns false for a null bitmap, when compress reports a failure, or on any I/O or compression
	 * exception.
	 */
	public static boolean SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, boolean bPNG) {  
		boolean bSucc = false;

		if (bitmap == null) {
			return bSucc;
		}
		
		File fileItem = new File(strFilePath);  
		OutputStream outStream = null;  

		try {  
			// getParentFile is null for a bare file name, which throws here and makes the method
			// return false; mkdirs creates any missing parent directories.
			fileItem.getParentFile().mkdirs();  
			fileItem.createNewFile();  
			// Opening the stream truncates any existing file at this path.
			outStream = new FileOutputStream(fileItem);  
			
			if ( bPNG ) {
				// Quality 100 matters only for JPEG; PNG is lossless and ignores it.
				bSucc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);  
			}
			else {
				bSucc = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);  
			}
			 
			outStream.flush();
			// bSucc holds what compress reported, if compress and flush threw nothing; the stream
			// is closed in finally either way.
		} 
		catch (Exception e) {  
			e.printStackTrace(); 
			bSucc = false;
		}
		finally {  
			if(outStream != null) {  
				try {  
					outStream.close();  
				} catch (IOException exp) {  
					exp.printStackTrace();  
				}   
			}   
		}   
		return bSucc;
	}
	
	public static int getBitmapOfWidth(byte[] b) {
	    int width = 0;
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        // A null array throws at b.length, and the method returns 0.
	        BitmapFactory.decodeByteArray(b, 0, b.length, options);
	        return options.outWidth;
	    } catch (Exception e) {
	    }
	    return width;
	} 
	
	public static int getBitmapOfHeight(byte[] b) {
	    int height = 0;
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(b, 0, b.length , options);
	        return options.outHeight;
	    } catch (Exception e) {
	    }
	    return height;
	} 
	
	public static int DeleteMediaStore(Activity act, Uri p_uri) {
		// Returns the number of rows the content resolver reports deleted for the URI, with no
		// selection.
		return act.getContentResolver().delete(p_uri, null, null);
	}
	
	/**
	 * Returns true whenever the file existed, whatever delete itself returned.
	 */
	public static boolean DeleteFile(String p_path) {
		File f = new File(p_path);
		if(f.exists()) {
			f.delete();
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 *  Decodes the given drawable resource into a purgeable bitmap.
	 *  @return Bitmap, or null on failure
	 */
	public static Bitmap create_image(Context context, int iLogo) {
		Bitmap default_img = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Allows the system to reclaim the decoded pixel memory when memory runs low.
			option.inPurgeable = true;
			default_img = BitmapFactory.decodeResource(context.getResources(),
					iLogo, option);

		} catch (RuntimeException run_e) {
			run_e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return default_img;
	}
	
	//convert image
	public static Bitmap create_Image(Bitmap p_bmp, float nRotate, float nZoomX, float nZoomY) {
		// A zero zoom is treated as 1, so a factor of 0 never collapses the result; negative
		// factors pass through and mirror the image.
		if(nZoomX == 0) {
			nZoomX = 1;
		}
		
		if(nZoomY == 0) {
			nZoomY = 1;
		}
		Bitmap resizedBitmap = null;
		if (p_bmp == null) {
			return resizedBitmap;
		}

		Bitmap bmpOrg = p_bmp;

        try {
	        int nWidth = bmpOrg.getWidth();  
	        int nHeight = bmpOrg.getHeight();  
	        
	        Matrix matrix = new Matrix();  
	        // Rotation is applied first, then scaling in the rotated frame. Example: a 100x50
	        // bitmap with nRotate 90, nZoomX 2 and nZoomY 1 rotates to 50x100 and then scales to
	        // 100x100.
	        matrix.postRotate(nRotate);  
	        matrix.postScale(nZoomX, nZoomY);
	        // The whole source is used, and filtering smooths the resampled pixels.
	        resizedBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, nWidth, nHeight, matrix, true);  
	        
        }
        catch (Exception e) {
        	e.printStackTrace();
        	Log.d("Conform!", "Convert image is failed!");
        }
        return resizedBitmap;
	}
}
