// Stand-in for RxGalleryFinal's crop result event (obfuscated cn.finalteam.rxgalleryfinal.e.a.d_2),
// written from its callers, where it reports a failed pick or crop.
package cn.finalteam.rxgalleryfinal.e.a;

public class d_2 {

    private final String message;

    public d_2(String message) {
        this.message = message;
    }

    /** Why the pick or crop failed. */
    public String a() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
