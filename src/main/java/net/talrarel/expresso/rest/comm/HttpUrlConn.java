/*
 * Downloads an image from a URL on a background thread, decodes it into a Bitmap and passes it to
 * the callback on the UI thread, optionally behind a loading dialog. Callers set the context,
 * dialog flag and callback before execute, and only the first URL argument is used. A failed
 * download or undecodable data leads to no callback call, though the dialog is still dismissed.
 */
package net.talrarel.expresso.rest.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.talrarel.expresso.util.LoadingDialog;

@SuppressWarnings("deprecation")
public class HttpUrlConn extends AsyncTask<String, Void, Bitmap> {
    /**
     * Package-private, so classes in this package can set it directly. It must be set whenever a
     * bitmap may arrive, because onPostExecute calls it for every non-null result.
     */
    GetUrlImageCallBack callBack;
    boolean useProgressDialog = false;
    LoadingDialog dialog;
    Context context;

    @Override
    protected void onPreExecute() {
        if(useProgressDialog) {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        URL text;
        InputStream is = null;
        BufferedInputStream bis = null;
        Bitmap bm = null;

        try {
            text = new URL(urls[0]);
            HttpURLConnection conn = (HttpURLConnection) text.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            // BitmapFactory returns null when the bytes are not a decodable image, and that null
            // reaches onPostExecute the same way a failure does.
            bm = BitmapFactory.decodeStream(bis); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closing runs on success and failure alike. The toast below appears only if a close
            // throws, not when the connection or download fails.
            try {
                if(is != null) {
                    is.close();
                }
                if(bis != null){
                    bis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The toast needs a looper, so it is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "네트워크 연결을 확인해주세요.", Toast.LENGTH_SHORT).show());
            }
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(result != null) {
            callBack.onResult(result);
        }

        if(useProgressDialog) {
            dialog.dismiss();
        }
    }

    public void setUseProgressDialog(boolean isUse) {
        useProgressDialog = isUse;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    
    public interface GetUrlImageCallBack {
        void onResult(Bitmap bm);
    }
    
    public void setCallBack(GetUrlImageCallBack callBack) {
        this.callBack = callBack;
    }
}
