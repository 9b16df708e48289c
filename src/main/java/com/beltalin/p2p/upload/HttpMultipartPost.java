/*
 * Uploads one file, along with the current user's token and user name, as a multipart POST on a
 * background thread, then reports success or failure to an UploadBankPicActivity.UploadListener.
 * onPreExecute shows a progress dialog, and doInBackground builds and sends the request and
 * returns the body text. onPostExecute or onCancelled then hides the dialog. A reply that
 * JSONApi.Analysis accepts has its data object loaded into the User singleton, which is then set
 * on the application before the listener hears of success.
 */
package com.beltalin.p2p.upload;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.JSONApi;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

    private static final String TAG = HttpMultipartPost.class.getSimpleName();
    private String mUrl;
    private String filePath;
    private Activity mActivity;
    /**
     * Byte count of the whole multipart body, which the progress callback uses to turn bytes sent
     * into a percentage.
     */
    private long totalSize;
    private UploadBankPicActivity.UploadListener mListener;

    public HttpMultipartPost(Activity activity, String url, String filePath, UploadBankPicActivity.UploadListener listener) {
        this.mActivity = activity;
        this.mUrl = url;
        this.filePath = filePath;
        this.mListener = listener;
    }

    /**
     * doInBackground reads filePath only when it runs, so a new path must be set before execute to
     * take effect.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        DialogAPI.showProgressDialog(mActivity, TAG, P2PApplication.getInstance().getString(R.string.dialog_uploading));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) { }

    @Override
    protected String doInBackground(String... params) {
        String serverResponse = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();

        HttpPost httpPost = new HttpPost(Constants.URL_COMMUNICATION + mUrl);

        // 上传相关参数
        User user = P2PApplication.getInstance().getCurrentUser();
        try {
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    // For example, 512 bytes sent of 2048 gives 25. onProgressUpdate does nothing
                    // with the value.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });
            multipartContent.addPart("os", new StringBody("android"));
            multipartContent.addPart("token", new StringBody(user.getToken()));
            multipartContent.addPart("userName", new StringBody(user.getUserName()));
            multipartContent.addPart("filePath", new FileBody(new File(filePath)));

            // Set before httpClient.execute, because transferred is called while the body is sent
            // and divides by this size.
            totalSize = multipartContent.getContentLength();
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            serverResponse = EntityUtils.toString(response.getEntity());

            if (Constants.DEBUG) {
                Log.e(P2PApplication.getInstance().getPackageName(), response.getStatusLine().toString());
                Log.e(P2PApplication.getInstance().getPackageName(), serverResponse);
            }
        } catch (Exception e) {
            // Any failure, whether building the parts, sending or reading, leaves serverResponse
            // null, and onPostExecute treats that as a failed upload.
            e.printStackTrace();
        }
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        DialogAPI.hideDialog();
        // Null or empty text means no reply body was read.
        if (TextUtils.isEmpty(result)) {
            // The listener is optional; every branch checks it for null before reporting.
            if (mListener != null)
            mListener.updateView(Constants.UPLOAD_FAIL);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                if (JSONApi.Analysis(json)) {
                    json = json.getJSONObject("data");
                    User user = User.getInstance();
                    // The shared User instance is refreshed from the reply's data object and
                    // registered with the application before success is reported.
                    user.init(json);
                    P2PApplication.getInstance().setUser(user);

                    if (mListener != null)
                        mListener.updateView(Constants.UPLOAD_SUCC);
                } else {
                    if (mListener != null)
                        mListener.updateView(Constants.UPLOAD_FAIL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is no JSON is a failed upload.
                if (mListener != null)
                    mListener.updateView(Constants.UPLOAD_FAIL);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute, so the dialog is closed here as well.
        DialogAPI.hideDialog();
    }
}
