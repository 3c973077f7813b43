/*
 * A card showing how many calls a user has had, their score with a star rating, and an online or
 * busy status for other users. Everything is filled in by one setData call on the views inflated
 * in init. The score is replaced by a placeholder until the user has at least five calls and a
 * non-negative score.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import qsbk.app.live.R;

public class UserOvoView extends ShadowLayout {

    TextView statusTv;
    TextView numTv;
    RatingView ratingView;
    TextView scoreTv;
    TextView circleTv;
    TextView noScoreTv;

    public UserOvoView(Context context) {
        this(context, null);
    }

    public UserOvoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserOvoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.user_ovo_view, this);
        numTv = view.findViewById(R.id.num_tv);
        scoreTv = view.findViewById(R.id.score_tv);
        statusTv = view.findViewById(R.id.status_tv);
        circleTv = view.findViewById(R.id.circle_tv);
        ratingView = view.findViewById(R.id.rating_view);
        noScoreTv = view.findViewById(R.id.no_score_tv);
    }

    public void setData(int num, float score, int status, boolean isSelf) {
        numTv.setText(getContext().getString(R.string.live_ovo_get_through_count) + " " + getContext().getString(R.string.live_ovo_get_through_count_unit, num));
        // With fewer than five calls, or a negative score, the placeholder text shows instead of
        // the score and the rating.
        if (num < 5 || score < 0) {
            noScoreTv.setVisibility(View.VISIBLE);
            scoreTv.setVisibility(View.GONE);
            ratingView.setVisibility(View.GONE);
        } else {
            noScoreTv.setVisibility(View.GONE);
            // The score arrives scaled by 100 and is rounded up to two decimals. For example,
            // 437.5 becomes 4.375, which rounds up to 4.38. The same value feeds both the text and
            // the rating stars.
            BigDecimal bigDecimal = new BigDecimal(score / 100);
            float bdScore = bigDecimal.setScale(2, BigDecimal.ROUND_UP)
                    .floatValue();
            scoreTv.setText(getContext().getString(R.string.user_info_grade, bdScore));
            ratingView.setRating(bdScore);
        }

        if (!isSelf) {
            statusTv.setVisibility(VISIBLE);
            circleTv.setVisibility(VISIBLE);
            // Only status 1 counts as online. Any other value shows busy with a red dot.
            if (status == 1) {
                statusTv.setText(R.string.user_info_online);
                circleTv.setBackgroundResource(R.drawable.user_ovo_green_circle);
            } else {
                statusTv.setText(R.string.user_info_busy);
                circleTv.setBackgroundResource(R.drawable.user_ovo_red_circle);
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // viewing one's own card.
            statusTv.setVisibility(INVISIBLE);
            circleTv.setVisibility(INVISIBLE);
        }

    }
}
