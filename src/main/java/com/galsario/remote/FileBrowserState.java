/*
 * Tracks navigation state for a file browser: the path last shown, the path to load next, a stack
 * of shown paths and an action saying why the next path was set. Callers set the next path by
 * direct request, refresh, parent or back navigation, load it, and then report the path actually
 * shown through setCurrentPath. That call resets the action to NONE and records the path in
 * history. Parent navigation splits Windows-style paths by swapping backslashes for slashes so
 * java.io.File can find the parent, and an optional PathFilter can stop parent navigation at paths
 * it rejects.
 */
package com.galsario.remote;

import android.text.TextUtils;

import com.galsario.remote.session.file.FileItem;

import java.io.File;
import java.io.Serializable;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileBrowserState implements Serializable {
    private final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Tells the caller what to do after a parent or back request: load the new request path, show
     * home, fall back to system back, or do nothing.
     */
    public enum NavigationResult {
        NONE, PATH_HOME, PATH_PARENT, PATH_BACK, SYSTEM_BACK
    }

    /**
     * Records why requestPath last changed, so the code that loads it can tell a normal open from
     * parent, back or refresh.
     */
    public enum NavigationAction {
        NONE, NEXT, PARENT, INPUT, BACK, REFRESH
    }

    private String currentPath;
    private String requestPath;
    private String keyword;
    private String displayName;
    private PathFilter pathFilter;
    /**
     * Only SERVER_WINDOW changes behaviour here; every other type is handled as a slash-separated
     * path.
     */
    private FileItem.ServerType serverType = FileItem.ServerType.SERVER_DEFAUTLT;
    private NavigationAction navigationAction;

    /**
     * Back stack of shown paths; a path equal to the current top is not pushed again.
     */
    private Stack<String> history = new Stack<>();

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * The path is stored even when empty, but only a non-empty path enters history; for example,
     * setting "/a" twice in a row pushes it once.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
        setNavigationAction(NavigationAction.NONE);

        if (!TextUtils.isEmpty(currentPath)) {
            if (history.isEmpty() || !history.peek().equals(currentPath)) {
                history.push(currentPath);
            }
        }
    }

    public String getRequestPath() {
        return requestPath;
    }

    public void setRequestPath(String requestPath) {
        setNavigationAction(NavigationAction.NEXT);
        this.requestPath = requestPath;
    }

    /**
     * Reloads the shown path by copying it into requestPath under the REFRESH action.
     */
    public void refresh() {
        setNavigationAction(NavigationAction.REFRESH);
        requestPath = currentPath;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword (String keyword) {
        this.keyword = keyword;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPathFilter(PathFilter filter)
    {
        pathFilter = filter;
    }

    public PathFilter getPathFilter()
    {
        return pathFilter;
    }

    public void setServerType(FileItem.ServerType type) {
        serverType = type;
    }

    public NavigationAction getNavigationAction() {
        return navigationAction;
    }

    public void setNavigationAction(NavigationAction navigationAction) {
        this.navigationAction = navigationAction;
    }

    public void resetNavigation() {
        setNavigationAction(NavigationAction.NONE);
    }

    /**
     * Works from requestPath, not currentPath. The action is reset first, so only the PATH_PARENT
     * result leaves requestPath changed and the action set to PARENT.
     */
    public NavigationResult navigateToParent() {
        setNavigationAction(NavigationAction.NONE);

        //if empty, there is no parent path
        if (TextUtils.isEmpty(requestPath))
        {
            if (serverType == FileItem.ServerType.SERVER_WINDOW)
            {
                //return windows home
                return NavigationResult.PATH_HOME;
            }
            return NavigationResult.NONE;
        }

        //if filter not pass, return nothing
        if (pathFilter !=null && !pathFilter.accept(requestPath))
        {
            return NavigationResult.NONE;
        }
        try {
            String rpath = requestPath;
            if (serverType == FileItem.ServerType.SERVER_WINDOW) {
                //window doesn't have File.parent so change all \ to /
                rpath = requestPath.replace("\\", "/");
            }
            // For example "C:\Users\me" becomes "C:/Users/me", whose parent "C:/Users" turns back
            // into "C:\Users"; for "C:\Users" the parent "C:" ends with a colon and becomes "C:\";
            // "C:\" has no parent and gives PATH_HOME.
            String parent = new File(rpath).getParent();

            //after getParent canonicalize / if windows
            if (!TextUtils.isEmpty(parent) && serverType == FileItem.ServerType.SERVER_WINDOW) {
                //convert all / back to \
                parent = parent.replace("/", "\\");
                if (parent.endsWith(":")) {
                    parent = parent + "\\";
                }
            }

            if (!TextUtils.isEmpty(parent)) {
                requestPath = parent;
                setNavigationAction(NavigationAction.PARENT);
                return NavigationResult.PATH_PARENT;
            } else {
                //no parent entry, then use home on windows, use empty on posix such as Mac
                if (serverType == FileItem.ServerType.SERVER_WINDOW) {
                    //return windows home
                    return NavigationResult.PATH_HOME;
                } else {
                    //return none
                    return NavigationResult.NONE;
                }
            }
        }
        catch (Exception ex) {
            // Any exception while splitting the path is logged and falls through to NONE, leaving
            // requestPath as it was.
            LOG.warn("changeRequestPathToParent error {}: \n", ex);
        }
        return NavigationResult.NONE;
    }

    /**
     * Repeats the filter and parent checks of navigateToParent without changing any state; an
     * empty requestPath gives false on every server type, and a Windows path with no parent gives
     * true because navigation then goes home.
     */
    public boolean canNavigateToParent() {
        //if empty, there is no parent path
        if (TextUtils.isEmpty(requestPath))
        {
            return false;
        }

        //if filter not pass, return nothing
        if (pathFilter !=null && !pathFilter.accept(requestPath))
        {
            return false;
        }
        try {
            String rpath = requestPath;
            if (serverType == FileItem.ServerType.SERVER_WINDOW) {
                //window doesn't have File.parent so change all \ to /
                rpath = requestPath.replace("\\", "/");
            }
            String parent = new File(rpath).getParent();

            //after getParent canonicalize / if windows
            if (!TextUtils.isEmpty(parent) && serverType == FileItem.ServerType.SERVER_WINDOW) {
                //convert all / back to \
                parent = parent.replace("/", "\\");
            }

            if (!TextUtils.isEmpty(parent)) {
                return true;
            } else {
                //no parent entry, then use home on windows
                if (serverType == FileItem.ServerType.SERVER_WINDOW) {
                    //return windows home
                    return true;
                } else {
                    return false;
                }
            }
        }
        catch (Exception ex) {
            LOG.warn("changeRequestPathToParent error {}: \n", ex);
        }
        return false;
    }

    /**
     * For example, with history ["/a", "/b"] and currentPath "/b", the top is popped and "/a"
     * becomes requestPath with BACK; with only ["/a"] shown, popping empties the stack and the
     * result is PATH_HOME.
     */
    public NavigationResult navigateBack() {
        setNavigationAction(NavigationAction.NONE);

        //if current history empty then use system back
        if (history.isEmpty()) {
            return NavigationResult.SYSTEM_BACK;
        }

        //leave the current entry
        if (history.peek().equals(currentPath)) {
            history.pop();
        }

        //check again if still empty, if so then go home
        if (history.isEmpty()) {
            return NavigationResult.PATH_HOME;
        } else {
            requestPath = history.peek();
            setNavigationAction(NavigationAction.BACK);
            return NavigationResult.PATH_BACK;
        }
    }

    /**
     * Clears both paths and history but keeps the filter, server type, keyword, display name and
     * navigation action.
     */
    public void clear() {
        requestPath = "";
        currentPath = "";
        history.clear();
    }
}
