/*
 * Holds the notice posts for the list in TableNoticeActivity and turns each one into a row. The
 * activity appends pages with addArrayList and empties the list with removeAllArrayList; neither
 * notifies the RecyclerView, so the caller must call notifyDataSetChanged. Binding a row loads the
 * author's profile picture, writes the name with optional car details and the formatted creation
 * time, builds a brief from at most the first two messages, and shows the reply count. Clicks on
 * the row, the picture and the reply area open the post, user info and reply screens through the
 * context cast to TableNoticeActivity.
 */
package net.talrarel.expresso.ui.table.tablenotice;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.car.data.CarData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Date;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.PostMessage;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.bean.User;
import net.talrarel.expresso.ui.table.tablenewpost.PostImageView;
import net.talrarel.expresso.ui.table.tablepost.MessageTextView;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;
import net.talrarel.expresso.ui.table.tablereply.TableReplyActivity;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;

public class TableNoticeAdapter extends RecyclerView.Adapter<TableNoticeAdapter.TableNoticeViewHolder> {

    private ArrayList<TablePost> items;
    /**
     * Must be a TableNoticeActivity, because every click listener casts it to call
     * startActivitySingleClear.
     */
    private Context context;

    public TableNoticeAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Appends in the given order and keeps duplicates; the RecyclerView is not told about the new
     * rows.
     */
    public void addArrayList(ArrayList<TablePost> itemArrayList){
        for(TablePost item : itemArrayList){
            items.add(item);
        }
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void removeAllArrayList(){
        items.clear();
    }

    public TablePost getItem(int position){
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TableNoticeViewHolder holder, int position) {
        // Final so the click listeners below can capture the post bound to this position.
        final TablePost post = items.get(position);
        holder.postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TableNoticeActivity)context).startActivitySingleClear(context, TablePostActivity.class, "TABLE_POST", post);
            }
        });

        String imagePath = ImageUtil.getProfilePath(post.getUserProfile());

        if(!imagePath.equals("")) {
            // The stored signature becomes part of Glide's cache key, so a cached picture for the
            // same path is reused only while this preference value stays the same.
            String signatureKey = PreferenceStore.readFromPreferences(context, PreferenceStore.PROFILE_SIGNATURE, null);

            Glide
                .with(context.getApplicationContext())
                .load(imagePath)
                .transition(withCrossFade())
                .apply(
                    centerCropTransform()
                    .signature(new ObjectKey(signatureKey))
                    .error(R.drawable.news_feed_profile_default)
                    .circleCrop()
                )
                .into(holder.profileImage);
        } else {
            // Clearing cancels any load still pending on this recycled view, so a picture
            // requested for an earlier row cannot replace the default image.
            Glide.with(context.getApplicationContext()).clear(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.news_feed_profile_default);
        }

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user info screen receives a new Ac_tbm_acc that carries only the post
                // author's user key.
                User user = new Ac_tbm_acc();
                user.setUserKey(post.getUserKey());

                ((TableNoticeActivity)context).startActivitySingleClear(context, UserInfoActivity.class, "USER_INFO", user);
            }
        });

        // The car suffix is added only when a car type code is present, giving a form like name +
        // " (" + car name from CarData + "-" + car number + ")"; without a code the text is just
        // the name.
        holder.userNameText.setText(post.getUserName()
                +
                (
                post.getCarTypCode() == null
                    ? ""
                    : " (" + CarData.getName(post.getCarTypCode()) + "-" + post.getCarNo() + ")"
                )
        );

        // createDate is parsed as epoch milliseconds; the pattern prints a two-digit year, month
        // and day, the AM/PM marker and 12-hour time.
        holder.timeText.setText(DateUtil.changeDateFormat(new Date(Long.parseLong(post.getCreateDate())), "yy-MM-dd  aa hh:mm"));

        // Holders are reused, so the previous row's message views must be removed first or briefs
        // would pile up.
        holder.postBriefLayout.removeAllViews();

        ArrayList<PostMessage> messages = post.getPostMessages();

        if(messages != null && messages.size() > 0){
            // The loop stops after index 1, so at most the first two messages are considered; with
            // five messages only the first two can appear.
            for(int i = 0; i < messages.size(); i++) {
                // Type 1 adds text and type 2 adds an image; a message of any other type adds
                // nothing but still counts toward the two-message limit.
                if (messages.get(i).getType() == 1) {
                    MessageTextView msg = new MessageTextView(context, false);
                    msg.setText(messages.get(i).getContent());
                    holder.postBriefLayout.addView(msg);
                } else if (messages.get(i).getType() == 2) {
                    PostImageView img = new PostImageView(context, false);

                    if(messages.get(i).getContent() != null && !messages.get(i).getContent().equals("")) {

                        // Content containing ".gif" anywhere is loaded as an animated GIF, with
                        // the disk cache keeping the downloaded data rather than transformed
                        // output.
                        if (messages.get(i).getContent().contains(".gif")) {
                            Glide
                                    .with(context.getApplicationContext())
                                    .asGif()
                                    .load(net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + messages.get(i).getContent())
                                    .transition(withCrossFade())
                                    .apply(
                                            centerCropTransform()
                                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                                    .into(img);
                        } else {
                            Glide
                                    .with(context.getApplicationContext())
                                    .load(net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + messages.get(i).getContent())
                                    .transition(withCrossFade())
                                    .apply(
                                            centerCropTransform())
                                    .into(img);
                        }
                    } else {
                        // Null or empty image content shows the not-found icon, centered inside
                        // the view.
                        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        img.setImageResource(R.drawable.table_post_image_not_found_icon);
                    }

                    holder.postBriefLayout.addView(img);
                }

                // Only the first two messages are shown as a brief
                if (i == 1)
                    break;
            }
        }

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TableNoticeActivity)context).startActivitySingleClear(context, TableReplyActivity.class, "TABLE_POST_REPLY", post);
            }
        });

        holder.replyText.setText(String.valueOf(post.getReplyCount()));
    }

    @NonNull
    @Override
    public TableNoticeAdapter.TableNoticeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.table_notice_rv_contents, viewGroup, false);
        return new TableNoticeViewHolder(itemView);
    }

    /**
     * Looks up each child view once per inflated row so binding does not repeat findViewById.
     */
    public class TableNoticeViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout postLayout;
        ImageView profileImage;
        TextView userNameText;
        TextView timeText;
        LinearLayout postBriefLayout;
        LinearLayout replyLayout;
        TextView replyText;

        public TableNoticeViewHolder(@NonNull View itemView) {
            super(itemView);

            postLayout = itemView.findViewById(R.id.table_notice_contents_post_layout);
            profileImage = itemView.findViewById(R.id.table_notice_contents_user_profile);
            userNameText = itemView.findViewById(R.id.table_notice_contents_user_name);
            timeText = itemView.findViewById(R.id.table_notice_contents_time);
            postBriefLayout = itemView.findViewById(R.id.table_notice_contents_post_brief_layout);
            replyLayout = itemView.findViewById(R.id.table_notice_contents_reply);
            replyText = itemView.findViewById(R.id.table_notice_contents_reply_text);
        }
    }
}
