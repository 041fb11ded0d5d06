/*
 * Binds a list of Friend records to grid cells that each show a picture, a user name and a name.
 * getView inflates or reuses a cell and fills it; setIconImage shows a picture already returned by
 * the image handler, or the default picture, and swaps in a downloaded bitmap later if the cell
 * still shows that URL. A tap on the picture sends the friend's mZid to the listener, so
 * setListener must run before cells can be tapped.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.api.services.Friend;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;
import com.meldelix.sdk.wfn.manager.R;

import java.util.List;

public class MSCProfileFriendsGridAdapter extends BaseAdapter{
    private final Context mContext;
    /**
     * Held by reference as given to setFriends; while null, getCount reports zero cells.
     */
    private List <Friend> mFriends;
    private ImageView mImageView;
    MSCProfileFriendGridListener mListener;

    public interface MSCProfileFriendGridListener{
        public void onfriendGridItemClicked(String zid);
    }

    public MSCProfileFriendsGridAdapter(Context context){
        mContext = context;
    }

    @Override
    public int getCount() {
        return ((mFriends != null) ? mFriends.size() : 0);
    }

    @Override
    public Friend getItem(int position) {
       return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids do not tell items apart.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        // Cells are inflated only when no convertView is given, and are bound on every call.
        if (grid == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout_ attributes on the cell's root view get no parent to
            // apply them.
            grid = inflater.inflate(R.layout.msc_friend_grid_item, null);
        }
            // mImageView keeps whichever cell was bound last, so getImageView returns that
            // cell's picture.
            mImageView = (ImageView) grid.findViewById(R.id.friend_image);
            setIconImage(getItem(position).getPictureUrl(), mImageView);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the cell is bound and read at click time.
                    // mListener must be set before the tap, or the tap fails.
                    mListener.onfriendGridItemClicked(getItem(position).mZid);
                }
            });

            TextView friendUsername = (TextView) grid.findViewById(R.id.friend_username);
            // A null user name or name shows no text, so a recycled cell keeps none of the old one.
            friendUsername.setText(getItem(position).getUserName());

            TextView friendName = (TextView) grid.findViewById(R.id.friend_name);
            friendName.setText(getItem(position).getName());
        return grid;
    }

    public List<Friend> getFriends(){
        return mFriends;
    }

    /**
     * Replacing the list does not redraw the grid; the caller has to call notifyDataSetChanged, as
     * the profile fragment does on the UI thread.
     */
    public void setFriends(List <Friend> friends){
        mFriends = friends;
    }

    public ImageView getImageView(){
        return mImageView;
    }

    public void setListener (MSCProfileFriendGridListener listener){
        mListener = listener;
    }

    private void setIconImage(final String imageUrl, final ImageView iconView) {

        // The tag records which URL the view is bound to now. For example, a cell bound to URL A
        // and rebound to URL B before A arrives has tag B, so A's late callback is ignored.
        iconView.setTag(imageUrl);
        // Null and empty URLs skip the fetch and get the default picture.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {


            int imageKey = MSCUtils.getImageKeyFromUrl(imageUrl);
            Bitmap friendIcon = MSCUtils.getImageHandlerInstance().fetchImage(mContext, imageUrl, imageKey, false, new ImageListener() {

                @Override
                public void onDownloadImage(String url, Integer imageKey, final Bitmap image) {
                    Handler mainHandler = new Handler();
                    // The no-argument Handler uses the looper of the thread running the callback,
                    // and the posted task runs on that thread.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (imageUrl.equals(iconView.getTag())) {
                                iconView.setImageBitmap(image);
                            }
                        }
                    });
                }

                // A failed download leaves whatever picture the view already shows, usually the
                // default.
                @Override
                public void onDownloadImageError(String url, Integer imageKey) {
                }
            }, true);

            // A non-null return is shown at once; otherwise the default stays until a download
            // callback replaces it.
            if (friendIcon != null) {
                iconView.setImageBitmap(friendIcon);
            }

            // Use default profile pic
            else {
                iconView.setImageBitmap(MSCUtils.getDefaultUserImage(mContext, R.drawable.profile_pic_default));
            }
        }
        // Use default profile pic
        else {
            iconView.setImageBitmap(MSCUtils.getDefaultUserImage(mContext, R.drawable.profile_pic_default));
        }
    }

}
