/*
 * Builds full image URLs from stored picture paths and saves a downloaded bitmap into the device
 * gallery. Downloading runs through HttpUrlConn, and its callback writes a JPEG under
 * DCIM/expresso, reports the outcome in a toast and asks the media scanner to index the file.
 */
package net.talrarel.expresso.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talrarel.expresso.rest.comm.HttpUrlConn;

public class ImageUtil {
	
	
	
	

	
	
	/**
	 * null or empty gives ""; any path containing "http" is returned unchanged; anything else is
	 * appended to the server base URL.
	 */
	public static String getProfilePath(String picPath){
		
		
		
		if(picPath != null && !picPath.equals("")){
			
			if(picPath.contains("http")){
				return picPath;
			}else{
				return net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/ExpressoUpload/") + picPath;
			}
		}else{
			return "";
		}
		
	}

	
	/**
	 * Returns at once; the file is written later in onResult, and a null bitmap writes nothing and
	 * shows no toast.
	 */
	public static void ImageDownloadOnAlbum(final Context context, String downUrl) {
		final String targetImageUrl = downUrl;
		HttpUrlConn connectionPop = new HttpUrlConn();
		connectionPop.setContext(context);
		connectionPop.setUseProgressDialog(true);
		connectionPop.setCallBack(new HttpUrlConn.GetUrlImageCallBack() {
			@Override
			public void onResult(Bitmap src) {
				if (src != null) {
					String full_image_url;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap originalBm = src;
					
					full_image_url = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/expresso";

					File directory = new File(full_image_url);
					// The current time in milliseconds names the file, so repeated saves create
					// separate files.
					File tempFile = new File(full_image_url + "/exp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

					try {

						if (!directory.exists()) {
							// mkdir creates only the last directory level, which is enough because
							// DCIM already exists.
							directory.mkdir();
						}
						FileOutputStream fos = new FileOutputStream(tempFile);
						try {
							originalBm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
						} finally {
							// Closing in finally releases the stream even when compress or flush
							// throws.
							fos.close();
						}

						Toast.makeText(context, "이미지 저장 성공! 갤러리를 확인해주세요!", Toast.LENGTH_LONG).show();
						// Without this broadcast the gallery may not show the new file until its
						// next scan.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(Uri.fromFile(tempFile));
						context.sendBroadcast(mediaScanIntent);
					} catch (FileNotFoundException e) {
						Toast.makeText(context, "Error : 이미지 저장 실패", Toast.LENGTH_LONG).show();
						Log.i("MM", "Image Download : FileNotFoundException Directory Path" + directory.getAbsolutePath());
						Log.i("MM", "Image Download : FileNotFoundException Image Path" +tempFile.getAbsolutePath());

					} catch (IOException e) {
						Toast.makeText(context, "Error : 이미지 저장 실패", Toast.LENGTH_LONG).show();
						Log.i("MM", "Image Download : IOException");
					}
				}
			}
		});
		connectionPop.execute(targetImageUrl);
	}


}
