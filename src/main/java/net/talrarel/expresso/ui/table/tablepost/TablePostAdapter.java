/*
 * Feeds a RecyclerView with one post followed by its replies. Position 0 always shows the post
 * given through setTablePost, and each later position n shows replies[n-1]. getItemViewType picks
 * the layout from the position, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. The mutators take adapter positions and shift them down by one before
 * touching the shared reply list. Click handlers cast the context to TablePostActivity, so the
 * adapter must be built with that activity.
 */
package net.talrarel.expresso.ui.table.tablepost;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import app.car.data.SessionState;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.PostMessage;
import net.talrarel.expresso.rest.bean.PostReply;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.bean.User;
import net.talrarel.expresso.ui.table.tablenewpost.PostImageView;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;

public class TablePostAdapter extends RecyclerView.Adapter<TablePostAdapter.BaseViewHolder> {

    public static final int VIEW_TYPE_POST = 0;
    public static final int VIEW_TYPE_REPLY = 1;
    /**
     * Reply rows in display order; index i is shown at adapter position i+1.
     */
    private LinkedList<PostReply> replies;
    private Context context;
    /**
     * Header data; until it is set, position 0 is still counted but binding leaves the inflated
     * layout untouched.
     */
    private TablePost tablePost;

    public TablePostAdapter(Context context){
        this.context = context;
        replies = new LinkedList<>();
    }

    /**
     * Appends at the end; no notify call is made here, so the caller has to tell the RecyclerView
     * about the change.
     */
    public void addItem(PostReply reply){
        replies.add(reply);
    }

    /**
     * Copies each reply in order onto the end of the existing list rather than replacing it.
     */
    public void addLinkedList(LinkedList<PostReply> replies){
        for(PostReply postReply : replies){
            this.replies.add(postReply);
        }
    }

    /**
     * Takes an adapter position: position 1 edits replies[0], while position 0 would give index -1
     * and throw.
     */
    public void updateContentsItem(int position, String contents){
        PostReply postReply = replies.get(position - 1);
        postReply.setContents(contents);
    }

    /**
     * Same offset as getItem: removing position 3 drops replies[2], and later replies move up by
     * one.
     */
    public void removeItem(int position){
        replies.remove(position - 1);
    }

    public PostReply getItem(int position){
        return replies.get(position - 1);
    }

    public void setTablePost(TablePost tablePost){
        this.tablePost = tablePost;
    }

    @Override
    public int getItemCount() {
        // One extra row for the post header, so an empty reply list still yields a count of 1.
        return replies.size() + 1;
    }

    @Override
    public TablePostAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;

