/*
 * Lists recommended users to choose an anchor from. Each row shows an avatar, a name, a price with
 * a unit suffix, a gender and age badge, and an optional label icon. Taps are reported through
 * AnchorClickListener as a type plus a position: the call button reports TYPE_TO_VIDEO and the
 * rest of the row reports TYPE_TO_USER_PAGE. The listener decides what each type does.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.widget.GenderAgeView;

public class ChooseAnchorRecyclerAdapter extends RecyclerView.Adapter<ChooseAnchorRecyclerAdapter.AnchorViewHolder> {

    private List<RecommendUser> mItems;
    /**
     * Optional; while it is unset, both kinds of tap are ignored.
     */
    private AnchorClickListener mClickListener;

    private Activity mContext;

    public ChooseAnchorRecyclerAdapter(List<RecommendUser> test, Activity activity) {
        mItems = test;
        mContext = activity;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if(mItems == null || mItems.size() == 0) {
            return 0;
        };
        return mItems.size();
    }

    public void setClickListener(AnchorClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override public AnchorViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_anchor, parent, false);
        return new AnchorViewHolder(view);
    }

    @Override public void onBindViewHolder(AnchorViewHolder holder, final int position) {

        RecommendUser item = mItems.get(position);

        holder.anchorIcon.setImageURI(item.author.headUrl);
        holder.anchorName.setText(item.author.name);
        // The price is followed directly by the unit string; for example, a price of 30 shows "30"
        // followed by the unit resource text.
        holder.anchorMoney.setText(item.price + mContext.getString(qsbk.app.live.R.string.live_ovo_price_unit));
        holder.anchorGenderAge.setGenderAge(item.author);

        // The label is compared with localized resource strings, so it selects an icon only when
        // it equals that text in the current locale. Any other label, including null, hides the
        // icon, which also clears an icon left over from a recycled row.
        if(TextUtils.equals(item.label, mContext.getString(R.string.live_ovo_high_connection_rate))) {
            holder.anchorLabel.setVisibility(View.VISIBLE);
            holder.anchorLabel.setImageResource(R.drawable.receive_high);
        } else if(TextUtils.equals(item.label, mContext.getString(R.string.live_ovo_high_active_rate))) {
            holder.anchorLabel.setVisibility(View.VISIBLE);
            holder.anchorLabel.setImageResource(R.drawable.live_high);
        } else {
            holder.anchorLabel.setVisibility(View.GONE);
        }

        // The call button and the whole row have separate handlers, so each reports its own type
        // for the same position.
        holder.anchorCall.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                if(mClickListener != null) {
                    mClickListener.onClick(AnchorClickListener.TYPE_TO_VIDEO, position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                if(mClickListener != null) {
                    mClickListener.onClick(AnchorClickListener.TYPE_TO_USER_PAGE, position);
                }
            }
        });
    }

    public class AnchorViewHolder extends RecyclerView.ViewHolder {

        public ImageView anchorLabel;
        public SimpleDraweeView anchorIcon;
        public TextView anchorName;
        public TextView anchorMoney;
        public GenderAgeView anchorGenderAge;
        public ImageView anchorCall;

        public AnchorViewHolder(View view) {
            super(view);

            anchorLabel = view.findViewById(R.id.anchor_label);
            anchorIcon = view.findViewById(R.id.anchor_icon);
            anchorName = view.findViewById(R.id.anchor_name);
            anchorMoney = view.findViewById(R.id.anchor_money);
            anchorGenderAge = view.findViewById(R.id.gender_age);
            anchorCall = view.findViewById(R.id.anchor_call);
        }
    }

    /**
     * Types passed to onClick: 0 means the row was tapped to open the user page, and 1 means the
     * call button was tapped for video.
     */
    public interface AnchorClickListener {
        int TYPE_TO_USER_PAGE = 0;
        int TYPE_TO_VIDEO = 1;
        void onClick(int type, int position);
    }
}
