package tv.douyu.model.bean;

import java.io.Serializable;

/**
 * An image a page asks to save: type 0 is a network url in img, type 1 base64 image data.
 */
public class JsSaveImgBean implements Serializable {

    public int type;
    public String img;

    public JsSaveImgBean() {
    }

    public JsSaveImgBean(int type, String img) {
        this.type = type;
        this.img = img;
    }
}
