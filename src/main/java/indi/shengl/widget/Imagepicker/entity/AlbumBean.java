package indi.shengl.widget.Imagepicker.entity;

/**
 * 相册
 */
public class AlbumBean {

    /**
     * Id of the album that stands for every image on the device.
     */
    public static final String ALBUM_ID_ALL = "-1";

    /**
     * The media store bucket id of the album.
     */
    private String id;

    public AlbumBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Compared by value, so a null id is not the all-images album.
     */
    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }
}
