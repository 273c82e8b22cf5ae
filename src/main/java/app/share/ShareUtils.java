/*
 * Shares text with an optional image through the system chooser. shareImageUrl shows a loading
 * dialog and, when a URL is given, downloads the image on an AsyncTask. It then dismisses the
 * dialog, calls shareContent and reports to the ShareCallBack; an empty URL shares text only and
 * succeeds at once. shareContent writes a bitmap into the media store to get a content Uri,
 * falling back to plain text if that fails. ShareImageTask returns its result on the main thread
 * through ShareImageCallback.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualazo.android.sdk.listener.ShareCallBack;
import com.qualazo.android.sdk.utils.log.BBTLog;

import java.net.HttpURLConnection;
import java.net.URL;

public class ShareUtils {
    /**
     * With an in-memory bitmap the share starts directly; a null bitmap is reported through
     * callBack.onError and nothing is shared.
     */
    public static void shareImage(Context context, String shareText, Bitmap shareImageBitmap, ShareCallBack callBack) {
        if (shareImageBitmap != null){
            shareContent(context,shareText,shareImageBitmap);
        }else {
            callBack.onError("shareImageBitmap could not be null");
        }
    }

    public static void shareImageUrl(Context context, String shareText, String shareUrl, ShareCallBack callBack) {

        // The dialog is shown before either branch, and each path dismisses it before calling the
        // callback.
        final LoadingDialog loadingDialog = new LoadingDialog(context);

        loadingDialog.show();

        if (TextUtils.isEmpty(shareUrl)){
            shareContent(context,shareText,null);
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            callBack.onSuccess();
        }else {
            // execute runs doInBackground on a worker thread and delivers onPostExecute, and so
            // these callbacks, on the main thread, where touching the dialog and showing a toast
            // are allowed.
            new ShareImageTask(new ShareImageCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    BBTLog.i("分享图片下载成功，开始分享");
                    shareContent(context,shareText,bitmap);
                    callBack.onSuccess();
                }

                @Override
                public void onImageError(Exception e) {
                    BBTLog.i("分享图片下载失败，结束分享");
                    // 在这里处理图片加载失败的情况
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    callBack.onError(e.getLocalizedMessage());
                }
            }).execute(shareUrl);
        }
    }

    public static void shareContent(Context context, String shareText, Bitmap shareImageBitmap) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (shareImageBitmap != null) {
            BBTLog.i("分享类型：图文");
            try {
                shareIntent.setType("image/*");
                // insertImage stores the bitmap in the shared image collection and returns its
                // content Uri string, or null on failure; a null makes Uri.parse throw, and the
                // catch turns the share into plain text.
                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), shareImageBitmap, "share" + System.currentTimeMillis(), null));
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } catch (Exception e) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
            }

        } else {
            BBTLog.i("分享类型：文字");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");
        }
        // Set on every path, so an image share carries the text as well.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        context.startActivity(Intent.createChooser(shareIntent, "share to"));
    }


    // 定义一个接口用于处理图片加载结果
    public interface ShareImageCallback {
        void onImageLoaded(Bitmap bitmap);
        void onImageError(Exception e);
    }
    // AsyncTask 异步加载图片
    private static class ShareImageTask extends AsyncTask<String, Void, Bitmap> {
        private ShareImageCallback callback;
        /**
         * Written on the worker thread and read in onPostExecute, which runs only after
         * doInBackground has returned.
         */
        private Exception downloadError;
        public ShareImageTask(ShareImageCallback callback) {
            this.callback = callback;
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                return downloadBitmap(urls[0]);
            } catch (Exception e) {
                downloadError = e;
                return null;
            }
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (callback != null) {
                if (bitmap != null) {
                    callback.onImageLoaded(bitmap);
                } else {
                    // 图片无法解码时没有异常，补一个错误
                    callback.onImageError(downloadError != null ? downloadError : new Exception("Download image fail"));
                }
            }
        }
        private Bitmap downloadBitmap(String urlString) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read each give up after 5000 ms, so a stalled server ends in the
                // error path instead of leaving the dialog up.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setInstanceFollowRedirects(true);
                return  BitmapFactory.decodeStream(conn.getInputStream());
            }catch (Exception e){
                downloadError=new Exception("Download image fail");
                BBTLog.e("shareUtils download url fail"+urlString);
                return null;
            }finally {
                if (conn != null) {
                    // finally runs only after decodeStream has consumed the stream and produced
                    // the return value, so disconnecting here does not cut the download short.
                    conn.disconnect();
                }
            }
        }
    }
}
