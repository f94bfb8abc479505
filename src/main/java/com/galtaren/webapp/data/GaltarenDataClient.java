package com.galtaren.webapp.data;

import android.content.Context;
import android.text.TextUtils;

import com.galtaren.webapp.api.galtaren.GaltarenDatabaseClient;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyMember;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.util.cache.LruCache;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * <pre>
 * com.galtaren.webapp.data
 *
 * Caching layer on top of the database client
 * </pre>
 */
public class GaltarenDataClient {

    private final GaltarenDatabaseClient databaseClient;
    private final LruCache<String, Family> cachedFamilies = new LruCache<>();
    private final LruCache<String, FamilyMember> cachedMembers = new LruCache<>();
    private final LruCache<String, Story> cachedStories = new LruCache<>();
    private final LruCache<String, Comment> cachedComments = new LruCache<>();
    private final LruCache<String, Image> cachedImages = new LruCache<>();
    private final LruCache<String, Video> cachedVideos = new LruCache<>();
    private static User currentUser;

    private static GaltarenDataClient INSTANCE = null;

    /**
     * Get Instance Client
     * @param context application context
     * @return client instance
     */
    public static GaltarenDataClient getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GaltarenDataClient(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * Constructor
     * @param context application context
     */
    private GaltarenDataClient(Context context) {
        this.databaseClient = GaltarenDatabaseClient.getInstance(context);
    }

    /**
     * insertStories
     * @param stories a list of stories
     */
    public void insertStories(final ArrayList<Story> stories) {
        databaseClient.insertStories(stories);
        insertStoriesComments(stories);
        insertStoriesVideos(stories);
        insertStoriesImages(stories);
    }

    /**
     * Insert stories images
     * @param stories a collection of stories
     */
    private void insertStoriesImages(final ArrayList<Story> stories) {
        final ArrayList<Image> allImages = new ArrayList<>();
        Observable.from(stories)
                .map(new Func1<Story, ArrayList<Image>>() {
                    @Override
                    public ArrayList<Image> call(Story story) {
                        for(Image i : story.images) {
                            i.storyId = story.id;
                        }
                        return story.images;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        insertImages(allImages);
                    }
                })
                .subscribe(new Action1<ArrayList<Image>>() {
                    @Override
                    public void call(ArrayList<Image> images) {
                        allImages.addAll(images);
                    }
                });
    }

    /**
     * Insert stories comments
     * @param stories a collection of stories
     */
    private void insertStoriesComments(final ArrayList<Story> stories) {
        final ArrayList<Comment> allComments = new ArrayList<>();
        Observable.from(stories)
                .map(new Func1<Story, ArrayList<Comment>>() {
                    @Override
                    public ArrayList<Comment> call(Story story) {
                        for(Comment c : story.comments) {
                            c.storyId = story.id;
                        }
                        return story.comments;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        insertComments(allComments);
                    }
                })
                .subscribe(new Action1<ArrayList<Comment>>() {
                    @Override
                    public void call(ArrayList<Comment> comments) {
                        allComments.addAll(comments);
                    }
                });
    }

    /**
     * Insert Stories Videos
     * @param stories a collection of stories
     */
    private void insertStoriesVideos(final ArrayList<Story> stories) {
        final ArrayList<Video> allVideos = new ArrayList<>();
        Observable.from(stories)
                .map(new Func1<Story, ArrayList<Video>>() {
                    @Override
                    public ArrayList<Video> call(Story story) {
                        for(Video v : story.videos) {
                            v.storyId = story.id;
                        }
                        return story.videos;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        insertVideos(allVideos);
                    }
                })
                .subscribe(new Action1<ArrayList<Video>>() {
                    @Override
                    public void call(ArrayList<Video> videos) {
                        allVideos.addAll(videos);
                    }
                });
    }

    /**
     * Insert story
     * @param story a story from Galtaren Family Timeline
     */
    public void insertStory(Story story) {
        cachedStories.put(story.id, story);
        databaseClient.insertStory(story);
        insertComments(story.comments);
        insertImages(story.images, story.id);
        insertVideos(story.videos, story.id);
    }

    /**
     * Insert comments
     * @param comments a collection of comments
     */
    public void insertComments(ArrayList<Comment> comments) {
        databaseClient.insertComments(comments);
    }

    /**
     * Insert Member
     * @param user a Galtaren User
     * @param familyId a family unique ID
     */
    public void insertMember(User user, String familyId) {
        FamilyMember member = new FamilyMember(user, familyId);
        cachedMembers.put(member.id, member);
        databaseClient.insertMember(member);
    }

    /**
     * Insert Members
     * @param users Galtaren Users
     * @param familyId a family unique ID
     */
    public void insertMembers(ArrayList<User> users, String familyId) {
        ArrayList<FamilyMember> allMembers = new ArrayList<>();
        for(User user : users) {
            FamilyMember member = new FamilyMember(user, familyId);
            allMembers.add(member);
        }
        databaseClient.insertMembers(allMembers);
    }

    /**
     * Clear all data
     */
    public void clearAllData() {
        clearAllCaches();
        databaseClient.clearDatabase();
    }

    /**
     * Clear all application caches
     */
    private void clearAllCaches() {
        cachedFamilies.clear();
        cachedMembers.clear();
        cachedStories.clear();
        cachedComments.clear();
        cachedImages.clear();
        cachedVideos.clear();
    }

    /**
     * Delete a single comment
     * @param comment a story comment
     */
    public void deleteComment(Comment comment) {
        cachedComments.remove(comment.id);
        databaseClient.deleteComment(comment);
    }

    /**
     * Leave a family
     * @param family a family
     */
    public void leaveFamily(Family family) {
        deleteFamily(family);
    }

    /**
     * Delete a single family
     * @param family a family
     */
    public void deleteFamily(Family family) {
        cachedFamilies.remove(family.id);
        databaseClient.deleteFamily(family);
    }

    /**
     * Delete families
     * @param families a collection of families
     */
    public void deleteFamilies(ArrayList<Family> families) {
        for(Family family : families) {
            cachedFamilies.remove(family.id);
        }
        databaseClient.deleteFamilies(families);
    }

    /**
     * Delete a family member
     * @param member a family member
     */
    public void deleteFamilyMember(FamilyMember member) {
        cachedMembers.remove(member.id);
        databaseClient.deleteFamilyMember(member);
    }

    /**
     * Delete Family member
     * @param members a collection of family members
     */
    public void deleteFamilyMembers(ArrayList<FamilyMember> members) {
        for(FamilyMember member : members) {
            cachedMembers.remove(member.id);
        }
        databaseClient.deleteFamilyMembers(members);
    }

    /**
     * Delete a story
     * @param story a story
     */
    public void deleteStory(Story story) {
        cachedStories.remove(story.id);
        databaseClient.deleteStory(story);
        deleteComments(story.comments);
        deleteImages(story.images);
        deleteVideos(story.videos);
    }

    /**
     * Delete comments
     * @param comments a collection of comments
     */
    private void deleteComments(ArrayList<Comment> comments) {
        for(Comment c : comments) {
            cachedComments.remove(c.id);
        }
        databaseClient.deleteComments(comments);
    }

    /**
     * Delete stories images
     * @param images a collection of images
     */
    private void deleteImages(ArrayList<Image> images) {
        for(Image i : images) {
            cachedImages.remove(i.uuid);
        }
        databaseClient.deleteImages(images);
    }

    /**
     * Delete stories videos
     * @param videos a collection of videos
     */
    private void deleteVideos(ArrayList<Video> videos) {
        for(Video v : videos) {
            cachedVideos.remove(v.uuid);
        }
        databaseClient.deleteVideos(videos);
    }

    /**
     * Delete Image
     * @param image image entity from Galtaren
     */
    private void deleteImage(Image image) {
        cachedImages.remove(image.uuid);
        databaseClient.deleteImage(image);
    }

    /**
     * Delete Video
     * @param video video entity from Galtaren
     */
    private void deleteVideo(Video video) {
        cachedVideos.remove(video.uuid);
        databaseClient.deleteVideo(video);
    }

    /**
     * Get Story Comments
     * @param storyId story unique id
     * @return List<Comment> comments
     */
    public List<Comment> getComments(String storyId) {
        return databaseClient.getComments(storyId);
    }

    /**
     * Get Story Comment
     * @param commentId comment unique id
     * @return Comment comment entity
     */
    public Comment getComment(String commentId) {
        Comment comment = cachedComments.get(commentId);
        if(comment == null) {
            comment = databaseClient.getComment(commentId);
            cachedComments.put(commentId, comment);
        }
        return comment;
    }

    /**
     * Get a single story
     * @param storyId unique id
     * @return Story story entity
     */
    public Story getStory(String storyId) {
        Story story = cachedStories.get(storyId);
        if(story == null) {
            story = databaseClient.getStory(storyId);
            cachedStories.put(storyId, story);
        }
        return story;
    }

    /**
     * Get Family Stories
     * @param familyId unique family id
     * @return Story story
     */
    public Story getStories(String familyId) {
        return databaseClient.getStories(familyId);
    }

    /**
     * Get User Families
     * @return List Family families
     */
    public List<Family> getFamilies() {
        List<Family> families = databaseClient.getFamilies();
        for(Family family : families) {
            family.members = getMembers(family.id);
        }
        return families;
    }

    /**
     * Get User Family
     * @param familyId family unique id
     * @return Family family
     */
    public Family getFamily(String familyId) {
        Family family = cachedFamilies.get(familyId);
        if(family == null) {
            family = databaseClient.getFamily(familyId);
            if(family != null) {
                family.members = getMembers(familyId);
                cachedFamilies.put(familyId, family);
            }
        }
        return family;
    }

    /**
     * Get an Image for a story
     * @param uuid image unique identifier
     * @return Image
     */
    public Image getImage(String uuid) {
        Image image = cachedImages.get(uuid);
        if(image == null) {
            image = databaseClient.getImage(uuid);
            cachedImages.put(uuid, image);
        }
        return image;
    }

    /**
     * Get a Video for a story
     * @param uuid video unique identifier
     * @return Video
     */
    public Video getVideo(String uuid) {
        Video video = cachedVideos.get(uuid);
        if(video == null) {
            video = databaseClient.getVideo(uuid);
            cachedVideos.put(uuid, video);
        }
        return video;
    }

    /**
     * Get a collection of images for a story
     * @param storyId story unique id
     * @return List<Image>
     */
    public List<Image> getImages(String storyId) {
        return databaseClient.getImages(storyId);
    }

    /**
     * Get a collection of videos for a story
     * @param storyId story unique id
     * @return List<Video>
     */
    public List<Video> getVideos(String storyId) {
        return databaseClient.getVideos(storyId);
    }

    /**
     * Get Members for a family
     * @param familyId family unique id
     * @return ArrayList<User> users
     */
    public ArrayList<User> getMembers(String familyId) {
        Cabin.log("GaltarenDataClient","Get Family Members for Family %s",familyId);
        List<FamilyMember> familyMembers = databaseClient.getMembers(familyId);
        ArrayList<User> users = new ArrayList<>();
        for(FamilyMember member : familyMembers) {
            User user = new User(member);
            users.add(user);
        }
        return users;
    }

    /**
     * Get one Member
     * @param memberId member unique id
     * @return User
     */
    public User getMember(String memberId) {
        FamilyMember member = cachedMembers.get(memberId);
        if(member == null) {
            member = databaseClient.getMember(memberId);
            cachedMembers.put(memberId, member);
        }
        return new User(member);
    }

    /**
     * Get the current user
     * @return User current user
     */
    public User getCurrentUser() {
        if(currentUser == null) {
            currentUser = databaseClient.getCurrentUser();
        }
        return currentUser;
    }

    /**
     * Set Current user
     * @param user User
     */
    public void setCurrentUser(User user) {
        currentUser = user;
        databaseClient.insertUser(user);
    }

    /**
     * Insert Image
     * @param image image entity with story unique id
     */
    public void insertImage(Image image) {
        if(!TextUtils.isEmpty(image.url) && !image.url.equals("null")) {
            cachedImages.put(image.uuid, image);
            databaseClient.insertImage(image);
        }
    }

    /**
     * Insert Image with StoryId
     * @param storyId story unique identifier
     * @param image image entity
     */
    public void insertImage(String storyId, Image image) {
        if(!TextUtils.isEmpty(image.url) && !image.url.equals("null")) {
            image.storyId = storyId;
            cachedImages.put(image.uuid, image);
            databaseClient.insertImage(image);
        }
    }

    /**
     * Insert Video
     * @param video video entity
     */
    public void insertVideo(Video video) {
        if(!TextUtils.isEmpty(video.getMp4Url()) && !video.getMp4Url().equals("null")) {
            cachedVideos.put(video.uuid, video);
            databaseClient.insertVideo(video);
        }
    }

    /**
     * Insert Videos, dropping those without a playable url
     * @param videos a collection of videos
     * @param storyId story unique identifier
     */
    public void insertVideos(ArrayList<Video> videos, String storyId) {
        Iterator<Video> iter = videos.iterator();
        while(iter.hasNext()) {
            Video video = iter.next();
            if(!TextUtils.isEmpty(video.getMp4Url()) && !video.getMp4Url().equals("null")) {
                video.storyId = storyId;
            } else {
                iter.remove();
            }
        }
        databaseClient.insertVideos(videos);
    }

    /**
     * Insert Videos
     * @param videos a collection of videos
     */
    public void insertVideos(ArrayList<Video> videos) {
        Iterator<Video> iter = videos.iterator();
        while(iter.hasNext()) {
            Video video = iter.next();
            if(TextUtils.isEmpty(video.getMp4Url()) || video.getMp4Url().equals("null")) {
                iter.remove();
            }
        }
        databaseClient.insertVideos(videos);
    }

    /**
     * Insert Images
     * @param images a collection of images
     */
    public void insertImages(ArrayList<Image> images) {
        Iterator<Image> iter = images.iterator();
        while(iter.hasNext()) {
            Image image = iter.next();
            if(TextUtils.isEmpty(image.url) || image.url.equals("null")) {
                iter.remove();
            }
        }
        databaseClient.insertImages(images);
    }

    /**
     * Insert Images
     * @param images a collection of images
     * @param storyId story unique identifier
     */
    public void insertImages(ArrayList<Image> images, String storyId) {
        Iterator<Image> iter = images.iterator();
        while(iter.hasNext()) {
            Image image = iter.next();
            if(!TextUtils.isEmpty(image.url) && !image.url.equals("null")) {
                image.storyId = storyId;
            } else {
                iter.remove();
            }
        }
        databaseClient.insertImages(images);
    }

    /**
     * Insert Family
     * @param family Galtaren family
     */
    public void insertFamily(Family family) {
        cachedFamilies.put(family.id, family);
        databaseClient.insertFamily(family);
        ArrayList<FamilyMember> familyMembers = new ArrayList<>();
        for(User user : family.members) {
            FamilyMember member = new FamilyMember(user, family.id);
            familyMembers.add(member);
        }
        FamilyMember member = new FamilyMember(getCurrentUser(), family.id);
        familyMembers.add(member);
        databaseClient.insertMembers(familyMembers);
    }

    /**
     * Insert Families
     * @param families list
     */
    public void insertFamilies(ArrayList<Family> families) {
        databaseClient.insertFamilies(families);
        final ArrayList<FamilyMember> allMembers = new ArrayList<>();
        Observable.from(families)
                .map(new Func1<Family, ArrayList<FamilyMember>>() {
                    @Override
                    public ArrayList<FamilyMember> call(Family family) {
                        ArrayList<FamilyMember> members = new ArrayList<>();
                        for(User user : family.members) {
                            FamilyMember member = new FamilyMember(user, family.id);
                            members.add(member);
                        }

                        FamilyMember member = new FamilyMember(getCurrentUser(), family.id);
                        members.add(member);

                        return members;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        databaseClient.insertMembers(allMembers);
                    }
                })
                .subscribe(new Action1<ArrayList<FamilyMember>>() {
                    @Override
                    public void call(ArrayList<FamilyMember> members) {
                        allMembers.addAll(members);
                    }
                });
    }

    /**
     * Clear current user
     */
    public void clearCurrentUser() {
        databaseClient.deleteUser(currentUser);
        currentUser = null;
    }

    /**
     * Insert Comment
     * @param comment Galtaren story comment
     */
    public void insertComment(Comment comment) {
        cachedComments.put(comment.id, comment);
        databaseClient.insertComment(comment);
    }

    /**
     * Get Timeline
     * @param familyId family unique id
     * @param before pagination lower bound
     * @param after pagination upper bound
     * @param limit maximum number of stories
     * @return the family timeline, or null if the family is not stored
     */
    public Timeline getTimeline(String familyId, String before, String after, int limit) {
        Timeline timeline = new Timeline();
        Family family = getFamily(familyId);
        if(family == null) {
            timeline = null;
        } else {
            timeline.family = family;
            List<Story> stories = getStories(familyId, before, after, limit);
            if(stories.size() > 0) {
                timeline.stories.addAll(stories);
            }
        }
        return timeline;
    }

    /**
     * Get a paginated list of stories for a given family
     * @param familyId family unique id
     * @param before pagination lower bound
     * @param after pagination upper bound
     * @param limit maximum number of stories
     * @return stories with their comments, images and videos
     */
    public List<Story> getStories(String familyId, String before, String after, int limit) {
        List<Story> stories = databaseClient.getStories(familyId, before, after, limit);
        for(Story story : stories) {
            story.comments.addAll(getComments(story.id));
            story.images.addAll(getImages(story.id));
            story.videos.addAll(getVideos(story.id));
            Cabin.log("DBPaginatedStories", "Story [%s:%s] Images [%s]", story.id, story.text, story.images.size());
        }
        return stories;
    }

    private List<Video> getVideosWithNonce(String storyId) {
        return databaseClient.getVideosWithNonce(storyId);
    }

    private List<Image> getImagesWithNonce(String storyId) {
        return databaseClient.getImagesWithNonce(storyId);
    }

    /**
     * Insert Timeline
     * @param timeline family with its stories
     */
    public void insertTimeline(Timeline timeline) {
        insertFamily(timeline.family);
        insertStories(timeline.stories);
    }
}
