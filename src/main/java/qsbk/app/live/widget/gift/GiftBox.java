package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;

/**
 * The gift panel: lists the gifts of the gift config, keeps the one the user picks, shows the
 * balance, and hands the choice to its {@link GiftBoxListener} (a pick, the send button, the
 * recharge button). Subclasses ({@link LiveGiftBox}) give their own layout and page the gifts by
 * category; this base lists every gift of its categories in one grid.
 * <p>
 * {@link #mItems} holds the gift categories ({@link GiftCategory}) of the config, loaded by
 * {@link #initGiftView()}. The gift type (2 feed video, 3 one-on-one, 4 audio room, 5 doodle, 6
 * private chat, others live room) is handed to the gift cells.
 */
public class GiftBox extends FrameLayout implements GiftBoxAdapter.OnGiftItemClickListener, LifecycleOwner {

    public interface GiftBoxListener {
        /**
         * A gift was tapped; {@code gift.selected} tells whether it is now chosen or was let go.
         */
        void onGiftItemClick(GiftData gift);

        void toPayActivity();

        void doSendGift();
    }

    protected final List<Object> mItems = new ArrayList<>();
    protected List<GiftData> mSpecialGifts;
    protected GiftData mCurrentGift;
    /**
     * Whether the balance line offers the switch between diamonds and package coins.
     */
    protected boolean mBalanceSwitchOn;
    protected boolean mForceRefresh;
    /**
     * Set when gift data changed while the box was hidden; the next show() refreshes the lists.
     */
    protected boolean mGiftResSyncCompleted;

    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private GiftBoxListener mListener;
    private int mGiftType;
    private long mBalance;
    private long mBalanceSecond;

    private RecyclerView mGiftRecyclerView;
    private GiftBoxAdapter mGiftAdapter;
    private TextView tvBalance;
    private TextView tvBalanceSwitch;
    private View btnSendGift;
    private View btnRecharge;
    private View mProgressBar;
    private View mFirstCharge;

    public GiftBox(Context context) {
        this(context, null);
    }

    public GiftBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        setClickable(true);

