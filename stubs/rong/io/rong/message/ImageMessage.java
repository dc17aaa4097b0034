// Stand-in for the chat kit's ImageMessage: a picture, local (to upload) or remote (on the relay).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri localUri;
    private Uri remoteUri;

    private ImageMessage(Uri localUri) { this.localUri = localUri; }

    public static ImageMessage obtain(Uri localUri) { return new ImageMessage(localUri); }

    public Uri getLocalUri() { return localUri; }

    public Uri getRemoteUri() { return remoteUri; }

    public void setRemoteUri(Uri remoteUri) { this.remoteUri = remoteUri; }
}
