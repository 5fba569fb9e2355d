/*
 * Decides whether a launch reuses the running task, opens a new task, or opens a new task that
 * skips sign-in. The builder collects the app's Uri, the launch Uri, the link's user and the
 * session's user, and lowercases both user names. getLaunchTask applies its checks in order and
 * returns at the first match.
 */
package com.galsario.remote.applink;

import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchTaskResolver implements LaunchTaskStrategy {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final String appUri;
    private final String launchUri;
    private final String loginUser;
    private final String sessionUser;
    private final boolean newTaskRequested;

    private LaunchTaskResolver(LaunchTaskResolverBuilder builder) {
        this.appUri     = builder.appUri;
        this.launchUri  = builder.launchUri;
        this.loginUser = builder.loginUser;
        this.sessionUser   = builder.sessionUser;
        this.newTaskRequested = builder.newTask;
    }

    // step1. uri 若為空值, 就啟動單一實例模式
    // step2. uri 相同也是 單一實例模式
    // step3. 啟動的 uri 和紀錄的 uri 不同, 且帳號不同時, 使用新任務執行
    // step4. 啟動的 uri 和紀錄的 uri 不同但帳號相同, 使用新任務執行, 但跳過登入頁面
    @Override
    public LaunchTask getLaunchTask() {
        // An explicit new-task request overrides every other check.
        if (newTaskRequested) {
            return LaunchTask.TASK_NEW;
        }
        if (launchUri == null) {
            logger.warn("launch-uri is null");
            return LaunchTask.TASK_SINGLE;
        }
        if (ObjectUtils.equalsCompat(appUri, launchUri)) {
            return LaunchTask.TASK_SINGLE;
        }
        // A launch without a login user always gets TASK_NEW and never skips sign-in.
        if (loginUser == null) {
            return LaunchTask.TASK_NEW;
        }
        // different account from the current session user
        if (!ObjectUtils.equalsCompat(loginUser, sessionUser) && sessionUser != null) {
            return LaunchTask.TASK_NEW;
        }
        // Reached when the users match ignoring case, or when no session user is known. For
        // example, loginUser "Bob" and sessionUser "BOB" both become "bob", giving
        // TASK_NEW_SKIP_LOGIN.
        return LaunchTask.TASK_NEW_SKIP_LOGIN;
    }

    public static class LaunchTaskResolverBuilder {
        private String appUri;
        private String launchUri;
        private String loginUser;
        private String sessionUser;
        private boolean newTask;

        public LaunchTaskResolverBuilder setAppUri(String appUri) {
            this.appUri = appUri;
            return this;
        }

        public LaunchTaskResolverBuilder setLaunchUri(String launchUri) {
            this.launchUri = launchUri;
            return this;
        }

        public LaunchTaskResolverBuilder setLoginUser(String loginUser) {
            // Lowercasing here makes the user comparison in getLaunchTask case-insensitive.
            this.loginUser = loginUser == null ? null : loginUser.toLowerCase();
            return this;
        }

        public LaunchTaskResolverBuilder setSessionUser(String sessionUser) {
            this.sessionUser = sessionUser == null ? null : sessionUser.toLowerCase();
            return this;
        }

        public LaunchTaskResolverBuilder setNewTask(boolean newTask) {
            this.newTask = newTask;
            return this;
        }

        public LaunchTaskResolver build() {
            return new LaunchTaskResolver(this);
        }
    }
}
