package tv.douyu.model.bean;

import java.io.Serializable;
import java.util.Map;

public class JsFetchDataBean implements Serializable {

    /**
     * action : GET, POST, IMG
     * getParams : {"a":"fdf","b":"2"}
     * postParams: {"a":"fdf","b":"2"}
     * imageParams: {"default":"/blueeyes/a/b/c.png",  "origin":"xxx","small":"xxx","big":"xxx"}
     * bindMethod : 上报日志用的，
     */

    public static final String AUTHTYPE_NO_AUTH  = "0";//字段 authType 不含token，
    public static final String AUTHTYPE_NORMAL  = "1";//字段 authType 普通方式，在get参数中放入token
    public static final String AUTHTYPE_HEADER = "2";//字段 authType 在header头放token

    public String url;
    public String action;
    public Map<String, String> getParams;
    public Map<String, String> postParams;
    public Map<String, String> imageParams;

    /**
     * Holds one of the AUTHTYPE_ values: "0" sends no token, "1" puts it in the GET parameters,
     * "2" puts it in a header.
     */
    public String authType;//字段 authType
    /**
     * "true" (NEED_TOKEN) adds the uid as the "token" GET parameter.
     */
    public String token;
    public String callback ;
    public String bindMethod;
    public Map<String, String> ext;

    public static final String NEED_TOKEN = "true";
}
