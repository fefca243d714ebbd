/*
 * Filled by ForumManager.loadConfig; ForumSession checks each flag for exactly "1", so null or any
 * other value is off.
 */
package com.wellaren.model.forum;

/**
 * The forum's settings; each flag is "1" when on.
 */
public final class ForumConfig {
    public String signUpFlag;
    public String peopleFlag;
    public String restrictedFlag;
    public String messageFlag;
    public String conversationFlag;
    public String guestSearchFlag;
}
