// Stand-in for RxGalleryFinal's ImageRadioResultEvent, written from its callers, where it reports
// a failed pick or crop.
package cn.finalteam.rxgalleryfinal.rxbus.event;

public class ImageRadioResultEvent {

    private final String message;

    public ImageRadioResultEvent(String message) {
        this.message = message;
    }

    /** Why the pick or crop failed. */
    @Override
    public String toString() {
        return message;
    }
}
