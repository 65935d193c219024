package cn.quabevio.entity;

/**
 * The start-up ad to show: its type ("gif", "image" or "video") and where its picture or video is.
 */
public class AdverBean {
    private String advertType;
    private String advertUrl;

    public String getAdvertType() {
        return advertType;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }
}
