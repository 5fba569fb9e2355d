/*
 * Permission kinds a ResultFragment can request through a PermissionRequester.
 */
package com.galsario.remote;

public enum PermissionType {
    AV_RECORD_PERMISSION,
    FILE_TRANSFER_PERMISSION
}
