/*
 * Shared keys, names and limits used across the SDK: bundle and request keys, the preferences
 * name, HTTP method names, share and task keys, and the file name and minimum size for shared
 * images. Changing a value changes every key it names, including entries already saved under it.
 */
package ixrelio.common;

public class Const {
    public final static String PARAMS = "params";
    public final static String URL = "url";
    public final static String METHOD = "method";
    public final static String MESSAGE = "message";
    public final static String PERMISSION = "permission";
    public final static String PREF = "Gtv3PRef";

    public final static String APP_ID = "appId";
    public final static String TOKEN = "token";
    public final static String SCOPE = "scope";
    public final static String USER_ID = "userId";

    public final static String GET = "get";
    public final static String POST = "post";
    public static final String EXECUTE = "execute";

    public static final String SDK_VERSION = "5";

    public static final String OTHER_SHARE = "OtherShare";
    public static final String RESULT = "result";
    public static final String TRACE_TITLE = "Gtv3 Trace";

    public static final String IMPORTANT = "important";

    public static final String RETURN_PAGE = "E017";

    public static final String GOTO_SHARE = "GotoShare";
    public static final String GOTO_LIKE = "GotoLike";
    public static final String GOTO_INVITE = "GotoInvite";
    public static final String FANS_PAGE_ID = "fans_pageId";

    public static final String TASK_KEY = "taskKey";

    public static final String LOGIN_ACTION = "login_action";

    public static final String SHARE_IMG_KEY = "GtShareImg";
    public static final String SHARE_IMG_NAME = "sharePost.png";
    /**
     * Together with MIN_IMG_HEIGHT, this is the minimum that both sides of a shared image are
     * scaled up to. The scaling keeps the aspect ratio, so one side usually ends up larger.
     */
    public static final int MIN_IMG_WIDTH = 800;
    public static final int MIN_IMG_HEIGHT = 420;

    public static final String SEND_INSTALL = "SendInstall";
}
