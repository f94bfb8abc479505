/*
 * Wraps the app's local SQLite store, reached through the shared StoreIoSqlClient, in one
 * process-wide object that reads, writes and deletes families, members, users, stories, comments,
 * images and videos. Each method builds a StorIO query, put or delete for one table and runs it.
 * Reads, deletes and single-object inserts run synchronously on the calling thread. Batch inserts
 * instead subscribe to an observable whose observer only logs. Lookups by id return the first
 * matching row or null, list reads return every matching row, and clearDatabase empties the ten
 * tables it names inside one transaction.
 */
package com.galtaren.webapp.api.galtaren;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyMember;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.data.StoreIoSqlClient;
import com.galtaren.webapp.queue.DatabaseQueue;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.schedulers.Schedulers;

@WorkerThread
public class GaltarenDatabaseClient {

    /**
     * Lazily created on the first getInstance call and then shared by every caller for the life of
     * the process.
     */
    private static GaltarenDatabaseClient INSTANCE = null;
    private final DatabaseQueue databaseQueue;

    /**
     * Returns the shared client, creating it on first use. Only the application context is handed
     * on, so passing an Activity does not keep that Activity alive through the static field.
     */
    public static GaltarenDatabaseClient getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GaltarenDatabaseClient(context.getApplicationContext());
        }

        return INSTANCE;
    }

    private GaltarenDatabaseClient(Context context) {
        databaseQueue = DatabaseQueue.getInstance(context);
    }

    /**
     * Deletes all rows from the Family, Member, User, Story, Comment, Image, Video, Timeline,
     * VideoSource and Notification tables through the raw internal handle, in one transaction so
     * the tables are emptied together.
     */
    public void clearDatabase() {
        Cabin.log("GaltarenDatabaseClient", "Clear Database");
        // The transaction is opened before the first delete so that all ten deletes commit as a
        // unit.
        StoreIoSqlClient.get().internal().beginTransaction();
        try {
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Family")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Member")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("User")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Story")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Comment")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Image")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Video")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Timeline")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("VideoSource")
                    .build());
            StoreIoSqlClient.get().internal().delete(DeleteQuery.builder()
                    .table("Notification")
                    .build());
            // Reached only after all ten deletes return; if any of them throws, this line is
            // skipped and ending the transaction discards the earlier deletes, so the tables are
            // never left partly emptied.
            StoreIoSqlClient.get().internal().setTransactionSuccessful();

        } finally {
            // Runs on success and on failure alike, so the transaction is always closed and the
            // database is not left locked.
            StoreIoSqlClient.get().internal().endTransaction();
        }
    }

    /**
     * Removes the row for this comment, using the delete mapping StorIO has registered for the
     * Comment type, and blocks until it is done.
     */
    public void deleteComment(@NonNull Comment comment) {
        Cabin.log("GaltarenDatabaseClient", "Delete Comment");
        StoreIoSqlClient.get().delete().object(comment).prepare().executeAsBlocking();
    }

    public void deleteFamilyMember(@NonNull FamilyMember familyMember) {
        Cabin.log("GaltarenDatabaseClient", "Delete Family Member");
        StoreIoSqlClient.get().delete().object(familyMember).prepare().executeAsBlocking();
    }

    /**
     * Deletes every member in the list in one blocking call; each element goes through the
     * FamilyMember delete mapping.
     */
    public void deleteFamilyMembers(@NonNull ArrayList<FamilyMember> familyMembers) {
        Cabin.log("GaltarenDatabaseClient", "Delete Family Members");
        StoreIoSqlClient.get().delete().objects(familyMembers).prepare().executeAsBlocking();
    }

    public void deleteStory(Story story) {
        Cabin.log("GaltarenDatabaseClient", "Delete Story");
        StoreIoSqlClient.get().delete().object(story).prepare().executeAsBlocking();
    }

    public void deleteFamily(Family family) {
        Cabin.log("GaltarenDatabaseClient", "Delete Family");
        StoreIoSqlClient.get().delete().object(family).prepare().executeAsBlocking();
    }

    /**
     * Blocking batch delete, the list form of deleteComment.
     */
    public void deleteComments(@NonNull ArrayList<Comment> comments) {
        Cabin.log("GaltarenDatabaseClient", "Delete Comments");
        StoreIoSqlClient.get().delete().objects(comments).prepare().executeAsBlocking();
    }

    /**
     * Blocking batch delete of image rows. The event is logged under two tags so it also shows up
     * alongside the paginated-story logging.
     */
    public void deleteImages(@NonNull ArrayList<Image> images) {
        Cabin.log("GaltarenDatabaseClient", "Delete Images");
        Cabin.log("DBPaginatedStories", "Delete Images");
        StoreIoSqlClient.get().delete().objects(images).prepare().executeAsBlocking();
    }

    /**
     * Blocking batch delete of video rows through the Video delete mapping.
     */
    public void deleteVideos(@NonNull ArrayList<Video> videos) {
        Cabin.log("GaltarenDatabaseClient", "Delete Videos");
        StoreIoSqlClient.get().delete().objects(videos).prepare().executeAsBlocking();
    }

    /**
     * Returns every Comment row whose story column equals storyId. Comments are linked through a
     * column named story, while images and videos use story_id. An id with no comments gives an
     * empty list.
     */
    public List<Comment> getComments(String storyId) {
        Cabin.log("GaltarenDatabaseClient", "Get Comments");
        return StoreIoSqlClient.get().get()
                .listOfObjects(Comment.class)
                .withQuery(Query.builder()
                        .table("Comment")
                        .where("story = ?")
                        .whereArgs(storyId)
                        .build())
                .prepare()
                .executeAsBlocking();
    }

    /**
     * Reads the whole Family table with no filter or ordering. The count is logged after the query
     * so it reflects what was actually read.
     */
    public List<Family> getFamilies() {
        List<Family> families = StoreIoSqlClient.get().get()
                .listOfObjects(Family.class)
                .withQuery(Query.builder()
                        .table("Family")
                        .build())
                .prepare()
                .executeAsBlocking();

        Cabin.log("GaltarenDatabaseClient", "Get Families [Count: %s]", families.size());
        return families;
    }

    /**
     * Looks a family up by its id column and returns the first match.
     */
    public Family getFamily(String familyId) {
        Cabin.log("GaltarenDatabaseClient", "Get Family");
        List<Family> families = StoreIoSqlClient.get().get()
                .listOfObjects(Family.class)
                .withQuery(Query.builder()
                        .table("Family")
                        .where("id = ?")
                        .whereArgs(familyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        // An empty result becomes null, so callers must null-check rather than expect an exception
        // when the family is not stored.
        return families.size() == 0 ? null : families.get(0);
    }

    /**
     * The uuid argument is matched against the Image table's id column. Returns the first match,
     * or null when none exists.
     */
    public Image getImage(String uuid) {
        Cabin.log("GaltarenDatabaseClient", "Get Image");
        List<Image> images = StoreIoSqlClient.get().get()
                .listOfObjects(Image.class)
                .withQuery(Query.builder()
                        .table("Image")
                        .where("id = ?")
                        .whereArgs(uuid)
                        .build())
                .prepare()
                .executeAsBlocking();
        return images.size() == 0 ? null : images.get(0);
    }

    /**
     * Returns all images whose story_id equals storyId, in the order the query yields them.
     */
    public List<Image> getImages(String storyId) {
        Cabin.log("GaltarenDatabaseClient", "Get Images");
        return StoreIoSqlClient.get().get()
                .listOfObjects(Image.class)
                .withQuery(Query.builder()
                        .table("Image")
                        .where("story_id = ?")
                        .whereArgs(storyId)
                        .build())
                .prepare()
                .executeAsBlocking();
    }

    /**
     * Writes one comment through StorIO's put, which applies the put mapping for the Comment type,
     * and blocks until the write finishes.
     */
    public void insertComment(@NonNull Comment comment) {
        Cabin.log("GaltarenDatabaseClient", "Insert Comment");
        StoreIoSqlClient.get().put().object(comment).prepare().executeAsBlocking();
    }

    /**
     * Batch write of comments. Instead of blocking it subscribes to the put's observable, and the
     * observer only logs; a failure is therefore never returned or thrown to the caller.
     */
    public void insertComments(@NonNull ArrayList<Comment> comments) {
        Cabin.log("GaltarenDatabaseClient", "Insert Comments");
        // observeOn moves only the observer callbacks onto the io scheduler; it does not change
        // which call writes the rows.
        StoreIoSqlClient.get().put().objects(comments).prepare()
                .createObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<PutResults<Comment>>() {
                    @Override
                    public void onCompleted() {
                        Cabin.log("GaltarenDatabaseQueue", "Task Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors end here as a log line holding just the exception message;
                        // nothing is rethrown or retried.
                        Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
                    }

                    @Override
                    public void onNext(PutResults<Comment> commentPutResults) {
                        // Fires once per emitted PutResults; the results themselves are ignored.
                        Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
                    }
                });
    }

    /**
     * Blocking single-story write through the Story put mapping.
     */
    public void insertStory(@NonNull Story story) {
        Cabin.log("GaltarenDatabaseClient", "Insert Story");
        StoreIoSqlClient.get().put().object(story).prepare().executeAsBlocking();
    }

    /**
     * Logs each image's story id, uuid and local id before handing the whole list to an observable
     * batch put whose observer only logs.
     */
    public void insertImages(@NonNull ArrayList<Image> images) {
        Cabin.log("GaltarenDatabaseClient", "Insert Images");
        // The logging runs before the put, so these lines appear even if the write later fails.
        for (Image i : images) {
            Cabin.log("DBPaginatedStories", "Image [%s:%s:%s]", i.storyId, i.uuid, i.localId);
        }
        StoreIoSqlClient.get().put().objects(images).prepare()
                .createObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<PutResults<Image>>() {
                    @Override
                    public void onCompleted() {
                        Cabin.log("GaltarenDatabaseQueue", "Task Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
                    }

                    @Override
                    public void onNext(PutResults<Image> commentPutResults) {
                        Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
                    }
                });
    }

    /**
     * Blocking single-image write; the story id and uuid are logged first so the write can be
     * matched with the per-image lines from insertImages.
     */
    public void insertImage(@NonNull Image image) {
        Cabin.log("GaltarenDatabaseClient", "Insert Image [%s:%s]", image.storyId, image.uuid);
        StoreIoSqlClient.get().put().object(image).prepare()
                .executeAsBlocking();
    }

    /**
     * Blocking single-video write through the Video put mapping.
     */
    public void insertVideo(@NonNull Video video) {
        Cabin.log("GaltarenDatabaseClient", "Insert Video");
        StoreIoSqlClient.get().put().object(video).prepare()
                .executeAsBlocking();
    }

    /**
     * Blocking single-family write through the Family put mapping.
     */
    public void insertFamily(@NonNull Family family) {
        Cabin.log("GaltarenDatabaseClient", "Insert Family");
        StoreIoSqlClient.get().put().object(family).prepare()
                .executeAsBlocking();
    }

    /**
     * Observable batch write of families; as with the other batch inserts, outcomes are only
     * logged.
     */
    public void insertFamilies(@NonNull ArrayList<Family> families) {
        Cabin.log("GaltarenDatabaseClient", "Insert Families");
        StoreIoSqlClient.get().put().objects(families).prepare()
                .createObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<PutResults<Family>>() {
                    @Override
                    public void onCompleted() {
                        Cabin.log("GaltarenDatabaseQueue", "Task Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
                    }

                    @Override
                    public void onNext(PutResults<Family> commentPutResults) {
                        Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
                    }
                });
    }

    /**
     * Logs how many members are being written, then each member's family id, id and name, and then
     * starts an observable batch put. An empty list still logs a count of 0 and subscribes.
     */
    public void insertMembers(@NonNull ArrayList<FamilyMember> familyMembers) {
        Cabin.log("GaltarenDatabaseClient", "Database Members |INSERT| %s", familyMembers.size());
        for (FamilyMember m : familyMembers) {
            Cabin.log("GaltarenDatabaseClient", "Database Members |INSERT| Family ID: %s Member ID: %s Name: %s", m.familyId, m.id, m.name);
        }
        StoreIoSqlClient.get().put().objects(familyMembers).prepare()
                .createObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<PutResults<FamilyMember>>() {
                    @Override
                    public void onCompleted() {
                        Cabin.log("GaltarenDatabaseQueue", "Task Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
                    }

                    @Override
                    public void onNext(PutResults<FamilyMember> commentPutResults) {
                        Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
                    }
                });
    }

    /**
     * Blocking single-member write, logging the member's family id, id and name first.
     */
    public void insertMember(@NonNull FamilyMember familyMember) {
        Cabin.log("GaltarenDatabaseClient", "Insert Member | Family ID: %s Member ID: %s Name: %s", familyMember.familyId, familyMember.id, familyMember.name);
        StoreIoSqlClient.get().put().object(familyMember).prepare()
                .executeAsBlocking();
    }

    /**
     * Observable batch write of videos whose observer only logs completion, errors and each
     * emission.
     */
    public void insertVideos(@NonNull ArrayList<Video> videos) {
        Cabin.log("GaltarenDatabaseClient", "Insert Videos");
        StoreIoSqlClient.get().put().objects(videos).prepare()
                .createObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<PutResults<Video>>() {
                    @Override
                    public void onCompleted() {
                        Cabin.log("GaltarenDatabaseQueue", "Task Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
                    }

                    @Override
                    public void onNext(PutResults<Video> commentPutResults) {
                        Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
                    }
                });
    }

    /**
     * Logs each story's id, text and family id, then writes the list through an observable batch
     * put.
     */
    public void insertStories(@NonNull ArrayList<Story> stories) {
        Cabin.log("GaltarenDatabaseClient", "Insert Stories");
        for (Story s : stories) {
            Cabin.log("GaltarenDatabaseClient", "Story [%s:%s] Family [%s]", s.id, s.text, s.familyId);
        }
        StoreIoSqlClient.get().put().objects(stories).prepare()
                .createObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<PutResults<Story>>() {
                    @Override
                    public void onCompleted() {
                        Cabin.log("GaltarenDatabaseQueue", "Task Completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Cabin.log("GaltarenDatabaseQueue", "Task Failed [%s]", e.getMessage());
                    }

                    @Override
                    public void onNext(PutResults<Story> commentPutResults) {
                        Cabin.log("GaltarenDatabaseQueue", "Task OnNext");
                    }
                });
    }

    /**
     * Returns every Member row whose family_id equals familyId, logging the count and then each
     * member's id and name. The logged values come from the rows read, not from the arguments.
     */
    public List<FamilyMember> getMembers(String familyId) {
        Cabin.log("GaltarenDatabaseClient", "Database Members |GET| Family ID: %s", familyId);
        List<FamilyMember> familyMemberList = StoreIoSqlClient.get().get()
                .listOfObjects(FamilyMember.class)
                .withQuery(Query.builder()
                        .table("Member")
                        .where("family_id = ?")
                        .whereArgs(familyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        Cabin.log("GaltarenDatabaseClient", "Database Members |GET| Family ID: %s Count: %s", familyId, familyMemberList.size());
        for (FamilyMember m : familyMemberList) {
            Cabin.log("GaltarenDatabaseClient", "Database Members |GET| Family ID: %s Member ID: %s Name: %s", familyId, m.id, m.name);
        }
        return familyMemberList;
    }

    /**
     * Looks up one member by id, returning the first match or null when the Member table has no
     * such row.
     */
    public FamilyMember getMember(String memberId) {
        List<FamilyMember> members = StoreIoSqlClient.get().get()
                .listOfObjects(FamilyMember.class)
                .withQuery(Query.builder()
                        .table("Member")
                        .where("id = ?")
                        .whereArgs(memberId)
                        .build())
                .prepare()
                .executeAsBlocking();
        return members.size() == 0 ? null : members.get(0);
    }

    /**
     * Reads the User table with no filter or ordering and returns the first row, or null when it
     * is empty. If more than one row is stored, which one is returned is not fixed.
     */
    public User getCurrentUser() {
        List<User> users = StoreIoSqlClient.get().get()
                .listOfObjects(User.class)
                .withQuery(Query.builder()
                        .table("User")
                        .build())
                .prepare()
                .executeAsBlocking();
        return users.size() == 0 ? null : users.get(0);
    }

    /**
     * Blocking write of the user row that getCurrentUser later reads back.
     */
    public void insertUser(@NonNull User user) {
        Cabin.log("GaltarenDatabaseClient", "Insert User [ID: %s] [Name: %s]", user.id, user.name);
        StoreIoSqlClient.get().put().object(user).prepare().executeAsBlocking();
    }

    /**
     * Blocking delete of the given user row through the User delete mapping.
     */
    public void deleteUser(User currentUser) {
        Cabin.log("GaltarenDatabaseClient", "Delete User");
        StoreIoSqlClient.get().delete().object(currentUser).prepare().executeAsBlocking();
    }

    public void deleteFamilies(@NonNull ArrayList<Family> families) {
        Cabin.log("GaltarenDatabaseClient", "Delete Families");
    }

    /**
     * Blocking delete of one image, logged under the paginated-story tag with its story id and
     * uuid as well.
     */
    public void deleteImage(@NonNull Image image) {
        Cabin.log("GaltarenDatabaseClient", "Delete Image");
        Cabin.log("DBPaginatedStories", "Delete Image [%s:%s]", image.storyId, image.uuid);
        StoreIoSqlClient.get().delete().object(image).prepare()
                .executeAsBlocking();
    }

    /**
     * Blocking delete of one video row.
     */
    public void deleteVideo(@NonNull Video video) {
        Cabin.log("GaltarenDatabaseClient", "Delete Video");
        StoreIoSqlClient.get().delete().object(video).prepare()
                .executeAsBlocking();
    }

    /**
     * Looks up one comment by id, returning the first match or null.
     */
    public Comment getComment(String commentId) {
        Cabin.log("GaltarenDatabaseClient", "Get Comment [ID: %s]", commentId);
        List<Comment> comments = StoreIoSqlClient.get().get()
                .listOfObjects(Comment.class)
                .withQuery(Query.builder()
                        .table("Comment")
                        .where("id = ?")
                        .whereArgs(commentId)
                        .build())
                .prepare()
                .executeAsBlocking();
        return comments.size() == 0 ? null : comments.get(0);
    }

    /**
     * Looks up one story by id. An unknown id yields null rather than an exception.
     */
    public Story getStory(String storyId) {
        Cabin.log("GaltarenDatabaseClient", "Get Story [ID: %s]", storyId);
        List<Story> stories = StoreIoSqlClient.get().get()
                .listOfObjects(Story.class)
                .withQuery(Query.builder()
                        .table("Story")
                        .where("id = ?")
                        .whereArgs(storyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        return stories.size() == 0 ? null : stories.get(0);
    }

    /**
     * Returns the first Story row whose family column matches familyId, or null when the family
     * has none. No order is given, so with several stories the row returned is not fixed.
     */
    public Story getStories(String familyId) {
        Cabin.log("GaltarenDatabaseClient", "Get Stories");
        List<Story> stories = StoreIoSqlClient.get().get()
                .listOfObjects(Story.class)
                .withQuery(Query.builder()
                        .table("Story")
                        .where("family = ?")
                        .whereArgs(familyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        return stories.size() == 0 ? null : stories.get(0);
    }

    /**
     * Matches the uuid argument against the Video table's id column and returns the first hit or
     * null.
     */
    public Video getVideo(String uuid) {
        Cabin.log("GaltarenDatabaseClient", "Get Video [ID: %s]", uuid);
        List<Video> videos = StoreIoSqlClient.get().get()
                .listOfObjects(Video.class)
                .withQuery(Query.builder()
                        .table("Video")
                        .where("id = ?")
                        .whereArgs(uuid)
                        .build())
                .prepare()
                .executeAsBlocking();
        return videos.size() == 0 ? null : videos.get(0);
    }

    /**
     * Returns all videos whose story_id equals storyId, logging the story id and count after the
     * read.
     */
    public List<Video> getVideos(String storyId) {
        List<Video> videos = StoreIoSqlClient.get().get()
                .listOfObjects(Video.class)
                .withQuery(Query.builder()
                        .table("Video")
                        .where("story_id = ?")
                        .whereArgs(storyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        Cabin.log("GaltarenDatabaseClient", "Get Videos [Story: %s] [Count: %s]", storyId, videos.size());
        return videos;
    }

    /**
     * Reads one page of a family's stories, newest first. after and before are optional exclusive
     * bounds on timestamp, and limit caps the page size. For example, familyId "f1", after "100",
     * before "200" and limit 20 give the where clause "family = ? AND timestamp > ? AND timestamp
     * < ?" with arguments [f1, 100, 200], LIMIT 20, ORDER BY timestamp DESC.
     */
    public List<Story> getStories(String familyId, String before, String after, int limit) {
        // Any negative limit (the check is against -1) leaves limitString null, and that null is
        // what the query builder receives in place of a count.
        String limitString = null;
        if (limit > -1) {
            limitString = String.valueOf(limit);
        }
        // Arguments are appended in the same order the placeholders are added to whereQuery;
        // changing one without the other would bind values to the wrong columns.
        List<Object> argsList = new ArrayList<>();
        String whereQuery = "family = ?";
        argsList.add(familyId);
        // The lower bound is appended before the upper bound, so its value must also enter
        // argsList first.
        if (after != null) {
            whereQuery = whereQuery.concat(" AND timestamp > ?");
            argsList.add(after);
        }
        // With neither bound set, only the family filter remains and the page starts from the
        // newest story.
        if (before != null) {
            whereQuery = whereQuery.concat(" AND timestamp < ?");
            argsList.add(before);
        }
        // The ordering is applied before the limit, so the limit keeps the newest matching stories
        // rather than an arbitrary subset.
        List<Story> stories = StoreIoSqlClient.get().get()
                .listOfObjects(Story.class)
                .withQuery(Query.builder()
                        .table("Story")
                        .where(whereQuery)
                        .whereArgs(argsList.toArray(new Object[argsList.size()]))
                        .limit(limitString)
                        .orderBy("timestamp DESC")
                        .build())
                .prepare()
                .executeAsBlocking();
        // The log shows the raw limit argument, so "-1" appears when no cap was applied.
        Cabin.log("GaltarenDatabaseClient", "Get Stories Paginates [Family ID: %s] [Before: %s] [After: %s] [Limit: %s] [Count: %s]", familyId, before, after, limit, stories.size());
        return stories;
    }

    /**
     * Runs the same story_id query as getImages and logs the story id and result count.
     */
    public List<Image> getImagesWithNonce(String storyId) {
        List<Image> images = StoreIoSqlClient.get().get()
                .listOfObjects(Image.class)
                .withQuery(Query.builder()
                        .table("Image")
                        .where("story_id = ?")
                        .whereArgs(storyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        Cabin.log("GaltarenDatabaseClient", "Get Images With Nonce [Story ID: %s] [Count: %s]", storyId, images.size());
        return images;
    }

    /**
     * Reads the videos whose story_id equals storyId, sets each returned Video's storyId field to
     * the requested id, and logs the count.
     */
    public List<Video> getVideosWithNonce(String storyId) {
        List<Video> videos = StoreIoSqlClient.get().get()
                .listOfObjects(Video.class)
                .withQuery(Query.builder()
                        .table("Video")
                        .where("story_id = ?")
                        .whereArgs(storyId)
                        .build())
                .prepare()
                .executeAsBlocking();
        // Assigns storyId on the returned objects only; nothing is written back to the database.
        for (Video video : videos) {
            video.storyId = storyId;
        }
        Cabin.log("GaltarenDatabaseClient", "Get Videos With Nonce [Story ID: %s] [Count: %s]", storyId, videos.size());
        return videos;
    }
}
