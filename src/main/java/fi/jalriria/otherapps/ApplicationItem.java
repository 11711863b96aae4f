package fi.jalriria.otherapps;

/**
 * One promoted app of an ApplicationCategory, read by Gson from apps.json: the install reward in
 * coins, a YouTube video id for the promo dialog, the icon URL, and whether the lists hide it.
 */
public class ApplicationItem {
    private String packageName;
    private String name;
    private String icon;
    private String youtube;
    private int reward;
    private boolean hide;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getYoutube() {
        return youtube;
    }

    public int getReward() {
        return reward;
    }

    public boolean isHide() {
        return hide;
    }

    @Override
    public String toString() {
        return name + " (" + packageName + ")";
    }
}
