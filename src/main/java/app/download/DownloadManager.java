package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.model.DownloadInfo;
import app.model.BookmarkEntry;
import app.model.BrowserSettings;
import app.model.HistoryItem;
import app.model.HomePageEntry;
import app.model.QuickLinkEntry;
import app.model.SearchEngineEntry;
import app.model.TaskFileRecord;

/**
 * The app's one database, "downloadTasksDB": the download tasks, the user preferences (one row,
 * upId=1) and the browser tables. A singleton; the handle and every member are static, so callers
 * may use either {@code DownloadManager.m()} or {@code getInstance(ctx).m()}.
 */
public class DownloadManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "downloadTasksDB";
    private static final int DATABASE_VERSION = 1;

    static final String TASKS = "downloadTasksTBL";
    static final String PREFS = "userPreferencesTBL";

    private static DownloadManager instance;
    /** The one open handle, readable and writable. */
    public static SQLiteDatabase database;

    private DownloadManager(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
            database = instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder tasks = new StringBuilder("CREATE TABLE " + TASKS + " ("
                + "dId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dFileName TEXT, dUrl TEXT, dFolderUri TEXT, dTotalSize INTEGER DEFAULT 0, "
                + "dDownloadedBytes INTEGER DEFAULT 0, dCurrentStatus INTEGER DEFAULT 1, "
                + "dCurrentProgress INTEGER DEFAULT 0, dDownloadSpeed TEXT, dTimeLeft TEXT, "
                + "dWhichError TEXT DEFAULT 'NotAny', dResumable INTEGER DEFAULT 0, dResumeLabel TEXT, "
                + "dSegmentsForDownloadTask INTEGER DEFAULT 1, dChunkMode INTEGER DEFAULT 0, "
                + "dUserAgent TEXT, dPageUrl TEXT, dMimeType TEXT");
        for (int n = 1; n <= 32; n++) {
            tasks.append(", dTPB").append(n).append(" INTEGER DEFAULT 0");
        }
        for (int n = 1; n <= 32; n++) {
            tasks.append(", dTSS").append(n).append(" INTEGER DEFAULT 0");
        }
        tasks.append(")");
        db.execSQL(tasks.toString());
        createPreferences(db);
        createBrowserTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- download tasks

    private static ContentValues taskValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("dFileName", info.fileName);
        values.put("dUrl", info.url);
        values.put("dFolderUri", info.uri);
        values.put("dTotalSize", info.totalSize);
        values.put("dDownloadedBytes", info.downloadedBytes);
        values.put("dCurrentStatus", info.status);
        values.put("dCurrentProgress", info.progress);
        values.put("dDownloadSpeed", info.speed);
        values.put("dTimeLeft", info.timeLeft);
        if (info.errorName != null) {
            // Left out when unset, so a new row gets the column default "NotAny".
            values.put("dWhichError", info.errorName);
        }
        values.put("dResumable", info.resumable);
        values.put("dResumeLabel", info.resumeLabel);
        values.put("dSegmentsForDownloadTask", info.partCount);
        values.put("dChunkMode", info.mode);
        values.put("dUserAgent", info.userAgent);
        values.put("dPageUrl", info.pageUrl);
        values.put("dMimeType", info.mimeType);
        putParts(values, info, 32);
        return values;
    }

    /** dTPB1..n (part percent) and dTSS1..n (part bytes) from the model. */
    private static void putParts(ContentValues values, DownloadInfo info, int parts) {
        for (int n = 1; n <= parts; n++) {
            values.put("dTPB" + n, partState(info, n));
            values.put("dTSS" + n, partProgress(info, n));
        }
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    private static DownloadInfo readTask(Cursor c) {
        DownloadInfo info = new DownloadInfo();
        info.id = integer(c, "dId");
        info.fileName = string(c, "dFileName");
        info.url = string(c, "dUrl");
        info.uri = string(c, "dFolderUri");
        info.totalSize = number(c, "dTotalSize");
        info.downloadedBytes = number(c, "dDownloadedBytes");
        info.status = integer(c, "dCurrentStatus");
        info.progress = integer(c, "dCurrentProgress");
        info.speed = string(c, "dDownloadSpeed");
        info.timeLeft = string(c, "dTimeLeft");
        info.errorName = string(c, "dWhichError");
        info.resumable = integer(c, "dResumable");
        info.resumeLabel = string(c, "dResumeLabel");
        info.partCount = integer(c, "dSegmentsForDownloadTask");
        info.mode = integer(c, "dChunkMode");
        info.userAgent = string(c, "dUserAgent");
        info.pageUrl = string(c, "dPageUrl");
        info.mimeType = string(c, "dMimeType");
        for (int n = 1; n <= 32; n++) {
            setPartState(info, n, integer(c, "dTPB" + n));
            setPartProgress(info, n, number(c, "dTSS" + n));
        }
        return info;
    }

    private static String[] idArg(int id) {
        return new String[]{String.valueOf(id)};
    }

    /** The whole row of task {@code id}, or null when there is none. */
    public static DownloadInfo getTask(int id) {
        Cursor c = database.query(TASKS, null, "dId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? readTask(c) : null;
        } finally {
            c.close();
        }
    }

    /** The row shown in the active list (id, file name, status, speed and time-left texts, resume label). */
    public static DownloadInfo getTaskItem(int id) {
        return getTask(id);
    }

    /** Where the file of task {@code id} lives, or null when there is no such task. */
    public static TaskFileRecord getTaskFile(int id) {
        Cursor c = database.query(TASKS, new String[]{"dId", "dFileName", "dFolderUri"}, "dId=?", idArg(id),
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new TaskFileRecord(integer(c, "dId"), string(c, "dFileName"), string(c, "dFolderUri"));
        } finally {
            c.close();
        }
    }

    /** Stores a new task; the database gives it its id (see {@link #getLastTaskId()}). */
    public static void addTask(DownloadInfo info) {
        database.insert(TASKS, null, taskValues(info));
    }

    /** Stores the task under its own id, replacing a row with that id. */
    public static void insertTask(DownloadInfo info) {
        ContentValues values = taskValues(info);
        values.put("dId", info.id);
        database.insertWithOnConflict(TASKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A fresh task model carrying the given id. */
    public static DownloadInfo createTask(int id) {
        DownloadInfo info = new DownloadInfo();
        info.id = id;
        return info;
    }

    /** The id of the newest task, or -1 when there are none. */
    public static int getLastTaskId() {
        Cursor c = database.query(TASKS, new String[]{"MAX(dId)"}, null, null, null, null, null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The number of task rows, handed to {@link #notifyChanged(Object)}. */
    public static Object snapshot() {
        Cursor c = database.query(TASKS, new String[]{"COUNT(dId)"}, null, null, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Called after a row was written from outside the download screen. The screens reload their
     * lists from the table when they start, so nothing is kept here.
     */
    public static void notifyChanged(Object snapshot) {
    }

    /** dCurrentStatus of task {@code id}; 0 (deleted) when there is no such task. */
    public static int getTaskStatus(int id) {
        Cursor c = database.query(TASKS, new String[]{"dCurrentStatus"}, "dId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static void setStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("dCurrentStatus", status);
        database.update(TASKS, values, "dId=?", idArg(id));
    }

    /** Status plus the two texts of the row: the speed column and the time-left column. */
    public static void updateDownloadStatus(int id, int status, String speed, String timeLeft) {
        ContentValues values = new ContentValues();
        values.put("dCurrentStatus", status);
        values.put("dDownloadSpeed", speed);
        values.put("dTimeLeft", timeLeft);
        database.update(TASKS, values, "dId=?", idArg(id));
    }

    /**
     * A refreshed download address: the new URL and whether the server resumes ("Resumable"/"Unresumable"). Both callers
     * send ResumeFromRv next, so the task is queued again here (a paused status 4 would stop the engine at once).
     */
    public static void updateDownloadAddress(int id, int resumable, String url, String resumeLabel) {
        ContentValues values = new ContentValues();
        values.put("dCurrentStatus", 1);
        values.put("dDownloadSpeed", "Queued");
        values.put("dTimeLeft", "-");
        values.put("dResumable", resumable);
        values.put("dUrl", url);
        values.put("dResumeLabel", resumeLabel);
        database.update(TASKS, values, "dId=?", idArg(id));
    }

    /** Rewrites the whole row of {@code info.id}. */
    public static void updateDownloadInfo(DownloadInfo info) {
        database.update(TASKS, taskValues(info), "dId=?", idArg(info.id));
    }

    /**
     * Progress of a task: bytes, status, percent, texts and the first {@code parts} part columns.
     * The once-a-second saves of a running task ({@code withError} false, not a pause) leave a row
     * alone that the user paused (4) or deleted (0) meanwhile, so the running task's status 2 does
     * not undo the pause before its next check sees it.
     */
    private static void saveProgress(DownloadInfo info, int parts, boolean withError) {
        saveProgress(info, parts, withError, false);
    }

    private static void saveProgress(DownloadInfo info, int parts, boolean withError, boolean finalState) {
        ContentValues values = new ContentValues();
        values.put("dDownloadedBytes", info.downloadedBytes);
        values.put("dCurrentStatus", info.status);
        values.put("dCurrentProgress", info.progress);
        values.put("dDownloadSpeed", info.speed);
        values.put("dTimeLeft", info.timeLeft);
        if (withError) {
            values.put("dWhichError", info.errorName);
        }
        putParts(values, info, parts);
        if (finalState) {
            database.update(TASKS, values, "dId=?", idArg(info.id));
        } else {
            database.update(TASKS, values, "dId=? AND dCurrentStatus<>0 AND dCurrentStatus<>4", idArg(info.id));
        }
    }

    public static void saveSingleSegmentState(DownloadInfo info) {
        saveProgress(info, 1, false);
    }

    public static void saveTwoParts(DownloadInfo info) {
        saveProgress(info, 2, false);
    }

    public static void saveFourParts(DownloadInfo info) {
        saveProgress(info, 4, false);
    }

    public static void saveSixParts(DownloadInfo info) {
        saveProgress(info, 6, false);
    }

    public static void saveEightParts(DownloadInfo info) {
        saveProgress(info, 8, false);
    }

    public static void saveSixteenParts(DownloadInfo info) {
        saveProgress(info, 16, false);
    }

    public static void saveThirtyTwoParts(DownloadInfo info) {
        saveProgress(info, 32, false);
    }

    /** A single-stream task (unknown size): bytes, status and texts, no parts. */
    public static void saveResumeState(DownloadInfo info) {
        saveProgress(info, 0, false);
    }

    /** A paused task keeps its part progress, which a resume reads back. */
    public static void savePausedState(DownloadInfo info) {
        saveProgress(info, partCountOf(info), false, true);
    }

    /** A failed task keeps its part progress (retry reads it back) and records which error it was. */
    public static void saveErrorState(DownloadInfo info) {
        saveProgress(info, partCountOf(info), true, true);
    }

    private static int partCountOf(DownloadInfo info) {
        return info.mode == 0 ? Math.max(1, Math.min(32, info.partCount)) : 0;
    }

    /**
     * Called once a finished task's row (status 7) is written. The row stays: the Completed tab
     * lists it. Nothing else is kept per task.
     */
    public static void removeTask(int id) {
    }

    /** True when the user paused (4) or deleted (0) the task, or its row is gone. */
    public static boolean isCancelled(int id) {
        int status = getTaskStatus(id);
        return status == 0 || status == 4;
    }

    /** True while the task is queued, running, starting or waiting for the network. */
    public static boolean isTaskActive(int id) {
        int status = getTaskStatus(id);
        return status == 1 || status == 2 || status == 3 || status == 6;
    }

    /** dResumable of task {@code id}: 1 when the server resumes, so the task can be refreshed or resumed. */
    public static int getResumeSupport(int id) {
        Cursor c = database.query(TASKS, new String[]{"dResumable"}, "dId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The file names of all tasks. */
    public static ArrayList<String> getAllFileNames() {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = database.query(TASKS, new String[]{"dFileName"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    private static int findTaskId(String column, String value) {
        Cursor c = database.query(TASKS, new String[]{"dId"}, column + "=?", new String[]{value}, null, null,
                "dId DESC");
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The id of the task writing file {@code name}, or -1. */
    public static int findTaskIdByName(String name) {
        return findTaskId("dFileName", name);
    }

    /** The id of a task downloading {@code url}, or -1. */
    public static int findTaskByUrl(String url) {
        return findTaskId("dUrl", url);
    }

    /** True when task {@code id} is complete and has {@code size} bytes. */
    public static boolean isTaskComplete(int id, long size) {
        Cursor c = database.query(TASKS, new String[]{"dCurrentStatus", "dTotalSize"}, "dId=?", idArg(id),
                null, null, null);
        try {
            return c.moveToFirst() && c.getInt(0) == 7 && c.getLong(1) == size;
        } finally {
            c.close();
        }
    }

    /** True when task {@code id} is not complete, has the same size and its server resumes. */
    public static boolean isSameSizeResumable(int id, long size) {
        Cursor c = database.query(TASKS, new String[]{"dCurrentStatus", "dTotalSize", "dResumable"}, "dId=?",
                idArg(id), null, null, null);
        try {
            return c.moveToFirst() && c.getInt(0) != 7 && c.getLong(1) == size && c.getInt(2) == 1;
        } finally {
            c.close();
        }
    }

    /** Marks the task with {@code status} (0 = deleted), so a running task drops it without saving. */
    public static void deleteDownload(int id, int status) {
        setStatus(id, status);
    }

    /** Removes the row of task {@code id}. */
    public static void deleteTask(int id) {
        database.delete(TASKS, "dId=?", idArg(id));
    }

    /** Removes any row still kept for task {@code id} (the completed tab deletes through both calls). */
    public static void deleteTaskRecords(int id) {
        database.delete(TASKS, "dId=?", idArg(id));
    }

    // ---------------------------------------------------------------- user preferences (row upId=1)

    private static final String[] PREF_ROW = {"1"};

    private static void createPreferences(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PREFS + " (upId INTEGER PRIMARY KEY, "
                + "uDownloadPath TEXT DEFAULT 'Not found', uAutoResumeStatus INTEGER DEFAULT 1, "
                + "uSimultaneousTasks INTEGER DEFAULT 2, uDefaultSegments INTEGER DEFAULT 3, "
                + "uDirectDownload INTEGER DEFAULT 0, uShowOptimizations INTEGER DEFAULT 1, "
                + "uCurrentThemeID INTEGER DEFAULT 1, uBrowserTutorialInfo INTEGER DEFAULT 1, "
                + PREF_COLUMNS_SQL + ")");
        ContentValues row = new ContentValues();
        row.put("upId", 1);
        db.insert(PREFS, null, row);
    }

    private static int getPreferenceInt(String column, int fallback) {
        Cursor c = database.query(PREFS, new String[]{column}, "upId=?", PREF_ROW, null, null, null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : fallback;
        } finally {
            c.close();
        }
    }

    private static String getPreferenceString(String column, String fallback) {
        Cursor c = database.query(PREFS, new String[]{column}, "upId=?", PREF_ROW, null, null, null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : fallback;
        } finally {
            c.close();
        }
    }

    private static void setPreference(String column, Integer value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        database.update(PREFS, values, "upId=?", PREF_ROW);
    }

    private static void setPreference(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        database.update(PREFS, values, "upId=?", PREF_ROW);
    }

    /** uDownloadPath: the persisted tree URI of the download folder ("Not found" until one is chosen). */
    public static String getDownloadPath() {
        return getPreferenceString("uDownloadPath", "Not found");
    }

    public static void saveDownloadPath(String uri) {
        setPreference("uDownloadPath", uri);
    }

    /** uAutoResumeStatus: 1 = wait for the network and resume, 0 = stop with an error. */
    public static int getNetworkMode() {
        return getPreferenceInt("uAutoResumeStatus", 1);
    }

    public static void setAutoResumeStatus(int status) {
        setPreference("uAutoResumeStatus", status);
    }

    /** uSimultaneousTasks (1..4): how many tasks run at once. */
    public static int getMaxParallelDownloads() {
        return getPreferenceInt("uSimultaneousTasks", 2);
    }

    public static void setSimultaneousTasks(int count) {
        setPreference("uSimultaneousTasks", count);
    }

    /** uDefaultSegments: the default position (0..6) of the parts slider, i.e. 1,2,4,6,8,16,32 parts. */
    public static int nextFolderId() {
        return getPreferenceInt("uDefaultSegments", 3);
    }

    /** Don't show the battery-optimizations popup again. */
    public static void hideOptimizationsPopup() {
        setPreference("uShowOptimizations", 0);
    }

    public static boolean isOptimizationsPopupShown() {
        return getPreferenceInt("uShowOptimizations", 1) == 1;
    }

    // ---------------------------------------------------------------- browser tables

    static final String BOOKMARKS = "bookmarkTBL";
    static final String HOME_PAGES = "homePagesTBL";
    static final String QUICK_LINKS = "quickLinksTBL";
    static final String SEARCH_ENGINES = "searchEnginesTBL";
    static final String SEARCH_ITEMS = "searchItemTBL";
    static final String SITE_SETTINGS = "siteSettingsTBL";
    static final String THEMES = "differentThemesTBL";
    static final String RECENT_SITES = "recentSitesTBL";
    static final String PLAYER_TIPS = "videoPlayerTipsTBL";
    static final String HISTORY = "historyTBL";

    static final String DEFAULT_SEARCH_URL = "https://www.google.com/search?q=";

    /** The browser's columns of the preferences row. */
    private static final String PREF_COLUMNS_SQL = "uThemeMode INTEGER DEFAULT 0, uDarkTheme INTEGER DEFAULT 0, "
            + "uNightMode INTEGER DEFAULT 1, uDarkWebUi INTEGER DEFAULT 0, uStartupMode INTEGER DEFAULT 0, "
            + "uExitPrompt INTEGER DEFAULT 1, uShowIncognitoInfo INTEGER DEFAULT 1, uRestartRequired INTEGER DEFAULT 0, "
            + "uSearchEngineId INTEGER DEFAULT 1, uSearchUrl TEXT DEFAULT '" + DEFAULT_SEARCH_URL + "', "
            + "uHomePage TEXT DEFAULT 'NewTab', uAdBlock INTEGER DEFAULT 1, uTextZoom INTEGER DEFAULT 100, "
            + "uFontSize INTEGER DEFAULT 16, uUserAgent TEXT, uDesktopMode INTEGER DEFAULT 0, uSaveHistory INTEGER DEFAULT 1, "
            + "uSaveSearchHistory INTEGER DEFAULT 1, uIncognitoMode INTEGER DEFAULT 0, uForceDark INTEGER DEFAULT 0, "
            + "uMaxDownloads INTEGER DEFAULT 6, uShowImages INTEGER DEFAULT 1, uBlockPopups INTEGER DEFAULT 1, "
            + "uAllowCookies INTEGER DEFAULT 1";

    /** Built-in search engines: title (also the icon's drawable name, lowercased) and query URL. */
    private static final String[][] DEFAULT_ENGINES = {
            {"Google", DEFAULT_SEARCH_URL},
            {"Bing", "https://www.bing.com/search?q="},
            {"DuckDuckGo", "https://duckduckgo.com/?q="},
            {"Yahoo", "https://search.yahoo.com/search?p="},
            {"Ecosia", "https://www.ecosia.org/search?q="},
    };

    /** Theme ids 1..13 (the styles ThemedActivity picks): accent colour and the tint of the check mark on it. */
    private static final String[][] THEME_COLORS = {
            {"#1A73E8", "#FFFFFF"}, // 1 AppTheme
            {"#8AB4F8", "#202124"}, // 2 DarkAppTheme
            {"#03A9F4", "#FFFFFF"}, // 3 LightBlueTheme
            {"#FF9800", "#FFFFFF"}, // 4 LightOrangeTheme
            {"#FFD54F", "#202124"}, // 5 DarkYellowTheme
            {"#4FC3F7", "#202124"}, // 6 DarkLightBlueTheme
            {"#F48FB1", "#202124"}, // 7 DarkPinkTheme
            {"#FFB74D", "#202124"}, // 8 DarkOrangeTheme
            {"#E91E63", "#FFFFFF"}, // 9 LightPinkTheme
            {"#00BCD4", "#FFFFFF"}, // 10 LightLightBlueTheme
            {"#00755E", "#FFFFFF"}, // 11 LightTropicalRainForestTheme
            {"#7B1FA2", "#FFFFFF"}, // 12 LightPurpleTheme
            {"#CE93D8", "#202124"}, // 13 DarkPurpleTheme
    };

    private static void createBrowserTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + BOOKMARKS + " (bId INTEGER PRIMARY KEY AUTOINCREMENT, bItemTitle TEXT, "
                + "bItemURL TEXT, bItemFaviconPath TEXT)");
        db.execSQL("CREATE TABLE " + HOME_PAGES + " (hPId INTEGER PRIMARY KEY AUTOINCREMENT, hPItemTitle TEXT, "
                + "hPItemURL TEXT, hPItemFaviconPath TEXT)");
        db.execSQL("CREATE TABLE " + QUICK_LINKS + " (qLId INTEGER PRIMARY KEY AUTOINCREMENT, qLItemTitle TEXT, "
                + "qLItemURL TEXT, qLItemFaviconPath TEXT, qLVisiblePosition INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + SEARCH_ENGINES + " (sEId INTEGER PRIMARY KEY AUTOINCREMENT, sEItemTitle TEXT, "
                + "sEItemURL TEXT, sEIsDefault INTEGER DEFAULT 0, sEItemIsCurrent INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + SEARCH_ITEMS + " (sId INTEGER PRIMARY KEY AUTOINCREMENT, sItemTitle TEXT)");
        db.execSQL("CREATE TABLE " + SITE_SETTINGS + " (sId INTEGER PRIMARY KEY, sLocation INTEGER DEFAULT 1, "
                + "sCookies INTEGER DEFAULT 1, sJavaScript INTEGER DEFAULT 1, sIsChanged INTEGER, "
                + "sSaveSearchHistory INTEGER DEFAULT 1, sSaveSitesInHistory INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE " + THEMES + " (dTHId INTEGER PRIMARY KEY, dTHAccentColor TEXT, dTHAccentTC TEXT, "
                + "dTHIsSelected INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + RECENT_SITES + " (rCTId INTEGER PRIMARY KEY AUTOINCREMENT, rCTSiteURL TEXT)");
        db.execSQL("CREATE TABLE " + PLAYER_TIPS + " (vPTId INTEGER PRIMARY KEY, vPTTipStatus INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE " + HISTORY + " (hId INTEGER PRIMARY KEY AUTOINCREMENT, hItemTitle TEXT, "
                + "hItemURL TEXT, hItemFaviconPath TEXT, hItemTime INTEGER)");

        insertDefaultEngines(db);
        ContentValues values = new ContentValues();
        values.put("hPItemTitle", "New tab");
        values.put("hPItemURL", "NewTab");
        db.insert(HOME_PAGES, null, values);
        values = new ContentValues();
        values.put("sId", 1);
        db.insert(SITE_SETTINGS, null, values);
        for (int i = 0; i < THEME_COLORS.length; i++) {
            values = new ContentValues();
            values.put("dTHId", i + 1);
            values.put("dTHAccentColor", THEME_COLORS[i][0]);
            values.put("dTHAccentTC", THEME_COLORS[i][1]);
            values.put("dTHIsSelected", i == 0 ? 1 : 0);
            db.insert(THEMES, null, values);
        }
        values = new ContentValues();
        values.put("vPTId", 1);
        values.put("vPTTipStatus", 1);
        db.insert(PLAYER_TIPS, null, values);
    }

    private static void insertDefaultEngines(SQLiteDatabase db) {
        for (int i = 0; i < DEFAULT_ENGINES.length; i++) {
            ContentValues values = new ContentValues();
            values.put("sEId", i + 1);
            values.put("sEItemTitle", DEFAULT_ENGINES[i][0]);
            values.put("sEItemURL", DEFAULT_ENGINES[i][1]);
            values.put("sEIsDefault", 1);
            values.put("sEItemIsCurrent", i == 0 ? 1 : 0);
            db.insert(SEARCH_ENGINES, null, values);
        }
    }

    private static ArrayList<Integer> ids(String table, String idColumn, String selection, String[] args,
                                          String orderBy) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = database.query(table, new String[]{idColumn}, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private static boolean exists(String table, String idColumn, String selection, String[] args) {
        Cursor c = database.query(table, new String[]{idColumn}, selection, args, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- themes

    /** uThemeMode: 0 day, 1 night, 2 follow the system. */
    public static int getThemeMode() {
        return getPreferenceInt("uThemeMode", 0);
    }

    public static void setThemeMode(int mode) {
        setPreference("uThemeMode", mode);
    }

    /** uCurrentThemeID: the style ThemedActivity applies (1..13). */
    public static int getThemeIndex() {
        return getPreferenceInt("uCurrentThemeID", 1);
    }

    public static void setThemeIndex(int themeId) {
        setPreference("uCurrentThemeID", themeId);
    }

    /** Makes {@code themeId} the current theme and marks its card. */
    public static void selectTheme(int themeId) {
        ContentValues values = new ContentValues();
        values.put("dTHIsSelected", 1);
        database.update(THEMES, values, "dTHId=?", idArg(themeId));
        setThemeIndex(themeId);
    }

    public static void deselectTheme(int themeId) {
        ContentValues values = new ContentValues();
        values.put("dTHIsSelected", 0);
        database.update(THEMES, values, "dTHId=?", idArg(themeId));
    }

    /** uDarkTheme: 1 when the dark look is chosen. */
    public static int getDarkThemeState() {
        return getPreferenceInt("uDarkTheme", 0);
    }

    public static boolean isDarkThemeSet() {
        return getDarkThemeState() == 1;
    }

    public static void setDarkTheme(int dark) {
        setPreference("uDarkTheme", dark);
    }

    /** uNightMode: the AppCompatDelegate night mode last applied (1 no, 2 yes). */
    public static int getNightMode() {
        return getPreferenceInt("uNightMode", 1);
    }

    public static void setNightMode(int nightMode) {
        setPreference("uNightMode", nightMode);
    }

    /** uDarkWebUi: 1 when web pages are drawn dark too. */
    public static int getDarkWebUi() {
        return getPreferenceInt("uDarkWebUi", 0);
    }

    public static void setThemeOption(int darkWebUi) {
        setPreference("uDarkWebUi", darkWebUi);
    }

    // ---------------------------------------------------------------- search engines and search history

    private static SearchEngineEntry readEngine(Cursor c) {
        SearchEngineEntry engine = new SearchEngineEntry();
        engine.id = integer(c, "sEId");
        engine.title = string(c, "sEItemTitle");
        engine.url = string(c, "sEItemURL");
        engine.isDefault = integer(c, "sEIsDefault");
        engine.isCurrent = integer(c, "sEItemIsCurrent");
        return engine;
    }

    /** The engine with id {@code id}, or null. */
    public static SearchEngineEntry getSearchEngine(int id) {
        Cursor c = database.query(SEARCH_ENGINES, null, "sEId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? readEngine(c) : null;
        } finally {
            c.close();
        }
    }

    /** The ids of all search engines, in the order they were added. */
    public static ArrayList<Integer> getSearchEngineIds() {
        return ids(SEARCH_ENGINES, "sEId", null, null, "sEId ASC");
    }

    /** True when no engine has this URL yet. */
    public static boolean isNewSearchEngineUrl(String url) {
        return !exists(SEARCH_ENGINES, "sEId", "sEItemURL=?", new String[]{url});
    }

    /** uSearchUrl: the query URL of the engine in use. */
    public static String getSearchUrl() {
        return getPreferenceString("uSearchUrl", DEFAULT_SEARCH_URL);
    }

    public static void setSearchEngineUrl(String url) {
        setPreference("uSearchUrl", url);
    }

    /** uSearchEngineId: the id of the engine in use. */
    public static int getSearchEngineId() {
        return getPreferenceInt("uSearchEngineId", 1);
    }

    /** Marks engine {@code id} as the one in use. */
    public static void setSelectedSearchEngine(int id) {
        clearSelectedSearchEngine();
        ContentValues values = new ContentValues();
        values.put("sEItemIsCurrent", 1);
        database.update(SEARCH_ENGINES, values, "sEId=?", idArg(id));
        setPreference("uSearchEngineId", id);
    }

    public static void clearSelectedSearchEngine() {
        ContentValues values = new ContentValues();
        values.put("sEItemIsCurrent", 0);
        database.update(SEARCH_ENGINES, values, null, null);
    }

    /** Restores the built-in search engines, with the first one selected. */
    public static void prepareData() {
        database.delete(SEARCH_ENGINES, null, null);
        insertDefaultEngines(database);
        setSearchEngineUrl(DEFAULT_SEARCH_URL);
        setPreference("uSearchEngineId", 1);
    }

    /** The text of saved search {@code id}. */
    public static String getSearchItemTitle(int id) {
        Cursor c = database.query(SEARCH_ITEMS, new String[]{"sItemTitle"}, "sId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Saved searches containing {@code keyword}, newest first. */
    public static ArrayList<String> getSearchHistory(String keyword) {
        ArrayList<String> items = new ArrayList<>();
        Cursor c = database.query(SEARCH_ITEMS, new String[]{"sItemTitle"}, "sItemTitle LIKE ?",
                new String[]{"%" + keyword + "%"}, null, null, "sId DESC");
        try {
            while (c.moveToNext()) {
                items.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** True when {@code text} is not saved yet. */
    public static boolean shouldSaveSearch(String text) {
        return !exists(SEARCH_ITEMS, "sId", "sItemTitle=?", new String[]{text});
    }

    // ---------------------------------------------------------------- site settings (row sId=1)

    private static int getSiteSetting(String column) {
        Cursor c = database.query(SITE_SETTINGS, new String[]{column}, "sId=?", PREF_ROW, null, null, null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 1;
        } finally {
            c.close();
        }
    }

    private static void setSiteSetting(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        database.update(SITE_SETTINGS, values, "sId=?", PREF_ROW);
    }

    /** sSaveSearchHistory: 1 when typed searches are saved. */
    public static Integer getSearchHistoryEnabled() {
        return getSiteSetting("sSaveSearchHistory");
    }

    /** sSaveSitesInHistory: 1 when visited pages are saved in the history. */
    public static int getSaveSitesInHistory() {
        return getSiteSetting("sSaveSitesInHistory");
    }

    public static void setSaveSitesInHistory(int save) {
        setSiteSetting("sSaveSitesInHistory", save);
    }

    /** sCookies: 0, 1 or 2 as the cookie radio group stores it. */
    public static int getCookieSetting() {
        return getSiteSetting("sCookies");
    }

    public static void setCookieSetting(int value) {
        setSiteSetting("sCookies", value);
    }

    /** sLocation: 1 when sites may ask for the location. */
    public static int getLocationSetting() {
        return getSiteSetting("sLocation");
    }

    public static void setLocationSetting(int value) {
        setSiteSetting("sLocation", value);
    }

    /** sJavaScript: 1 when JavaScript runs. */
    public static int getJavaScriptSetting() {
        return getSiteSetting("sJavaScript");
    }

    // ---------------------------------------------------------------- bookmarks

    private static BookmarkEntry readBookmark(Cursor c) {
        BookmarkEntry entry = new BookmarkEntry();
        entry.id = integer(c, "bId");
        entry.title = string(c, "bItemTitle");
        entry.url = string(c, "bItemURL");
        entry.iconPath = string(c, "bItemFaviconPath");
        return entry;
    }

    public static BookmarkEntry getBookmark(int id) {
        Cursor c = database.query(BOOKMARKS, null, "bId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? readBookmark(c) : null;
        } finally {
            c.close();
        }
    }

    /** All bookmark ids, newest first. */
    public static ArrayList<Integer> getBookmarkIds() {
        return ids(BOOKMARKS, "bId", null, null, "bId DESC");
    }

    /** Bookmarks whose title or URL contains {@code key}, newest first. */
    public static ArrayList<Integer> searchBookmarks(String key) {
        String like = "%" + key + "%";
        return ids(BOOKMARKS, "bId", "bItemTitle LIKE ? OR bItemURL LIKE ?", new String[]{like, like}, "bId DESC");
    }

    public static boolean isBookmarked(String url) {
        return exists(BOOKMARKS, "bId", "bItemURL=?", new String[]{url});
    }

    public static void addBookmark(BookmarkEntry entry) {
        ContentValues values = new ContentValues();
        values.put("bItemTitle", entry.title);
        values.put("bItemURL", entry.url);
        values.put("bItemFaviconPath", entry.iconPath);
        database.insert(BOOKMARKS, null, values);
    }

    public static void deleteBookmark(int id) {
        database.delete(BOOKMARKS, "bId=?", idArg(id));
    }

    // ---------------------------------------------------------------- history

    private static HistoryItem readHistoryItem(Cursor c) {
        HistoryItem item = new HistoryItem();
        item.id = integer(c, "hId");
        item.title = string(c, "hItemTitle");
        item.url = string(c, "hItemURL");
        item.iconPath = string(c, "hItemFaviconPath");
        item.time = number(c, "hItemTime");
        return item;
    }

    /** Records a visited page. */
    public static void addHistoryItem(String title, String url, String iconPath) {
        ContentValues values = new ContentValues();
        values.put("hItemTitle", title);
        values.put("hItemURL", url);
        values.put("hItemFaviconPath", iconPath);
        values.put("hItemTime", System.currentTimeMillis());
        database.insert(HISTORY, null, values);
    }

    /** All history ids, newest first. */
    public static ArrayList<Integer> getHistoryIds() {
        return ids(HISTORY, "hId", null, null, "hId DESC");
    }

    public static HistoryItem getHistoryItem(int id) {
        Cursor c = database.query(HISTORY, null, "hId=?", idArg(id), null, null, null);
        try {
            return c.moveToFirst() ? readHistoryItem(c) : null;
        } finally {
            c.close();
        }
    }

    public static void deleteHistoryItem(int id) {
        database.delete(HISTORY, "hId=?", idArg(id));
    }

    // ---------------------------------------------------------------- home pages

    public static HomePageEntry getHomePageEntry(int id) {
        Cursor c = database.query(HOME_PAGES, null, "hPId=?", idArg(id), null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            HomePageEntry entry = new HomePageEntry();
            entry.id = integer(c, "hPId");
            entry.title = string(c, "hPItemTitle");
            entry.url = string(c, "hPItemURL");
            entry.iconPath = string(c, "hPItemFaviconPath");
            return entry;
        } finally {
            c.close();
        }
    }

    /** uHomePage: the URL new tabs and the start open, or "NewTab" for the built-in page. */
    public static String getHomePageUrl() {
        return getPreferenceString("uHomePage", "NewTab");
    }

    public static void setHomePage(String url) {
        setPreference("uHomePage", url);
    }

    /** Removes the saved home page(s) with this URL; the built-in "NewTab" row stays. */
    public static void deleteHomePageByUrl(String url) {
        if (!"NewTab".equals(url)) {
            database.delete(HOME_PAGES, "hPItemURL=?", new String[]{url});
            if (url.equals(getHomePageUrl())) {
                setHomePage("NewTab");
            }
        }
    }

    // ---------------------------------------------------------------- quick links

    /** Removes one quick link (the home page's options popup, ContentMenuListener). */
    public static void deleteQuickLink(int id) {
        database.delete(QUICK_LINKS, "qLId=?", idArg(id));
    }

    public static QuickLinkEntry getQuickLink(int id) {
        Cursor c = database.query(QUICK_LINKS, null, "qLId=?", idArg(id), null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            QuickLinkEntry entry = new QuickLinkEntry();
            entry.id = integer(c, "qLId");
            entry.title = string(c, "qLItemTitle");
            entry.url = string(c, "qLItemURL");
            entry.iconPath = string(c, "qLItemFaviconPath");
            entry.visiblePosition = integer(c, "qLVisiblePosition");
            return entry;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- favicon files

    private static boolean unusedIn(String table, String idColumn, String pathColumn, String path) {
        return !exists(table, idColumn, pathColumn + "=?", new String[]{path});
    }

    public static boolean isFaviconUnusedInHistory(String path) {
        return unusedIn(HISTORY, "hId", "hItemFaviconPath", path);
    }

    public static boolean isFaviconUnusedInBookmarks(String path) {
        return unusedIn(BOOKMARKS, "bId", "bItemFaviconPath", path);
    }

    public static boolean isFaviconUnusedInQuickAccess(String path) {
        return unusedIn(QUICK_LINKS, "qLId", "qLItemFaviconPath", path);
    }

    /** Home pages (opened in new tabs). */
    public static boolean isFaviconUnusedInTabs(String path) {
        return unusedIn(HOME_PAGES, "hPId", "hPItemFaviconPath", path);
    }

    // ---------------------------------------------------------------- recent sites, tips, startup and other flags

    /** Forgets the tabs kept for the next start. */
    public static void clearRecentSites() {
        database.delete(RECENT_SITES, null, null);
    }

    /** Keeps the open tabs' URLs for the next start (replacing the kept ones). */
    public static void saveRecentSites(ArrayList<String> urls) {
        clearRecentSites();
        for (String url : urls) {
            ContentValues values = new ContentValues();
            values.put("rCTSiteURL", url);
            database.insert(RECENT_SITES, null, values);
        }
    }

    /** vPTTipStatus of row 1: 1 shows the video player tips on fullscreen, 0 no longer. */
    public static void setMode(int tipStatus) {
        ContentValues values = new ContentValues();
        values.put("vPTTipStatus", tipStatus);
        database.update(PLAYER_TIPS, values, "vPTId=?", PREF_ROW);
    }

    /** uStartupMode: 1 reopens the last tabs, 0 opens the home page. */
    public static int getStartupMode() {
        return getPreferenceInt("uStartupMode", 0);
    }

    public static void setStartupMode(int mode) {
        setPreference("uStartupMode", mode);
    }

    /** uExitPrompt: 1 asks before leaving the browser. */
    public static int getExitPrompt() {
        return getPreferenceInt("uExitPrompt", 1);
    }

    public static void setExitPrompt(int prompt) {
        setPreference("uExitPrompt", prompt);
    }

    /** Don't show the incognito info sheet again. */
    public static void hideIncognitoInfo() {
        setPreference("uShowIncognitoInfo", 0);
    }

    public static boolean isIncognitoInfoShown() {
        return getPreferenceInt("uShowIncognitoInfo", 1) == 1;
    }

    /** uBrowserTutorialInfo: 1 shows the first-run tutorial on the next start. */
    public static void setFirstRun(int show) {
        setPreference("uBrowserTutorialInfo", show);
    }

    /** uRestartRequired: 1 after a change that takes effect on the next start. */
    public static void setRestartRequired(int required) {
        setPreference("uRestartRequired", required);
    }

    public static int getRestartRequired() {
        return getPreferenceInt("uRestartRequired", 0);
    }

    /** Puts back the preferences row upId=1 with its defaults. */
    public static void resetUserPreferences() {
        database.delete(PREFS, "upId=?", PREF_ROW);
        ContentValues row = new ContentValues();
        row.put("upId", 1);
        database.insert(PREFS, null, row);
    }

    public static int getTextZoom() {
        return getPreferenceInt("uTextZoom", 100);
    }

    public static int getFontSize() {
        return getPreferenceInt("uFontSize", 16);
    }

    public static String getUserAgent() {
        return getPreferenceString("uUserAgent", null);
    }

    /** The browser settings of the preferences row. */
    public static BrowserSettings getBrowserSettings() {
        BrowserSettings s = new BrowserSettings();
        Cursor c = database.query(PREFS, null, "upId=?", PREF_ROW, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return s;
            }
            s.id = integer(c, "upId");
            s.downloadPath = string(c, "uDownloadPath");
            s.searchEngineId = integer(c, "uSearchEngineId");
            s.searchUrl = string(c, "uSearchUrl");
            s.newTabPage = string(c, "uHomePage");
            s.adBlockEnabled = integer(c, "uAdBlock");
            s.textZoom = integer(c, "uTextZoom");
            s.fontSize = integer(c, "uFontSize");
            s.userAgent = string(c, "uUserAgent");
            s.desktopMode = integer(c, "uDesktopMode");
            s.saveHistory = integer(c, "uSaveHistory");
            s.saveSearchHistory = integer(c, "uSaveSearchHistory");
            s.incognitoMode = integer(c, "uIncognitoMode");
            s.forceDark = integer(c, "uForceDark");
            s.maxDownloads = integer(c, "uMaxDownloads");
            s.showImages = integer(c, "uShowImages");
            s.blockPopups = integer(c, "uBlockPopups");
            s.allowCookies = integer(c, "uAllowCookies");
            return s;
        } finally {
            c.close();
        }
    }

    /** Writes the browser settings into the preferences row; fields left null are not changed. */
    public static void saveSettings(BrowserSettings s) {
        ContentValues values = new ContentValues();
        values.put("uDownloadPath", s.downloadPath);
        values.put("uSearchEngineId", s.searchEngineId);
        values.put("uSearchUrl", s.searchUrl);
        values.put("uHomePage", s.newTabPage);
        values.put("uAdBlock", s.adBlockEnabled);
        values.put("uTextZoom", s.textZoom);
        values.put("uFontSize", s.fontSize);
        values.put("uUserAgent", s.userAgent);
        values.put("uDesktopMode", s.desktopMode);
        values.put("uSaveHistory", s.saveHistory);
        values.put("uSaveSearchHistory", s.saveSearchHistory);
        values.put("uIncognitoMode", s.incognitoMode);
        values.put("uForceDark", s.forceDark);
        values.put("uMaxDownloads", s.maxDownloads);
        values.put("uShowImages", s.showImages);
        values.put("uBlockPopups", s.blockPopups);
        values.put("uAllowCookies", s.allowCookies);
        for (String column : new ArrayList<>(values.keySet())) {
            if (values.get(column) == null) {
                values.remove(column);
            }
        }
        if (values.size() > 0) {
            database.update(PREFS, values, "upId=?", PREF_ROW);
        }
    }

    private static int partState(DownloadInfo info, int n) {
        switch (n) {
            case 1: return info.partState1;
            case 2: return info.partState2;
            case 3: return info.partState3;
            case 4: return info.partState4;
            case 5: return info.partState5;
            case 6: return info.partState6;
            case 7: return info.partState7;
            case 8: return info.partState8;
            case 9: return info.partState9;
            case 10: return info.partState10;
            case 11: return info.partState11;
            case 12: return info.partState12;
            case 13: return info.partState13;
            case 14: return info.partState14;
            case 15: return info.partState15;
            case 16: return info.partState16;
            case 17: return info.partState17;
            case 18: return info.partState18;
            case 19: return info.partState19;
            case 20: return info.partState20;
            case 21: return info.partState21;
            case 22: return info.partState22;
            case 23: return info.partState23;
            case 24: return info.partState24;
            case 25: return info.partState25;
            case 26: return info.partState26;
            case 27: return info.partState27;
            case 28: return info.partState28;
            case 29: return info.partState29;
            case 30: return info.partState30;
            case 31: return info.partState31;
            case 32: return info.partState32;
            default: return 0;
        }
    }

    private static long partProgress(DownloadInfo info, int n) {
        switch (n) {
            case 1: return info.partProgress1;
            case 2: return info.partProgress2;
            case 3: return info.partProgress3;
            case 4: return info.partProgress4;
            case 5: return info.partProgress5;
            case 6: return info.partProgress6;
            case 7: return info.partProgress7;
            case 8: return info.partProgress8;
            case 9: return info.partProgress9;
            case 10: return info.partProgress10;
            case 11: return info.partProgress11;
            case 12: return info.partProgress12;
            case 13: return info.partProgress13;
            case 14: return info.partProgress14;
            case 15: return info.partProgress15;
            case 16: return info.partProgress16;
            case 17: return info.partProgress17;
            case 18: return info.partProgress18;
            case 19: return info.partProgress19;
            case 20: return info.partProgress20;
            case 21: return info.partProgress21;
            case 22: return info.partProgress22;
            case 23: return info.partProgress23;
            case 24: return info.partProgress24;
            case 25: return info.partProgress25;
            case 26: return info.partProgress26;
            case 27: return info.partProgress27;
            case 28: return info.partProgress28;
            case 29: return info.partProgress29;
            case 30: return info.partProgress30;
            case 31: return info.partProgress31;
            case 32: return info.partProgress32;
            default: return 0L;
        }
    }

    private static void setPartState(DownloadInfo info, int n, int value) {
        switch (n) {
            case 1: info.partState1 = value; break;
            case 2: info.partState2 = value; break;
            case 3: info.partState3 = value; break;
            case 4: info.partState4 = value; break;
            case 5: info.partState5 = value; break;
            case 6: info.partState6 = value; break;
            case 7: info.partState7 = value; break;
            case 8: info.partState8 = value; break;
            case 9: info.partState9 = value; break;
            case 10: info.partState10 = value; break;
            case 11: info.partState11 = value; break;
            case 12: info.partState12 = value; break;
            case 13: info.partState13 = value; break;
            case 14: info.partState14 = value; break;
            case 15: info.partState15 = value; break;
            case 16: info.partState16 = value; break;
            case 17: info.partState17 = value; break;
            case 18: info.partState18 = value; break;
            case 19: info.partState19 = value; break;
            case 20: info.partState20 = value; break;
            case 21: info.partState21 = value; break;
            case 22: info.partState22 = value; break;
            case 23: info.partState23 = value; break;
            case 24: info.partState24 = value; break;
            case 25: info.partState25 = value; break;
            case 26: info.partState26 = value; break;
            case 27: info.partState27 = value; break;
            case 28: info.partState28 = value; break;
            case 29: info.partState29 = value; break;
            case 30: info.partState30 = value; break;
            case 31: info.partState31 = value; break;
            case 32: info.partState32 = value; break;
            default: break;
        }
    }

    private static void setPartProgress(DownloadInfo info, int n, long value) {
        switch (n) {
            case 1: info.partProgress1 = value; break;
            case 2: info.partProgress2 = value; break;
            case 3: info.partProgress3 = value; break;
            case 4: info.partProgress4 = value; break;
            case 5: info.partProgress5 = value; break;
            case 6: info.partProgress6 = value; break;
            case 7: info.partProgress7 = value; break;
            case 8: info.partProgress8 = value; break;
            case 9: info.partProgress9 = value; break;
            case 10: info.partProgress10 = value; break;
            case 11: info.partProgress11 = value; break;
            case 12: info.partProgress12 = value; break;
            case 13: info.partProgress13 = value; break;
            case 14: info.partProgress14 = value; break;
            case 15: info.partProgress15 = value; break;
            case 16: info.partProgress16 = value; break;
            case 17: info.partProgress17 = value; break;
            case 18: info.partProgress18 = value; break;
            case 19: info.partProgress19 = value; break;
            case 20: info.partProgress20 = value; break;
            case 21: info.partProgress21 = value; break;
            case 22: info.partProgress22 = value; break;
            case 23: info.partProgress23 = value; break;
            case 24: info.partProgress24 = value; break;
            case 25: info.partProgress25 = value; break;
            case 26: info.partProgress26 = value; break;
            case 27: info.partProgress27 = value; break;
            case 28: info.partProgress28 = value; break;
            case 29: info.partProgress29 = value; break;
            case 30: info.partProgress30 = value; break;
            case 31: info.partProgress31 = value; break;
            case 32: info.partProgress32 = value; break;
            default: break;
        }
    }
}
