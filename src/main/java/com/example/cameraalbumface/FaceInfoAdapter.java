/*
 * Shows a list of FaceInfo records as cards, each with a Glide-loaded photo from the stored image
 * bytes, the age with a "岁" suffix, the beauty score with a "分" suffix, and the date. The Context
 * is captured from the first parent in inflateHolder and reused for binding and for starting
 * activities. Tapping a card starts FaceActivity and passes the card's adapter position as the int
 * extra "extra_data"; no other data goes into the intent.
 */
package com.example.cameraalbumface;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

class FaceInfoAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Kept by reference, so item count and binding always read the caller's current list.
     */
    private List<FaceInfo> faceInfos;

    FaceInfoAdapter(List<FaceInfo> faceInfos) {
        this.faceInfos = faceInfos;
    }

    static class FaceInfoViewHolder extends RecyclerView.ViewHolder {

        CardView card;

        ImageView image;

        TextView ageText, beautyText, dateText;

        /**
         * The inflated root must be a CardView because it is cast directly. The four children are
         * looked up by id inside that card.
         */
        FaceInfoViewHolder(View view) {
            super(view);
            card = (CardView) view;
            image = view.findViewById(R.id.face_pic);
            ageText = view.findViewById(R.id.age_text);
            beautyText = view.findViewById(R.id.beauty_text);
            dateText = view.findViewById(R.id.date_text);
        }

    }

    @Override
    public int getItemCount() {
        return faceInfos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FaceInfoViewHolder) holder, position);
    }

    /**
     * The value is multiplied by 1000, rounded to a long and divided by 1000f before DecimalFormat
     * shows it. For an age of 23.4567 that gives 23457 / 1000f = 23.457, shown as "23". For a
     * beauty score of 76.45678 it gives 76.457, shown as "76.5".
     */
    public void bindViewHolder(FaceInfoViewHolder holder, int position) {
        FaceInfo faceInfo = faceInfos.get(position);
        DecimalFormat df1 = new DecimalFormat("###0");
        DecimalFormat df2 = new DecimalFormat("###0.0");
        holder.ageText.setText(df1.format(Math.round(faceInfo.getAge() * 1000) / 1000f) + "岁");
        holder.beautyText.setText(df2.format(Math.round(faceInfo.getBeauty() * 1000) / 1000f) + "分");
        holder.dateText.setText(faceInfo.getDate());
        // Glide decodes the byte array itself, so no Bitmap is built here.
        Glide.with(context).load(faceInfo.getImageBytes()).into(holder.image);
    }

    public FaceInfoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        // The layout is inflated with attachToRoot false; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_faceinfo_2, parent, false);
        final FaceInfoViewHolder holder = new FaceInfoViewHolder(view);
        //点击FaceInfo动态查看相应照片的详情
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not when the holder is created, because a
                // recycled holder can be showing a different row by then.
                int position = holder.getAdapterPosition();
                Intent intent = new Intent(context, FaceActivity.class);
                intent.putExtra("extra_data", position);
                context.startActivity(intent);
            }
        });
        return holder;
    }
}
