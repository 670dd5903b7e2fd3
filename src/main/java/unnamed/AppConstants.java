/*
 * Shared constants for the app: setting keys, request query parameter names, XML node names, enums
 * for screen, share, download and conversion states, and numeric limits. The HTTP request handler
 * reads the range header prefix, the photo-thumbnail prefix, the query parameter names and
 * MAXRECEIVEBYTES from here. The server thread reads SOCKETTIMEOUT from here.
 */
package unnamed;

public final class AppConstants {
    public final static String VERSION = "Version";
    public final static String CLIENTNODE = "Client";
    public final static String PROP_VALUE = "value";
    public final static String HOST_URL = "http://apps.example/android_apps/ishare";

    public final static String ADSAPPID = "ads_app_id";

    /**
     * These two folders are not final and have no initial value, so they stay null until some code
     * assigns them.
     */
    public static String FOLDER_APP;
    public static String FOLDER_CACHE;

    public enum ScreenMode {Sharing, Receiving, Gallery, ViewList}

    public enum AccessType {OneTime, Permanent}

    public enum MediaKind {Mp3, Video}

    public enum SwitchState {On, Off}

    public enum FileType {Photo, Video, Music}

    public enum ShareMode {ShareOnly, ShareAndDownload}

    public enum AcceptanceState {Pending, Accepted, Rejected}

    public enum DownloadState {Queue, Caching, Paused, Saved, Canceled}

    public enum ConversionState {Queue, Resizing, Converting, Done, Canceled, Error}

    public enum RepeatMode {RepeatAll, RepeatOne, Off}

    public final static String APPDESCRIPTOR = "AppDescriptor";

    public final static String APPPREF = "AppPref";
    public final static String LASTRUNSETTING = "last_run_setting";
    public final static String NUMUSESSETTING = "num_of_uses_setting";
    public final static String ISSETACCEPTANCETYPESETTING =
            "is_set_acceptance_type_setting";
    public final static String ACCEPTANCETYPESETTING = "acceptance_type_setting";
    public final static String ISSHOWEDUSERAGREEMENTSETTING =
            "is_showed_user_agreement_setting";
    public final static String DEVICENAMESETTING = "device_name_setting";
    public final static String ISSETSHARETYPESETTING = "is_set_share_type_setting";
    public final static String SHARETYPESETTING = "share_type_setting";
    public final static String AUDIO_REPEAT_TYPE = "audio_repeat_type";
    public final static String AUDIO_SHUFFLE_TYPE = "audio_shuffle_type";

    public final static String CLIENTINFOPARAM = "client_info";

    /**
     * The handler matches request header lines against this prefix with startsWith, so the case
     * and the single space must match exactly.
     */
    public final static String STARTRANGE = "Range: bytes=";
    public final static String AUDIOLISTINFOPARAM = "audio_list_info";
    /**
     * A resource name with this prefix asks for a thumbnail. The handler removes the prefix and
     * parses the rest as a numeric id, so "PhotoThumb_42" gives 42.
     */
    public final static String PHOTOTHUMBMARK = "PhotoThumb_";
    public final static String AUDIOINFOPARAM = "song_info";
    public final static String PHOTOLISTINFOPARAM = "photo_list_info";
    public final static String VIDEOLISTINFOPARAM = "video_list_info";
    public final static String PHOTOINFOPARAM = "photo_info";
    public final static String VIDEOINFOPARAM = "video_info";
    public final static String DOWNLOADABLEINFOPARAM = "downloadable_info";
    public final static String FILETYPEPARAM = "file_type";
    /**
     * The handler reads this parameter and the next two from the query string of the request line,
     * and uses the client id to check acceptance.
     */
    public final static String CLIENTIDPARAM = "device_id";
    public final static String ACCESSTIMEPARAM = "access_time";
    public final static String FILELENGTHPARAM = "file_length";

    public final static int MAXDOWNLOADING = 2;

    public final static String ROOT_NODE = "Root";
    public final static String APPSNODE = "Apps";
    public final static String APPNODE = "App";
    public final static String APP_NAME = "iShare";
    public final static String APPVERSION = "1.0.1";
    public final static String WIFINODE = "Wifi";

    public final static String FRAGMENT_ID_PARAM = "FragmentId";

    public static final String ROTATETIME = "RotateTime";

    public static final String SETTING_NAME = "name";
    public static final String SETTING_VALUE = "value";

    public final static String FILE_THUMB_CACHE = "thumb.index";
    public final static String DEFAULT_VERSION = "1";

    /**
     * Used twice by the handler. It is the largest file it reads into memory in one go, and it is
     * the chunk size when a larger file is streamed.
     */
    public final static int MAXRECEIVEBYTES = 512000;

    /**
     * Milliseconds. HttpServerThread sets this as the read timeout on every accepted socket.
     */
    public final static int SOCKETTIMEOUT = 30000;
    public final static int SOCKETTIMEOUT1 = 5000;
    public final static int THUMBSIZE = 150;
    public final static int LIMITFILESIZE = 1000000;
}
