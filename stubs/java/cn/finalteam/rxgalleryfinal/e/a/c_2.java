// Stand-in for RxGalleryFinal's multiple-image result event (obfuscated cn.finalteam.rxgalleryfinal.e.a.c_2),
// written from its callers: the pictures chosen in one pick.
package cn.finalteam.rxgalleryfinal.e.a;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.util.List;

public class c_2 {

    private final List<MediaBean> result;

    public c_2(List<MediaBean> result) {
        this.result = result;
    }

    /** getResult: the chosen pictures. */
    public List<MediaBean> a() {
        return result;
    }
}
