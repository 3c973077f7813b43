/*
 * Holds the signed-in account in one process-wide instance. The token, the user and the balance
 * figures are loaded from AppSettings when the instance is first built and kept in fields, and
 * each setter updates its field and writes it back. Login state needs both a non-empty token and a
 * positive origin id on the user. Balance writes are batched: a main-thread Runnable saves the two
 * coin values three seconds after the last setBalance call. setUser merges identity fields from
 * the previous user and starts the stat, crash-report and IM side effects, while clearAccount
 * resets all of these and several AppSettings keys.
 */
package qsbk.app.remix.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import app.core.user.UserInfoHelper;
import app.core.stat.StatLogger;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.ui.ovo.FreeCardCache;
import qsbk.app.message.IMLoginHelper;
import qsbk.app.message.manager.IMManager;
import qsbk.app.remix.receiver.IMNotificationProcessor;

/**
 * {@link AccountManager} 用于用户账户基本数据管理，包含如下数据：
 * <ul>
 * <li>{@link String} token</li>
 * <li>{@link User} 用户信息</li>
 * <li>{@link long} 用户的文趣豆余额</li>
 * <li>{@link long} 用户的文趣币余额</li>
 * <li>{@link long} 用户当前使用的文趣特效id</li>
 * </ul>
 *
 */
public class AccountManager {
  /**
   * volatile, so the double-checked locking in getInstance never hands another thread a partly
   * built instance.
   */
  private static volatile AccountManager mInstance;

  private String token;
  /**
   * chatEffectId and certificate are only read from AppSettings in the constructor; nothing here
   * changes them.
   */
  private long balance, chatEffectId, packageCoin, certificate;
  private User mUser;

  /**
   * Bound to the main looper, so the delayed balance save runs on the UI thread whatever thread
   * called setBalance.
   */
  private Handler mHandler;

  /**
   * Reads the fields when it runs, not when it is posted, so it saves the latest values.
   */
  private Runnable mRunnableUpdateBalance = new Runnable() {

    @Override
    public void run() {
      AppSettings sql = AppSettings.INSTANCE;
      sql.setBalance(balance);
      sql.setPackageCoin(packageCoin);
    }
  };

  public static AccountManager getInstance() {
    if (mInstance == null) {
      synchronized (AccountManager.class) {
        if (mInstance == null) {
          mInstance = new AccountManager();
        }
      }
    }
    return mInstance;
  }

  /**
   * Runs once, inside getInstance, and restores the persisted session without any network call.
   */
  private AccountManager() {
    mHandler = new Handler(Looper.getMainLooper());

    mUser = parseDataToUser();
    AppSettings sql = AppSettings.INSTANCE;
    token = sql.getToken();
    balance = sql.getBalance();
    chatEffectId = sql.getChatEffectId();
    packageCoin = sql.getPackageCoin();
    certificate = sql.getCertificate();
  }

  /**
   * An empty stored string means no user was saved, so null is returned.
   */
  private User parseDataToUser() {
    String data = AppSettings.INSTANCE.getUser();
    if (!TextUtils.isEmpty(data)) {
      return AppHelper.fromJson(data, User.class);
    }
    return null;
  }

  /**
   * 清除用户账户信息
   */
  public void clearAccount() {
    clearAccount(true);
  }

  public void clearAccount(boolean removeMePageData) {
    clearAccount(removeMePageData, true);
  }

  /**
   * setUser(null) runs first, which logs out of IM and clears the free-card cache. Passing
   * removeCrashReportUser as false keeps the StatLogger user.
   */
  public void clearAccount(boolean removeMePageData, boolean removeCrashReportUser) {
    RemixLogger.d("push", "clear account and push data");
    setUser(null, removeCrashReportUser);
    setToken("");
    // The zeros reach AppSettings only when the delayed Runnable runs, three seconds later.
    setBalance(0, 0);
    setAdolescentMode(false);
    NotificationHelper.instance().cancelAllNotification();
    AppSettings sql = AppSettings.INSTANCE;
    sql.setPushUserBind("");
    sql.setValue("_user_recommend_last_time_", 0L);
    sql.setValue("_user_recommend_interval_", 0L);
    sql.setFeedFollowVideoNewestId(0L);
    sql.setFeedFollowVideoUnread(0);
    sql.setOvoRoomId(0L);
    sql.setOvoPrivilege(0);

    if (removeMePageData) {
      TemplateUtils.instance().deleteConfigAndUpdate();
    }
  }

  /**
   * 获取用户的文趣币收益
   *
   * @return 登录状态下返回当前用户的文趣币收益，未登录/当前收益无数据 返回0
   */
  public long getBalance() {
    // Negative stored values read as zero. For example, a balance of -5 returns 0.
    return balance > 0L ? this.balance : 0L;
  }

  public long getPackageCoin() {
    return packageCoin > 0L ? this.packageCoin : 0L;
  }

