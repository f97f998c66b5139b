package in.game.plugin.ads.push;

/**
 * One push notification: what PushScheduler shows, and what it stores as JSON until the alarm.
 */
public final class PushAction
{
    public String pushId;
    public int icon;
    public String title;
    public String content;
    public String pushExtra;
    /**
     * Holds the class name, as text, of the activity the notification opens.
     */
    public String activityClass;

    /**
     * Fields are stored as given. None is checked for null here.
     */
    public PushAction(String pushId, int icon, String title, String content, String pushExtra, String activityClass)
    {
        this.pushId = pushId;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.pushExtra = pushExtra;
        this.activityClass = activityClass;
    }
}
