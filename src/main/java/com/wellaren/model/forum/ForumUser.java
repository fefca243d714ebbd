package com.wellaren.model.forum;

public final class ForumUser {
    public String userName;
    public String userId;
    public String avatarUrl;
}
