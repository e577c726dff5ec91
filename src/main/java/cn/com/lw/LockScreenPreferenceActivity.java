/*
 * Drives the lock screen settings screen. onCreate builds an AppHelper, then initPreferences loads
 * the preference layout into a named shared-preferences file, wires change listeners, syncs
 * LockScreenService with the lock switch and decides from a stored trial timestamp whether
 * features are locked. Locked features such as the font list and background image pass through
 * isUnlocked and unlockFeature, which compare the AdController's point balance with its
 * Integration_Limit and show an activation or points dialog. All dialogs share the single dialog
 * field, so a new one is built only when none is showing. Password setup branches on the stored
 * password type and on whether the stored password starts with "maze".
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.lw.util.ColorPickerPreference;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AdController;
import unnamed.AppHelper;
import unnamed.PreferenceHandler;
import unnamed.DialogNoOpListener;
import unnamed.ExtraPanelListener;
import unnamed.SecondaryPanelListener;
import unnamed.ForceShowDialogListener;
import unnamed.PasswordSetListener;
import unnamed.MazeLaunchListener;
import unnamed.ClearPreferenceListener;
import unnamed.ReloadSettingsListener;
import unnamed.ClearImageUriListener;
import unnamed.PanelOpenListener;
import unnamed.ApplyPreferenceListener;

public class LockScreenPreferenceActivity extends PreferenceActivity implements OnPreferenceChangeListener{

  /**
   * Point balance read by the dialogs and unlockFeature. It is compared with Integration_Limit *
   * 10 and displayed divided by 10, so ten units make one shown point.
   */
  public int points;
  /**
   * Set in initPreferences when the trial marker is 1 or the trial has just run out. While true,
   * isUnlocked consults the ym_lock flag, and enabling the lock may show the explanation dialog.
   */
  public boolean locked;
  public String contactInfo;
  public AppHelper settingsHelper;
  public AdController config;
  /**
   * Resource id of the lockScreen key string. It is cached so onPreferenceChange can tell the lock
   * switch apart from other preferences.
   */
  private int lockPrefId;
  CheckBoxPreference lockSwitch;
  public Preference integralPreference;
  private Intent serviceIntent;
  /**
   * The one dialog shown at a time. Every show method builds a new dialog only when this is null
   * or no longer showing, so two dialogs never stack.
   */
  Dialog dialog;
  /**
   * Reassigned by each password dialog that asks for the old password. When the set-password
   * dialog skips that row, it keeps whatever field was created last.
   */
  public EditText oldPasswordInput;
  
  /**
   * Created during field initialization, before onCreate runs, with this activity passed in.
   */
  public Handler handler = new PreferenceHandler(this);

  private void initPreferences() {

    // The file name must be set before the layout is inflated so every preference reads and writes
    // that named file rather than the default one.
    getPreferenceManager().setSharedPreferencesName(getString(settingsHelper.getResourceId("string", "shared")));
    addPreferencesFromResource(settingsHelper.getResourceId("layout", "lockscreen_settings"));

    integralPreference = findPreference(getString(settingsHelper.getResourceId("string", "integral")));
    // config must exist before the trial logic below, which calls enableSpecialMarket and reads
    // Ability_Max and market from it.
    createConfig();

    // set related to service
    lockPrefId = settingsHelper.getResourceId("string", "lockScreen");
    serviceIntent = new Intent(LockScreenPreferenceActivity.this, LockScreenService.class);
    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    lockSwitch = (CheckBoxPreference) findPreference(getString(lockPrefId));
    lockSwitch.setOnPreferenceChangeListener(this);
    // The same local is reused for both color pickers; each needs this activity attached.
    ColorPickerPreference pickerPreference = (ColorPickerPreference) this.findPreference(getString(settingsHelper.getResourceId("string", "picture_color")));
    pickerPreference.attachActivity(LockScreenPreferenceActivity.this);
    pickerPreference = (ColorPickerPreference) this.findPreference(getString(settingsHelper.getResourceId("string", "paint_color")));
    pickerPreference.attachActivity(LockScreenPreferenceActivity.this);
    ListPreference preference = (ListPreference) findPreference(getString(settingsHelper.getResourceId("string", "ttf")));
    preference.setOnPreferenceChangeListener(this);
    CheckBoxPreference notificationPreference = (CheckBoxPreference) findPreference(getString(settingsHelper
        .getResourceId("string", "notification")));
    notificationPreference.setOnPreferenceChangeListener(this);
    CheckBoxPreference startPreference = (CheckBoxPreference) findPreference(getString(settingsHelper
        .getResourceId("string", "start")));
    startPreference.setOnPreferenceChangeListener(this);
    ListPreference passwordTypePreference = (ListPreference) findPreference(getString(settingsHelper.getResourceId("string", "passwordType")));
    passwordTypePreference.setOnPreferenceChangeListener(this);
    
    // When the switch is on but the service is not running, for example after the process was
    // killed, opening the settings starts the service again.
    if(lockSwitch.isChecked() && !settingsHelper.isServiceRunning("cn.com.lw.LockScreenService")){
        startService(serviceIntent);
    }
    
    // Starting at 1 means that if reading the preference throws, the code treats the app as
    // locked. When the key is absent, the read returns 0, which marks a first run.
    long l = 1;
    try {
      l = settingsHelper.prefs.getLong(getString(settingsHelper.getResourceId("string", "probation")), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Timestamps are stored as the ten yyMMddHHmm digits parsed into a long, so they can be
    // formatted back and parsed at minute precision.
    SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm", Locale.SIMPLIFIED_CHINESE);
    String dqsj = formatter.format(new Date());
    locked = false;
    config.enableSpecialMarket();
    // Three cases follow. A value of 0 stores the current time as the trial start, 1 is the marker
    // for an expired trial, and any other value is a start timestamp to measure against.
    if (l == 0) {
      settingsHelper.prefs.edit().putLong(getString(settingsHelper.getResourceId("string", "probation")), Long.parseLong(dqsj)).commit();
    } else if (l == 1) {
      locked = true;
    } else {
      try {
        Date date = formatter.parse(dqsj);
        long del = date.getTime();
        date = formatter.parse(String.valueOf(l));// 获取试用期的时间精确到分钟
        // Elapsed whole minutes: the millisecond difference divided by 60000. For example, a start
        // 90 minutes before now gives 90.
        l = (del - date.getTime()) / 60000;
      } catch (Exception e) {
        e.printStackTrace();
        // A parse failure leaves the elapsed time at 0, so the trial is not ended on this launch.
        l = 0;
      }
      // Reaching Ability_Max minutes writes marker 1, so later launches take the l == 1 branch
      // without recomputing.
      if (l >= config.Ability_Max) {
        // Trial period is over: lock the features and restore the defaults.
        settingsHelper.prefs.edit().putLong(getString(settingsHelper.getResourceId("string", "probation")), 1).commit();
        settingsHelper.prefs.edit().putInt(getString(settingsHelper.getResourceId("string", "picture_color")), Color.WHITE).commit();
        settingsHelper.prefs.edit().putInt(getString(settingsHelper.getResourceId("string", "paint_color")), Color.WHITE).commit();
        // Resets the font list to "0" and turns the lock switch and service off along with the
        // colors.
        preference.setValue("0");
        lockSwitch.setChecked(false);
        stopService(serviceIntent);
        locked = true;
      }
    }
    // Locked installs start the controller and request the balance. Unlocked installs on markets
    // other than "hiapk" lose the "other" entry from the lockscreen_settings group.
    if (locked) {
      config.onStart();
      syncPoints();
    } else {
      if (!config.market.equals("hiapk")) {
        PreferenceGroup screen = (PreferenceGroup) findPreference("lockscreen_settings");
        screen.removePreference(findPreference("other"));
      }
    }
  }

  private void createConfig() {
    config = new AdController(this);
  }

  /**
   * Request code 0 routes the picked image back to onActivityResult, which stores its URI under
   * imageUri.
   */
  private void openImagePicker() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    startActivityForResult(intent, 0);
  }

  /**
   * Builds the digit-password dialog. Every input is limited to 8 characters, masked, and accepts
   * digits plus a decimal point. Checking the entries is left to PasswordSetListener, which
   * receives both new inputs and the stored password.
   */
  private void showSetPasswordDialog() {
    if (dialog == null || !dialog.isShowing()) {
      String password = settingsHelper.prefs.getString(getString(settingsHelper.getResourceId("string", "password")), "");
      LayoutParams labelPara = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      labelPara.setMargins(20, 0, 20, 0);
      LayoutParams inputPara = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      inputPara.setMargins(20, 0, 20, 0);
      LinearLayout layout = new LinearLayout(LockScreenPreferenceActivity.this);
      layout.setLayoutParams(inputPara);
      layout.setOrientation(LinearLayout.VERTICAL);
      // if the password is empty or generated by maze, don't input the old
      // password.
      if (!password.equals("") && !password.startsWith("maze")) {
        TextView oldPasswordLabel = new TextView(LockScreenPreferenceActivity.this);
        oldPasswordLabel.setGravity(Gravity.LEFT);
        oldPasswordLabel.setText("旧密码");
        // Stored in the field rather than a local so code outside this method can read it after
        // the dialog closes.
        oldPasswordInput = new EditText(LockScreenPreferenceActivity.this);
        oldPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
        oldPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
        layout.addView(oldPasswordLabel, labelPara);
        layout.addView(oldPasswordInput, inputPara);
      }
      TextView newPasswordLabel = new TextView(LockScreenPreferenceActivity.this);
      newPasswordLabel.setGravity(Gravity.LEFT);
      newPasswordLabel.setText("新密码");
      TextView comfirmPasswordLabel = new TextView(LockScreenPreferenceActivity.this);
      comfirmPasswordLabel.setGravity(Gravity.LEFT);
      comfirmPasswordLabel.setText("确认密码");
      final EditText newPasswordInput = new EditText(LockScreenPreferenceActivity.this);
      newPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
      newPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
      newPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
      final EditText comfirmPasswordInput = new EditText(LockScreenPreferenceActivity.this);
      comfirmPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
      comfirmPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      comfirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
      comfirmPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
      layout.addView(newPasswordLabel, labelPara);
      layout.addView(newPasswordInput, inputPara);
      layout.addView(comfirmPasswordLabel, labelPara);
      layout.addView(comfirmPasswordInput, inputPara);
      Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
      builder.setTitle("设置密码");
      builder.setView(layout);
      builder
          .setPositiveButton("确定", new PasswordSetListener(this, newPasswordInput, comfirmPasswordInput, password))
          .setNegativeButton("取消", new ForceShowDialogListener(this));
      dialog = builder.create();
      dialog.show();
    }

  }
  

  /**
   * Static bridge that lets listener classes in the unnamed package reach the private
   * confirmPassword.
   */
  public static void confirmPasswordFor(LockScreenPreferenceActivity activity,String newPasswordInput,String comfirmPasswordInput,Field field ,DialogInterface dialog) throws IllegalAccessException {
    activity.confirmPassword(newPasswordInput, comfirmPasswordInput, field, dialog);
}


  /**
   * Writes true into the given field of the dialog when both entries match and false otherwise, so
   * the caller decides what that field controls. Two empty entries count as a match and store an
   * empty password, which the rest of this class treats as no password. IllegalAccessException
   * from the reflective write propagates to the caller.
   */
  private void confirmPassword(String newPasswordInput,String comfirmPasswordInput,Field field ,DialogInterface dialog) throws IllegalAccessException {
    if (newPasswordInput.equals(comfirmPasswordInput)) {
      field.set(dialog, true);
      settingsHelper.prefs.edit().putString(getString(settingsHelper.getResourceId("string", "password")), newPasswordInput).commit();
      settingsHelper.showToast("设置密码成功").show();
    } else {
      field.set(dialog, false);
      settingsHelper.showToast("输入的密码不一致").show();
    }
  }

  /**
   * With no password or a maze password, MazeActivity opens directly. Otherwise only the old
   * password is asked for, and MazeLaunchListener receives the stored password to act on the
   * entry.
   */
  private void showVerifyPasswordDialog() {
    String password = settingsHelper.prefs.getString(getString(settingsHelper.getResourceId("string", "password")), "");
    if (password.equals("") || password.startsWith("maze")) {
      Intent intent = new Intent();
      intent.setClass(LockScreenPreferenceActivity.this, MazeActivity.class);
      startActivity(intent);
    } else {
      if (dialog == null || !dialog.isShowing()) {
        LayoutParams labelPara = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelPara.setMargins(20, 0, 20, 0);
        LayoutParams inputPara = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputPara.setMargins(20, 0, 20, 0);
        LinearLayout layout = new LinearLayout(LockScreenPreferenceActivity.this);
        layout.setLayoutParams(inputPara);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView oldPasswordLabel = new TextView(LockScreenPreferenceActivity.this);
        oldPasswordLabel.setGravity(Gravity.LEFT);
        oldPasswordLabel.setText("旧密码");
        oldPasswordInput = new EditText(LockScreenPreferenceActivity.this);
        oldPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
        oldPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
        layout.addView(oldPasswordLabel, labelPara);
        layout.addView(oldPasswordInput, inputPara);
        Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
        builder.setTitle("设置密码");
        builder.setView(layout);
        builder
            .setPositiveButton("确定", new MazeLaunchListener(this,password))
            .setNegativeButton("取消", new ForceShowDialogListener( this));
        dialog = builder.create();
        dialog.show();
      }
    }
  }

  private void openShortcutList() {
    Intent intent = new Intent();
    intent.setClass(LockScreenPreferenceActivity.this, ShortcutListActivity.class);
    startActivity(intent);
  }

  /**
   * adCap is shown as the points required. The balance is shown as points / 10 with integer
   * division, so 57 units appear as 5.
   */
  public void showPointsDialog(int adCap) {
    if (dialog == null || !dialog.isShowing()) {
      String message = "当前积分：" + points / 10 + ",积分不足。需要激活才能使用此功能，解锁全部功能需要" + adCap
          + "积分，您可以免费下载其它应用来获取积分。如果下载后积分没有显示正常请点击刷新积分。" + "（获取积分详情见推荐列表中的免费获取积分说明。）";
      Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
      builder.setTitle("提示");
      builder.setMessage(message);
      builder
          .setPositiveButton("免费获取积分", new PanelOpenListener( this))
          .setNegativeButton("返回", new DialogNoOpListener( this));
      dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * The fee and the preference key to set are handed to ApplyPreferenceListener, which runs on
   * confirm.
   */
  public void showActivateDialog(final SharedPreferences prefs, final String settings, final int fee) {
    if (dialog == null || !dialog.isShowing()) {
      String message = "当前积分：" + points / 10 + ",激活需要" + fee + "积分,是否激活？";
      Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
      builder.setTitle("提示");
      builder.setMessage(message);
      builder
          .setPositiveButton("确定", new ApplyPreferenceListener( this,prefs, settings, fee))
          .setNegativeButton("取消", new DialogNoOpListener( this));
      dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * Unlocked installs always pass. Locked ones pass only once the ym_lock flag has been stored
   * true, and the flag defaults to false.
   */
  public boolean isUnlocked() {
    if (locked) {
      return settingsHelper.prefs.getBoolean(getString(settingsHelper.getResourceId("string", "ym_lock")), false);
    }
    return true;
  }

  /**
   * A balance request is issued, then the current points are checked. For example, a limit of 100
   * needs at least 1000 units to offer activation; fewer units show the points dialog instead.
   */
  public void unlockFeature() {
    syncPoints();
    if (points >= config.Integration_Limit * 10) {
      showActivateDialog(settingsHelper.prefs, getString(settingsHelper.getResourceId("string", "ym_lock")), config.Integration_Limit);
    } else {
      showPointsDialog(config.Integration_Limit);
    }
  }

  public void syncPoints() {
    config.queryBalance();
  }

  /**
   * The positive button clears the stored image URI and the negative one goes through
   * ReloadSettingsListener. openImagePickerFor exists as a static entry point for listeners.
   */
  public void showWallpaperChooser() {
    if (dialog == null || !dialog.isShowing()) {
      Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
      builder.setTitle("提示");
      builder.setMessage("请选择背景图片。");
      builder
          .setPositiveButton("默认(桌面壁纸)", new ClearImageUriListener(this))
          .setNegativeButton("本地目录", new ReloadSettingsListener(this));
      dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * config.marketName is appended to the fixed help text.
   */
  public void showAppInfo() {
    if (dialog == null || !dialog.isShowing()) {
      Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
      builder.setTitle("应用说明");
      String m = config.marketName;
      builder.setMessage("    1.本应用为一款屏幕锁，您可以根据自己的喜欢来设置图形的颜色，字体的颜色等。将内部的图形拖出外圈图形上，然后松开手指即可解锁。\n    "
          + "2.本应用部分功能需要解锁才能使用，您可以免费下载应用来获取积分解锁相关功能。\n    3.获取积分说明：详情见推荐列表中的免费获取积分说明。\n    4."
          + "有意见或建议可以使用反馈信息功能来联系，本人会在第一时间进行回复。\n" + m);
      builder
          .setPositiveButton("提点意见", new SecondaryPanelListener( this))
          .setNeutralButton("作者其他应用", new ExtraPanelListener( this))
          .setNegativeButton("返回",new DialogNoOpListener( this));
      dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * Only RESULT_OK results are handled; cancelled pickers and MazeActivity runs change nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 0:
          // A null data intent or null URI throws NullPointerException here, which is caught and
          // reported with a toast instead of storing anything.
          try {
            Uri uri = data.getData();
            settingsHelper.prefs.edit().putString(getString(settingsHelper.getResourceId("string", "imageUri")), uri.toString()).commit();
            break;
          } catch (NullPointerException e) {
            e.printStackTrace();
            settingsHelper.showToast("找不到相应图片地址,请重新设置本地图片。").show();
            break;
          }
        // Code 9 comes from MazeActivity, launched in onPreferenceTreeClick for a digit-type
        // password that still holds a maze value. After it succeeds, the digit dialog follows.
        case 9:
          showSetPasswordDialog();
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // settingsHelper must exist before initPreferences, since every key lookup there goes through
    // it.
    settingsHelper = new AppHelper(LockScreenPreferenceActivity.this);
    initPreferences();
    System.out.println("LockScreenPreferenceActivity onCreate");
  }

  @Override
  protected void onDestroy() {
    System.out.println("LockScreenPreferenceActivity onDestroy");
    // The controller is torn down first. Then, if the lock switch is off, the whole process is
    // killed, since nothing needs to keep running.
    config.onDestroy();
    super.onDestroy();
    if (!lockSwitch.isChecked()) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key event is passed to the controller before default handling, which still runs
    // regardless.
    config.handleBackKey(keyCode, event);
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    config.onPause();
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    boolean needUpdate = false;
    if (preference.getKey().equals(getString(lockPrefId))) {
      needUpdate = true;
      // The lock explanation appears only while locked and until the user picks the button that
      // clears showLockScreenDialog. The service starts either way.
      if ((Boolean) newValue) {
        String settingName = getString(settingsHelper.getResourceId("string", "showLockScreenDialog"));
        boolean showDialog = settingsHelper.prefs.getBoolean(settingName, true);
        if (showDialog && locked) {
          if (dialog == null || !dialog.isShowing()) {
            String message = "  1.以下部分功能需要获取解锁才能使用，需要解锁的功能在您使用时都有相应的提示。解锁全部功能需要" + config.Integration_Limit
                + "积分,您可以通过下载其他应用免费获取积分。该页倒数第二项为免费获取积分的入口，最后一项为显示当前积分。\n"
                + "  2.有任何问题欢迎使用反馈功能，本人会在第一时间对您提出的问题进行回复。\n" + config.marketName;
            Builder builder = new AlertDialog.Builder(LockScreenPreferenceActivity.this);
            builder.setTitle("说明");
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogNoOpListener( this)).setNegativeButton(
                "以后不再显示", new ClearPreferenceListener( this,settingName));
            dialog = builder.create();
            dialog.show();
          }
        }
        startService(serviceIntent);
      } else {
        stopService(serviceIntent);
      }
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "ttf")))) {
      // Font changes are rejected until unlocked; returning false keeps the old value while
      // unlockFeature shows the relevant dialog.
      if (!isUnlocked()) {
        unlockFeature();
        return false;
      }
      return true;
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "start")))) {
      settingsHelper.showToast("注:安装在SD卡上本功能可能无效，请将本应用安装到手机内存中。").show();
      needUpdate = true;
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "passwordType")))) {
      needUpdate = true;
      String password = settingsHelper.prefs.getString(getString(settingsHelper.getResourceId("string", "password")), "");
      // Type "1" expects a digit password and "2" a maze password. A mismatch or missing password
      // only warns; the new type is still saved.
      if (!newValue.equals("0")) {
        if (password.equals("")) {
          settingsHelper.showToast("提示：您还木有设置密码，设置后此功能才能生效。").show();
        } else if (newValue.equals("1") && password.startsWith("maze")) {
          settingsHelper.showToast("提示：您当前已设置了迷宫密码，请改为数字密码此功能才能生效。").show();
        } else if (newValue.equals("2") && !password.startsWith("maze")) {
          settingsHelper.showToast("提示：您当前已设置了数字密码，请改为迷宫密码此功能才能生效。").show();
        }
      }
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "notification")))) {
      needUpdate = true;
      // Stopping before starting makes the running service restart so it picks up the new setting.
      stopService(serviceIntent);
      startService(serviceIntent);
    }
    return needUpdate;
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "integral")))) {
      syncPoints();
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "ad")))) {
      config.showOfferWall();
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "feedBack")))) {
      showAppInfo();
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "getImage")))) {
      if (isUnlocked()) {
        showWallpaperChooser();
      } else {
        unlockFeature();
      }
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "password")))) {
      String passwordType = settingsHelper.prefs.getString(getString(settingsHelper.getResourceId("string", "passwordType")),
          "0");
      // For type "1", a leftover maze password must first pass MazeActivity, with request code 9.
      // A digit password opens the set dialog directly.
      if (passwordType.equals("1")) {
        String password = settingsHelper.prefs.getString(getString(settingsHelper.getResourceId("string", "password")), "");
        if (password.startsWith("maze")) {
          Intent intent = new Intent();
          intent.setClass(LockScreenPreferenceActivity.this, MazeActivity.class);
          startActivityForResult(intent, 9);
        } else {
          showSetPasswordDialog();
        }
      } else if (passwordType.equals("2")) {
        showVerifyPasswordDialog();
      } else {
        settingsHelper.showToast("您的密码类型为无密码锁,请选择类型后再设置密码。").show();
      }
    } else if (preference.getKey().equals(getString(settingsHelper.getResourceId("string", "selectShortcut")))) {
      openShortcutList();
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    config.onResume();
  }
  
  /**
   * Static bridge letting listener classes outside this class open the private image picker.
   */
  public static void openImagePickerFor(LockScreenPreferenceActivity lockScreenPreferenceActivity) {
    lockScreenPreferenceActivity.openImagePicker();
  }

}