        tvBalance = findViewById(R.id.tv_balance);
        tvBalanceSwitch = findViewById(R.id.tv_balance_switch);
        btnSendGift = findViewById(R.id.btn_send_gift);
        btnRecharge = findViewById(R.id.btn_recharge);
        mProgressBar = findViewById(R.id.progress_bar);
        mFirstCharge = findViewById(R.id.fl_first_charge);
        if (btnSendGift != null) {
            btnSendGift.setOnClickListener(v -> onSendGiftClick());
        }
        if (btnRecharge != null) {
            btnRecharge.setOnClickListener(v -> onRechargeClick());
        }
        if (mFirstCharge != null) {
            mFirstCharge.setOnClickListener(v -> onRechargeClick());
        }
        if (tvBalanceSwitch != null) {
            tvBalanceSwitch.setOnClickListener(v -> onBalanceSwitchClick());
        }
        mGiftRecyclerView = findViewById(R.id.gift_recycler_view);
        if (mGiftRecyclerView != null) {
            mGiftAdapter = new GiftBoxAdapter(context, new ArrayList<>());
            mGiftAdapter.setOnGiftItemClickListener(this);
            mGiftRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            mGiftRecyclerView.setAdapter(mGiftAdapter);
            mGiftAdapter.attachRecyclerView(mGiftRecyclerView);
        }
        initGiftBox();
        setGiftSendBtnBg();
    }

    protected int getLayoutId() {
        return R.layout.gift_box;
    }

    /**
     * Finds the subclass's own views, after the layout is inflated.
     */
    protected void initGiftBox() {
    }

    protected TemplateUtils getConfigInstance() {
        return TemplateUtils.instance();
    }

    /**
     * The category reported with a sent gift.
     */
    protected int getGiftCategory() {
        return mItems.isEmpty() ? 0 : (int) ((GiftCategory) mItems.get(0)).id;
    }

    public int getGiftType() {
        return mGiftType;
    }

    public void setGiftType(int type) {
        mGiftType = type;
        if (mGiftAdapter != null) {
            mGiftAdapter.setGiftType(type);
        }
    }

    public void setGiftBoxListener(GiftBoxListener listener) {
        mListener = listener;
    }

    public void setSpecialGift(List<GiftData> specialGifts) {
        mSpecialGifts = specialGifts;
    }

    /**
     * Loads the gift categories of the gift config, one tab each, and refreshes the lists.
     */
    public void initGiftView() {
        mItems.clear();
        List<GiftCategory> categories = getConfigInstance().getGiftCategories();
        if (categories != null) {
            for (GiftCategory category : categories) {
                if (category != null) {
                    mItems.add(category);
                }
            }
        }
        notifyDataSetChanged(true);
    }

    /**
     * The gifts this base box lists: those of every category in order, each once, special gifts
     * first. A free gift whose stock is 0 is left out. The chosen gift stays chosen.
     */
    protected List<Object> getGiftList() {
        List<Object> result = new ArrayList<>();
        TemplateUtils config = getConfigInstance();
        long currentGiftId = mCurrentGift != null ? mCurrentGift.getId() : 0;
        if (mSpecialGifts != null) {
            for (GiftData special : mSpecialGifts) {
                GiftData data = config.getGiftDataById(special.giftId);
                if (data != null && !result.contains(data)) {
                    data.selected = data.getId() == currentGiftId;
                    result.add(data);
                }
            }
        }
        for (Object item : mItems) {
            GiftCategory category = (GiftCategory) item;
            if (category.giftIds == null) {
                continue;
            }
            for (long id : category.giftIds) {
                GiftData data = config.getGiftDataById(id);
                if (data == null || result.contains(data)) {
                    continue;
                }
                if (data.isFreeGift() && config.getGiftCountById(id) == 0) {
                    continue;
                }
                if (id == currentGiftId) {
                    mCurrentGift = data;
                }
                data.selected = id == currentGiftId;
                result.add(data);
            }
        }
        if (currentGiftId != 0 && !result.contains(mCurrentGift)) {
            mCurrentGift = null;
            setGiftSendBtnBg();
        }
        return result;
    }

    /**
     * Refreshes the gift lists when showing; a hidden box refreshes on its next show().
     *
     * @param force true to rebuild the lists from the config, false to rebind them
     */
    public void notifyDataSetChanged(boolean force) {
        mForceRefresh = force || (mGiftResSyncCompleted && mForceRefresh);
        if (mGiftAdapter != null && isShowing()) {
            mGiftResSyncCompleted = false;
            if (force) {
                List<Object> items = mGiftAdapter.getItems();
                items.clear();
                items.addAll(getGiftList());
            }
            mGiftAdapter.notifyDataSetChanged();
        } else {
            mGiftResSyncCompleted = true;
        }
    }

    @Override
    public void onGiftItemClick(int position, GiftData giftData) {
        if (giftData.selected) {
            mCurrentGift = giftData;
            giftData.sendGiftPosition = position + 1;
            giftData.sendGiftCategory = getGiftCategory();
        } else if (mCurrentGift != null && mCurrentGift.getId() == giftData.getId()) {
            mCurrentGift = null;
        }
        setGiftSendBtnBg();
        if (mListener != null) {
            mListener.onGiftItemClick(giftData);
        }
    }

    public GiftData getCurrentGift() {
        return mCurrentGift;
    }

    /**
     * Lets go of the chosen gift in every list of the box.
     */
    public void clearGiftCheck() {
        clearGiftCheck(null);
    }

    /**
     * Chooses {@code data} (null chooses nothing) in every list of the box.
     */
    public void clearGiftCheck(GiftData data) {
        mCurrentGift = data;
        if (data != null) {
            data.selected = true;
        }
        clearGiftCheck(this, data);
        setGiftSendBtnBg();
    }

    private static void clearGiftCheck(View view, GiftData data) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            if (adapter instanceof GiftBoxAdapter) {
                ((GiftBoxAdapter) adapter).clearGiftCheck(data);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearGiftCheck(group.getChildAt(i), data);
            }
        }
    }

    /**
     * The send button is enabled only while a gift is chosen.
     */
    protected void setGiftSendBtnBg() {
        if (btnSendGift != null) {
            btnSendGift.setEnabled(mCurrentGift != null && mCurrentGift.selected);
        }
    }

    public View getGiftSendBtn() {
        return btnSendGift;
    }

    private void onSendGiftClick() {
        if (mListener != null && mCurrentGift != null) {
            mListener.doSendGift();
        }
    }

    private void onRechargeClick() {
        if (mListener != null) {
            mListener.toPayActivity();
        }
    }

    private void onBalanceSwitchClick() {
        GiftBoxAdapter.sUsingDiamond = !GiftBoxAdapter.sUsingDiamond;
        updateBalanceText();
        notifyDataSetChanged(false);
    }

    public boolean isUsingDiamond() {
        return !mBalanceSwitchOn || GiftBoxAdapter.sUsingDiamond;
    }

    /**
     * @param balance       diamonds
     * @param balanceSecond package coins
     */
    public void setBalanceView(long balance, long balanceSecond) {
        mBalance = balance;
        mBalanceSecond = balanceSecond;
        updateBalanceText();
    }

    private void updateBalanceText() {
        if (tvBalanceSwitch != null) {
            tvBalanceSwitch.setVisibility(mBalanceSwitchOn ? View.VISIBLE : View.GONE);
            tvBalanceSwitch.setText(isUsingDiamond() ? R.string.live_gift_box_use_package_coin : R.string.live_gift_box_use_diamond);
        }
        if (tvBalance != null) {
            tvBalance.setText(isUsingDiamond()
                    ? getContext().getString(R.string.live_gift_box_balance_diamond, mBalance)
                    : getContext().getString(R.string.live_gift_box_balance_package_coin, Math.max(mBalanceSecond, 0)));
        }
    }

    /**
     * Fetches the account's balance when the box opens, keeps it for the balance checks and shows it.
     */
    protected void requestBalance() {
        HttpClient.getInstance().get("https://live.streamapp.example/user/balance", new ApiRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                long balance = response.optLong("coin");
                long packageCoin = response.optLong("package_coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                setBalanceView(balance, packageCoin);
            }
        }, "request_balance", true);
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (btnSendGift != null) {
            btnSendGift.setVisibility(View.INVISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (btnSendGift != null) {
            btnSendGift.setVisibility(View.VISIBLE);
        }
    }

    public void hideFirstCharge() {
        if (mFirstCharge != null) {
            mFirstCharge.setVisibility(View.GONE);
        }
    }

    public int getGiftBoxBackground() {
        return R.color.live_gift_box_bg;
    }

    /**
     * Rounded top corners when the box stands alone, square ones when it sits on other panels.
     */
    public void switchBgCorner(boolean smallCorner) {
        setBackgroundResource(smallCorner ? R.drawable.live_gift_box_bg : getGiftBoxBackground());
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    /**
     * Made visible, through show() or by its owner (the chat), the box fills itself and fetches
     * the balance.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            return;
        }
        updateBalanceText();
        if (mGiftResSyncCompleted || mItems.isEmpty()) {
            if (mItems.isEmpty()) {
                initGiftView();
            } else {
                notifyDataSetChanged(mForceRefresh);
            }
        }
        requestBalance();
    }

    public void hide() {
        setVisibility(View.GONE);
        if (mLifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
    }

    public void releaseResource() {
        mListener = null;
        if (mLifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }
}
