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

import com.a.a.e_2;

import java.util.List;

/**
 * Lists cosmetic types; tapping a card records the selection in GlobalData.
 */
class CosmeticTypeAdapter extends RecyclerView.a_2 {

    private Context context;

    private List<CosmeticType> cosmeticTypes;

    CosmeticTypeAdapter(List<CosmeticType> cosmeticTypes) {
        this.cosmeticTypes = cosmeticTypes;
    }

    static class CosmeticTypeViewHolder extends RecyclerView.w {

        CardView card;

        ImageView image;

        TextView name;

        CosmeticTypeViewHolder(View view) {
            super(view);
            card = (CardView) view;
            image = (ImageView) view.findViewById(R.id.cosmetic_image);
            name = (TextView) view.findViewById(R.id.cosmetic_name);
        }

    }

    /**
     * Count comes straight from the list passed to the constructor, which is kept by reference,
     * not copied.
     */
    @Override
    public int a() {
        return cosmeticTypes.size();
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        bindViewHolder((CosmeticTypeViewHolder) holder, position);
    }

    public void bindViewHolder(CosmeticTypeViewHolder holder, int position) {
        CosmeticType cosmeticType = cosmeticTypes.get(position);
        holder.name.setText(cosmeticType.getName());
        e_2.b(context).a(cosmeticType.getImageId()).a(holder.image);
    }

    public CosmeticTypeViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Context is taken from the first parent seen and reused by bindViewHolder for image
        // loading.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_cosmetic_type, parent, false);
        final CosmeticTypeViewHolder holder = new CosmeticTypeViewHolder(view);
        //点击化妆品类型时记录所选类型，类型改变时置标志位
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cosmeticTypeChanged is only ever set to true here, so tapping the same type
                // again leaves it untouched. lastCosmeticType is updated after the check, so the
                // check always compares against the previous pick.
                GlobalData.cosmeticType = holder.e();
                Log.e("cosmeticType", String.valueOf(GlobalData.cosmeticType));
                if (GlobalData.cosmeticType != GlobalData.lastCosmeticType) {
                    GlobalData.cosmeticTypeChanged = true;
                }
                GlobalData.lastCosmeticType = GlobalData.cosmeticType;
            }
        });
        return holder;
    }
}
