/*
 * Holds what a WebView reported about a download so it can be parcelled, for example into
 * ExternalJumpDialogFragment's arguments. createRequest later turns it into a DownloadManager
 * request.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.session.UserContext;

/**
 * A download a page started, as the WebView reported it.
 */
public class FileDownloadArgs implements Parcelable {
    private final Uri uri;
    private final String userAgent;
    private final String contentDisposition;
    private final String mimeType;
    private final long contentLength;

    public FileDownloadArgs(Uri uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.uri = uri;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }

    /**
     * A system download of the file into Downloads, sent with the page's cookies and user agent so
     * the signed-in session is kept.
     */
    public DownloadManager.Request createRequest(Context context, UserContext userContext) {
        // URLUtil.guessFileName takes the name from Content-Disposition when that header gives
        // one, else from the URL, adding an extension from the MIME type. The same name serves as
        // the notification title and as the file saved in Downloads.
        String fileName = URLUtil.guessFileName(uri.toString(), contentDisposition, mimeType);
        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED keeps a notification up while the download runs and
        // after it completes.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setMimeType(mimeType)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // CookieManager returns null when no cookie matches the URL, and then no Cookie header is
        // sent. A null user agent likewise sends no User-Agent header.
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies != null) request.addRequestHeader("Cookie", cookies);
        if (userAgent != null) request.addRequestHeader("User-Agent", userAgent);
        return request;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is uri, user agent, disposition, MIME type, length, and createFromParcel
        // must read in that same order.
        dest.writeParcelable(uri, flags);
        dest.writeString(userAgent);
        dest.writeString(contentDisposition);
        dest.writeString(mimeType);
        dest.writeLong(contentLength);
    }

    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        @Override
        public FileDownloadArgs createFromParcel(Parcel in) {
            // Arguments are read in write order. Uri's class loader lets readParcelable find its
            // CREATOR.
            return new FileDownloadArgs(in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };
}
