package com.qualazo.android.sdk.http.bean

/**
 * One server notice, kept in QGDataManager.notices.
 */
class NoticeBean
