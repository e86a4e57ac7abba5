package com.lorlaro.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件 (头像). Sends a multipart/form-data POST with the form fields deviceType and userId and
 * the file in a part named "file".
 */
public class HttpUploadRequest {
    private static final String TAG = "HttpUploadRequest";
    private static final String CRLF = "\r\n";
    private Context mContext = null;
    private String mUrl = null;

    public HttpUploadRequest(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * @param params deviceType, userId, local file path
     * @return the reply body as UTF-8 text, or null when the status is not 200
     */
    public String uploadFileByte(String... params) throws Exception {
        // Fewer than three params throws ArrayIndexOutOfBoundsException to the caller.
        String deviceType = params[0];
        String userId = params[1];
        File file = new File(params[2]);
        // Time-stamped so it is unlikely to appear inside the field values or the file bytes.
        String boundary = "----lorlaro" + System.currentTimeMillis();

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeField(body, boundary, "deviceType", deviceType);
        writeField(body, boundary, "userId", userId);
        body.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
        // The whole file is held in memory, and toByteArray copies it again, so the heap limits
        // the file size.
        body.write(FileUtils.readFileToByteArray(file));
        // This CRLF ends the file part and is not part of the file content. The final boundary
        // ends with "--".
        body.write((CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8"));

        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        HttpPost post = new HttpPost(mUrl);
        post.setEntity(entity);

        HttpClient httpClient = HttpEngine.getHttpClient(mContext);
        HttpResponse response = httpClient.execute(post);
        // The body is read before the status check, so the connection goes back to the pool on
        // every status. A reply without an entity throws IllegalArgumentException here.
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (response.getStatusLine().getStatusCode() != 200) {
            Log.d(TAG, "Error Response" + response.getStatusLine().toString());
            return null;
        }
        return result;
    }

    /**
     * A null value is sent as an empty field. Each part ends with CRLF before the next boundary.
     */
    private static void writeField(ByteArrayOutputStream out, String boundary, String name,
            String value) throws Exception {
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF).getBytes("UTF-8"));
    }
}
