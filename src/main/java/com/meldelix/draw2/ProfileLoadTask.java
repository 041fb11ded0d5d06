/*
 * Fetches the current user's profile model for ProfileFragment2. The background step writes the
 * model straight into the fragment's profileModel field and returns null. The completion step then
 * calls refreshProfile, which draws the view only once the model, its user and the header all
 * exist.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.AppCredentials;

class ProfileLoadTask extends ZAsyncTask<Void, Void, Void>
{
    final ProfileFragment2 owner;

    ProfileLoadTask(final ProfileFragment2 f)
    {
        owner = f;
    }
    @Override
    protected Void doInBackground(final Void[] params)
    {
        return loadProfile(params);
    }
    @Override
    protected void onPostExecute(final Void result)
    {
        onProfileLoaded(result);
    }

    protected Void loadProfile(final Void... params)
    {
        owner.profileModel = SomethingApplication.getDataManager().getProfileModel(AppCredentials.SHARED_INSTANCE.getUserId());
        return null;
    }

    protected void onProfileLoaded(final Void result)
    {
        owner.refreshProfile();
    }
   }
