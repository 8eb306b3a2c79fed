// Stand-in for RxGalleryFinal's MediaBean (cn.finalteam.rxgalleryfinal.bean.MediaBean), written
// from its callers: one picked picture.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The picked file's path. */
    public String getOriginalPath() {
        return originalPath;
    }
}
