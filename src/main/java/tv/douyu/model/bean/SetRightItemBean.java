package tv.douyu.model.bean;

import java.io.Serializable;

/**
 * Which of the web toolbar's right items a page hides (setRightItems).
 */
public class SetRightItemBean implements Serializable {

    public boolean hideShare;
    public boolean hideRefresh;
    public boolean hideAll;
}
