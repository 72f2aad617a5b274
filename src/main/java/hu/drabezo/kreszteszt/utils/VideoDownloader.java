/*
 * Runs as an AsyncTask. On a worker thread, doInBackground creates a temp file in the activity's
 * cache directory and fills it either from a raw resource, found by the part of url before its
 * first dot, or from a URLConnection download, after which it also tries to fetch a thumbnail.
 * onProgressUpdate passes download percentages to the fragment. onPostExecute reads the shared
 * fields file, thumbnail, isVideoFromSource and url to pick one of three outcomes.
 */
package hu.drabezo.kreszteszt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import hu.drabezo.kreszteszt.fragments.QuestionFragment;
import hu.drabezo.kreszteszt.views.video.KTVideoPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fills a temp cache file with either a bundled raw video or a download, then hands it to the
 * player on the main thread. Result true means downloaded; false means a bundled copy, or a
 * failure, which also clears isVideoFromSource.
 */
public class VideoDownloader extends AsyncTask<Void, Integer, Boolean> {

    private final static String TAG = "VideoDownloader";
    private final static int TIMEOUT_CONNECTION = 5000;
    private final static int TIMEOUT_SOCKET = 30000;

    private QuestionFragment fragment;
    private KTVideoPlayer videoPlayer;
    private String url;
    private Bitmap thumbnail;
    private File file;
    private boolean isVideoFromSource;

    public VideoDownloader(QuestionFragment fragment, KTVideoPlayer videoPlayer, String url, boolean isVideoFromSource) throws IOException {

        this.fragment = fragment;
        this.url = url;
        this.videoPlayer = videoPlayer;
        this.thumbnail = null;
        this.isVideoFromSource = isVideoFromSource;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The file is created before the branch, so the bundled copy and the download both
            // write to it; a null suffix makes createTempFile use .tmp. If the fragment has no
            // activity, the exception falls to the generic catch and the task fails.
            file = File.createTempFile("video_temp", null, fragment.getActivity().getCacheDir());
            // Example: url clip.mp4 with isVideoFromSource set looks up the video resource named
            // clip. A name without a dot skips this branch and is treated as a download address.
            if (isVideoFromSource && url != null && url.contains(".")) {
                readSourceVideo(fragment.getResources().openRawResource(KTHelper.getVideoResource(fragment.getActivity(), url.split("\\.")[0])));
                // Returns false but leaves isVideoFromSource true, which is how onPostExecute
                // tells a finished bundled copy from a failure.
                return false;
            }
            URL _url = new URL(url);
            long startTime = System.currentTimeMillis();
            Log.i(TAG, "video download beginning: " + _url);

            //Open a connection to that URL.
            URLConnection ucon = _url.openConnection();

            ucon.setReadTimeout(TIMEOUT_SOCKET);
            ucon.setConnectTimeout(TIMEOUT_CONNECTION);
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 1024 * 5);

            //Read bytes to the Buffer until there is nothing more to read(-1).
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024 * 5];
            int length;
            long total = 0;
            // getContentLength returns -1 when the server sends no length, and then no progress is
            // published. Example: 2,560,000 of 5,120,000 bytes gives 50; total is a long, so total
            // * 100 does not overflow on large files.
            int fileLength = ucon.getContentLength();

            while ((length = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);

                total += length;
                if (fileLength > 0) {
                    publishProgress((int) ((total * 100) / fileLength));
                }
            }

            fos.flush();
            fos.close();
            bis.close();

            //get thumbnail
            thumbnail = getThumbnail(url.replace("mp4", "jpg"));


            long endTime = System.currentTimeMillis();
            long res = (endTime - startTime) / 1000L;
            Log.i(TAG, "download completed in " + res + " sec");
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed bundled copy is no bundled copy, so onPostExecute shows the error.
        isVideoFromSource = false;
        return false;
    }

    /**
     * Any failure, including a bad URL, is logged and gives null; BitmapFactory also returns null
     * for data it cannot decode.
     */
    private Bitmap getThumbnail(String url) {
        Bitmap bitmap = null;
        try {
            URL thumbURL = new URL(url);
            try (InputStream thumbStream = thumbURL.openStream()) {
                bitmap = BitmapFactory.decodeStream(thumbStream);
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            if (result) {
                videoPlayer.setUp("file://" + file.getPath(), 1, "");
                videoPlayer.thumbImageView.setImageBitmap(thumbnail);
                fragment.hideProgressBar(false);
            } else if (isVideoFromSource) {
                // Strips the extension the same way doInBackground did, so clip.mp4 looks up the
                // picture named clip. An id of 0 means no such picture, and the player is set up
                // without a new thumbnail.
                if (url != null && url.contains(".")) {
                    url = url.split("\\.")[0];
                }
                int id = KTHelper.getPictureResource(fragment.getActivity(), url);
                if (id != 0) {
                    thumbnail = BitmapFactory.decodeResource(fragment.getResources(), id);
                    videoPlayer.thumbImageView.setImageBitmap(thumbnail);
                }
                videoPlayer.setUp("file://" + file.getPath(), 1, "");
                fragment.hideProgressBar(false);
            } else {
                fragment.hideProgressBar(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fragment.hideProgressBar(true);
        }
    }


    /**
     * Copies the whole stream in 5 KB chunks and reports no progress. file must already point at
     * the temp file, which doInBackground creates first.
     */
    public void readSourceVideo(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is, 1024 * 5);
        FileOutputStream fos = new FileOutputStream(file);

        byte[] buffer = new byte[1024 * 5];
        int length;
        while ((length = bis.read(buffer)) != -1) {
            fos.write(buffer, 0, length);
        }

        fos.flush();
        fos.close();
        bis.close();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the 0 to 100 percent from doInBackground, sent only when the content length
        // is known.
        int process = values[0];
        KTHelper.log(TAG, "video download: " + process + "%");
        if (fragment != null) {
            fragment.updateSeekbar(process);
            fragment.setPictureLoadFinished(true);
        }
    }
}
