/*
 * Builds a StorIO SQLite client over a given SQLiteOpenHelper and registers, for each of the eight
 * model types (comment, image, video, family member, story, user, family and timeline), the put,
 * get and delete resolvers that turn objects into rows and rows back into objects. The client is
 * kept in a static field, so constructing an instance is what makes it reachable through get().
 * Any later construction replaces that field for every caller. A constructor call with the helper
 * must therefore come before any code that asks get() for the client.
 */
package com.galtaren.webapp.data;

import android.database.sqlite.SQLiteOpenHelper;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyMember;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.data.resolver.CommentResolvers;
import com.galtaren.webapp.data.resolver.FamilyMemberResolvers;
import com.galtaren.webapp.data.resolver.FamilyResolvers;
import com.galtaren.webapp.data.resolver.ImageResolvers;
import com.galtaren.webapp.data.resolver.StoryResolvers;
import com.galtaren.webapp.data.resolver.TimelineResolvers;
import com.galtaren.webapp.data.resolver.UserResolvers;
import com.galtaren.webapp.data.resolver.VideoResolvers;

/**
 * <pre>
 * com.galtaren.webapp.data
 *
 * SQL Client Configuration
 * </pre>
 */
public class StoreIoSqlClient {

    /**
     * Shared by the whole process and null until the constructor first runs, so a call to get()
     * before any construction returns null.
     */
    private static StorIOSQLite client;

    /**
     * Get the current StoreIO Client
     * @return client
     */
    public static StorIOSQLite get() {
        // Hands back whichever client the most recent constructor call built, not one tied to a
        // particular instance.
        return client;
    }

    /**
     * StoreIO Client Constructor
     * @param sqLiteOpenHelper database helper
     */
    public StoreIoSqlClient(SQLiteOpenHelper sqLiteOpenHelper) {
        // Each addTypeMapping ties one model class to its three resolvers, so a put, get or delete
        // issued on the built client for an object of that class goes through the matching
        // resolver. The chain ends with build(), and the result replaces any client stored by an
        // earlier construction.
        client = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(sqLiteOpenHelper)
                .addTypeMapping(Comment.class, SQLiteTypeMapping.<Comment>builder()
                        .putResolver(CommentResolvers.PUT_RESOLVER)
                        .getResolver(CommentResolvers.GET_RESOLVER)
                        .deleteResolver(CommentResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(Image.class, SQLiteTypeMapping.<Image>builder()
                        .putResolver(ImageResolvers.PUT_RESOLVER)
                        .getResolver(ImageResolvers.GET_RESOLVER)
                        .deleteResolver(ImageResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(Video.class, SQLiteTypeMapping.<Video>builder()
                        .putResolver(VideoResolvers.PUT_RESOLVER)
                        .getResolver(VideoResolvers.GET_RESOLVER)
                        .deleteResolver(VideoResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(FamilyMember.class, SQLiteTypeMapping.<FamilyMember>builder()
                        .putResolver(FamilyMemberResolvers.PUT_RESOLVER)
                        .getResolver(FamilyMemberResolvers.GET_RESOLVER)
                        .deleteResolver(FamilyMemberResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(Story.class, SQLiteTypeMapping.<Story>builder()
                        .putResolver(StoryResolvers.PUT_RESOLVER)
                        .getResolver(StoryResolvers.GET_RESOLVER)
                        .deleteResolver(StoryResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(User.class, SQLiteTypeMapping.<User>builder()
                        .putResolver(UserResolvers.PUT_RESOLVER)
                        .getResolver(UserResolvers.GET_RESOLVER)
                        .deleteResolver(UserResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(Family.class, SQLiteTypeMapping.<Family>builder()
                        .putResolver(FamilyResolvers.PUT_RESOLVER)
                        .getResolver(FamilyResolvers.GET_RESOLVER)
                        .deleteResolver(FamilyResolvers.DELETE_RESOLVER)
                        .build())
                .addTypeMapping(Timeline.class, SQLiteTypeMapping.<Timeline>builder()
                        .putResolver(TimelineResolvers.PUT_RESOLVER)
                        .getResolver(TimelineResolvers.GET_RESOLVER)
                        .deleteResolver(TimelineResolvers.DELETE_RESOLVER)
                        .build())
                .build();
    }
}
