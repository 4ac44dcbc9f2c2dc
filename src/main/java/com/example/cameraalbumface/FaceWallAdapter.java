/*
 * Shows cloud AVObject records as rows of age, beauty score, like count, creation time and a
 * thumbnail. Glide loads the thumbnail from the URL of the "faceImageThumbnail" file, or from the
 * bundled R.drawable.pic when there is no such file. As in the other adapters, the Context is
 * taken from the first parent in inflateHolder and reused for binding and navigation. Tapping a
 * row starts FaceWallDetailActivity with that record's objectId as the string extra "extra_data".
 * A tap on a row that has no adapter position is ignored.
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

class FaceWallAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Kept by reference, so binding and clicks read whatever the caller's list holds at that
     * moment.
     */
    private List<AVObject> faceObjects;

    FaceWallAdapter(List<AVObject> faceObjects) {
        this.faceObjects = faceObjects;
    }

    static class FaceWallViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        ImageView image;

        TextView ageText, beautyText, likesText, createdAtText;

        /**
         * Unlike the other adapters, the root is not cast: the click target is the child found by
         * R.id.liner_layout.
         */
        FaceWallViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.liner_layout);
            image = view.findViewById(R.id.face_pic);
            ageText = view.findViewById(R.id.age_text);
            beautyText = view.findViewById(R.id.beauty_text);
            likesText = view.findViewById(R.id.likes_text);
            createdAtText = view.findViewById(R.id.createdAt);
        }

    }

    @Override
    public int getItemCount() {
        return faceObjects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FaceWallViewHolder) holder, position);
    }

    public void bindViewHolder(FaceWallViewHolder holder, int position) {
        AVObject faceObject = faceObjects.get(position);
        DecimalFormat df1 = new DecimalFormat("###0");
        DecimalFormat df2 = new DecimalFormat("###0.0");
        // Age is read as an int, so scaling and rounding give back the same whole number. For
        // example, 23 becomes 23000, then 23.0, shown as "23", with no unit suffix.
        holder.ageText.setText(df1.format(Math.round(faceObject.getInt("age") * 1000) / 1000f));
        // Beauty is read as a double. For 81.26 the steps give 81260, then 81.26, shown as "81.3".
        holder.beautyText.setText(df2.format(Math.round(faceObject.getDouble("beauty") * 1000) / 1000f));
        holder.likesText.setText(String.valueOf(faceObject.getInt("likes")));
        // The creation time is formatted as "yyyy-MM-dd HH:mm" with the China locale, using the
        // device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        holder.createdAtText.setText(df.format(faceObject.getCreatedAt()));
        // A record without a thumbnail file shows R.drawable.pic, so the row is never left blank.
        if (faceObject.getAVFile("faceImageThumbnail") != null) {
            Glide.with(context).load(faceObject.getAVFile("faceImageThumbnail").getUrl()).into(holder.image);
        } else {
            Glide.with(context).load(R.drawable.pic).into(holder.image);
        }
    }

    public FaceWallViewHolder inflateHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        // item_faceinfo_34 must contain every id that the view holder looks up.
        View view = LayoutInflater.from(context).inflate(R.layout.item_faceinfo_34, parent, false);
        final FaceWallViewHolder holder = new FaceWallViewHolder(view);
        //点击FaceInfo动态查看相应照片的详情
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;//row is being refreshed or removed
                Intent intent = new Intent(context, FaceWallDetailActivity.class);
                // The record's objectId is passed instead of the list index, so the detail screen
                // does not depend on the order of this list.
                intent.putExtra("extra_data", faceObjects.get(position).getObjectId());
                context.startActivity(intent);
            }
        });
        return holder;
    }
}
