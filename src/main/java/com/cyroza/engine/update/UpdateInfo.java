package com.cyroza.engine.update;

import com.cyroza.engine.core.update.error.ConfMissingError;

import java.util.Locale;
import java.util.Properties;

/**
 * An update server's answer for the installed version: is_new (true when nothing is to be
 * updated), version, size, md5 and url of the package, file_type for the signature library.
 */
final class UpdateInfo extends Properties {
    private String require(String key) throws ConfMissingError {
        String value = getProperty(key);
        if (value == null || value.trim().length() == 0) {
            throw new ConfMissingError(key + " can't be found");
        }
        return value.trim();
    }

    boolean isNew() throws ConfMissingError {
        return Boolean.parseBoolean(require("is_new"));
    }

    long getFileSize() throws ConfMissingError {
        try {
            return Long.parseLong(require("size"));
        } catch (NumberFormatException e) {
            throw new ConfMissingError("size is invalid");
        }
    }

    String getVersion() throws ConfMissingError {
        return require("version");
    }

    String getFileMd5() throws ConfMissingError {
        return require("md5").toUpperCase(Locale.US);
    }

    String getRealUpdateUrl() throws ConfMissingError {
        return require("url");
    }
}
