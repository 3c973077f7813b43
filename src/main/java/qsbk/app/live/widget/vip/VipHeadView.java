/*
 * Builds a round avatar with an optional VIP frame and "V" sign overlay, by inflating a child
 * layout into this RelativeLayout and keeping references to its three image views. init reads
 * sizes and border colours from XML attributes, falling back to built-in defaults. Every image
 * setter first calls setLayoutParams(boolean), which shows or hides the frame and sign, picks the
 * border colour and applies the stored avatar size. Only after that does it load the image, so the
 * VIP state in force is always the one passed with the latest image.
 */
package qsbk.app.live.widget.vip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;

public class VipHeadView extends RelativeLayout {
    private SimpleDraweeView ivAvatar;
    private ImageView ivHead;
    private ImageView ivSign;

    private int mAvatarWidth;
    private int mAvatarHeight;

    private int mVSignWidth;
    private int mVSignHeight;

    /**
     * Border colour used when isVip is true; the colour resource is only a fallback for the
     * vipBorderColor attribute.
     */
    private int vipBorderColor;

    private int borderColor;

    public VipHeadView(@NonNull Context context) {
        this(context, null);
    }

    public VipHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The resource colours are read before the TypedArray so that getColor can use them as
        // fallbacks when the attributes are absent.
        vipBorderColor = getContext().getResources().getColor(R.color.vip_head);
        borderColor = getContext().getResources().getColor(R.color.white);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_vip_head, this, true);
        ivAvatar = view.findViewById(R.id.vip_avatar_view);
        ivHead = view.findViewById(R.id.vip_head_view);
        ivSign = view.findViewById(R.id.vip_v_sign_view);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VipHeadView, 0, 0);

        // The avatar defaults to 66dp square when avatarWidth or avatarHeight is not set in XML.
        mAvatarHeight = (int) typedArray.getDimension(R.styleable.VipHeadView_avatarHeight, DisplayUtils.dp2Px(66));
        mAvatarWidth = (int) typedArray.getDimension(R.styleable.VipHeadView_avatarWidth, DisplayUtils.dp2Px(66));
        // The sign size defaults to 0, and a zero in either dimension keeps the sign hidden even
        // for VIP users (see setLayoutParams).
        mVSignWidth = (int) typedArray.getDimension(R.styleable.VipHeadView_vipSignWidth, 0.0F);
        mVSignHeight = (int) typedArray.getDimension(R.styleable.VipHeadView_vipSignHeight, 0.0F);
        vipBorderColor = typedArray.getColor(R.styleable.VipHeadView_vipBorderColor, vipBorderColor);
        borderColor = typedArray.getColor(R.styleable.VipHeadView_borderColor, borderColor);
        // The TypedArray must be recycled after the last read; no attribute can be read from it
        // past this point.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Layout and VIP state are applied before the blurred image is requested, so the view is
     * already sized when loading starts.
     */
    public void setBlurImageURI(String templateUrl, boolean isVip) {
        setLayoutParams(isVip);
        AppHelper.getInstance().getImageProvider().loadBlurImage(ivAvatar, templateUrl, 5, 20);
    }

    /**
     * Single-argument setters treat the image as non-VIP, hiding the frame and sign.
     */
    public void setImageResource(int resId) {
        setImageResource(resId, false);
    }

    public void setImageResource(int resId, boolean isVip) {
        setLayoutParams(isVip);
        ivAvatar.setImageResource(resId);
    }

    public void setImageURI(String templateUrl) {
        setImageURI(templateUrl, false);
    }

    public void setImageURI(String templateUrl, boolean isVip) {
        setLayoutParams(isVip);
        ivAvatar.setImageURI(templateUrl);
    }


    /**
     * Overloads View.setLayoutParams by parameter type; it does not replace the framework method.
     * It reuses any rounding params already on the hierarchy, and falls back to a circle. The
     * mutated params are set back on the hierarchy, because changing them alone does not take
     * effect.
     */
    public void setLayoutParams(boolean isVip) {
        RoundingParams rp = ivAvatar.getHierarchy().getRoundingParams();
        if (rp == null) {
            rp = RoundingParams.asCircle();
        }
        if (isVip) {
            ivHead.setVisibility(VISIBLE);
            rp.setBorderColor(vipBorderColor);
        } else {
            ivHead.setVisibility(GONE);
            rp.setBorderColor(borderColor);
        }
        ivAvatar.getHierarchy().setRoundingParams(rp);

        // The cast to RelativeLayout.LayoutParams only succeeds while the avatar sits directly in
        // a RelativeLayout.
        LayoutParams lp = (LayoutParams) ivAvatar.getLayoutParams();
        lp.height = mAvatarHeight;
        lp.width = mAvatarWidth;
        ivAvatar.setLayoutParams(lp);

        // All three conditions must hold for the sign to show. For example, a VIP user with
        // vipSignWidth=20dp but no vipSignHeight gets a height of 0, so the sign stays GONE.
        if (mVSignWidth > 0 && mVSignHeight > 0 && isVip) {
            ivSign.setVisibility(VISIBLE);
            LayoutParams lpt2 = (LayoutParams) ivSign.getLayoutParams();
            lpt2.height = mVSignHeight;
            lpt2.width = mVSignWidth;
            ivSign.setLayoutParams(lpt2);
        } else {
            ivSign.setVisibility(GONE);
        }
    }

}
