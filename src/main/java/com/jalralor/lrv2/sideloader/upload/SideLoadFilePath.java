/*
 * Declares accessors for a config folder, folder name and file name, plus an existence check.
 */
package com.jalralor.lrv2.sideloader.upload;

import java.io.File;

interface SideLoadFilePath {
    File getConfigFolderPath();
    File getFolderName();
    File getFileName();
    boolean isExist();

}
