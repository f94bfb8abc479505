/*
 * Declares the app's HTTP API for Retrofit 1. Annotations bind each method to a verb and a path
 * relative to a base address, and its arguments become path segments, query parameters, form
 * fields, multipart parts or a converted body. The parsed result or error is delivered
 * asynchronously to the trailing Callback as a model or wrapper object. The constants name base
 * addresses for three server environments, each paired with an integer flag, and choosing one is
 * left to whoever builds the client. Several paths are reached through overloads that differ only
 * in which fields they send.
 */
package com.galtaren.webapp.api.galtaren;

import com.galtaren.webapp.api.galtaren.model.AlekPickerResponse;
import com.galtaren.webapp.api.galtaren.model.EmailCheckResponse;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyInvite;
import com.galtaren.webapp.api.galtaren.model.NewCommentResponse;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.VendorKeychain;
import com.galtaren.webapp.api.galtaren.wrapper.FamilyWrapper;
import com.galtaren.webapp.api.galtaren.wrapper.StoriesWrapper;
import com.galtaren.webapp.api.galtaren.wrapper.UserWrapper;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface GaltarenService {

  /**
   * Interface fields are implicitly public, static and final, so the bases written without the
   * static keyword are constants just like the flags; each base pairs with the flag declared after
   * it (stage 1, live 0, dev 2).
   */
  public final String STAGE = "https://stage.service.example/api/";
  public static final int STAGE_FLAG = 1;

  public final String LIVE = "https://www.service.example/api/";
  public static final int LIVE_FLAG = 0;

  public final String DEV = "https://dev.service.example/api/";
  public static final int DEV_FLAG = 2;

  /**
   * A value for the related_fields query of getNotifications; nothing binds it automatically, so a
   * caller passes it in.
   */
  public static final String RELATED_FIELDS_CONTENT = "content";

  @GET("/v2/me/notification")
  public void getNotifications(@Query("family_id") String familyID, @Query("related_fields") String fields, Callback<ArrayList<Notification>> callback);

  @FormUrlEncoded
  @PUT("/v2/me/notification/{notificationId}")
  public void markNotificationSeen(@Path("notificationId") String notificationId, @Field("seen") boolean seenValue, Callback<Notification> callback);

  @FormUrlEncoded
  @POST("/v2/me/login")
  public void login(@Field("email") String email, @Field("password") String password, Callback<UserWrapper> callback);

  /**
   * The raw String body goes through the RestAdapter's converter, so its wire form depends on that
   * converter rather than on this interface.
   */
  @POST("/v2/me/logout")
  public void logout(@Body String request, Callback<Object> callback);

  /**
   * Two register overloads share this endpoint; the second also sends family_name, and in both the
   * int login is always sent because a primitive can't be omitted.
   */
  @FormUrlEncoded
  @POST("/v2/me/register")
  public void register(@Field("name") String name, @Field("email") String email, @Field("password") String password, @Field("family_id") String familyID, @Field("login") int login, Callback<UserWrapper> callback);

  @FormUrlEncoded
  @POST("/v2/me/register")
  public void register(@Field("name") String name, @Field("family_name") String family_name, @Field("email") String email, @Field("password") String password, @Field("family_id") String familyID, @Field("login") int login, Callback<UserWrapper> callback);

  @FormUrlEncoded
  @POST("/v2/me/resetmail")
  public void resetMail(@Field("email") String email, Callback<User> callback);

  @FormUrlEncoded
  @POST("/v2/me/checkemail")
  public void checkEmailExists(@Field("email") String email, Callback<EmailCheckResponse> callback);

  /**
   * Sends a request body as well as the family id in the path; the reply is parsed as a Family.
   */
  @POST("/v2/family/{familyId}/reset-token")
  public void resetFamilyInviteToken(@Body String request, @Path("familyId") String familyId, Callback<Family> callback);

  @GET("/v2/family/join-info/{invite-token}")
  public void getFamilyInfo(@Path("invite-token") String invite_token, Callback<FamilyInvite> callback);

  @FormUrlEncoded
  @POST("/v2/family/join")
  public void joinFamily(@Field("invite_token") String invite_token, Callback<FamilyWrapper> callback);

  @DELETE("/v2/family/{familyId}/members/{memberId}")
  public void removeFamilyMember(@Path("familyId") String familyId, @Path("memberId") String memberId, Callback<Family> callback);

  @DELETE("/v2/family/{familyId}")
  public void leaveFamily(@Path("familyId") String familyId, Callback<User> callback);

  /**
   * Three timeline calls share this path: the plain one sends no paging, the others add before and
   * after queries, and the last also an int limit that is always present.
   */
  @GET("/v2/me/timeline/{familyId}")
  public void getFamilyTimeline(@Path("familyId") String familyId, Callback<Timeline> callback);

  @GET("/v2/me/timeline/{familyId}")
  public void getFamilyTimelineWithPagination(@Path("familyId") String familyId, @Query("before") String timeBefore, @Query("after") String timeAfter, Callback<Timeline> callback);

  @GET("/v2/me/timeline/{familyId}")
  public void getFamilyTimelineWithPagination(@Path("familyId") String familyId, @Query("before") String timeBefore, @Query("after") String timeAfter, @Query("limit") int limit, Callback<Timeline> callback);

  /**
   * PUT to a caller-supplied uuid, so the story's id is chosen on the client; both field maps are
   * merged into the same form body, one field per entry.
   */
  @PUT("/v2/story/{uuid}")
  @FormUrlEncoded
  public void createStory(@Path("uuid") String storyId,
                          @Field("text") String text,
                          @Field("num_attachments") int numAttachments,
                          @Field("families") String family,
                          @Field("import_attachments") String attachmentsJson,
                          @FieldMap Map<String, String> stringFlags,
                          @FieldMap Map<String, Integer> intFlags,
                          Callback<StoriesWrapper> callback);

  @DELETE("/v2/story/{storyId}")
  public void deleteStory(@Path("storyId") String storyId, Callback<Object> callback);

  /**
   * Push subscription is keyed by the device token in the path; unsubscribePush deletes that same
   * path.
   */
  @POST("/v2/me/notifications/android/{token}")
  public void subscribePush(@Body String request, @Path("token") String token, Callback<Object> callback);

  @POST("/v2/me/notifications/upgrade")
  public void upgradePush(@Body String request, Callback<Object> callback);

  @DELETE("/v2/me/notifications/android/{token}")
  public void unsubscribePush(@Path("token") String token, Callback<Object> callback);

  /**
   * createFamily and updateFamily issue the same PUT with a name field, so they are identical
   * requests under different names.
   */
  @FormUrlEncoded
  @PUT("/v2/family/{uuid}")
  public void createFamily(@Path("uuid") String uuid, @Field("name") String name, Callback<FamilyWrapper> callback);

  /**
   * A Void callback means no response body is parsed; success is told only by which callback
   * method runs.
   */
  @POST("/v2/me/delete-account")
  @FormUrlEncoded
  public void deleteAccount(@Field("password") String password, Callback<Void> callback);

  @FormUrlEncoded
  @PUT("/v2/story/{storyId}/comment/{uuid}")
  public void createComment(@Path("storyId") String storyId, @Path("uuid") String commentId, @Field("text") String text, Callback<NewCommentResponse> callback);

  @PUT("/v2/family/{familyId}")
  @FormUrlEncoded
  public void updateFamily(@Path("familyId") String familyId, @Field("name") String name, Callback<FamilyWrapper> wrapperCallback);

  /**
   * Four methods write to /v2/me: a free-form field map, name with the email-notification flag,
   * email with password, and a multipart avatar upload.
   */
  @PUT("/v2/me")
  @FormUrlEncoded
  public void updateUser(@FieldMap Map<String, String> fields, Callback<User> userCallback);

  @PUT("/v2/me")
  @FormUrlEncoded
  public void updateUserFlags(@Field("name") String name, @Field("enable_email_notifications") String enableEmailNotifications, Callback<UserWrapper> userCallback);

  @PUT("/v2/me")
  @FormUrlEncoded
  public void updateUserEmail(@Field("email") String email, @Field("password") String password, Callback<User> userCallback);

  @GET("/v2/me")
  public void getUser(Callback<UserWrapper> userCallback);

  @Multipart
  @PUT("/v2/me")
  public void updateUser(@Part("avatar") TypedFile avatarFile, Callback<UserWrapper> userCallback);

  /**
   * GET on the version root with a Void callback, so nothing from the response reaches the caller.
   */
  @GET("/v2/")
  public void exportData(Callback<Void> userCallback);

  /**
   * Paid and trial subscriptions post to one endpoint; paid sends a store token and product id,
   * trial a day count instead.
   */
  @POST("/v2/premium/subscribe")
  @FormUrlEncoded
  public void subscribePremiumPaid(@Field("type") String subscriptionPeriod, @Field("platform") String platform, @Field("token") String token, @Field("product_id") String productId, Callback<Object> callback);

  @POST("/v2/premium/subscribe")
  @FormUrlEncoded
  public void subscribePremiumTrial(@Field("type") String subscriptionPeriod, @Field("platform") String platform, @Field("days") int trialPeriod, Callback<Object> callback);

  @GET("/v2/vendor-keys")
  public void getVendorKeys(Callback<VendorKeychain> keychainCallback);

  @FormUrlEncoded
  @POST("/v2/me/login/dropbox")
  public void enableDropbox(@Field("dropbox_oauth2_token") String token, Callback<Object> objectCallback);

  @DELETE("/v2/me/login/dropbox")
  public void disableDropbox(Callback<Object> objectCallback);

  /**
   * Multipart upload under a caller-chosen uuid; the two booleans travel as parts beside the file,
   * and the reply is read as the success-only AlekPickerResponse.
   */
  @Multipart
  @PUT("/v2/attachment/{uuid}")
  public void uploadFile(@Path("uuid") String uuid, @Part("is_final") boolean isFinal, @Part("is_full_res") boolean isFullRes, @Part("attachment") TypedFile tf, Callback<AlekPickerResponse> cb);

}
