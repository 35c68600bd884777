/*
 * Snapshot of one module that ForumSessionManager fills in. The predicates turn raw fields into
 * the booleans the screens use, and a missing config or user reads as off.
 */
package com.wellaren.data.forum;

/**
 * What is known of one forum module: its config, the signed-in user and its statistics.
 */
public class ForumAccountState {
    public long moduleId;
    public ForumUser user;
    public ForumConfig forumConfig;
    public ForumStatistics statistics;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        // Only the exact string "1" turns a flag on; "0", null or "true" all read as off.
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isMessagingEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messagingEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }
}
