/*
 * Holds one liked-friend entry, with its id, relationship code, name and face image URL, behind
 * getters and setters that have no logic.
 */
package com.lorvorix.xianzhi.entity;

public class MyLikeBean {

    /**
     * Fields start at "" or 0, so an entry that was never filled reads as empty rather than null.
     */
    String friendUserId = "";

    int relationship = 0;

    String friendName = "";

    String friendFaceUrl = "";

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendFaceUrl() {
        return friendFaceUrl;
    }

    public void setFriendFaceUrl(String friendFaceUrl) {
        this.friendFaceUrl = friendFaceUrl;
    }
}
