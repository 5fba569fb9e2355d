/*
 * Contract for choosing how a launch is placed among app tasks.
 */
package com.galsario.remote.applink;

public interface LaunchTaskStrategy {

    LaunchTask getLaunchTask();

    enum LaunchTask {
        TASK_DEFAULT,
        TASK_NEW,
        TASK_SINGLE,
        TASK_NEW_SKIP_LOGIN
    }
}
