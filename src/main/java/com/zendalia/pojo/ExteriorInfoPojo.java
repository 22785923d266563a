package com.zendalia.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

/**
 * One picture with its side angle name and description. The strings start as "", while aFIle and
 * bitmap stay null until set. The bitmap is not kept through Gson: read back from the session, it
 * is decoded again from aFIle.
 */
public class ExteriorInfoPojo implements Serializable {

    transient Bitmap bitmap;
    String sideAngleName = "";
    File aFIle = null;
    String Description = "";

    public Bitmap getBitmap() {
        return bitmap != null ? bitmap : BitmapFactory.decodeFile(aFIle.getPath());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSideAngleName() {
        return sideAngleName;
    }

    public void setSideAngleName(String sideAngleName) {
        this.sideAngleName = sideAngleName;
    }

    public File getaFIle() {
        return aFIle;
    }

    public void setaFIle(File aFIle) {
        this.aFIle = aFIle;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }
}
