/*
 * Backs the account settings screen. It keeps a cached user, reads and changes profile fields and
 * notification and upload preferences, and sends the results to an IAccountView. Values come from
 * the cached user in mUser, which is loaded on first use from the Galtaren client, and from shared
 * preferences. Edits change mUser, hand it to the client through setCurrentUser and send it to the
 * API. While a view is attached, the presenter listens on the Pusher event bus so that remote
 * changes to the same user refresh the shown details. The presenter is also the Retrofit callback
 * for logout, which clears stored flags once the server confirms.
 */
package com.galtaren.webapp.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.nux.condition.Conditions;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.ui.IAccountView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.PushManager;
import com.galtaren.webapp.util.SharedPreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The presenter passes itself as a Callback<Object> only in logout, so the success and failure
 * methods at the end receive the logout result.
 */
public class AccountPresenter extends BasePresenter<IAccountView>
        implements IAccountPresenter<IAccountView>, Callback<Object> {

    /**
     * Null until getUser() first loads it from the Galtaren client. updateUser replaces it as a
     * whole, and the edit methods below change its fields in place.
     */
    private User mUser;

    /**
     * Application context kept from logout(), so the logout result can clear stored flags after
     * the view is detached.
     */
    private Context mLogoutContext;

    /**
     * The isRegistered check keeps a second attach, with no detach in between, from registering
     * this subscriber on the bus twice. The high-res dialog is requested on every attach.
     */
    @Override
    public void attachView(IAccountView iAccountView) {
        super.attachView(iAccountView);
        if (!EventBusHelper.PUSHER_BUS.isRegistered(this)) {
            EventBusHelper.PUSHER_BUS.register(this);
        }

        if (getView() != null) {
            getView().displayHighResDialog();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unregistering here stops Pusher events from reaching the presenter after it has lost its
        // view.
        EventBusHelper.PUSHER_BUS.unregister(this);
    }

    /**
     * Receives a user as JSON and parses it with Gson. It applies the update only when the id
     * matches the cached user's, so updates about other family members are ignored. updateUser
     * then replaces mUser and shows the name and email again.
     */
    public void onEvent(EventBusHelper.PusherFamilyMemberEvent event) {
        String data = event.data;
        Gson gson = new Gson();
        User updatedUser = gson.fromJson(data, User.class);

        if (updatedUser.id.equals(mUser.id)) {
            updateUser(updatedUser);
        }
    }

    /**
     * Loads the user only once. Later calls return the same object, even if the client's current
     * user changes, until updateUser replaces it.
     */
    @Override
    public User getUser() {
        if (mUser == null) {
            mUser = getGaltarenClient().getCurrentUser();
        }

        return mUser;
    }

    @Override
    public void getUserDetails() {
        User user = getUser();

        if (getView() != null) {
            getView().displayUserDetails(user.name, user.email);
        }
    }

    /**
     * When the user has no avatar, the view gets the overload that takes the name and email
     * instead of an image.
     */
    @Override
    public void getUserAvatar() {
        User user = getUser();
        if (user.getAvatar() != null) {
            if (getView() != null) {
                getView().displayAvatar(user.getAvatar());
            }
        } else {
            if (getView() != null) {
                getView().displayAvatar(user.name, user.email);
            }
        }
    }

    /**
     * Both preference values default to true when they were never set. The email flag comes from
     * the user model instead, because toggleNotificationsEmail keeps it in step with the API.
     */
    @Override
    public void getSettingFlags() {
        User user = getUser();
        boolean isMobileNotificationsEnabled = SharedPreferenceManager.getBooleanValue(
                getView().getContext(), "mobile-notifications-enabled", true);

        boolean isWifiOnlyUploadEnabled = SharedPreferenceManager.getBooleanValue(
                getView().getContext(),
                "highres-upload-wifi-only",
                true
        );

        boolean isEmailNotificationsEnabled = user.flagEmailNotifications;

        if (getView() != null) {
            getView().displayFlags(isMobileNotificationsEnabled, isEmailNotificationsEnabled, isWifiOnlyUploadEnabled);
        }
    }

    @Override
    public void getUserSubscription() {
        User currentUser = getUser();
        if (getView() != null) {
            getView().displayPremiumBanner(currentUser);
        }
    }

    @Override
    public void updateUser(User user) {
        mUser = user;
        getUserDetails();
    }

    /**
     * Starts the upload with no callback, so its result is never observed. It then sets the user's
     * avatar to the local path right away, stores the user as current and writes a member row for
     * each of the user's families, so cached member lists show the new image.
     */
    @Override
    public void updateAvatar(String avatarUri) {
        User user = getUser();
        getApiClient().updateUserAvatar(user, new File(avatarUri), null);

        user.avatar = avatarUri;
        getGaltarenClient().setCurrentUser(user);
        for (Family family : getGaltarenClient().getUserFamilies()) {
            GaltarenDataClient.getInstance(getView().getContext()).insertMember(user, family.id);
        }

        if (getView() != null) {
            getView().displayAvatar(avatarUri);
        }
    }

    @Override
    public void updateEmail(final String email, String password) {
        // The local model takes the new email only once the server accepts it, so a refused change
        // (wrong password, email in use) leaves the old one.
        getApiClient().updateEmail(email, password, new Callback<User>() {
            @Override
            public void success(User apiUser, Response response) {
                // The email is set on mUser, not taken from apiUser. The getUser() call below
                // returns that same cached object, because mUser is no longer null at this point.
                mUser.email = email;
                getGaltarenClient().setCurrentUser(mUser);
                User user = getUser();
                if (getView() != null) {
                    getView().displayUserDetails(user.name, user.email);
                    getView().displayEmailUpdateSuccess();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network errors carry no response
                if (error.getResponse() == null) {
                    return;
                }
                if (getView() == null) {
                    return;
                }
                // 409 means the address is already taken, and 401 means the password was wrong.
                // Any other status leaves the view unchanged.
                if (error.getResponse().getStatus() == 409) {
                    getView().displayEmailInvalid(email);
                }
                else if (error.getResponse().getStatus() == 401) {
                    getView().displayPasswordIncorrect(email);
                }
            }
        });
    }

    /**
     * The cached user is changed before it is read back, so the API request and the view both see
     * the new name. The view is updated without waiting for the server.
     */
    @Override
    public void updateName(String name) {
        mUser.name = name;
        User user = getUser();
        getApiClient().updateUserProfile(user, name, null, null, null);

        getGaltarenClient().setCurrentUser(mUser);

        if (getView() != null) {
            getView().displayUserDetails(user.name, user.email);
        }
    }

    @Override
    public void toggleNotificationsMobile(boolean value) {
        AnalyticsHelper.getInstance().track("Toggle android notifications (on and off)");
        SharedPreferenceManager.setBooleanValue(
                getView().getContext(), "mobile-notifications-enabled", value);
    }

    /**
     * An unchanged value does nothing, so repeated switch callbacks neither track nor send again.
     * Otherwise the flag is set and stored, and the API call reads the user back from the client.
     */
    @Override
    public void toggleNotificationsEmail(boolean value) {
        User user = getUser();
        if (user.flagEmailNotifications != value) {
            AnalyticsHelper.getInstance().track("Toggle email notifications (on and off)");

            user.flagEmailNotifications = value;
            getGaltarenClient().setCurrentUser(user);

            getApiClient().updateUserFlags(getGaltarenClient().getCurrentUser(), value, null);
            mUser = user;
        }
    }

    /**
     * Tracks one of two analytics events depending on the new setting, then stores the setting and
     * reflects it in the view.
     */
    @Override
    public void toggleHighResUploads(boolean wifiOnly) {
        if (wifiOnly) {
            AnalyticsHelper.getInstance().track("Switch to wi-fi only full-res uploads");
        }
        else {
            AnalyticsHelper.getInstance().track("Switch to cellular & wi-fi full-res uploads");
        }

        SharedPreferenceManager.setBooleanValue(getView().getContext(),
                "highres-upload-wifi-only", wifiOnly);

        if (getView() != null) {
            getView().toggleUploadSetting(wifiOnly);
        }
    }

    /**
     * Push is unregistered and Pusher is unsubscribed and disconnected before the logout request,
     * so no events arrive for the old session. The application context is saved before the request
     * because success may run after the view is gone.
     */
    @Override
    public void logout() {
        PushManager.getInstance().unregisterForPush(getView().getContext());
        PusherService pusher = PusherService.getInstance();
        pusher.unSubscribeAllFamily();
        pusher.disconnect();
        mLogoutContext = getView().getContext().getApplicationContext();
        getGaltarenClient().logout(getView().getContext(), this);
    }

    /**
     * The progress dialog is hidden on both outcomes. The singleton used here is the same one that
     * attachView stores as the API client.
     */
    @Override
    public void deleteAccount(String password) {
        if (getView() != null) {
            getView().showDeleteProgressDialog();
        }

        GaltarenApiClient.getInstance().deleteAccount(password, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                if (getView() != null) {
                    getView().hideDeleteProgressDialog();
                    getView().onDeleteSuccess();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getView() != null) {
                    getView().hideDeleteProgressDialog();
                    getView().onDeleteFailure();
                }
            }
        });
    }

    /**
     * Sends the reset mail to the cached user's email and reports only success or failure to the
     * view.
     */
    @Override
    public void resetPassword() {
        getApiClient().resetMail(getUser().email, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (getView() != null) {
                    getView().onResetPasswordSuccess();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getView() != null) {
                    getView().onResetPasswordFailed();
                }
            }
        });
    }

    /**
     * Sent with a null callback, so the view is never told the result.
     */
    @Override
    public void exportData() {
        getApiClient().exportData(null);
    }

    /**
     * Logout result: removes the four onboarding keys and every key in Conditions.ALL through
     * mLogoutContext, then tells the view if one is still attached.
     */
    @Override
    public void success(Object o, Response response) {
        // Clear onboarding flags on logout
        SharedPreferenceManager.resetValues(mLogoutContext,
                new ArrayList<>(Arrays.asList(
                        "nux-first-posts",
                        "nux-invite-people",
                        "nux-people-joined",
                        "nux-complete")));

        SharedPreferenceManager.resetValues(mLogoutContext, Conditions.ALL);

        if (getView() != null) {
            getView().onLogoutSuccess();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
