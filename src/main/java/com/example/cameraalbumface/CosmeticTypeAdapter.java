/*
 * Shows a list of cosmetic types as cards, each with a name and an image that Glide loads from the
 * item's image id. It also records which card the user tapped. The Context comes from the first
 * parent seen in inflateHolder and is reused by every later bind. A tap writes the row position
 * into FaceCompareFragment.selectedCosmetic. It raises FaceCompareFragment.cosmeticRequested only
 * when that position differs from GlobalData.lastCosmeticType, and then stores the position there
 * for the next tap to compare against.
 */
package com.example.cameraalbumface;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists cosmetic types; tapping a card records the selection that FaceCompareFragment reads.
 */
class CosmeticTypeAdapter extends RecyclerView.Adapter {

    /**
     * Set once in inflateHolder from the first parent. bindViewHolder relies on it being non-null,
     * which holds because RecyclerView creates a holder before it binds one.
     */
    private Context context;

    /**
     * Kept by reference, so getItemCount and bindViewHolder see any later change to the caller's
     * list.
     */
    private List<CosmeticType> cosmeticTypes;

    CosmeticTypeAdapter(List<CosmeticType> cosmeticTypes) {
        this.cosmeticTypes = cosmeticTypes;
    }

    static class CosmeticTypeViewHolder extends RecyclerView.ViewHolder {

        CardView card;

        ImageView image;

        TextView name;

        /**
         * The root of item_cosmetic_type must itself be a CardView, or the cast below throws
         * ClassCastException when the holder is built.
         */
        CosmeticTypeViewHolder(View view) {
            super(view);
            card = (CardView) view;
            image = view.findViewById(R.id.cosmetic_image);
            name = view.findViewById(R.id.cosmetic_name);
        }

    }

    @Override
    public int getItemCount() {
        return cosmeticTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CosmeticTypeViewHolder) holder, position);
    }

    /**
     * The position indexes the list directly, so it must lie between 0 and getItemCount() - 1.
     */
    public void bindViewHolder(CosmeticTypeViewHolder holder, int position) {
        CosmeticType cosmeticType = cosmeticTypes.get(position);
        holder.name.setText(cosmeticType.getName());
        Glide.with(context).load(cosmeticType.getImageId()).into(holder.image);
    }

    /**
     * viewType is ignored: every row uses the same layout, and the same click handler is attached
     * to each new holder.
     */
    public CosmeticTypeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_cosmetic_type, parent, false);
        final CosmeticTypeViewHolder holder = new CosmeticTypeViewHolder(view);
        //点击化妆品类型时记录所选类型，类型改变时置标志位
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cosmeticRequested is only ever set to true here, so tapping the same type
                // again leaves it untouched. lastCosmeticType is updated after the check, so the
                // check always compares against the previous pick.
                FaceCompareFragment.selectedCosmetic = holder.getAdapterPosition();
                // Logged at error level so the chosen index shows up even in filtered logcat
                // output.
                Log.e("cosmeticType", String.valueOf(FaceCompareFragment.selectedCosmetic));
                if (FaceCompareFragment.selectedCosmetic != GlobalData.lastCosmeticType) {
                    FaceCompareFragment.cosmeticRequested = true;
                }
                GlobalData.lastCosmeticType = FaceCompareFragment.selectedCosmetic;
            }
        });
        return holder;
    }
}