  /**
   * 获取用户的Token
   *
   * @return 和当前用户有关的Token
   */
  public String getToken() {
    return this.token;
  }

  /**
   * 获取当前用户的详细信息
   *
   * @return 当前用户的详细信息
   */
  public User getUser() {
    // Reloads from AppSettings when the field is null. After a logout the stored string is "", so
    // the result stays null.
    if (null == mUser) {
      mUser = parseDataToUser();
    }
    return mUser;
  }

  /**
   * 获取用户的id
   *
   * @return 登录状态下将返回id 否则返回0
   */
  public long getUserId() {
    // Reads the field directly and returns originId, not id.
    if (null != mUser) return mUser.getOriginId();
    else return 0;
  }

  /**
   * 获取登陆用户ID字符串
   * @return 用户登陆账号
   */
  public String getUserIdStr() { return String.valueOf(getUserId()); }

  /**
   * 检查当前用户是登录状态还是未登录状态
   *
   * @return 登录状态下返回true 否则返回false
   */
  public boolean isLogin() {
    // Both parts are needed. A token with no saved user, or a user with origin id 0, counts as
    // logged out.
    return !TextUtils.isEmpty(token) && getUserId() > 0L;
  }

  public void logout() {
    // The LoginData is built from the current user and token before clearAccount wipes them, so
    // this order must stay.
    LoginDataManager.getInstance().deleteLoginData(new LoginData(AccountManager.getInstance().getUser(), AccountManager.getInstance().getToken(), 0));
    clearAccount();
  }

  public boolean isAdolescentMode() {
    return AppSettings.INSTANCE.getAdolescentMode();
  }

  /**
   * 设置成青少年模式
   *
   * @param adolescentMode 是否打开青少年模式
   */
  public void setAdolescentMode(boolean adolescentMode) {
    AppSettings.INSTANCE.setAdolescentMode(adolescentMode);
  }

  /**
   * 设置用户的文趣币收益
   *
   * @param themeBalance 文趣币收益
   */
  public void setBalance(long themeBalance, long packageCoin) {
    // A negative argument leaves its value unchanged. For example, setBalance(-1, 50) keeps
    // balance and sets packageCoin to 50.
    if (themeBalance >= 0) {
      this.balance = themeBalance;
    }

    if (packageCoin >= 0) {
      this.packageCoin = packageCoin;
    }

    // Removing the pending Runnable first makes several calls within three seconds produce a
    // single write with the last values.
    mHandler.removeCallbacks(mRunnableUpdateBalance);
    mHandler.postDelayed(mRunnableUpdateBalance, 3 * 1000l);
  }

  /**
   * 设置用户的Token，请在登录成功后调用
   *
   * @param newToken 服务器返回的token
   */
  public void setToken(String newToken) {
    this.token = newToken;
    // A null token stays null in the field but is stored as "". isLogin treats both as logged out.
    AppSettings.INSTANCE.setToken(TextUtils.isEmpty(newToken) ? "" : newToken);
  }

  /**
   * 设置用户信息
   *
   * @param newUser 用户对象
   */
  public void setUser(User newUser) {
    setUser(newUser, true);
  }


  /**
   * 设置用户信息
   *
   * @param newUser 用户对象
   * @param removeCrashReportUser 是否清除统计模块的用户信息
   */
  public void setUser(User newUser, boolean removeCrashReportUser) {
    // 保留原用户的id、平台及登录方式等数据
    User oldUser = getUser();
    // A user object from a profile refresh keeps the previous id, platform and origin fields.
    // loginType is copied only when the new one is empty.
    if (oldUser != null && newUser != null) {
      newUser.id = oldUser.id;
      newUser.platformId = oldUser.platformId;
      newUser.origin = oldUser.origin;
      newUser.originId = oldUser.originId;
      if(TextUtils.isEmpty(newUser.loginType) && !TextUtils.isEmpty(oldUser.loginType)) {
        newUser.loginType = oldUser.loginType;
      }
    }
    // The field is assigned before the side effects, so StatLogger receives the merged object.
    mUser = newUser;
    if (newUser != null) {
      StatLogger.get().setUser(mUser);
      CrashReport.setUserId(AppHelper.getInstance().getAppContext(), UserInfoHelper.getUserIdStr());
      IMLoginHelper.login();
      // A new IMNotificationProcessor is registered on every call with a non-null user.
      IMManager.getInstance().addReceiveProcessor(new IMNotificationProcessor());
    } else {
      if (removeCrashReportUser)
        StatLogger.get().clearUser();
      IMLoginHelper.logout();

      //登出的时候清除免费卡数据
      FreeCardCache.INSTANCE.clear();
    }
    // The user is stored as JSON, or as "" for null, which parseDataToUser reads as no user.
    AppSettings.INSTANCE.setUser(newUser != null ? AppHelper.toJson(newUser) : "");
  }
}
