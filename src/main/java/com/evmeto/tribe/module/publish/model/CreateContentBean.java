/*
 * Collects the fields of a post through a chained Builder. The Builder fills one instance and
 * build() returns that same instance, not a copy. Setters called after build() therefore still
 * change the returned bean, and unset fields stay null.
 */
package com.evmeto.tribe.module.publish.model;

/**
 * The fields of one post to create: group, type ("1" images, "2" video), title, content and the
 * optional place (its name and "longitude,latitude").
 */
public class CreateContentBean {

    public String gid;
    public String contentType;
    public String title;
    public String content;
    /**
     * geoName and geospatial are set separately, by setLocationName and setLocation, so either can
     * be null on its own.
     */
    public String geoName;
    public String geospatial;

    public static class Builder {
        private final CreateContentBean bean = new CreateContentBean();

        public Builder setGroupId(String gid) {
            bean.gid = gid;
            return this;
        }

        public Builder setTitle(String title) {
            bean.title = title;
            return this;
        }

        public Builder setContent(String content) {
            bean.content = content;
            return this;
        }

        public Builder setContentType(String contentType) {
            bean.contentType = contentType;
            return this;
        }

        public Builder setLocationName(String geoName) {
            bean.geoName = geoName;
            return this;
        }

        public Builder setLocation(String geospatial) {
            bean.geospatial = geospatial;
            return this;
        }

        /**
         * Calling build() twice returns the same object both times.
         */
        public CreateContentBean build() {
            return bean;
        }
    }
}