        if(viewType == VIEW_TYPE_POST){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.table_post_rv_post, parent, false);
            holder = new PostViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.table_post_rv_reply, parent, false);
            holder = new ReplyViewHolder(itemView);
        }

        // create ViewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        if(isPost(position)){

            if(tablePost != null){
                PostViewHolder postHolder = ((PostViewHolder)holder);

                String profilePath = ImageUtil.getProfilePath(tablePost.getUserProfile());
                // An empty path means the author has no profile image, so the bundled default is
                // set directly without a Glide request.
                if(!profilePath.equals("")){
                    // The stored profile signature becomes part of Glide's cache key, so changing
                    // that preference makes cached pictures miss and reload; DATA keeps only the
                    // downloaded source bytes on disk.
                    String profileSignature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);
                    Glide.with(context.getApplicationContext())
                            .load(profilePath)
                            .transition(withCrossFade())
                            .apply(new RequestOptions()
                                    .centerCropTransform()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .signature(new ObjectKey(profileSignature))
                                    .error(R.drawable.table_profile_default)
                                    .circleCrop())
                            .into(postHolder.postProfile);
                }
                else {
                    postHolder.postProfile.setImageResource(R.drawable.table_profile_default);
                }

                // Opens the author's profile by passing a fresh account object that carries only
                // the user key.
                postHolder.postProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //사용자 프로필 보기
                        User user = new Ac_tbm_acc();
                        user.setUserKey(tablePost.getUserKey());
                        ((TablePostActivity)context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", user);
                    }
                });
                postHolder.postName.setText(tablePost.getUserName());
                // createDate holds epoch milliseconds as a string; a non-numeric value makes
                // parseLong throw NumberFormatException. The pattern yields a two-digit year,
                // month and day, two spaces, an AM/PM marker and 12-hour time.
                postHolder.postTime.setText(
                        DateUtil.changeDateFormat(
                                new Date(Long.parseLong(tablePost.getCreateDate())), "yy-MM-dd  aa hh:mm"));

                // A recycled holder still holds the message views from its previous bind; without
                // clearing, every bind would append another copy.
                postHolder.postLayout.removeAllViews();

                ArrayList<PostMessage> postMessages = tablePost.getPostMessages();
                if(postMessages != null && postMessages.size() > 0){
                    // Messages render in list order: type 1 adds a linkified text view, type 2 an
                    // image view, and any other type adds nothing.
                    for(int i=0; i<postMessages.size(); i++){
                        if(postMessages.get(i).getType() == 1){
                            //텍스트 입력 부분
                            TextView text = new MessageTextView(context, true);
                            Log.i("테이블", "getSubject : " + tablePost.getPostMessages().get(i).getContent());
                            text.setText(postMessages.get(i).getContent());

                            postHolder.postLayout.addView(text);

                        }else if(postMessages.get(i).getType() == 2){
                            //이미지 넣는 부분
                            ImageView image = new PostImageView(context, true);

                            // Null or empty content gets the not-found icon, centered without
                            // scaling up, and no click listener.
                            if(postMessages.get(i).getContent() != null && !postMessages.get(i).getContent().equals("")){

                                // Any content containing ".gif" anywhere in the name is loaded as
                                // an animated GIF; other names load as a static image. In both
                                // cases the relative name is appended to the upload base URL from
                                // ServerSetting.
                                if(postMessages.get(i).getContent().contains(".gif")){
                                    Glide.with(context.getApplicationContext())
                                            .asGif()
                                            .load((net.talrarel.expresso.util.ServerSetting.url("https://uploads.example:18087/ExpressoUpload/") + postMessages.get(i).getContent()))
                                            .transition(withCrossFade())
                                            .apply(new RequestOptions()
                                                    .fitCenterTransform()
                                                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                                            .into(image);

                                }else{
                                    Glide.with(context.getApplicationContext())
                                            .load((net.talrarel.expresso.util.ServerSetting.url("https://uploads.example:18087/ExpressoUpload/") + postMessages.get(i).getContent()))
                                            .transition(withCrossFade())
                                            .apply(new RequestOptions()
                                                    .fitCenterTransform()
                                                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                                            .into(image);
                                }

                                // The loop counter keeps changing, so its current value is copied
                                // into a final local that the listener can capture.
                                final int idx = i;
                                // Tapping opens the full-screen viewer with the same absolute URL
                                // used for loading.
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((TablePostActivity)context).startActivitySingleClear(context, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA",
                                                net.talrarel.expresso.util.ServerSetting.url("https://uploads.example:18087/ExpressoUpload/") + postMessages.get(idx).getContent());
                                    }
                                });
                            }else{
                                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                int defaultRes = R.drawable.table_post_image_not_found_icon;
                                image.setImageResource(defaultRes);
                            }

                            postHolder.postLayout.addView(image);
                        }
                    }
                }

            }
        }
        else {
            ReplyViewHolder replyHolder = ((ReplyViewHolder)holder);

            // Reply rows are offset by the header row: position 1 shows replies[0].
            PostReply reply = replies.get(position - 1);

            // The position captured at bind time is what the activity receives on a long click.
            Integer index = new Integer(position);

            replyHolder.replyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Replies whose user key equals the session user's key go to clickMyReply; all
                    // others go to clickUserReply.
                    if(reply.getUserKey().equals(SessionState.getUserKey())){
                        ((TablePostActivity)context).clickMyReply(reply, index);
                    }else{
                        ((TablePostActivity)context).clickUserReply(reply, index);
                    }
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });

            // Same profile loading as the header, but with the reply default drawable and no
            // explicit disk cache strategy.
            String profilePath = ImageUtil.getProfilePath(reply.getProfile());
            if(!profilePath.equals("")){
                String profileSignature = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);
                Glide.with(context.getApplicationContext())
                        .load(profilePath)
                        .transition(withCrossFade())
                        .apply(new RequestOptions()
                                .centerCropTransform()
                                .signature(new ObjectKey(profileSignature))
                                .error(R.drawable.table_reply_profile_default)
                                .circleCrop())
                        .into((ImageView) replyHolder.replyProfile);
            }
            else {
                ((ImageView)replyHolder.replyProfile).setImageResource(R.drawable.table_reply_profile_default);
            }

            replyHolder.replyProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //사용자 프로필 보기
                    User user = new Ac_tbm_acc();
                    user.setUserKey(reply.getUserKey());

                    ((TablePostActivity)context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", user);
                }
            });
            replyHolder.replyName.setText(reply.getNickName());
            replyHolder.replyContents.setText(reply.getContents());

            // 주어진 날짜가 현재로부터 하루 이전인지 확인하고 두가지 경우로 구분하여 처리한다.
            if(DateUtil.isAfterOneDay(new Date(Long.parseLong(reply.getCreateDate())))){
                // 하루 이전일 경우
                replyHolder.replyTime.setText(DateUtil.changeDateFormat(new Date(Long.parseLong(reply.getCreateDate())), "yy. MM. dd"));
            }else{
                // 하루 이전이 아닐 경우
                replyHolder.replyTime.setText(DateUtil.changeDateFormat(new Date(Long.parseLong(reply.getCreateDate())), "aa hh:mm"));
            }
        }
    }

    /**
     * Counts only replies, so it is always getItemCount minus one.
     */
    public int getReplyCount(){
        return replies.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPost(position) ?
                VIEW_TYPE_POST :
                VIEW_TYPE_REPLY;
    }

    /**
     * Only position 0 is the header; every other position is a reply, which both getItemViewType
     * and onBindViewHolder rely on.
     */
    public boolean isPost(int position) {
        return position == 0;
    }

    /**
     * Common base so the adapter can hold both holder kinds; onBindViewHolder casts it back
     * according to the position.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View v) {
            super(v);
        }
    }

    private class PostViewHolder extends BaseViewHolder {

        ImageView postProfile;
        TextView postName;
        TextView postTime;
        LinearLayout postLayout;

        /**
         * Looks up the child views once at creation so each later bind reuses them.
         */
        public PostViewHolder(View v) {
            super(v);
            postProfile = v.findViewById(R.id.table_post_post_user_profile);
            postName    = v.findViewById(R.id.table_post_post_user_name);
            postTime    = v.findViewById(R.id.table_post_post_time);
            postLayout  = v.findViewById(R.id.table_post_post_post_layout);
        }
    }

    private class ReplyViewHolder extends BaseViewHolder {

        RelativeLayout replyLayout;
        ImageView replyProfile;
        TextView replyName;
        TextView replyContents;
        TextView replyTime;
        /**
         * Caches the reply row's views; replyLayout is the row that receives the long-click
         * listener.
         */
        public ReplyViewHolder(View v) {
            super(v);
            replyLayout     = v.findViewById(R.id.table_post_reply_layout);
            replyProfile    = v.findViewById(R.id.table_post_reply_profile);
            replyName       = v.findViewById(R.id.table_post_reply_name);
            replyContents   = v.findViewById(R.id.table_post_reply_contents);
            replyTime       = v.findViewById(R.id.table_post_reply_time);
        }
    }
}
