/*
 * Bmob record with content text, a contact string and a BmobFile image, each filled through its
 * own setter; the fields are never read back here.
 */
package com.talnovex.CleanSpirit.module.feedback.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class OtherFeedback extends BmobObject {
    private String content;
    private String contact;
    private BmobFile mImage;

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setmImage(BmobFile mImage) {
        this.mImage = mImage;
    }
}
