/*
 * Constants shared by the manager, provider and worker: the provider authority and collection URI,
 * the table and column names, the control values and the raw status codes. An item URI is
 * CONTENT_URI followed by an id, which the provider detects by its second path segment.
 */
package com.melnetro.android.core.downloads;

import android.net.Uri;

/**
 * 下载内容提供者的常量：地址、列名、状态码
 */
public final class Downloads {

    private Downloads() {}

    public static final class Impl {

        private Impl() {}

        /**
         * Must match the authority the provider is registered under, or CONTENT_URI will not
         * resolve to it.
         */
        public static final String AUTHORITY = "com.mivatec.reader.downloads";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

        public static final String TABLE = "downloads";

        public static final String _ID = "_id";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_FILE_NAME_HINT = "hint";
        public static final String _DATA = "_data";
        public static final String COLUMN_DESTINATION = "destination";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_CONTROL = "control";
        /**
         * DownloadManager also writes this name literally in selections such as "status IN (...)",
         * so the value must stay "status".
         */
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_REASON = "reason";
        public static final String COLUMN_LAST_MODIFICATION = "lastmod";
        public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
        public static final String COLUMN_NOTIFICATION_CLASS = "notificationclass";
        public static final String COLUMN_REFERER = "referer";
        public static final String COLUMN_USER_AGENT = "useragent";
        public static final String COLUMN_IS_PUBLIC_API = "is_public_api";
        public static final String COLUMN_DOWNLOAD_TYPE = "N_DOWNLOAD_TYPE";
        public static final String COLUMN_BUSINESS_TYPE = "C_BUSINESS_TYPE";
        public static final String COLUMN_BUSINESS_ID = "C_BUSINESS_ID";
        public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        public static final String COLUMN_NO_INTEGRITY = "no_integrity";
        public static final String COLUMN_CREATE_TIME = "createtime";

        /**
         * The provider reacts to these in update: writing RUN starts a worker and writing PAUSED
         * stops one. The worker writes status only while control is RUN.
         */
        public static final int CONTROL_RUN = 0;
        public static final int CONTROL_PAUSED = 1;

        /**
         * The ranges matter: codes below 200 are pending, running or paused, 200 is success, and
         * 400 and above are failures that resumeDownload accepts. The worker also stores raw HTTP
         * 4xx and 5xx codes in that range.
         */
        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_WAITING_TO_RETRY = 194;
        public static final int STATUS_WAITING_FOR_NETWORK = 195;
        public static final int STATUS_QUEUED_FOR_WIFI = 196;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_FILE_ERROR = 492;
        public static final int STATUS_CANCELED = 490;
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        /** 下载类型：自动下载（Wi-Fi 下自动暂停、恢复） */
        public static final int DOWNLOAD_TYPE_AUTO = 1;
    }
}
