/*
 * Built by ForumManager.getStatistics from the answer's success, data and message fields.
 */
package com.wellaren.api.forum;

/**
 * A forum call's answer: its data on success, the forum's message on failure.
 */
public final class ApiResult<T> {
    public boolean success;
    public T data;
    public String message;
}
