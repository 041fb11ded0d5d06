/*
 * Hosts the friend search fragment as this activity's content and acts as its delegate. Tapping a
 * result opens the profile screen for that zid and waits for a result. An invite passes the email
 * address to a helper that prepares a mail client.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.wfn.manager.R;

public class MSCSearchFriendsActivity extends MSCBaseActivity
  implements MSCSearchFriendsFragment.MSCSearchFriendsFragmentDelegate
{
  public void loadInitialFragment()
  {
    MSCSearchFriendsFragment fragment = new MSCSearchFriendsFragment();
    fragment.setDelegate(this);
    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, getClass().getSimpleName()).commit();
    // Runs the queued add at once, so the fragment is attached before this method returns.
    getSupportFragmentManager().executePendingTransactions();
  }

  public void onCellClicked(String zid)
  {
    Intent intent = new Intent(this, MSCProfileActivity.class);
    intent.putExtra("zid", zid);
    intent.putExtra("profileViewState", 2);
    startActivityForResult(intent, 1006);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_container_activity);
    // After recreation the fragment manager restores the fragment under the same tag, so only the
    // delegate is set again; adding a new one would create a second copy.
    MSCSearchFriendsFragment restoredFragment = (MSCSearchFriendsFragment) getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
    if (restoredFragment != null) {
      restoredFragment.setDelegate(this);
    } else {
      loadInitialFragment();
    }
  }

  public void onInviteEmailClicked(String email)
  {
    MSCUtils.prepareSendEmailClient(this, email, null, null);
  }
}
