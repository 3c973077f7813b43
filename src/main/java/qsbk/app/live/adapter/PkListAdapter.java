/*
 * Lists PK candidates and keeps each row's action button in step with that anchor's cool-down
 * countdown. Each view holder observes the countDownData LiveData of the wrapper it is bound to
 * with observeForever. It moves its observer when rebound to another wrapper, and removes or
 * re-adds it as the row leaves or enters the window. onBindViewHolder sets the initial button: a
 * cool-down label when coolDown is positive, a busy label for some pkStatus values, or an invite
 * button. The observer then rewrites the label on each tick and turns it into an invite button
 * once the count reaches zero. Clicks go to the single OnAnchorClickListener set on the adapter.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.PKAnchorWrapper;
import qsbk.app.live.model.PkAnchor;

public class PkListAdapter extends RecyclerView.Adapter<PkListAdapter.AnchorWrapperViewHolder> {
    private final Context mContext;
    private final ArrayList<PKAnchorWrapper> mDatas;


    /**
     * A non-static inner class, so the observer's click lambda can reach the adapter's mListener.
     */
    public class AnchorWrapperViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mAvatar;
        public SimpleDraweeView mTag;
        public TextView mName;
        public TextView mAction;

        /**
         * The wrapper currently observed. It is changed only through observe, which keeps the
         * observer registration matched to it.
         */
        PKAnchorWrapper mAnchor;

        public AnchorWrapperViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar);
            mTag = itemView.findViewById(R.id.iv_tag);
            mName = itemView.findViewById(R.id.tv_name);
            mAction = itemView.findViewById(R.id.tv_action);
        }

        /**
         * Each holder has one observer instance, so removeObserver in detach and observe removes
         * exactly what was added. It reads mAnchor on every tick, so after a rebind it reflects
         * the new wrapper.
         */
        Observer<Integer> countDownObserver = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer countDown) {
                if (mAction != null && mAnchor != null) {
                    // countDownState 0: still cooling down
                    if (mAnchor.countDownState == 0) {
                        // While the state is 0, each tick rewrites the label with the new
                        // remaining count and keeps the button unclickable.
                        mAction.setText(AppHelper.getString(R.string.live_pk_cool_down, countDown));
                        mAction.setTextSize(12);
                        mAction.setTextColor(Color.parseColor("#9A94A1"));
                        mAction.setBackgroundResource(0);
                        mAction.setOnClickListener(null);
                    }
                    // countDownState 1 at zero: invitable again
                    if (countDown == 0 && mAnchor.countDownState == 1) {
                        mAction.setText(R.string.live_pk_initial);
                        mAction.setTextSize(14);
                        mAction.setTextColor(Color.parseColor("#FFFFFF"));
                        mAction.setBackgroundResource(R.drawable.bg_dialog_pk_invite_accept_btn);
                        // The listener reads mAnchor when clicked, not when it is set.
                        mAction.setOnClickListener(view -> {
                            if (mListener != null) {
                                mListener.onClick(mAnchor);
                            }
                        });
                    }
                }
            }
        };

        /**
         * attach and detach are driven by the window callbacks, so the observer is registered only
         * while the row is on screen. observeForever ignores lifecycles, so only this pairing
         * removes it.
         */
        public void attach() {
            if (mAnchor != null) {
                // observe already registered this observer at bind time, and adding the same
                // observer again with observeForever has no further effect.
                mAnchor.countDownData.observeForever(countDownObserver);
            }
        }

        public void detach() {
            if (mAnchor != null) {
                mAnchor.countDownData.removeObserver(countDownObserver);
            }
        }

        /**
         * 切换pk对象后注册倒计时监听
         *
         * @param anchor anchor
         */
        public void observe(PKAnchorWrapper anchor) {
            // Rebinding the same wrapper changes nothing. On a change, the old registration is
            // removed first so that one holder never follows two wrappers.
            if (anchor != mAnchor) {
                if (mAnchor != null) {
                    mAnchor.countDownData.removeObserver(countDownObserver);
                }
                mAnchor = anchor;
                if (mAnchor != null) {
                    mAnchor.countDownData.observeForever(countDownObserver);
                }
            }

        }
    }

    private OnAnchorClickListener mListener;

    public interface OnAnchorClickListener {
        void onClick(PkAnchor anchor);
    }

    /**
     * Forwards the wrapper to the listener, which receives it as a PkAnchor.
     */
    private void onAnchorClick(PKAnchorWrapper anchor, View view) {
        if (mListener != null) {
            mListener.onClick(anchor);
        }
    }

    public PkListAdapter(Context context, ArrayList<PKAnchorWrapper> list) {
        mContext = context;
        mDatas = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnClickListener(OnAnchorClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(AnchorWrapperViewHolder holder, int position) {
        PKAnchorWrapper data = mDatas.get(position);
        if (data != null) {
            // Registration comes before the label is set, so later ticks from this wrapper reach
            // this holder.
            holder.observe(data);
            holder.mAvatar.setImageURI(data.avatar);
            if (!TextUtils.isEmpty(data.newbieIcon)) {
                holder.mTag.setImageURI(data.newbieIcon);
                holder.mTag.setVisibility(View.VISIBLE);
            } else {
                holder.mTag.setVisibility(View.GONE);
            }
            holder.mName.setText(data.name);
            if (data.coolDown > 0) {
                // A positive coolDown takes priority over pkStatus. The label reads countDownData
                // right after countDown() is called, so it shows whatever value that call leaves.
                data.countDown();
                holder.mAction.setText(AppHelper.getString(R.string.live_pk_cool_down, data.countDownData.getValue()));
                holder.mAction.setTextSize(12);
                holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                holder.mAction.setBackgroundResource(0);
                holder.mAction.setOnClickListener(null);
            } else {
                // these statuses show the anchor as busy, without an invite action
                if (data.pkStatus == 4 || data.pkStatus == 6 || data.pkStatus == 7 || data.pkStatus == 8
                        || data.pkStatus == 9 || data.pkStatus == 19) {
                    // Busy rows get their own background and no click listener, which clears any
                    // listener left from a recycled invite row.
                    holder.mAction.setText(R.string.live_pk_ing);
                    holder.mAction.setTextSize(14);
                    holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                    holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_close_cancel_btn);
                    holder.mAction.setOnClickListener(null);
                } else {
                    holder.mAction.setText(R.string.live_pk_initial);
                    holder.mAction.setTextSize(14);
                    holder.mAction.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_invite_accept_btn);
                    // The lambda captures this bind's wrapper, so rebinding the holder replaces it
                    // with a listener for the new item.
                    holder.mAction.setOnClickListener(view -> onAnchorClick(data, view));
                }

            }
        }
    }

    @Override
    public AnchorWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pk_list, parent, false);
        return new AnchorWrapperViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull AnchorWrapperViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.attach();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AnchorWrapperViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Removing the observer on detach stops off-screen rows from receiving ticks. mAnchor is
        // kept so that attach can register it again.
        holder.detach();
    }
}
