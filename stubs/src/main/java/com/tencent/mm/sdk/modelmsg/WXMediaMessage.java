// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a message with its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {}

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {}

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }
}
