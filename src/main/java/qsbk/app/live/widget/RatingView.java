/*
 * Draws a five-star rating in half-star steps from a float. initView inflates the star layout into
 * this view and keeps its five images in order. setRating clamps the value to 0..5 and picks, for
 * each half-star band, which image each star gets. The three public drawable fields are read on
 * every setRating call, so changing them affects the next call.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qsbk.app.live.R;

public class RatingView extends LinearLayout {
    private static final String TAG = "RatingView";
    /**
     * The number of star images; mRating and every loop in setRating depend on there being exactly
     * five.
     */
    private static final int RANTNG_MAX = 5;

    private ImageView[] mRating = new ImageView[RANTNG_MAX];

    public int resourceStarGoldem = R.drawable.star_golden;
    public int resourceStarGray   = R.drawable.star_gray;
    public int resourceStarHalf   = R.drawable.star_half;

    public RatingView(Context context) {
        this(context,null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        // The layout is attached to this view, and rating_1 to rating_5 must exist in it, because
        // setRating uses all five slots without null checks.
        View view = LayoutInflater.from(context).inflate(R.layout.ratting,this);
        mRating[0] = view.findViewById(R.id.rating_1);
        mRating[1] = view.findViewById(R.id.rating_2);
        mRating[2] = view.findViewById(R.id.rating_3);
        mRating[3] = view.findViewById(R.id.rating_4);
        mRating[4] = view.findViewById(R.id.rating_5);
    }

    /**
     *  设置星星显示，最小单位 0.5
     *  4.5、4、3.5、3、2.5、2、1.5、1、0.5
     */
    public void setRating(float rating){
        // Out-of-range values are clamped first, so 7 draws five golden stars and -1 draws five
        // gray ones. A NaN fails every comparison, so no branch runs and the stars keep their
        // previous images.
        if(rating >= 5){
            rating = 5.0f;
        }

        if(rating <= 0 ){
            rating = 0.0f;
        }

        // Each band covers (n - 0.5, n], which rounds up to the next half star. For example, 3.2
        // falls in (3, 3.5] and gives three golden stars, a half fourth star and a gray fifth.
        // Every band sets all five images, so nothing is left over from an earlier call.
        if( rating>4.5 && rating <= 5 ){
            for (int index = 0; index < RANTNG_MAX; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
        }else if(rating <= 4.5 && rating > 4){
            for (int index = 0; index < RANTNG_MAX - 1; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
            mRating[4].setImageResource(resourceStarHalf);
        }else if(rating <= 4 && rating > 3.5){
            for (int index = 0; index < RANTNG_MAX - 1; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 3.5 && rating > 3 ){
            for (int index = 0; index < 3 ; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
            mRating[3].setImageResource(resourceStarHalf);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 3 && rating > 2.5){
            for (int index = 0; index < RANTNG_MAX - 2; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 2.5 && rating > 2){
            for (int index = 0; index <  2 ; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
            mRating[2].setImageResource(resourceStarHalf);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 2 && rating > 1.5){
            for (int index = 0; index < RANTNG_MAX - 3; index ++){
                mRating[index].setImageResource(resourceStarGoldem);
            }
            mRating[2].setImageResource(resourceStarGray);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 1.5 && rating > 1){
            mRating[0].setImageResource(resourceStarGoldem);
            mRating[1].setImageResource(resourceStarHalf);
            mRating[2].setImageResource(resourceStarGray);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 1 && rating > 0.5){
            mRating[0].setImageResource(resourceStarGoldem);
            mRating[1].setImageResource(resourceStarGray);
            mRating[2].setImageResource(resourceStarGray);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 0.5){
            mRating[0].setImageResource(rating > 0 ? resourceStarHalf : resourceStarGray);
            mRating[1].setImageResource(resourceStarGray);
            mRating[2].setImageResource(resourceStarGray);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }


    }
}
