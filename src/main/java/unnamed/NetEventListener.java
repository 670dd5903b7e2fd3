/*
 * Defines the single callback through which the network threads report events, each as an integer
 * code with an int value and an Object arg, alongside codes for other events. The sender is the
 * object that reports, so a listener can tell requests apart. Network codes stay below 13 and the
 * other codes start at 1000; every code here is distinct, so a switch on event alone is
 * unambiguous.
 */
package unnamed;

public interface NetEventListener {

    public static final int EVT_BUTTON_SELECTED = 1000;
    public static final int EVT_LISTVIEW_SCROLL_BOTTOM = 1002;
    public static final int EVT_SEEKBAR_CHANGED = 1001;
    public static final int EVT_NET_UNKNOWN = 0;
    public static final int EVT_NET_CONNECTED = 1;
    public static final int EVT_VIDEO_SEARCH_FAMILIAR = 12;
    /**
     * Sent by HttpDownloadThread after each non-empty read; the value is the running byte total
     * and the arg is the DataWriter holding everything read so far.
     */
    public static final int EVT_NET_DATA_AVAILABLE = 2;
    /**
     * HttpDownloadThread sends the byte count with a byte[] arg, or 0 with an empty array for a
     * reply with no entity; HttpGetTextThread sends 0 with the body as a String.
     */
    public static final int EVT_NET_DONE = 3;
    /**
     * Sent once before reading starts, with a null arg and the content length as value, which is
     * -1 when unknown.
     */
    public static final int EVT_NET_DATA_START = 5;
    /**
     * value is 404 for a not-found GET, the status of a POST, PUT or DELETE error reply, and 0
     * otherwise; arg is null.
     */
    public static final int EVT_NET_ERROR = 9;
    /**
     * Sent when a GET would follow a third redirect; the value is 0 and the arg is the redirect
     * URL as a String.
     */
    public static final int EVT_NET_URL_REDIRECTED = 11;
    /**
     * Sent when the host name cannot be resolved, with value 0 and a null arg.
     */
    public static final int EVT_NET_DOWN = 10;
    public static final int EVT_VIDEO_EVENT = 1200;
    public static final int EVT_VIDEO_RELATED = 1201;
    public static final int EVT_VIDEO_MORE = 1202;
    public static final int EVT_VIDEO_COMMENT = 1203;
    public static final int EVT_VIDEO_SEARCH = 1205;
    public static final int EVT_YOUTUBE_PREPARE_SEARCH = 1300;
    public static final int EVT_YOUTUBE_START_SEARCH = 1301;
    public static final int EVT_YOUTUBE_ON_SUGGESTION_KEYWORDS = 1302;
    public static final int EVT_YOUTUBE_PLAYLIST = 1303;
    public static final int EVT_YOUTUBE_SUBSCRIPTION = 1304;
    public static final int EVT_YOUTUBE_FAVORITES = 1305;
    public static final int EVT_YOUTUBE_MY_VIDEO = 1306;
    public static final int EVT_YOUTUBE_WATCH_LATER = 1307;
    public static final int EVT_YOUTUBE_SELECT_PLAYLIST = 1310;
    public static final int EVT_YOUTUBE_PLAYLIST_CONTENT = 1311;
    public static final int EVT_YOUTUBE_PLAYLIST_REMOVE = 1320;
    public static final int EVT_VIDEO_PLAY = 1230;
    public static final int EVT_FROM_UPDATOR = 1220;
    public static final int EVT_SCREEN_SIZE_CHANGED = 1270;
    public static final int EVT_COMMENT_CLICK = 1251;
    public static final int EVT_CLEAR_HISTORY = 1234;
    public static final int EVT_LOAD_MORE_VIDEO = 1232;
    public static final int EVT_END_PLAYING = 1231;
    public static final int EVT_VIDEO_ERROR = 1233;
    public static final int EVT_DATA_CHANGED = 1400;
    public static final int EVT_ON_PLAYLIST_CHANGED = 1401;
    public static final int EVT_ON_PLAYLIST_CONTENT_CHANGED = 1402;
    public static final int EVT_ON_PLAYLIST_SELECTED = 1403;
    public static final int EVT_LOAD_GENRE_DONE = 1450;
    public static final int EVT_GENRE_SELECTED = 1451;
    public static final int EVT_MP4_DOWNLOAD_STARTED = 1349;
    public static final int EVT_MP4_DOWNLOAD_FINISHED = 1350;
    public static final int EVT_AD_BANNER_LOADED = 1600;
    public static final int EVT_AD_BANNER_CLICKED = 1601;
    public static final int EVT_AD_BANNER_RETURN_TO_APP = 1602;
    public static final int EVT_AD_INTERSTITIAL_DISMISS = 1603;
    public static final int EVT_AD_INTERSTITIAL_PRESENT = 1604;
    public static final int EVT_OAUTH2_DONE = 1700;
    public static final int EVT_CHECKING_UPDATE_VERSION_DONE = 1500;
    public static final int EVT_CUSTOMSERVICE_ERROR = 1900;
    public static final int EVT_CUSTOMSERVICE_SIGNIN_DONE = 1902;
    public static final int EVT_CUSTOMSERVICE_SIGNUP_DONE = 1901;
    public static final int EVT_YOUTUBE_SIGNIN_DONE = 1903;
    public static final int EVT_FETCH_FOLLOWING_USER_BY_USER_DONE = 1911;
    public static final int EVT_FETCH_MOVIE_DONE = 1910;
    public static final int EVT_FETCH_USER_EMAIL_DONE = 1912;
    public static final int EVT_FOLLOW_USER_DONE = 1930;
    public static final int EVT_UNFOLLOW_USER_DONE = 1931;
    public static final int EVT_SEARCH_GEN_LANG = 1932;
    public static final int EVT_SHARE_MOVIE = 1933;
    public static final int EVT_UNSHARE_MOVIE = 1934;
    public static final int EVT_IS_MOVIE_EXIST_IN_DATABASE = 1935;
    public static final int EVT_BUTTON_SIGNIN_YOUTUBE = 2002;
    public static final int EVT_BUTTON_SIGIN_CUSTOM = 2001;
    public static final int EVT_BUTTON_SIGNUP_CUSTOM = 2000;

    /**
     * Called synchronously on the thread running the request, so time spent here delays that
     * request's next read.
     */
    void onEvent(final Object sender, final int event, final int value, final Object arg);

}
