/*
 * Maps the pay_withdraw_activity layout, a RelativeLayout screen, to 31 public view fields plus
 * its root. inflate builds the tree and passes it to bind, which looks up 30 of those views by id
 * in a fixed order and stops at the first id with no view, reporting it by resource name.
 * flWithdraw is not looked up but taken from the root itself, so it and getRoot return the same
 * object. After bind the object holds only final references and does no further work.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.BloggerSansBoldItalicTextView;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.pay.R;

public final class PayWithdrawActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView authHelp;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final RelativeLayout bindRel;

  /**
   * A TextView in this layout, while PayWithdrawBindingAccountActivityBinding requires an EditText
   * under the same id name. Each binding checks only against its own layout.
   */
  @NonNull
  public final TextView etWithdrawAccount;

  @NonNull
  public final TextView etWithdrawName;

  /**
   * Never found by id. bind assigns the root view itself, so this is the same object that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout flWithdraw;

  @NonNull
  public final FrameLayout headRel;

  /**
   * Typed as plain View, so any widget class under the header id is accepted; callers must cast it
   * to reach subclass methods.
   */
  @NonNull
  public final View header;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivReadRule;

  @NonNull
  public final RelativeLayout llNotice;

  @NonNull
  public final LinearLayout llReadRule;

  @NonNull
  public final LinearLayout llWithdraw;

  @NonNull
  public final LinearLayout moneyLin;

  @NonNull
  public final TextView payNotBindTv;

  @NonNull
  public final ShadowContainer payWithdrawView;

  @NonNull
  public final RelativeLayout rlWithdrawInfo;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final BloggerSansBoldItalicTextView tvAvailableMoney;

  @NonNull
  public final TextView tvAvailableMoneyRemind;

  @NonNull
  public final TextView tvMoneyChatTips;

  @NonNull
  public final TextView tvMoneyLiveTips;

  @NonNull
  public final BloggerSansBoldItalicTextView tvMoneyToday;

  @NonNull
  public final TextView tvMoneyTodayTips;

  @NonNull
  public final BloggerSansBoldItalicTextView tvMoneyTotal;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvWithdrawInfo;

  @NonNull
  public final TextView tvWithdrawRecord;

  @NonNull
  public final TextView withdrawCalculateRule;

  @NonNull
  public final ShadowContainer withdrawDiamondView;

  @NonNull
  public final TextView withdrawHelp;

  /**
   * Private, so instances come only from bind, which supplies every argument after its null check;
   * the parameter order matches the argument list at the end of bind.
   */
  private PayWithdrawActivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView authHelp,
      @NonNull BannerView bannerView, @NonNull RelativeLayout bindRel,
      @NonNull TextView etWithdrawAccount, @NonNull TextView etWithdrawName,
      @NonNull RelativeLayout flWithdraw, @NonNull FrameLayout headRel, @NonNull View header,
      @NonNull ImageView ivArrow, @NonNull ImageView ivReadRule, @NonNull RelativeLayout llNotice,
      @NonNull LinearLayout llReadRule, @NonNull LinearLayout llWithdraw,
      @NonNull LinearLayout moneyLin, @NonNull TextView payNotBindTv,
      @NonNull ShadowContainer payWithdrawView, @NonNull RelativeLayout rlWithdrawInfo,
      @NonNull ScrollView scrollView, @NonNull BloggerSansBoldItalicTextView tvAvailableMoney,
      @NonNull TextView tvAvailableMoneyRemind, @NonNull TextView tvMoneyChatTips,
      @NonNull TextView tvMoneyLiveTips, @NonNull BloggerSansBoldItalicTextView tvMoneyToday,
      @NonNull TextView tvMoneyTodayTips, @NonNull BloggerSansBoldItalicTextView tvMoneyTotal,
      @NonNull TextView tvNotice, @NonNull TextView tvWithdrawInfo,
      @NonNull TextView tvWithdrawRecord, @NonNull TextView withdrawCalculateRule,
      @NonNull ShadowContainer withdrawDiamondView, @NonNull TextView withdrawHelp) {
    this.rootView = rootView;
    this.authHelp = authHelp;
    this.bannerView = bannerView;
    this.bindRel = bindRel;
    this.etWithdrawAccount = etWithdrawAccount;
    this.etWithdrawName = etWithdrawName;
    this.flWithdraw = flWithdraw;
    this.headRel = headRel;
    this.header = header;
    this.ivArrow = ivArrow;
    this.ivReadRule = ivReadRule;
    this.llNotice = llNotice;
    this.llReadRule = llReadRule;
    this.llWithdraw = llWithdraw;
    this.moneyLin = moneyLin;
    this.payNotBindTv = payNotBindTv;
    this.payWithdrawView = payWithdrawView;
    this.rlWithdrawInfo = rlWithdrawInfo;
    this.scrollView = scrollView;
    this.tvAvailableMoney = tvAvailableMoney;
    this.tvAvailableMoneyRemind = tvAvailableMoneyRemind;
    this.tvMoneyChatTips = tvMoneyChatTips;
    this.tvMoneyLiveTips = tvMoneyLiveTips;
    this.tvMoneyToday = tvMoneyToday;
    this.tvMoneyTodayTips = tvMoneyTodayTips;
    this.tvMoneyTotal = tvMoneyTotal;
    this.tvNotice = tvNotice;
    this.tvWithdrawInfo = tvWithdrawInfo;
    this.tvWithdrawRecord = tvWithdrawRecord;
    this.withdrawCalculateRule = withdrawCalculateRule;
    this.withdrawDiamondView = withdrawDiamondView;
    this.withdrawHelp = withdrawHelp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout at the top of the tree that holds every bound view.
    return rootView;
  }

  @NonNull
  public static PayWithdrawActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater creates no layout params for the root, so
    // the caller sets them when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is asked. With true, the inflater would return
    // the parent instead of the layout root that bind needs, but the parent still supplies the
    // root's layout params.
    View root = inflater.inflate(R.layout.pay_withdraw_activity, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Lookup order decides which id is reported. If both auth_help and withdraw_help are absent,
    // id holds auth_help at the break, so only that one is named.
    missingId: {
      id = R.id.auth_help;
      TextView authHelp = rootView.findViewById(id);
      if (authHelp == null) {
        break missingId;
      }

      id = R.id.banner_view;
      BannerView bannerView = rootView.findViewById(id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.bind_rel;
      RelativeLayout bindRel = rootView.findViewById(id);
      if (bindRel == null) {
        break missingId;
      }

      id = R.id.et_withdraw_account;
      TextView etWithdrawAccount = rootView.findViewById(id);
      if (etWithdrawAccount == null) {
        break missingId;
      }

      id = R.id.et_withdraw_name;
      TextView etWithdrawName = rootView.findViewById(id);
      if (etWithdrawName == null) {
        break missingId;
      }

      // No id is assigned before this step, so a root of the wrong class fails here with
      // ClassCastException instead of the missing-view exception. The same root is cast again when
      // the result is built.
      RelativeLayout flWithdraw = (RelativeLayout) rootView;

      id = R.id.head_rel;
      // The generic findViewById casts on assignment, so a view of another class under head_rel
      // fails with ClassCastException and never reaches the null check.
      FrameLayout headRel = rootView.findViewById(id);
      if (headRel == null) {
        break missingId;
      }

      id = R.id.header;
      // Only the presence of header is checked, since any view class passes the assignment to
      // View.
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_read_rule;
      ImageView ivReadRule = rootView.findViewById(id);
      if (ivReadRule == null) {
        break missingId;
      }

      id = R.id.ll_notice;
      // ll_notice is read as a RelativeLayout and ll_read_rule below as a LinearLayout; the layout
      // must match each declared type.
      RelativeLayout llNotice = rootView.findViewById(id);
      if (llNotice == null) {
        break missingId;
      }

      id = R.id.ll_read_rule;
      LinearLayout llReadRule = rootView.findViewById(id);
      if (llReadRule == null) {
        break missingId;
      }

      id = R.id.ll_withdraw;
      LinearLayout llWithdraw = rootView.findViewById(id);
      if (llWithdraw == null) {
        break missingId;
      }

      id = R.id.money_lin;
      LinearLayout moneyLin = rootView.findViewById(id);
      if (moneyLin == null) {
        break missingId;
      }

      id = R.id.pay_not_bind_tv;
      TextView payNotBindTv = rootView.findViewById(id);
      if (payNotBindTv == null) {
        break missingId;
      }

      id = R.id.pay_withdraw_view;
      ShadowContainer payWithdrawView = rootView.findViewById(id);
      if (payWithdrawView == null) {
        break missingId;
      }

      id = R.id.rl_withdraw_info;
      RelativeLayout rlWithdrawInfo = rootView.findViewById(id);
      if (rlWithdrawInfo == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // This id is written scrollView, not in snake case like the ids around it, so the layout
      // must keep exactly that name.
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_available_money;
      BloggerSansBoldItalicTextView tvAvailableMoney = rootView.findViewById(id);
      if (tvAvailableMoney == null) {
        break missingId;
      }

      id = R.id.tv_available_money_remind;
      TextView tvAvailableMoneyRemind = rootView.findViewById(id);
      if (tvAvailableMoneyRemind == null) {
        break missingId;
      }

      id = R.id.tv_money_chat_tips;
      TextView tvMoneyChatTips = rootView.findViewById(id);
      if (tvMoneyChatTips == null) {
        break missingId;
      }

      id = R.id.tv_money_live_tips;
      TextView tvMoneyLiveTips = rootView.findViewById(id);
      if (tvMoneyLiveTips == null) {
        break missingId;
      }

      id = R.id.tv_money_today;
      BloggerSansBoldItalicTextView tvMoneyToday = rootView.findViewById(id);
      if (tvMoneyToday == null) {
        break missingId;
      }

      id = R.id.tv_money_today_tips;
      TextView tvMoneyTodayTips = rootView.findViewById(id);
      if (tvMoneyTodayTips == null) {
        break missingId;
      }

      id = R.id.tv_money_total;
      BloggerSansBoldItalicTextView tvMoneyTotal = rootView.findViewById(id);
      if (tvMoneyTotal == null) {
        break missingId;
      }

      id = R.id.tv_notice;
      TextView tvNotice = rootView.findViewById(id);
      if (tvNotice == null) {
        break missingId;
      }

      id = R.id.tv_withdraw_info;
      TextView tvWithdrawInfo = rootView.findViewById(id);
      if (tvWithdrawInfo == null) {
        break missingId;
      }

      id = R.id.tv_withdraw_record;
      TextView tvWithdrawRecord = rootView.findViewById(id);
      if (tvWithdrawRecord == null) {
        break missingId;
      }

      id = R.id.withdraw_calculate_rule;
      TextView withdrawCalculateRule = rootView.findViewById(id);
      if (withdrawCalculateRule == null) {
        break missingId;
      }

      id = R.id.withdraw_diamond_view;
      ShadowContainer withdrawDiamondView = rootView.findViewById(id);
      if (withdrawDiamondView == null) {
        break missingId;
      }

      id = R.id.withdraw_help;
      TextView withdrawHelp = rootView.findViewById(id);
      if (withdrawHelp == null) {
        break missingId;
      }

      // Reached only when all 30 lookups returned views. The root is cast once more for the
      // rootView field, giving the same object as flWithdraw.
      return new PayWithdrawActivityBinding((RelativeLayout) rootView, authHelp, bannerView,
          bindRel, etWithdrawAccount, etWithdrawName, flWithdraw, headRel, header, ivArrow,
          ivReadRule, llNotice, llReadRule, llWithdraw, moneyLin, payNotBindTv, payWithdrawView,
          rlWithdrawInfo, scrollView, tvAvailableMoney, tvAvailableMoneyRemind, tvMoneyChatTips,
          tvMoneyLiveTips, tvMoneyToday, tvMoneyTodayTips, tvMoneyTotal, tvNotice, tvWithdrawInfo,
          tvWithdrawRecord, withdrawCalculateRule, withdrawDiamondView, withdrawHelp);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into the qualified resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need not catch it. A layout that does not match fails at
    // bind time, not later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
