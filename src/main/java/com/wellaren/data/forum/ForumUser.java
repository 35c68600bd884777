/*
 * The signed-in member, filled by loadUser from the /user answer.
 */
package com.wellaren.data.forum;

public class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
    public boolean restricted;
}
