/*
 * Shows a list of face records, one row each, with age, beauty score, like count, creation time
 * and a thumbnail, and opens the detail screen when a row's likes area is tapped. RecyclerView
 * calls onCreateViewHolder, which hands off to inflateHolder, before any onBindViewHolder, which
 * hands off to bindFaceView. inflateHolder stores the parent's context on its first call, and both
 * binding and the click handler rely on that stored context. The list passed to the constructor is
 * read by position on each bind and each click, so it must match the item count reported to the
 * RecyclerView.
 */
package com.example.cameraalbumface;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.avos.avoscloud.AVObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class FaceInfoAdapter2 extends RecyclerView.Adapter {

    private List<AVObject> items;
    private Context context;

    /**
     * Holds the row's views, which are looked up once when the row is inflated so that binding
     * only has to set their content.
     */
    static class FaceInfoHolder extends RecyclerView.ViewHolder {
        LinearLayout likesLayout;
        ImageView facePic;
        TextView ageText;
        TextView beautyText;
        TextView likesText;
        TextView createdAtText;

        FaceInfoHolder(View itemView){
            super(itemView);
            likesLayout = itemView.findViewById(R.id.liner_layout);
            facePic = itemView.findViewById(R.id.face_pic);
            ageText = itemView.findViewById(R.id.age_text);
            beautyText = itemView.findViewById(R.id.beauty_text);
            likesText = itemView.findViewById(R.id.likes_text);
            createdAtText = itemView.findViewById(R.id.createdAt);
        }
    }
    FaceInfoAdapter2(List<AVObject> items){
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFaceView((FaceInfoHolder) holder, position);
    }

    /**
     * Age is read as a whole number and printed with no decimals, so 25 shows as "25". Beauty is
     * rounded to three places and printed with one, so 73.456 shows as "73.5". Rows without a
     * thumbnail file show the bundled placeholder image instead.
     */
    public void bindFaceView(FaceInfoHolder holder,int position){
        AVObject face = items.get(position);
        DecimalFormat df1 = new DecimalFormat("###0");
        DecimalFormat df2 = new DecimalFormat("###0.0");
        holder.ageText.setText(df1.format(Math.round((face.getInt("age"))*1000)/1000.0F));

        holder.beautyText.setText(df2.format(Math.round(face.getDouble("beauty")*1000.0)/1000.0F));

        holder.likesText.setText(String.valueOf(face.getInt("likes")));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        holder.createdAtText.setText(dateFormat.format(face.getCreatedAt()));

        if (face.getAVFile("faceImageThumbnail") != null) {
            Glide.with(context).load(face.getAVFile("faceImageThumbnail").getUrl()).into(holder.facePic);
        } else {
            Glide.with(context).load(R.drawable.pic).into(holder.facePic);
        }
    }
    public FaceInfoHolder inflateHolder(ViewGroup viewGroup,int viewType){
        if(context == null){
            context = viewGroup.getContext();
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_faceinfo_34,viewGroup,false);
        final FaceInfoHolder holder = new FaceInfoHolder(v);
        // The listener reads the holder's current position on each tap rather than the position at
        // creation, because a recycled holder is bound to different rows over time. The tapped
        // row's object id goes to the detail screen under "extra_data".
        holder.likesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;//row is being refreshed or removed
                Intent intent = new Intent(context, FaceOfMineDetailActivity.class);
                intent.putExtra("extra_data", items.get(position).getObjectId());
                context.startActivity(intent);
            }
        });
        return holder;
    }

}
