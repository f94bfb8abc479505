/*
 * Handles the invite deep link by reading an invite token and id from the intent extras.
 * super.onCreate triggers onHandleExtras before setContentView runs. When a token is present, the
 * activity starts the invite screen with an Invite built from the id and token, then finishes.
 * Otherwise it records a failed cookie check and shows the no-cookie layout. Its presenter and UI
 * hooks are empty.
 */
package com.galtaren.webapp.ui.activity;

import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.CookieCheckActivityBundle;
import com.galtaren.webapp.routing.bundles.InviteActivityBundle;
import com.galtaren.webapp.util.AnalyticsHelper;

@DeepLink("kinfold://kinfold.example/invite") public class CookieCheckActivity extends BaseActivity<CookieCheckActivityBundle> {

  public static final String EXTRA_INVITE_ID = "invite-id";
  public static final String EXTRA_INVITE_TOKEN = "invite-token";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_invite_cookie);
  }

  @Override protected void onHandleExtras(Bundle extras) {
    super.onHandleExtras(extras);
    // Both the deep-link flag and the token key are required; the id may be missing and becomes
    // null. With no extras at all this method never runs, so no analytics event is sent.
    if (extras.getBoolean("is_deep_link_flag", false) && extras.containsKey(EXTRA_INVITE_TOKEN)) {
      String inviteToken = extras.getString(EXTRA_INVITE_TOKEN);
      String inviteId = extras.getString(EXTRA_INVITE_ID);
      handleCookieFound(inviteId, inviteToken);
    } else {
      handleCookieNotFound();
    }
  }

  private void handleCookieNotFound() {
    AnalyticsHelper.getInstance().track("LO Failed cookie check");
  }

  private void handleCookieFound(String inviteId, String inviteToken) {
    Invite invite = new Invite();
    invite.id = inviteId;
    invite.inviteToken = inviteToken;
    RouteMaster.startActivity(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite));
    // Finishing removes this screen, so back from the invite screen does not return here.
    finish();
  }

  @Override void initUIValues() {

  }

  @Override void initUIData() {

  }

  @Override public void createPresenters() {

  }

  @Override public void attachToPresenters() {

  }

  @Override public void detachFromPresenters() {

  }

  @Override void onHandleIntentParcelable(CookieCheckActivityBundle data) {

  }

}
