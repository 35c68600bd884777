/*
 * Boxed Longs, so a figure that was never sent stays apart from zero; loadStatistics fills them
 * in.
 */
package com.wellaren.data.forum;

/**
 * A forum's figures; null where the server gave none.
 */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
