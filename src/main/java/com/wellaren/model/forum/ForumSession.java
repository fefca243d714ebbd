/*
 * Holds the per-module state that ForumManager fills; its capability checks read false until
 * loadConfig has stored a config.
 */
package com.wellaren.model.forum;

/**
 * One module's forum session: the forum's config and the signed-in user, when loaded.
 */
public final class ForumSession {
    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        // True once loadUser has found a user; false before loading or after the forum returned
        // none.
        return user != null;
    }

    public boolean isRestricted() {
        // A flag counts only when it is exactly "1"; values such as "true" or "01" read as off.
        return forumConfig != null && "1".equals(forumConfig.restrictedFlag);
    }

    public boolean supportsMessages() {
        return forumConfig != null && "1".equals(forumConfig.messageFlag);
    }

    public boolean supportsConversations() {
        return forumConfig != null && "1".equals(forumConfig.conversationFlag);
    }

    public boolean canGuestSearch() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchFlag);
    }
}
