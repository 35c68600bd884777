/*
 * Raw setting strings, filled by ForumSessionManager.loadForumConfig from the /config answer.
 */
package com.wellaren.data.forum;

/**
 * A forum's settings; each flag is on when it is "1".
 */
public class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String messagingEnabled;
    public String conversationEnabled;
}
