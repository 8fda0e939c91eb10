package common.sns;

import android.os.Bundle;

import common.utils.StringUtils;

/**
 * Fields of a feed or photo post. A picture is given either as a URL or as raw bytes, never both;
 * the two setters enforce this.
 */
public class FacebookPostMessage {

    private String message;
    private String picture;
    private String link;
    private String name;
    private String caption;
    private String description;
    private byte[] pictureBinaryData;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * make sure to call this only if you want to provide url of photo to be posted to facebook.
     * NOTE: 
     *   if you want to provide binary data of photo to post to facebook,
     *   use {@link #setPicture(byte[])} instead.
     * @param pictureUrl
     */
    public void setPicture(String pictureUrl) {
        // To switch from bytes to a URL, clear the bytes first with a cast call such as
        // setPicture((byte[]) null), since a bare null matches both overloads.
        if (this.pictureBinaryData != null) {
            throw new RuntimeException("picture binary data is have to be empty if you provide picture url.");
        }
        this.picture = pictureUrl;
    }

    /**
     * use this to post binary data of picture instead of url of picture.
     * NOTE: 
     *   if you want to provide a url of photo, use {@link #setPicture(String)}
     *   although you can't provide url and binary data at the same time.
     * @param pictureBinarData
     */
    public void setPicture(byte[] pictureBinarData) {
        if (this.picture != null) {
            throw new RuntimeException("picture url is have to be empty if you provide binary data.");
        }
        this.pictureBinaryData = pictureBinarData;
    }

    /**
     * Null or empty string fields are left out of the bundle rather than sent as empty values.
     */
    public Bundle toParameters() {
        Bundle bundle = new Bundle();

        if (StringUtils.isNotEmpty(this.caption)) {
            bundle.putString("caption", this.caption);
        }
        if (StringUtils.isNotEmpty(this.description)) {
            bundle.putString("description", this.description);
        }
        if (StringUtils.isNotEmpty(this.link)) {
            bundle.putString("link", this.link);
        }
        if (StringUtils.isNotEmpty(this.message)) {
            bundle.putString("message", this.message);
        }
        if (StringUtils.isNotEmpty(this.name)) {
            bundle.putString("name", this.name);
        }
        if (StringUtils.isNotEmpty(this.picture)) {
            bundle.putString("picture", this.picture);
        }
        
        // NOTE: picture and picture binary data can't be used at the same time, hence add it at the
        // end of setting param.
        if (this.pictureBinaryData != null && this.pictureBinaryData.length != 0) {
            bundle.putByteArray("picture", this.pictureBinaryData);
        }
        
        return bundle;
    }

}
