/*
 * Gives scripts a key/value store backed by one static CacheDataBase shared by all instances.
 * setValue records the page and opens the database on first use. getCache and setCache then prefix
 * each key with the action of the first form on that page, so the same key used on pages with
 * different form actions maps to different rows. setValue must run before either function, since
 * both read the page and the database set there.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.db.CacheDataBase;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSCacheValue extends JSCtrlValue {

    private static final long serialVersionUID = -3534683584478246201L;

    /**
     * Static and opened at most once, so every cache object on every page reads and writes the
     * same database.
     */
    private static CacheDataBase cache_;

    private static String CACHE_DB_NAME = "cacheData.db";
    private static String CACHE_TABLE_NAME = "cacheData";
    private static String CACHE_TABLE_UID = "uid";
    private static String CACHE_TABLE_KEY = "url";
    private static String CACHE_TABLE_VALUE = "value";

    public void jsConstructor() {

    }

    @Override
    public void setValue(HtmlPage window) {
        window_ = window;
        // Only the first call opens the database, passing a create-table statement; later calls
        // just update the page reference.
        if (cache_ == null) {
            cache_ = new CacheDataBase();
            String sql = String
                    .format("create table %s( %s integer primary key autoincrement, %s nvarchar(32), %s nvarchar(32) )",
                            CACHE_TABLE_NAME, CACHE_TABLE_UID, CACHE_TABLE_KEY,
                            CACHE_TABLE_VALUE);

            cache_.open(CACHE_DB_NAME, sql);
        }
    }

    /**
     * Rhino variable-argument function that returns "" for a null or blank key. The lookup key is
     * the form action followed by the key, so action "/submit" with key "name" looks up
     * "/submitname".
     */
    public static String jsFunction_getCache(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        String key = Context.toString(args[0]);
        String s = "";
        if (key != null && !"".equals(key.trim())) {
            JSCacheValue cache = ((JSCacheValue) thisObj);
            HtmlPage page = cache.getWindow();
            String _action = null;
            ArrayList<View> al = page.getElmentsByTagName("form");
            if (al != null) {
                int alSize = al.size();
                if (alSize > 0) {
                    FormView formView = ((FormView) al.get(0));
                    _action = formView.getAction();
                }
            }
            // With no form or no action, the prefix is empty and the key is used as given.
            if (_action == null) {
                _action = "";
            }
            // quotes are doubled so the lookup key stays inside the SQL literal
            String sql = String.format("select %s from %s where %s='%s%s'",
                    CACHE_TABLE_VALUE, CACHE_TABLE_NAME, CACHE_TABLE_KEY,
                    _action.replace("'", "''"), key.replace("'", "''"));
            s = cache.getCache().executeQuery(sql);
        }
        return s;
    }

    /**
     * Writes by deleting any row for the combined key and then inserting a new one, both with
     * bound parameters, so repeated writes through this path leave one row per key. Blank keys are
     * not rejected here, unlike in getCache.
     */
    public static void jsFunction_setCache(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        String key = Context.toString(args[0]);
        String value = Context.toString(args[1]);

        JSCacheValue cache = ((JSCacheValue) thisObj);
        HtmlPage page = cache.getWindow();
        String _action = null;
        ArrayList<View> al = page.getElmentsByTagName("form");
        if (al != null) {
            int alSize = al.size();
            if (alSize > 0) {
                FormView formView = ((FormView) al.get(0));
                _action = formView.getAction();
            }
        }
        if (_action == null) {
            _action = "";
        }

        String[] bindObject = new String[1];
        // Built the same way as the lookup key in getCache, so a value written here is found
        // there.
        bindObject[0] = _action + key;

        String sql = "delete from " + CACHE_TABLE_NAME + " where "
                + CACHE_TABLE_KEY + "=?";
        cache.getCache().executeUpdate1(sql, bindObject);

        String[] bindObject1 = new String[2];
        bindObject1[0] = _action + key;
        bindObject1[1] = value;
        String sql1 = "insert into " + CACHE_TABLE_NAME + "("
                + CACHE_TABLE_KEY + ", " + CACHE_TABLE_VALUE
                + ") values (?,?)";
        cache.getCache().executeUpdate1(sql1, bindObject1);
    }

    @Override
    public String getClassName() {
        return "JSCacheValue";
    }

    public String jsGet_objName() {
        return "cache";
    }

    /**
     * Returns the shared static database, not a per-instance one.
     */
    public CacheDataBase getCache() {
        return cache_;
    }
    
    @Override
    public String toString() {
        return "[Object cache]";
    }
    
    @Override
    public void release(){
        super.release();
    }
}
