package tv.douyu.model.bean;

import java.io.Serializable;

/**
 * The reply of the sign-state query (H5API.getSignState); no field of it is read.
 */
public class SignResponseBean implements Serializable {
}
