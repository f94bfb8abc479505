/*
 * Gson-mapped page of a family timeline: its stories, its notifications, the family with current
 * and historic members, and the story id that starts the next page. getPosterProfile and
 * getStoryById look up posters and stories by id within this one page. Both getPosterProfile and
 * toString read family, so it must be set before either is called.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Timeline {
    @SerializedName("stories")
    public ArrayList<Story> stories = new ArrayList<Story>();

    @SerializedName("notifications")
    public ArrayList<Notification> notifications = new ArrayList<Notification>();

    @SerializedName("family")
    public Family family;

    /**
     * Left out of equals and hashCode, so two pages that differ only in this id compare equal.
     */
    @SerializedName("next_page")
    public String nextPageStoryId;

    /**
     * A current member with the id wins over a historic one: the first loop returns at once, and
     * the second keeps the first historic match. With no match the result is a fresh User whose
     * string fields are empty, not null.
     */
    public final User getPosterProfile(String id) {
        User poster = new User();

        // Check current family members
        int familySize = family.members.size();
        for (int i = 0; i < familySize; i++) {
            User user = family.members.get(i);
            if (user.id.equals(id)) {
                return user;
            }
        }

        // Check historic members
        int memberCount = family.historicMembers.size();
        for (int i = 0; i < memberCount; i++) {
            User historicMember = family.historicMembers.get(i);
            if (historicMember.id.equals(id)) {
                poster = historicMember;
                break;
            }
        }

        return poster;
    }

    /**
     * Linear scan returning the first story whose id equals the argument, or null when none does.
     */
    public Story getStoryById(String id) {
        Story story = null;
        for (Story s : stories) {
            if (s.id.equals(id)) {
                story = s;
                break;
            }
        }
        return story;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Timeline timeline = (Timeline) o;

        if (family != null ? !family.equals(timeline.family) : timeline.family != null) return false;
        if (notifications != null ? !notifications.equals(timeline.notifications) : timeline.notifications != null)
            return false;
        if (stories != null ? !stories.equals(timeline.stories) : timeline.stories != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = stories != null ? stories.hashCode() : 0;
        result = 31 * result + (notifications != null ? notifications.hashCode() : 0);
        result = 31 * result + (family != null ? family.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Timeline{" +
                "familySize=" + family.members.size() +
                ", stories=" + stories +
                ", notifications=" + notifications +
                ", family=" + family +
                '}';
    }
}
