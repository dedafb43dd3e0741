/*
 * Drives the main playback screen: it picks a song catalog, resolves each song to a local file or
 * a caching-proxy stream, and starts or signals the playback service with that path and a start
 * position. Control comes back mostly as broadcasts handled by actionReceiver (song end, progress
 * ticks, errors, notification buttons, catalog and page changes), plus proxy cache callbacks,
 * EventBus download events and handler messages from worker threads. Shared fields tie these paths
 * together, among them songs, songIndex, currentSong, playing and serviceNeedsStart:
 * playCurrentSong reads songIndex, prepareSongSource fills localPath, and refreshPlayer redraws,
 * persists the resolved file and prefetches the next song. onCreate must run initViews,
 * setListeners and initData in that order, and onDestroy saves catalog, song and position to
 * preferences for the next restorePlayback.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.videocache.CacheListener;
import com.drabedex.android.videocache.HttpProxyCacheServer;
import com.drabedex.android.videocache.ProxyCacheInfo;
import com.drabedex.sleepmusic.AbsCommonActivity;
import com.drabedex.sleepmusic.MyApplication;
import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.domain.MusicPlayListEntity;
import com.drabedex.sleepmusic.domain.MusicSongListEntity;
import com.drabedex.sleepmusic.music.download.DownServiceMP3;
import com.drabedex.sleepmusic.music.download.DownloadManager;
import com.drabedex.sleepmusic.music.util.CustomLinearLayoutManager;
import com.drabedex.sleepmusic.music.util.Mp3TagReader;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.net.NetworkUtils;
import com.drabedex.sleepmusic.proguard.ItemClickListener;
import com.drabedex.sleepmusic.proguard.ItemPlayListener;
import com.drabedex.sleepmusic.proguard.ItemViewHolder;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;
import com.drabedex.sleepmusic.response.MusicSongMenu;
import com.drabedex.sleepmusic.view.DisplayUtils;
import com.drabedex.sleepmusic.view.MarqueeText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class MusicActivity extends AbsCommonActivity implements View.OnClickListener, CacheListener {

		/**
		 * Catalog id last loaded; onCatalogChanged compares against it, so re-selecting the same
		 * catalog neither reloads the list nor restarts playback.
		 */
		String lastCatId = "";
		/**
		 * Static, so the double-back state is shared by every instance of this activity;
		 * exitTimerTask clears exitPending two seconds after the first back press.
		 */
		static Boolean exitPending = false;//退出程序(双击返回键执行退出程序)
		static Boolean exitTimedOut = false;

		LinearLayout exitMenuLayout;
		LinearLayout feedbackMenuLayout;

		PopupWindow themePopup;
		ImageView themeIconRed;
		ImageView themeIconBlue;
		ImageView themeIconGreen;
		ImageView themeIconOrange;
		ImageView themeIconPurple;
		ImageView themeIconGray;
		LinearLayout themeRedLayout;
		LinearLayout themeBlueLayout;
		LinearLayout themeGreenLayout;
		LinearLayout themeOrangeLayout;
		LinearLayout themePurpleLayout;
		LinearLayout themeGrayLayout;
		RelativeLayout themeRootLayout;

		Toast toast;
		TextView headerTitleText;
		TextView songCountText;
		TextView downloadAllButton;
		RecyclerView songRecycler;
		RelativeLayout songListLayout;
		DrawerLayout drawerLayout;
		/**
		 * A fresh Timer is made for each one-second countdown tick; cancelCountdown cancels the
		 * latest one so only one tick chain is ever pending.
		 */
		private Timer sleepTimer;
		private TimerTask sleepTimerTask;
		private MarqueeText titleText;
		/**抽屉按钮的点击状态*/
		private boolean drawerOpen;
		/**目录 页面*/
		private View songPageView;
		/** 控制CD上下滑动*/
		private ObjectAnimator discAnimator;
		Context context;
		/**音乐播放进度条*/
		private ProgressBar progressBar;
		/**音乐播放当前时间*/
		private TextView currentTimeText;
		/**音乐播放总 时间*/
		private TextView totalTimeText;
		/**碟盘 图片*/
		private ImageView discImage;
		private ImageView playButton;
		ViewPager viewPager;
		/**主菜单图片*/
		ImageView menuButton;
		/**主页 碟盘标题的点集合*/
		private LinearLayout pageDotsLayout;
		/**倒计时文字*/
		TextView countdownTitleText;
		/**倒计时秒数*/
		TextView countdownSecondsText;
		private LinearLayout emptyLayout;
		/**抽屉 开关控制*/
		private ImageView drawerButton;
		/**右上角 控制图片*/
		ImageView popupButton;
		/**目录 顶部布局（右上角 控制图标 所在的布局）*/
		private RelativeLayout topBarLayout;
		/**
		 * Built once in initNotification; updateNotification reposts the same notification under
		 * notificationId on every song or play-state change, so these must be set before the first
		 * updatePlayPauseIcon call.
		 */
		private NotificationManager notificationManager;
		private Notification notification;
		private PendingIntent contentIntent;
		private RemoteViews notificationViews;
		private String intentSid;
		private String intentCatid;
		MusicListLoader dataManager;
		MusicListAdapter adapter;
		CustomLinearLayoutManager layoutManager;
		/**
		 * Number of menus on the last, partly filled page, songMenus.size() % 3, computed in
		 * setupPages and used there to size that page.
		 */
		int pageRemainder;




		PopupWindow menuPopup;
		ImageView loopModeIcon;
		TextView loopModeText;
		LinearLayout timerMenuLayout;
		LinearLayout loopModeMenuLayout;
		LinearLayout downloadManagerMenuLayout;

		/**
		 * Last intent used to start the playback service, kept so handleServiceAction and
		 * onDestroy can stop that same service.
		 */
		Intent serviceIntent = null;
		/***
		 * 播放 状态  播放 暂停
		 */
		boolean playing = true;
		int notificationId = 1503002; // 通知ID

		/**
		 * countdownMinutes and countdownSeconds hold the remaining sleep time and are counted down
		 * once a second by countdownHandler. stopAfterSong makes the end of the countdown clear
		 * keepPlaying instead of pausing at once; playNext then stops after the current song and
		 * sets keepPlaying back to true.
		 */
		int countdownMinutes = 0;
		int countdownSeconds = 0;
		boolean stopAfterSong = false;
		boolean keepPlaying = true;
		/**
		 * When true, a song ending on its own replays the same index; only a user-requested next
		 * moves on (see playNext).
		 */
		boolean repeatOne = false;

		/**
		 * Catalog menus; index 0 is the local entry prepended by loadSongMenus, the rest come from
		 * MusicDataFacade, three per ViewPager page.
		 */
		List<MusicSongMenu> songMenus = new ArrayList<>();
		/**
		 * Songs of the current catalog, indexed by songIndex; most loads assign a new list, while
		 * loadLocalPlaylist and reloadSongs clear the existing one first.
		 */
		List<MusicFileModel> songs= new ArrayList<>();

		SharedPreferences prefs = null;


		/**
		 * totalPages and currentPage are 1-based; selectedPage copies currentPage when the page
		 * dots are built.
		 */
		int totalPages = 1;
		int selectedPage = 1;
		int currentPage = 1;
		List<SongPageFragment> pageFragments = new ArrayList<>();

		/**
		 * Slot of the current catalog inside its page, computed as menu number % 3, so the third
		 * slot on a page is 0, not 3.
		 */
		int imagePosition = 2;
		List<ImageView> pageDots = new ArrayList<>();

		/**
		 * Set when the user confirms download-all; startDownloadAll clears it whenever any song is
		 * between 0 and 99 percent or nothing is left to download.
		 */
		boolean downloadRunning = false;

		private String songName = "";
		int songIndex = 0;
		private String songUrl = ""; //歌曲播放_路径
		private String localPath = ""; //本地播放_路径
		/** 当前点击播放的 歌曲 SID*/
		String songSid = "";

		/**
		 * Play position in milliseconds: updated from service ticks, sent as the start position
		 * when the service is started, and saved to preferences.
		 */
		int playProgress = 0; //歌曲播放进度
		String catId = "";
		String catName = "";
		/**
		 * Sid of the song that already failed once; onPlayError uses it to retry a song only once
		 * before skipping it.
		 */
		private String lastSid = "";
		/**
		 * Sid whose total time updateProgress has already written, so that write happens once per
		 * song.
		 */
		private String cachedSid = "";
		 //当前播放的 歌曲model
		MusicFileModel currentSong = new MusicFileModel();
		/**
		 * Two flag pairs record how a found local file should be saved: needsLocalUpdate and
		 * localNameWithSid are set by checkLocalCopy for the prefetch target and read by
		 * playNextSong; needsLocalSave and nameWithSid are set by prepareSongSource for the
		 * current song and read by refreshPlayer. Keeping them apart stops the next-song check
		 * from overwriting the current song's pending save.
		 */
		private boolean localNameWithSid = false;
		private boolean needsLocalUpdate = false;
		private boolean needsLocalSave = false;
		private boolean nameWithSid = false;
		/**
		 * Set by prepareSongSource when it falls back to the proxy stream; onCacheAvailable uses
		 * it to record the finished cache under name-sid rather than the plain name, the case
		 * where a plain-name file carries another song's tag.
		 */
		private boolean cacheNameWithSid = false;
		/**
		 * True after the service was stopped; the next play request then starts the service with a
		 * path and position instead of broadcasting to a running one.
		 */
		boolean serviceNeedsStart = false;
		/**
		 * resumeAfterCall is armed when handleServiceAction type 3 pauses playback; phoneListener
		 * uses it to resume once a call ends, as tracked by callActive.
		 */
		boolean resumeAfterCall = false;
		/**
		 * One-shot flag: restorePlayback honours the launch intent's sid once, then falls back to
		 * saved preferences.
		 */
		private boolean hasIntentSid = false;
		boolean callActive = false;



		/**
		 * Tracks the call state; only the return to idle after a ringing or off-hook state acts,
		 * and only when resumeAfterCall says playback was paused by type 3.
		 */
		private PhoneStateListener phoneListener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
						switch (state) {
								case TelephonyManager.CALL_STATE_IDLE:
										if (callActive) {
												callActive = false;
												if (resumeAfterCall) {
														// playing is false at this point, so togglePlayPause
														// flips it to true and startPlayService restarts the
														// service that type 3 stopped, from the saved
														// position.
														togglePlayPause();
														resumeAfterCall = false;
												}
										}
										break;
								case TelephonyManager.CALL_STATE_OFFHOOK:
										callActive = true;
										break;
								case TelephonyManager.CALL_STATE_RINGING:
										callActive = true;
										break;
						}
				}

		};

		/**
		 * Single dispatch point for the broadcasts listed in registerActionReceiver; it runs on
		 * the main thread, so it touches views and shared fields directly.
		 */
		private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
						if (intent != null) {
								String action = intent.getAction();
								if (action.equals("action.play_or_pause_notification")) {
										togglePlayPause();
								} else if (action.equals("action.next_song_notification")) {
										// A notification next passes true; the service's
										// song-finished event passes false, which under repeatOne
										// replays the same song.
										playNext(true);
								} else if (action.equals("action.next_song_service")) {
										playNext(false);
								} else if (action.equals("action.update_music_time_service")) {
										// Service progress tick: currentPosition goes straight
										// into playProgress, while duration only feeds the display
										// and the percentage.
										int duration = intent.getIntExtra("duration", 0);
										playProgress = intent.getIntExtra("currentPosition", 0);
										updateProgress(duration);
								} else if (action.equals("action.error_play_service")) {
										onPlayError();
								} else if (action.equals("action.play_or_pause_service")) {
										// Service play-state report; handleServiceAction decides
										// per type value whether only the icon changes or the
										// service is stopped.
										int type = intent.getIntExtra("type", 0);
										handleServiceAction(type);
								} else if (action.equals("action.song_catid")) {//渲染歌曲名称文本框
										// A catalog picked on a disc page; its page and slot
										// arrive with it so the indicator can follow, and
										// onCatalogChanged loads only if the id differs from
										// lastCatId.
										catId = intent.getStringExtra("catid");
										catName = intent.getStringExtra("catid_song_name");
										imagePosition = intent.getIntExtra("imageview_position", 2);
										currentPage = intent.getIntExtra("music_currentpage", 1);
										onCatalogChanged();
								} else if (action.equals("action.page")) {//目录 那个图片被点击转移的下标
										// 0-based page index, unlike currentPage.
										int current_page = intent.getIntExtra("current_page", 0);
										updatePageDots(current_page);
								} else if (action.equals("action.local_music")) {
										// songIndex must be set before loadLocalPlaylist, which
										// plays songs.get(songIndex).
										MusicPlayListEntity playList = (MusicPlayListEntity) intent.getSerializableExtra("playlist");
										songIndex = intent.getIntExtra("position", 0);
										loadLocalPlaylist(playList);
								} else if (action.equals("action.local_music_page_update")) {//更新列表数据
										Boolean update = intent.getBooleanExtra("update", false);
										reloadSongs(update);
								} else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
										pauseOnNoisy();
								} else if (action.equals("action.play_music_push")) {
										String sid_music = intent.getStringExtra("sid_music");
										String catid_music = intent.getStringExtra("catid_music");
										// The user confirms before the current song is replaced.
										showPlayConfirmDialog(sid_music, catid_music);
								}
						}
				}

		};

		/**
		 * One-shot: when set before the menu popup is dismissed, the dismiss listener leaves
		 * popupButton's icon alone and clears the flag.
		 */
		boolean skipDismissIcon = false;
		int popupWidth = 0;



		/***
		 * 开启 倒计时定时器
		 */
		final void startCountdown() {
				// Cancelling first keeps one pending tick at a time. Each tick is a one-shot task
				// after one second that countdownHandler reschedules, so the chain ends as soon as
				// a tick is not rescheduled or the timer is cancelled.
				cancelCountdown();
				sleepTimer = new Timer();
				sleepTimerTask = new TimerTask() {

						@Override
						public void run() {
								// The TimerTask runs on the Timer's own thread; the message hands
								// the tick to countdownHandler on the main thread, where views may
								// change. arg1 carries countdownMinutes as it was when the message
								// was posted.
								Message message = countdownHandler.obtainMessage();
								message.arg1 = countdownMinutes;
								countdownHandler.sendMessage(message);
						}
				};
				// 1秒钟后执行任务
				sleepTimer.schedule(sleepTimerTask, 1000);
		}

		/**
		 * Counts the sleep timer down one second per message. Starting from 2:00, the first tick
		 * sees seconds 0, drops minutes to 1, sets seconds to 60 and then 59, showing 01:59. Once
		 * minutes is 0 and seconds reaches 0, the next tick cancels the timer and either pauses
		 * now or, with stopAfterSong, lets the current song finish.
		 */
		Handler countdownHandler = new Handler() {
				public void handleMessage(Message msg) {
						int minutesLeft = msg.arg1;
						if (minutesLeft == 0 && countdownSeconds == 0) {
								cancelCountdown();//取消定时
								if (stopAfterSong) {
										keepPlaying = false;
								} else {
										// startPlayService broadcasts a toggle to a running
										// service, so it is sent only while playing; sent while
										// paused it would start playback instead.
										if (playing) {
												playing = false;
												startPlayService();
										}
										updatePlayPauseIcon(playing);//播放暂停按钮
										resetCountdownViews();//关闭倒计时
								}
						} else {
								if (countdownSeconds == 0) {
										countdownMinutes--;
										// Minutes under 10 get a leading zero so the label stays
										// two digits, for example 09: rather than 9:.
										if (countdownMinutes >= 10) {
												countdownTitleText.setText("倒计时 " + countdownMinutes + ":");
										} else {
												countdownTitleText.setText("倒计时0" + countdownMinutes + ":");
										}
										// Set to 60 and decremented to 59 just below, which rolls
										// m:00 over to (m-1):59.
										countdownSeconds = 60;
								}
								countdownSeconds--;
								if (countdownSeconds >= 10) {
										countdownSecondsText.setText(countdownSeconds + "");
								} else {
										countdownSecondsText.setText("0" + countdownSeconds);
								}
								// Schedules the next tick; without it the countdown would stop
								// after one second.
								startCountdown();//重复定时
						}
				}
		};

		/**
		 * Body of the back-press timeout; onKeyDown never schedules this task itself but schedules
		 * a new wrapper that calls its run each time.
		 */
		TimerTask exitTimerTask = new TimerTask() {
				@Override
				public void run() {
						exitPending = false;
						exitTimedOut = true;
				}
		};

		Timer exitTimer = new Timer();
		/**
		 * Download-queue bookkeeping driven through serviceHandler: two 124 messages turn
		 * queueRunning off, and a 125 message restarts DownloadQueueThread with the counter reset.
		 */
		int emptyQueueCount = 0;
		List<MusicFileModel> downloadList = new ArrayList<>();
		boolean queueRunning = true;
		boolean requeueUnfinished = true;
		/** 目录加载线程，切换目录时复用，退出时关闭 */
		private final ExecutorService catalogExecutor = Executors.newSingleThreadExecutor();


		/**
		 * Builds the top-right menu popup once; every item gets its own MusicMenuClickListener
		 * bound to this activity, and loopModeIcon and loopModeText stay as fields so they can be
		 * updated later.
		 */
		private void initMenuPopup() {
				View v = LayoutInflater.from(context).inflate(R.layout.layout_music_menu, null);
				menuPopup = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));



				timerMenuLayout = (LinearLayout) v.findViewById(R.id.music_menu_display);
				loopModeMenuLayout = (LinearLayout) v.findViewById(R.id.music_menu_sort);
				downloadManagerMenuLayout = (LinearLayout) v.findViewById(R.id.music_menu_download_manager);

				feedbackMenuLayout = (LinearLayout) v.findViewById(R.id.music_menu_setting);
				exitMenuLayout = (LinearLayout) v.findViewById(R.id.music_menu_exit);
				loopModeIcon = (ImageView) v.findViewById(R.id.ordericon1);
				loopModeText = (TextView) v.findViewById(R.id.ordericon3);



				timerMenuLayout.setOnClickListener(new MusicMenuClickListener(this));
				loopModeMenuLayout.setOnClickListener(new MusicMenuClickListener(this));
				downloadManagerMenuLayout.setOnClickListener(new MusicMenuClickListener(this));
				feedbackMenuLayout.setOnClickListener(new MusicMenuClickListener(this));
				exitMenuLayout.setOnClickListener(new MusicMenuClickListener(this));

		}

		private void showMenuPopup() {
				if (menuPopup != null) {
						// The popup is 183 dp wide; offsetting by bar width minus popup width
						// lines its right edge up with the bar's right edge. Example: a 1080 px
						// bar and a 549 px popup give an x offset of 531.
						popupWidth = DisplayUtils.dpToPx(183, context);
						menuPopup.showAsDropDown(topBarLayout, topBarLayout.getWidth() - popupWidth, 0);
						menuPopup.setFocusable(true);
						menuPopup.setOutsideTouchable(true);
						menuPopup.update();
						// The dismiss listener is set again on each show; it restores the normal
						// icon that onClick swapped for the pressed one.
						menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
										if (skipDismissIcon == false) {
												if (popupButton != null) {
														popupButton.setImageResource(R.drawable.icon_album);// 右上角的  控制图标
												}
										}
										skipDismissIcon = false;
								}
						});
				}
		}

		/**
		 * Builds the full-screen option popup shown by showThemeDialog; its six option layouts and
		 * its root layout all share SleepTimerClickListener, and the themeIcon views are the check
		 * marks that resetCountdownViews resets.
		 */
		private void initThemePopup() {
				View v = LayoutInflater.from(context).inflate(R.layout.layout_theme, null);
				themePopup = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				themePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_popup_blackgroud)));



				themeRedLayout = (LinearLayout) v.findViewById(R.id.theme_default_icon);
				themeBlueLayout = (LinearLayout) v.findViewById(R.id.theme_play_icon);
				themeGreenLayout = (LinearLayout) v.findViewById(R.id.theme_edit_icon);
				themeOrangeLayout = (LinearLayout) v.findViewById(R.id.theme_refresh_icon);
				themePurpleLayout = (LinearLayout) v.findViewById(R.id.theme_help_icon);
				themeGrayLayout = (LinearLayout) v.findViewById(R.id.theme_icon_gray);
				themeRootLayout = (RelativeLayout) v.findViewById(R.id.theme_more_icon);


				themeIconRed = (ImageView) v.findViewById(R.id.theme_icon_red);//主题 小图标
				themeIconBlue = (ImageView) v.findViewById(R.id.theme_icon_blue);
				themeIconGreen = (ImageView) v.findViewById(R.id.theme_icon_green);
				themeIconOrange = (ImageView) v.findViewById(R.id.theme_icon_orange);
				themeIconPurple = (ImageView) v.findViewById(R.id.theme_icon_purple);
				themeIconGray = (ImageView) v.findViewById(R.id.theme_gray_check);


				themeRedLayout.setOnClickListener(new SleepTimerClickListener(this));
				themeBlueLayout.setOnClickListener(new SleepTimerClickListener(this));
				themeGreenLayout.setOnClickListener(new SleepTimerClickListener(this));
				themeOrangeLayout.setOnClickListener(new SleepTimerClickListener(this));
				themePurpleLayout.setOnClickListener(new SleepTimerClickListener(this));
				themeGrayLayout.setOnClickListener(new SleepTimerClickListener(this));

				themeRootLayout.setOnClickListener(new SleepTimerClickListener(this));
		}

		/**
		 * Hides the countdown labels and moves the option check mark back to themeIconRed, hiding
		 * it on the next four; the null checks allow calls before either layout exists.
		 */
		final void resetCountdownViews() {
				if (countdownTitleText != null) {
						countdownTitleText.setVisibility(View.GONE);
				}
				if (countdownSecondsText != null) {
						countdownSecondsText.setVisibility(View.GONE);
				}
				if (themeIconRed != null) {
						themeIconRed.setVisibility(View.VISIBLE);
				}
				if (themeIconBlue != null) {
						themeIconBlue.setVisibility(View.GONE);
				}
				if (themeIconGreen != null) {
						themeIconGreen.setVisibility(View.GONE);
				}
				if (themeIconOrange != null) {
						themeIconOrange.setVisibility(View.GONE);
				}
				if (themeIconPurple != null) {
						themeIconPurple.setVisibility(View.GONE);
				}
		}

		/***
		 * 跳转到指定的歌曲界面
		 * @param position（第几首歌）
		 */
		private void scrollToSong(int position) {
				// Scrolls only when the target row is outside the visible range. At or above the
				// first visible row it scrolls to the row itself; below the last it aims two rows
				// further so the target is not left at the bottom edge, unless that passes the
				// end. Example: 20 songs, rows 0-5 visible, target 10 scrolls to 12 and target 19
				// scrolls to 19.
				int first = 0, last = 0;
				if (layoutManager != null) {
						first = layoutManager.findFirstVisibleItemPosition();
						last = layoutManager.findLastVisibleItemPosition();
				}
				if (position <= first) {
						songRecycler.smoothScrollToPosition(position);
				} else if (position > last) {
						if ((position + 2) < songs.size()) {
								songRecycler.smoothScrollToPosition(position + 2);
						} else {
								songRecycler.smoothScrollToPosition(position);

						}
				}
		}

		final void cancelCountdown() {
				if (sleepTimer != null) {
						sleepTimer.cancel();
				}
		}

		@Override
		protected void initViews() {
				countdownTitleText = (TextView) findViewById(R.id.countdown_title);
				countdownSecondsText = (TextView) findViewById(R.id.countdown_seconds);
				progressBar = (ProgressBar) findViewById(R.id.Progressbar);
				currentTimeText = (TextView) findViewById(R.id.play_time);
				totalTimeText = (TextView) findViewById(R.id.total_time);

				drawerButton = (ImageView) findViewById(R.id.drawer_button);
				popupButton = (ImageView) findViewById(R.id.popup_button);

				topBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
				drawerLayout = (DrawerLayout) findViewById(R.id.song_drawerLayout);

				titleText = (MarqueeText) findViewById(R.id.song_title_text);
				viewPager = (ViewPager) findViewById(R.id.song_viewPage);

				discImage = (ImageView) findViewById(R.id.song_disc_layout);
				playButton = (ImageView) findViewById(R.id.media_play_button);
				pageDotsLayout = (LinearLayout) findViewById(R.id.song_page_dots_layout);
				menuButton = (ImageView) findViewById(R.id.song_button);

				initHeaderViews();

		}

		private void initHeaderViews() {
				songPageView = findViewById(R.id.song_list_layout);//音乐目录
				emptyLayout = (LinearLayout) songPageView.findViewById(R.id.head_music_empty);
				headerTitleText = (TextView) songPageView.findViewById(R.id.head_music_title);
				songCountText = (TextView) songPageView.findViewById(R.id.head_music_count);
				downloadAllButton = (TextView) songPageView.findViewById(R.id.head_music_all_down);
				songListLayout = (RelativeLayout) songPageView.findViewById(R.id.head_music_list);
				songRecycler = (RecyclerView) songPageView.findViewById(R.id.head_music_recycler);

		}

		/**
		 * Marks the row queued with progress -1, which startDownloadAll counts as not downloaded
		 * but not in progress, redraws that row, then hands the URL, model and row position to
		 * DownServiceMP3.
		 */
		void retryDownload(final Context context, final int position, final MusicFileModel fileModel) {
				if (adapter != null) {
						adapter.getItem(position).setProgress(-1);
						adapter.notifyItemChanged(position);
				}
				DownServiceMP3.sendDownloadIntent(context, position, fileModel.getUrl(), fileModel);
		}


		/**
		 * Formats milliseconds as mm:ss with each part padded to two digits: 125000 gives 02:05.
		 * Minutes are not capped, so 6000000 gives 100:00.
		 */
		private String formatTime(long millis) {
				long seconds = millis / 1000;
				String minute = seconds / 60 + "";
				long secondOfMinute = seconds % 60;
				if (minute.length() < 2) {
						minute = "0" + minute;
				}
				String second = secondOfMinute + "";
				if (second.length() < 2) {
						second = "0" + second;
				}
				return minute + ":" + second;
		}

		/**
		 * Routes a remote URL through the app's caching proxy. This activity is registered as the
		 * URL's cache listener before the proxy URL is built, so onCacheAvailable reports its
		 * progress; the song name and sid are stored in ProxyCacheInfo statics first.
		 */
		private String getPlayUrl(String url) {
				HttpProxyCacheServer proxy = MyApplication.getProxy(this);
				proxy.registerCacheListener(this, url);
				ProxyCacheInfo.setSongName(songName);
				ProxyCacheInfo.setSongSid(songSid);
				return proxy.getProxyUrl(url);
		}

		/**
		 * Redraws the time labels and bar from playProgress and the service's duration. The
		 * percentage is integer arithmetic: 30000 of 120000 ms gives 25. A zero duration leaves
		 * the bar untouched.
		 */
		private void updateProgress(int duration) {
				String currentTime = formatTime(playProgress) + "/";
				currentTimeText.setText(currentTime); //重新设置文字
				String totalTime = formatTime(duration);
				totalTimeText.setText(totalTime);  //重置文字

				if (duration > 0) {
						int progress = playProgress * 100 / duration;
						progressBar.setProgress(progress);  //改变进度条的百分比

						// The first tick with a known duration for a new song writes the total
						// time to the pending file record for its URL, if one exists, and
						// cachedSid blocks repeats; without a record the check repeats on later
						// ticks.
						if (cachedSid != null && songSid != null) {
								if (!cachedSid.equals(songSid)) {
										if (songUrl != null && !songUrl.equals("")) {
												if (MusicDataFacade.hasPendingFile(context, songUrl)) {
														MusicDataFacade.updateFileCountTime(context, songUrl, totalTime);
														cachedSid = songSid;
												}
										}
								}
						}
				}
		}


		/***
		 * 目录 那个图片被点击转移的下标
		 * @param current_page
		 * @param imagePosition
		 */
		private void highlightPage(int current_page, int imagePosition) {
				// Pages are 1-based here: page current_page shows its indicator at slot
				// imagePosition, and every other page fragment hides its indicators.
				if (pageFragments != null) {
						if (pageFragments.size() > 0) {
								for (int i = 1; i <= pageFragments.size(); i++) {
										if (i == current_page) {
												pageFragments.get(current_page - 1).updateIndicator(imagePosition);
										} else {
												pageFragments.get(i - 1).hideAllIndicators();
										}
								}
						}
				}
		}



		/** 接收推送传递过来的intent */
		private void handlePushIntent(Intent intent) {
				// Re-sends the push sid and catid as a broadcast limited to this package, so new
				// intents reuse the confirm path in actionReceiver; intents without a sid are
				// ignored.
				String sid = intent.getStringExtra("sid");
				String catid = intent.getStringExtra("catid");
				if (sid != null && !sid.equals("")) {
						Intent pushIntent = new Intent();
						pushIntent.setPackage("com.drabedex.sleepmusic");
						pushIntent.setAction("action.play_music_push");
						pushIntent.putExtra("sid_music", sid);
						pushIntent.putExtra("catid_music", catid);
						sendBroadcast(pushIntent);
				}
		}

		/***
		 * 加载（播放）本地音乐列表
		 * @param playList
		 */
		private void loadLocalPlaylist(MusicPlayListEntity playList) {
				// The local entry sits at index 0 of songMenus, which is page 1, slot 1 by the
				// page formula. lastCatId is set as well, so a later catalog broadcast for the
				// same id does not reload.
				catName = "本地儿歌";
				catId = "本地儿歌";
				currentPage = 1;
				imagePosition = 1;
				lastCatId = catId;
				// The list is refilled in place and then played from songIndex, which the receiver
				// set before calling.
				if (songs != null) {
						songs.clear();
				}
		/*加载本地儿歌列表*/
				songs.addAll(playList.getFilelist());

				// The header with the download-all button is hidden for the local list.
				if (songListLayout != null) {
						songListLayout.setVisibility(View.GONE);
				}

		/*加载音乐*/
				playCurrentSong();
		/*刷新歌曲列表*/
				refreshSongList();
				highlightPage(currentPage, imagePosition);
		}

		/**
		 * Looks up the pushed sid; only a stored record with a non-empty title gets a dialog, and
		 * nothing changes until the user confirms.
		 */
		private void showPlayConfirmDialog(String sid, String catid) {
				if (sid != null && !sid.equals("")) {
						MusicSingCatContentsBean song = MusicDataFacade.querySingCatById(context, sid);
						if (song != null) {
								String music_name = song.getTitle();
								if (music_name != null && !music_name.equals("")) {
										new AlertDialog.Builder(context)
												.setTitle("播放")
												.setMessage("要播放《" + music_name + "》歌曲吗？")
												.setNegativeButton(android.R.string.cancel, null)
												.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
																// A catid carried by the push wins; otherwise both
																// ids come from the stored record.
																if (catid != null && !catid.equals("")) {
																		catId = catid;
																		songSid = sid;
																} else {
																		catId = song.getCatid();
																		songSid = song.getSid();
																}

																if (catId != null && !catId.equals("")) {
																		// Loads synchronously on the main thread, unlike
																		// loadCatalogAsync. The scan has no break, so each
																		// matching row triggers playCurrentSong and the last
																		// match stays current.
																		dataManager.loadMusicList(catId);
																		songs = dataManager.getMusicList();
																		if (songs != null && songs.size() > 0) {
																				if (songSid != null && !songSid.equals("")) {
																						for (int j = 0; j < songs.size(); j++) {
																								if (songSid.equals(songs.get(j).getSid())) {
																										songIndex = j;
																										playProgress = 0;
																										playCurrentSong();
																								}
																						}
																				}
																		}
																}

																if (catId != null && !catId.equals("")) {

																		if (songMenus != null && songMenus.size() > 0) {
																				for (int i = 1; i <= songMenus.size(); i++) {
																						String menuCatid = songMenus.get(i - 1).getCatid();
																						if (menuCatid != null && !menuCatid.equals("")) {
																								if (catId.equals(menuCatid)) {
																										catName = songMenus.get(i - 1).getCatname();
																										// Menu number i is 1-based; the page is ceil(i / 3)
																										// and the slot is i % 3. Example: i = 4 gives page
																										// 2, slot 1; i = 6 gives page 2, slot 0.
																										currentPage = i / 3;
																										imagePosition = i % 3;
																										if (imagePosition != 0) {
																												currentPage = currentPage + 1;
																										}
																										refreshSongList();
																										highlightPage(currentPage, imagePosition);
																										if (viewPager != null) {
																												// ViewPager items are 0-based, hence currentPage -
																												// 1.
																												viewPager.setCurrentItem(currentPage - 1);
																										}
																								}
																						}
																				}
																		}
																		lastCatId = catId;
																}
														}
												})
												.setCancelable(true)
												.create()
												.show();
								}
						}
				}
		}

		/**
		 * Picks the next index and plays it, unless a stop-after-song countdown has cleared
		 * keepPlaying.
		 */
		private void playNext(boolean next) {
				if (keepPlaying) {
						if (songs != null && songs.size() > 0) {
								int count = songs.size();
								// Wraps to 0 at the end, except that a natural end under repeatOne
								// stays put. With 5 songs at index 4: a user next goes to 0; a
								// natural end goes to 0 without repeat and stays at 4 with repeat.
								if ((songIndex + 1) >= count && (next || !repeatOne)) {
										songIndex = 0;
								} else {
										if (repeatOne) {
												if (next) {
														songIndex += 1;
												}
										} else {
												songIndex += 1;
										}
								}
						}
						playCurrentSong();
				} else {
						// Stop-after-song end: the service has already finished the song, so only
						// the UI is set to paused; keepPlaying is restored for later and the
						// countdown labels are hidden.
						if (playing) {
								playing = false;
								updatePlayPauseIcon(playing);
						}
						keepPlaying = true;
						resetCountdownViews();
				}
		}

		/**
		 * Types 1 and 2 only bring playing and the icon in line with the service; nothing is sent
		 * back, so no toggle loop arises.
		 */
		private void handleServiceAction(int type) {
				switch (type) {
						case 1:
								if (!playing) {
										playing = true;
										updatePlayPauseIcon(playing);
								}
								break;
						case 2:
								if (playing) {
										playing = false;
										updatePlayPauseIcon(playing);
								}
								break;
						// Type 3 pauses, arms resumeAfterCall, saves the position and stops the
						// service; serviceNeedsStart then makes the next play request start it
						// again from the saved position.
						case 3:
								if (playing) {
										playing = false;
										resumeAfterCall = true;
										updatePlayPauseIcon(playing);
								}
								savePlaybackState();
								if (serviceIntent != null) {
										stopService(serviceIntent);
										serviceNeedsStart = true;
								}
								break;
				}
		}

		/**
		 * Loads a catalog on the single-thread executor, so requests run one after another and
		 * their results arrive in order. A separate loader keeps dataManager's list untouched; the
		 * result, or null when the id is empty, goes to serviceHandler as message 321.
		 */
		private void loadCatalogAsync(final String catId) {
				catalogExecutor.execute(new Runnable() {

						@Override
						public void run() {
								List<MusicFileModel> list = null;
								if (catId != null && !catId.equals("") && dataManager != null) {
										// 加载到新的列表，界面正在显示的 songs 由主线程替换
										MusicListLoader loader = new MusicListLoader(context);
										loader.loadMusicList(catId);
										list = loader.getMusicList();
								}
								// obtainMessage stores the list in obj, and sendToTarget delivers
								// it on serviceHandler's thread, the main thread.
								serviceHandler.obtainMessage(321, list).sendToTarget();
						}
				});
		}

		/**
		 * Main-thread handler shared by the download queue threads and the catalog loader,
		 * switching on msg.what.
		 */
		Handler serviceHandler = new Handler() {

				public void handleMessage(Message msg) {
						if (msg.what == 124) {
								emptyQueueCount++;
								if (emptyQueueCount == 2) {
										queueRunning = false;
								}
						} else if (msg.what == 125) {
								requeueUnfinished = true;
								queueRunning = true;
								new DownloadQueueThread(MusicActivity.this).start();
								emptyQueueCount = 0;
						} else if (msg.what == 321) { //异步线程加载完毕
								// A null result keeps the old list, yet the song at songIndex is
								// still replayed; onCatalogChanged has already reset songIndex to
								// 0.
								if (msg.obj != null) {
										songs = (List<MusicFileModel>) msg.obj;
								}
								playCurrentSong();//重新播放
								refreshSongList(); //更新列表显示
								updateListVisibility();
						}
				}

		};

		/**
		 * Only the local catalog is reloaded and redrawn, and only reloaded when load is true; for
		 * any other catalog this just re-applies list visibility.
		 */
		private void reloadSongs(boolean load) {
				if (catId.equals("本地儿歌")) {
						if (load) {
								if (catId != null && !catId.equals("") && dataManager != null) {
										if (songs != null) {
												if (songs.size() > 0) {
														songs.clear();
												}
										}
										dataManager.loadMusicList(catId);
										songs = dataManager.getMusicList();
								}
						}
						refreshSongList();
				}
				updateListVisibility();
		}


		/***
		 * 目录 那个图片被点击转移的下标
		 * @param current_page
		 */
		private void updatePageDots(int current_page) {
				// current_page is 0-based here. Dots exist only when setupPages built more than
				// one page, so with one dot or none nothing is redrawn.
				if (pageDots != null) {
						if (pageDots.size() > 1) {
								for (int i = 0; i < pageDots.size(); i++) {
										if (current_page == i) {
												pageDots.get(i).setImageResource(R.drawable.point_select);
										} else {
												pageDots.get(i).setImageResource(R.drawable.point_select_nor);
										}
								}
						}
				}
		}

		/**
		 * Pausing and resuming an Animator needs API 19, so on older releases only the disc image
		 * changes while the bounce keeps running. Always ends in updateNotification, which needs
		 * notificationViews and notificationManager set.
		 */
		private void updatePlayPauseIcon(boolean playing) {
				if (playing) {
						if (discAnimator != null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										discAnimator.resume(); //动画
								}
								discImage.setImageResource(R.drawable.disc);//重置CD图片
						}
				} else {
						if (discAnimator != null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										discAnimator.pause(); //停止上下滑动
								}
								discImage.setImageResource(R.drawable.disc_nor);
						}
				}
				updateNotification();
		}

		/** 刷新歌曲列表*/
		final void refreshSongList() {
				// A new layout manager and a new adapter are built on each call, so listeners on
				// the old adapter are gone until bindAdapterListeners runs again on the next
				// drawer open. With an empty list the previous adapter stays in place and only the
				// header changes.
				layoutManager = new CustomLinearLayoutManager(context);
				layoutManager.setAutoMeasureEnabled(true);
				if (songs != null) {
						if (songs.size() > 0) {
								adapter = new MusicListAdapter(
										context,
										songs,
										R.layout.item_music_list,
										R.layout.item_music_list);
								songRecycler.setAdapter(adapter);
								songRecycler.setLayoutManager(layoutManager);
								//设置 儿歌目录列表 中点击 某个 歌曲播放的 效果样式
								if (adapter != null) {
										if (songSid != null && !songSid.equals("")) {
												adapter.setPlayingSid(songSid);
												adapter.notifyDataSetChanged();
										}
								}
						}
				}
				headerTitleText.setText(catName);
				// Shows the count of the current list in brackets, for example (12首) for twelve
				// songs.
				songCountText.setText("(" + songs.size() + "首" + ")");
		}


		/**
		 * Called from onDrawerOpened; the adapter may be null before the first non-empty list,
		 * hence the checks.
		 */
		final void bindAdapterListeners() {
				downloadAllButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								startDownloadAll();
						}

				});
				if (adapter != null) {
						adapter.setListener(new ItemClickListener<MusicFileModel>() {

								@Override
								public void onItemClick(View v, int position, MusicFileModel data) {
										// Tapping a row queues that song's download and stores its
										// model.
										retryDownload(context, position, data);
										MusicDataFacade.saveFileModel(context, data);
								}
						});
				}


				if (adapter != null) {
						adapter.setPlayListener(new ItemPlayListener<MusicFileModel>() {

								@Override
								public void onPlay(View view, int kind, int position, MusicFileModel data) {
										// Plays the tapped song from the start, highlights it and
										// closes the drawer so the player is visible.
										songIndex = position;
										playProgress = 0;
										playCurrentSong();
										if (adapter != null) {
												if (songSid != null && !songSid.equals("")) {
														adapter.setPlayingSid(songSid);
														adapter.notifyDataSetChanged();
												}
										}
										if (drawerLayout != null) {
												drawerLayout.closeDrawer(Gravity.LEFT);
										}
								}

						});
				}
		}

		/**
		 * Builds the notification shell and its RemoteViews with the content and next-song click
		 * targets; updateNotification later fills in the song name and play icon.
		 */
		private void initNotification() {
				notification = new NotificationCompat.Builder(context)
						.setAutoCancel(true)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.ic_notification_icon)
						.setContentIntent(contentIntent)
						.setOngoing(false)
						.build();
				// Assigning flags replaces the flags set by the builder, leaving FLAG_NO_CLEAR, so
				// the entry stays until onDestroy cancels it.
				notification.flags = Notification.FLAG_NO_CLEAR;
				notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
				Intent intent = new Intent(this, MusicActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings the existing activity forward and routes the
				// intent to onNewIntent rather than creating a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentIntent = PendingIntent.getActivity(this, 0, intent, 0);// 绑定notification和intent

				notificationViews.setOnClickPendingIntent(R.id.notification_bg, contentIntent);
				notificationViews.setOnClickPendingIntent(R.id.notification_songname_tx, contentIntent);

				// 下一首
				Intent nextIntent = new Intent("action.next_song_notification");
				// Request code 1 is shared with the play/pause intent; the different actions keep
				// the two PendingIntents distinct.
				PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 1, nextIntent, 0);
				// 绑定notification和intent
				notificationViews.setOnClickPendingIntent(R.id.notification_switch_next, nextPendingIntent);
		}

		/***
		 * 更新通知栏的  暂停播放等按钮
		 */
		private void updateNotification() {
				// Rebinds the play/pause button and swaps its icon to match playing; notify with
				// the same id replaces the shown notification.
				Intent playPauseIntent = new Intent("action.play_or_pause_notification");
				PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, 1, playPauseIntent, 0);
				// 绑定notification和intent
				notificationViews.setOnClickPendingIntent(R.id.iv_play_notification, playPausePendingIntent);
				if (playing) {
						notificationViews.setImageViewResource(R.id.iv_play_notification, R.drawable.notification_stop);
				} else {
						notificationViews.setImageViewResource(R.id.iv_play_notification, R.drawable.notification_start);
				}
				notificationViews.setTextViewText(R.id.notification_songname_tx, songName);
				notification.contentView = notificationViews;
				notificationManager.notify(notificationId, notification);
		}

		/**
		 * Every action handled in actionReceiver must be listed here, or its broadcast is never
		 * delivered to this activity.
		 */
		private void registerActionReceiver() {
				IntentFilter filter = new IntentFilter();
				filter.addAction("action.next_song_notification");
				filter.addAction("action.play_or_pause_notification");
				filter.addAction("action.next_song_service");
				filter.addAction("action.update_music_time_service");
				filter.addAction("action.song_catid");
				filter.addAction("action.local_music");
				filter.addAction("action.page");
				filter.addAction("action.local_music_page_update");
				filter.addAction("action.play_or_pause_service");
				filter.addAction("action.error_play_service");
				filter.addAction("action.play_music_push");
				filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
						// 低版本没有该标志：用仅本应用持有的签名级权限限制发送方
						registerReceiver(actionReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
				}
		}

		/**
		 * Flips playing and redraws, then startPlayService either restarts the service or
		 * broadcasts a toggle to it; the broadcast relies on the service's own state matching
		 * playing.
		 */
		final void togglePlayPause() {
				if (playing) {
						playing = false;
				} else {
						playing = true;
				}
				updatePlayPauseIcon(playing);
				startPlayService();
		}

		final void onPlayError() {
				// One retry per song: the first failure records the sid, runs both MusicStorage
				// delete helpers for the song and replays it, so prepareSongSource goes back to
				// the proxy stream; a second failure of the same non-empty sid runs the download
				// delete helper and skips ahead.
				if (lastSid.equals(songSid) && !songSid.equals("")) {
						MusicStorage.deleteDownloadedSong(currentSong, context);
						playNext(true);
				} else {
						lastSid = songSid;
						MusicStorage.deleteLocalSong(currentSong, context);
						MusicStorage.deleteDownloadedSong(currentSong, context);
						playCurrentSong();
						if (adapter != null) {
								if (songSid != null && !songSid.equals("")) {
										adapter.setPlayingSid(songSid);
										adapter.notifyDataSetChanged();
								}
						}
				}
		}

		/**
		 * Ignores empty ids and repeats of lastCatId; otherwise starts at the first song, moves
		 * the page indicator and loads in the background, with playback starting when
		 * serviceHandler gets the list.
		 */
		final void onCatalogChanged() {
				if (catId != null && !catId.equals("")) {
						if (!lastCatId.equals(catId)) {
								lastCatId = catId;
								songIndex = 0;
								highlightPage(currentPage, imagePosition);
								loadCatalogAsync(catId);
						}
				}
		}

		/*设置 歌曲列表显示*/
		final void updateListVisibility() {
				// The local catalog hides the header and shows the empty placeholder when it has
				// no songs; any other catalog always shows header and list.
				if (catId.equals("本地儿歌")) { //判断当前的目录是不是本地的
						if (songListLayout != null) {
								songListLayout.setVisibility(View.GONE);
						}
						if (songs != null && songs.size() > 0) {
								emptyLayout.setVisibility(View.GONE);
								songRecycler.setVisibility(View.VISIBLE);
						} else {
								emptyLayout.setVisibility(View.VISIBLE);
								songRecycler.setVisibility(View.GONE);
						}
				} else {
						if (songListLayout != null) {
								songListLayout.setVisibility(View.VISIBLE);
						}
						emptyLayout.setVisibility(View.GONE);
						songRecycler.setVisibility(View.VISIBLE);
				}
		}

		/**
		 * Headphones unplugged: pauses only while playing, since startPlayService would otherwise
		 * toggle playback on.
		 */
		final void pauseOnNoisy() {
				if (playing) {
						playing = false;
						updatePlayPauseIcon(playing);
						startPlayService();
				}
		}

		/**
		 * Menus are loaded only once; the local entry is prepended only when the database returned
		 * catalogs, so a non-empty songMenus always holds at least two entries, which
		 * restorePlayback's fallback to index 1 needs.
		 */
		private void loadSongMenus() {
				List<MusicSongMenu> list = new ArrayList<MusicSongMenu>();
				if (songMenus == null || songMenus.size() <= 0) { //判断当前的目录列表 是否为空，
						list = MusicDataFacade.listSongMenus(context);
						if (list != null && list.size() > 0) {
								MusicSongMenu menu = new MusicSongMenu();
								menu.setCatname("本地儿歌");
								menu.setCatid("本地儿歌");
								songMenus.add(0, menu);//加入本地儿歌到集合的首位
								songMenus.addAll(list);
						}
				}

				// Order matters: restorePlayback sets catId and songs, setupPages uses catId to
				// place the indicator, and refreshSongList shows the restored songs. With no menus
				// nothing is restored.
				if (songMenus != null && songMenus.size() > 0) {
						restorePlayback();
						updateNotification();
						setupPages();  //开始设置加载 页面和目录
						refreshSongList();
				}
		}

		/** 检查下一首歌曲的本地文件，没有则开始下载 */
		private void playNextSong() {
				// Prefetch for the song after songIndex, wrapping to 0 at the end. If
				// checkLocalCopy finds a file, the row is shown as complete and, when the check
				// flagged it, the model's local name and progress 100 are written; otherwise a
				// download of that song is started.
				int index = songIndex;
				if (songs != null && songs.size() > 0) {
						int size = songs.size();
						if ((index + 1) < size) {
								index += 1;
						} else {
								index = 0;
						}
						MusicFileModel model = songs.get(index);
						if (model != null) {
								String fileUrl = model.getUrl();
								if (checkLocalCopy(model)) {
										if (model != null) {
												// Nothing is written when the model already records
												// progress 100.
												if (model.getProgress() != 100) {
														if (adapter != null) {
																adapter.getItem(index).setProgress(100);
																adapter.notifyItemChanged(index);
														}
														if (needsLocalUpdate) {
																if (localNameWithSid) {
																		model.setLocalname(model.getName() + "-" + model.getSid());
																} else {
																		model.setLocalname(model.getName());
																}
																model.setProgress(100);
																if (MusicDataFacade.hasPendingFile(context, fileUrl)) {
																		MusicDataFacade.updateDownloadProgress(context, fileUrl, 100, "", model.getLocalname());
																} else {
																		MusicDataFacade.saveFileModel(context, model);
																}
																needsLocalUpdate = false;
														}
												}
										}
								} else {
										retryDownload(context, index, model);
										MusicDataFacade.saveFileModel(context, model);
								}
						}
				}
		}


		/**
		 * For a stopped service, restarts it from the position saved in preferences with the
		 * current path; otherwise broadcasts a play/pause toggle. Either way serviceNeedsStart
		 * ends false.
		 */
		final void startPlayService() {
				if (serviceNeedsStart) {
						prefs = getSharedPreferences("music", MODE_PRIVATE);
						if (prefs != null) {
								playProgress = prefs.getInt("playmusic_current_time_system", 0); //歌曲播放进度的 时间（单位毫秒）
						}
						serviceIntent = new Intent(this, MusicServiceMP3.class);
						serviceIntent.setPackage("com.drabedex.sleepmusic");
						serviceIntent.setAction("action.play_service_activity");
						// An empty localPath leaves out the path extra.
						if (localPath != null) {
								if (!localPath.equals("")) {
										serviceIntent.putExtra("path", localPath);
								}
						}
						serviceIntent.putExtra("progress", playProgress);
						startService(serviceIntent);
						serviceNeedsStart = false;
				} else {
						Intent toggleIntent = new Intent();
						toggleIntent.setPackage("com.drabedex.sleepmusic");
						toggleIntent.setAction("action.play_or_pause_activity");
						sendBroadcast(toggleIntent);
						serviceNeedsStart = false;
				}
		}




		/*显示创建主题颜色选择*/
		public void showThemeDialog() {
				// Stretches the option popup to full screen with a dimmed background and centres
				// it; dismissing it restores popupButton's normal icon.
				if (themePopup != null) {
						themePopup.setWidth(LayoutParams.MATCH_PARENT);
						themePopup.setHeight(LayoutParams.MATCH_PARENT);
						themePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.popup_blackgroud)));
						themePopup.showAtLocation(topBarLayout, Gravity.CENTER, 0, 0);
						themePopup.setFocusable(true);
						themePopup.setOutsideTouchable(true);
						themePopup.update();
						themePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
										if (popupButton != null) {
												popupButton.setImageResource(R.drawable.icon_album);
										}
								}
						});
				}
		}

		/**
		 * Writes the four keys that restorePlayback and startPlayService read; commit writes
		 * synchronously, so the values are stored before onDestroy continues.
		 */
		void savePlaybackState() {
				prefs = getSharedPreferences("music", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("catid", catId);// 当前目录ID
				editor.putString("catid_song_name", catName);// 当前目录名字
				editor.putString("sid", songSid);// 当前歌曲的sid
				editor.putInt("playmusic_current_time_system", playProgress);// 播放进度
				editor.commit();
		}

		/**
		 * notDownloaded counts rows below 100, including queued rows at -1; inProgress counts rows
		 * from 0 to 99. The busy toast shows only if an earlier confirm set downloadRunning and
		 * every unfinished row is still queued at -1. Example: 10 songs, 3 done, 7 at -1 gives the
		 * toast; one of them at 40 clears the flag and shows the dialog for 7.
		 */
		void startDownloadAll() {
				int inProgress = 0;
				int notDownloaded = 0;
				MusicFileModel model;
				for (int i = 0; i < songs.size(); i++) {
						model = songs.get(i);
						if (model.getProgress() < 100) {
								notDownloaded++;
						}
						if (model.getProgress() < 100 && model.getProgress() >= 0) {
								inProgress++;
						}
				}
				if (inProgress > 0) {
						downloadRunning = false;
				}
				if (notDownloaded == 0) {
						downloadRunning = false;
				}
				if (downloadRunning) {
						Toast.makeText(context, "正在下载歌曲中。", Toast.LENGTH_SHORT).show();
				} else {
						if (notDownloaded > 0) {
								new AlertDialog.Builder(context)
										.setTitle("下载")
										.setMessage("将下载" + notDownloaded + "首歌曲")
										.setNegativeButton(android.R.string.cancel, null)
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
														if (songs != null) {
																if (songs.size() > 0) {
																		for (int i = 0; i < songs.size(); i++) {
																				// Rows not yet at 100 are marked queued at -1;
																				// DownloadProgressResetThread is then started on
																				// this activity.
																				if (songs.get(i).getProgress() != 100) {
																						if (adapter != null) {
																								adapter.getItem(i).setProgress(-1);
																						}
																				}
																		}
																		if (adapter != null) {
																				adapter.notifyDataSetChanged();
																		}
																		downloadRunning = true;
																}
														}
														new DownloadProgressResetThread(MusicActivity.this).start();
												}
										})
										.setCancelable(true)
										.create()
										.show();
						} else {
								Toast.makeText(context, "你已经下载完所有的歌曲", Toast.LENGTH_SHORT).show();
						}
				}
		}

		/**
		 * Proxy cache progress for the current song: the visible row at songIndex shows the
		 * percent, then the done mark at 100. At 100 the song is recorded as downloaded under the
		 * name chosen by cacheNameWithSid, any DownloadManager job for its URL is cancelled and
		 * the next song is prefetched.
		 */
		@Override
		public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
				ItemViewHolder holder = getSongViewHolder(songIndex);
				if (holder != null) {
						if (percentsAvailable < 100) {
								holder.setVisibility(R.id.play_bar_layout, View.GONE);
								holder.setVisibility(R.id.download_bar_done, View.GONE);
								TextView tv = (TextView) holder.getView(R.id.download_bar_loading);
								tv.setVisibility(View.VISIBLE);
								tv.setText(percentsAvailable + "%");
						} else {
								holder.setVisibility(R.id.play_bar_layout, View.GONE);
								holder.setVisibility(R.id.download_bar_loading, View.GONE);
								holder.setVisibility(R.id.download_bar_done, View.VISIBLE);
						}
				}

				if (percentsAvailable == 100) {
						if (currentSong != null && currentSong.getProgress() != 100) {
								currentSong.setProgress(100);
								if (cacheNameWithSid) {
										currentSong.setLocalname(currentSong.getName() + "-" + currentSong.getSid());
								} else {
										currentSong.setLocalname(currentSong.getName());
								}
								if (MusicDataFacade.hasPendingFile(context, songUrl)) {
										MusicDataFacade.updateDownloadProgress(context, songUrl, 100, "", currentSong.getLocalname());
								} else {
										MusicDataFacade.saveFileModel(context, currentSong);
								}
						}
						if (currentSong.getUrl() != null
								&& !currentSong.getUrl().equals("")) {
								DownloadManager.getInstance().cancel(currentSong.getUrl());
						}
						playNextSong();
				}
		}





		/**
		 * Resolves a song to a play path in localPath and returns true only when a local file is
		 * used. The first lookup name comes from the stored record (its localname, or name-sid
		 * when that is blank) or, without a record, is name-sid; then the plain name is tried. A
		 * result that is empty or contains http: counts as no file.
		 */
		public boolean prepareSongSource(MusicFileModel song) {
				boolean playable = false;
				if (song != null) {
						String sid = song.getSid();
						String url = song.getUrl();
						String name = song.getName();
						List<MusicFileModel> list = MusicDataFacade.queryFileModelsBySid(context, sid);
						if (list != null && list.size() > 0) {
								String localback = list.get(0).getLocalname();
								String nameback = list.get(0).getName();
								if (localback == null
										|| localback.equals("")) {
										localback = nameback + "-" + sid;
								}
								String path1 = MusicStorage.findDownloadedFile(url, context, localback);
								if (path1.length() == 0
										|| path1.contains("http:")) {
										// A plain-name file may belong to another song with the
										// same title, so its MP3 comment must contain the sid;
										// otherwise the song streams through the proxy and
										// cacheNameWithSid makes the cached copy name-sid. A tag
										// that fails to parse is accepted as a match.
										String path2 = MusicStorage.findDownloadedFile(url, context, nameback);
										if (path2.length() == 0
												|| path2.contains("http:")) {
												cacheNameWithSid = false;
												localPath = getPlayUrl(url);
												playable = false;
										} else {
												try {
														Mp3TagReader reader = new Mp3TagReader(path2);
														reader.parse();
														if (reader.getComment().contains(sid)) {
																localPath = path2;
																needsLocalSave = true;
																nameWithSid = false;
																playable = true;
														} else {
																cacheNameWithSid = true;
																localPath = getPlayUrl(url);
																playable = false;
														}
												} catch (Exception e) {
														needsLocalSave = true;
														nameWithSid = false;
														localPath = path2;
														playable = true;
												}
										}
								} else {
										// When the stored localname was blank and the name-sid
										// file was found, the record is marked to be saved with
										// the sid suffix.
										if (!localback.equals(list.get(0).getLocalname())) {
												needsLocalSave = true;
												nameWithSid = true;
										}
										localPath = path1;
										playable = true;
								}
						} else {
								// No database record: name-sid is tried first, then the plain name
								// with the same tag check.
								String name1 = name + "-" + sid;
								String path1 = MusicStorage.findDownloadedFile(url, context, name1);
								if (path1.length() == 0
										|| path1.contains("http:")) {
										String path2 = MusicStorage.findDownloadedFile(url, context, name);
										if (path2.length() == 0
												|| path2.contains("http:")) {
												cacheNameWithSid = false;
												localPath = getPlayUrl(url);
												playable = false;
										} else {
												try {
														Mp3TagReader reader = new Mp3TagReader(path2);
														reader.parse();
														if (reader.getComment().contains(sid)) {
																needsLocalSave = true;
																nameWithSid = false;
																localPath = path2;
																playable = true;
														} else {
																cacheNameWithSid = true;
																localPath = getPlayUrl(url);
																playable = false;
														}
												} catch (Exception e) {
														needsLocalSave = true;
														nameWithSid = false;
														localPath = path2;
														playable = true;
												}
										}
								} else {
										needsLocalSave = true;
										localPath = path1;
										nameWithSid = true;
										playable = true;
								}
						}
				}
				return playable;
		}

		/**
		 * Same lookup order and tag check as prepareSongSource, but it leaves localPath and the
		 * proxy alone and reports only through needsLocalUpdate and localNameWithSid, for the
		 * prefetch in playNextSong.
		 */
		public boolean checkLocalCopy(MusicFileModel song) {
				boolean has = false;
				if (song != null) {
						String sid = song.getSid();
						String url = song.getUrl();
						String name = song.getName();
						List<MusicFileModel> list = MusicDataFacade.queryFileModelsBySid(context, sid);
						if (list != null && list.size() > 0) {
								String localback = list.get(0).getLocalname();
								String nameback = list.get(0).getName();
								if (localback == null
										|| localback.equals("")) {
										localback = nameback + "-" + sid;
								}
								String path1 = MusicStorage.findDownloadedFile(url, context, localback);
								if (path1.length() == 0
										|| path1.contains("http:")) {
										String path2 = MusicStorage.findDownloadedFile(url, context, nameback);
										if (path2.length() == 0
												|| path2.contains("http:")) {
												has = false;
										} else {
												try {
														Mp3TagReader reader = new Mp3TagReader(path2);
														reader.parse();
														if (reader.getComment().contains(sid)) {
																needsLocalUpdate = true;
																localNameWithSid = false;
																has = true;
														} else {
																has = false;
														}
												} catch (Exception e) {
														needsLocalUpdate = true;
														localNameWithSid = false;
														has = true;
												}
										}
								} else {
										if (!localback.equals(list.get(0).getLocalname())) {
												needsLocalUpdate = true;
												localNameWithSid = true;
										}
										has = true;
								}
						} else {
								String name1 = name + "-" + sid;
								String path1 = MusicStorage.findDownloadedFile(url, context, name1);
								if (path1.length() == 0
										|| path1.contains("http:")) {
										String path2 = MusicStorage.findDownloadedFile(url, context, name);
										if (path2.length() == 0
												|| path2.contains("http:")) {
												has = false;
										} else {
												try {
														Mp3TagReader reader = new Mp3TagReader(path2);
														reader.parse();
														if (reader.getComment().contains(sid)) {
																needsLocalUpdate = true;
																localNameWithSid = false;
																has = true;
														} else {
																has = false;
														}
												} catch (Exception e) {
														needsLocalUpdate = true;
														localNameWithSid = false;
														has = true;
												}
										}
								} else {
										needsLocalUpdate = true;
										localNameWithSid = true;
										has = true;
								}
						}
				}
				return has;
		}





		/*
		* 点击事件
		* */
		@Override
		public void onClick(View view) {
				// drawerOpen is read from the drawer's actual state rather than flipped, so the
				// button stays correct however the drawer last closed.
				switch (view.getId()) {
						case R.id.drawer_button:

								drawerOpen = !drawerLayout.isDrawerOpen(Gravity.LEFT);
								if (drawerOpen) {
										if (drawerLayout != null) {
												drawerLayout.openDrawer(Gravity.LEFT);
										}
								} else {
										if (drawerLayout != null) {
												drawerLayout.closeDrawer(Gravity.LEFT);
										}
								}
								break;
						case R.id.popup_button:
								// Shows the pressed icon; the popup's dismiss listener restores
								// the normal one.
								popupButton.setImageResource(R.drawable.icon_album_sel);
								showMenuPopup();
								break;
						case R.id.media_play_button:
								// Same steps as togglePlayPause.
								if (playing) {
										playing = false;
								} else {
										playing = true;
								}
								updatePlayPauseIcon(playing);
								startPlayService();

								break;
						default:
								break;
				}
		}




		/**
		 * 获取数据
		 */
		@Override
		protected void initData() {
				// Order matters: notificationViews and the manager must exist before the first
				// updateNotification, and the receiver must be registered before anything
				// broadcasts to it. EventBus registration pairs with the unregister in onDestroy.
				EventBus.getDefault().register(this);

				initNotification();
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification();
				registerActionReceiver();
				// Locked closed to swipes; drawerButton still opens it through openDrawer.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				initMenuPopup();
				initThemePopup();
				startDiscAnimation();

				// Launch extras are read before loadSongMenus, whose restorePlayback consumes
				// them.
				intentSid = this.getIntent().getStringExtra("sid");
				intentCatid = this.getIntent().getStringExtra("catid");
				if (intentSid != null && !intentSid.equals("")) {
						hasIntentSid = true;
				}

				loadSongMenus();//加载目录，
		/*提示网络错误*/
				if (!NetworkUtils.isConnected(this)) {
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
				}
		}


		/**
		 * 设置监听事件
		 */
		@Override
		protected void setListeners() {
				drawerButton.setOnClickListener(this);
				popupButton.setOnClickListener(this);
				playButton.setOnClickListener(this);

		/*侧滑打开 监听*/
				drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {

						}

						@Override
						public void onDrawerOpened(View drawerView) {

								// The adapter may have been replaced since the last opening, so
								// its listeners are rebound each time.
								bindAdapterListeners();
						}

						@Override
						public void onDrawerClosed(View drawerView) {

						}

						@Override
						public void onDrawerStateChanged(int newState) {

						}
				});
		}

		/***
		 * 播放 音乐服务
		 */
		void restorePlayback() {

				// Chooses the starting catalog and song. A launch sid wins once; otherwise the
				// preferences written by savePlaybackState are used, position included.
				if (hasIntentSid) {
						if (intentSid != null && !intentSid.equals("")) {
								if (intentCatid != null && !intentCatid.equals("")) {
										catId = intentCatid;
										songSid = intentSid;
								} else {
										// Without a catid, the stored record for the sid supplies
										// both ids; if none is found, catId keeps its earlier
										// value.
										MusicSingCatContentsBean song = MusicDataFacade.querySingCatById(context, intentSid);
										if (song != null) {
												catId = song.getCatid();
												songSid = song.getSid();
										}
								}
						}
						hasIntentSid = false;
				} else {
						prefs = getSharedPreferences("music", MODE_PRIVATE);
						if (prefs != null) {
								catId = prefs.getString("catid", "");// 当前目录ID
								catName = prefs.getString("catid_song_name", "");// 当前目录名字
								songSid = prefs.getString("sid", "");//当前播放歌曲的sid
								playProgress = prefs.getInt("playmusic_current_time_system", 0); //歌曲播放进度的 时间（单位毫秒）
						}
				}

				if (catId != null && !catId.equals("")) {
						// Loads synchronously. If the sid is found its saved position is kept;
						// otherwise the first song starts at 0. The scan has no break, so with
						// repeated sids the last match is used.
						dataManager.loadMusicList(catId); //加载当前目录下的歌曲列表
						songs = dataManager.getMusicList();//获得歌曲列表
						if (songs != null
								&& songs.size() > 0) {
								if (songSid != null && !songSid.equals("")) {
										boolean samesong = false;
										for (int k = 0; k < songs.size(); k++) {
												if (songSid.equals(songs.get(k).getSid())) {
														songIndex = k;
														currentSong = songs.get(songIndex);
														if (currentSong != null) {
																songUrl = currentSong.getUrl();    //当前播放歌曲的路径
																songName = currentSong.getName(); //当前播放 歌曲的名字
																songSid = currentSong.getSid();//当前播放歌曲的sid
																samesong = true;
														}
												}
										}
										if (!samesong) {
												songIndex = 0;  //播放 音乐列表的第几首
												currentSong = songs.get(songIndex);
												if (currentSong != null) {
														songUrl = currentSong.getUrl();    //当前播放歌曲的路径
														songName = currentSong.getName(); //当前播放 歌曲的名字
														playProgress = 0;
														songSid = currentSong.getSid();//当前播放歌曲的sid
												}
										}
								} else {
										songIndex = 0;
										currentSong = songs.get(songIndex);
										if (currentSong != null) {
												songUrl = currentSong.getUrl();    //当前播放歌曲的路径
												songName = currentSong.getName(); //当前播放 歌曲的名字
												playProgress = 0;
												songSid = currentSong.getSid();//当前播放歌曲的sid
										}
								}
						} else {
								/** 当前目录ID*/
								catId = "";
						}
				}

				// An empty list clears catId just above, so this fallback also covers a catalog
				// with no songs; index 1 is the first database catalog because index 0 is the
				// local entry.
				if (catId == null || catId.equals("")) {
						catId = songMenus.get(1).getCatid();
						catName = songMenus.get(1).getCatname();
						if (dataManager != null) {
								dataManager.loadMusicList(catId);
								songs = dataManager.getMusicList();
								if (songs != null
										&& songs.size() > 0) {
										songIndex = 0;
										currentSong = songs.get(songIndex);
										if (currentSong != null) {
												songUrl = currentSong.getUrl();    //当前播放歌曲的路径
												songName = currentSong.getName(); //当前播放 歌曲的名字
												playProgress = 0;
												songSid = currentSong.getSid();//当前播放歌曲的sid
										}
								}
						}
				}

				if (catId.equals("本地儿歌")) {
						if (songListLayout != null) {
								songListLayout.setVisibility(View.GONE);
						}
				} else {
						if (songListLayout != null) {
								songListLayout.setVisibility(View.VISIBLE);
						}
				}
				// Starts the service directly with the resolved path and the restored position,
				// rather than through startPlayService, which would reload the position from
				// preferences.
				if (songUrl != null && !songUrl.equals("") && currentSong != null) {
						boolean playable = prepareSongSource(currentSong);
						serviceIntent = new Intent(this, MusicServiceMP3.class);
						serviceIntent.setPackage("com.drabedex.sleepmusic");
						serviceIntent.setAction("action.play_service_activity");
						serviceIntent.putExtra("path", localPath);
						serviceIntent.putExtra("progress", playProgress);
						startService(serviceIntent);
						serviceNeedsStart = false;
						// lastCatId is set so a catalog broadcast for the restored page does not
						// load it again.
						lastCatId = catId;

						refreshPlayer(playable);
				}
		}

		/** 刷新播放的 音乐的model信息*/
		private void refreshPlayer(boolean playable){
				// Shared tail of playCurrentSong and restorePlayback. It sets playing to true
				// because the service was just told to play, redraws, highlights the row and, for
				// a local file, saves the pending local name once and prefetches the next song.
				titleText.setText(songName);
				MusicStorage.reportSongHit(context, currentSong);
				if (!playing) {
						playing = true;
				}
				updatePlayPauseIcon(playing);
				if (adapter != null && songSid != null && !songSid.equals("")) {
						adapter.setPlayingSid(songSid);
						adapter.notifyDataSetChanged();
				}
				if (playable) {
						if (currentSong != null) {
								if (adapter != null) {
										// songIndex must be a valid adapter row here.
										adapter.getItem(songIndex).setProgress(100);
										adapter.notifyItemChanged(songIndex);
								}
								if (needsLocalSave) {
										if (nameWithSid) {
												currentSong.setLocalname(songName + "-" + songSid);
										} else {
												currentSong.setLocalname(songName);
										}
										currentSong.setProgress(100);
										if (MusicDataFacade.hasPendingFile(context, songUrl)) {
												MusicDataFacade.updateDownloadProgress(context, songUrl, 100, "", currentSong.getLocalname());
										} else {
												MusicDataFacade.saveFileModel(context, currentSong);
										}
										needsLocalSave = false;
								}
						}
						playNextSong();
				}
				if (songRecycler != null) {
						scrollToSong(songIndex);
				}
		}


		/*
	  * 初始化加载播放 页面
	  */
		void setupPages() {
				// Places the current catalog on a page and slot with the same i / 3 and i % 3
				// formula as the push dialog, and sizes the pager as ceil(size / 3). Example: 7
				// menus give 3 pages holding 3, 3 and 1, and a catalog at menu 7 lands on page 3,
				// slot 1.
				if (songMenus != null) {
						if (songMenus.size() > 0) {
								for (int i = 1; i <= songMenus.size(); i++) {
										if (catId.equals(songMenus.get(i - 1).getCatid())) {
												catName = songMenus.get(i - 1).getCatname();
												currentPage = i / 3;
												imagePosition = i % 3;
												if (imagePosition != 0) {
														currentPage = currentPage + 1;
												}
										}
								}
								totalPages = songMenus.size() / 3;
								pageRemainder = songMenus.size() % 3;
								if (pageRemainder != 0) {
										totalPages = totalPages + 1;
								}
						}
				}

				// Page dots are built only for more than one page, with the current page drawn
				// selected.
				if (totalPages > 1) {
						int dotSize = DisplayUtils.dpToPx(7, context);//分页点的图片的大小
						selectedPage = currentPage;
						for (int i = 1; i <= totalPages; i++) {//把分页的点 添加到 pageDotsLayout 里面
								ImageView iv = new ImageView(context);
								LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
								params.setMargins(DisplayUtils.dpToPx(5, context), 0, DisplayUtils.dpToPx(5, context), 0);
								iv.setLayoutParams(params);
								if (i == selectedPage) {
										iv.setImageResource(R.drawable.point_select);//加载出 选中的状态（第几页被选中了，。。）
								} else {
										iv.setImageResource(R.drawable.point_select_nor);
								}
								pageDots.add(iv);
								pageDotsLayout.addView(iv);
						}
				}
				if (pageFragments != null) {
						if (pageFragments.size() > 0) {
								pageFragments.clear();
						}
				}

				/*创建 目录的分页*/
				for (int i = 1; i <= totalPages; i++) {
						List<MusicSongMenu> musicSongMenus = new ArrayList<>();
						// The last page takes pageRemainder menus, or a full three when the count
						// divides evenly.
						if (i == totalPages) {
								if (pageRemainder > 0) {
										for (int j = 0; j < pageRemainder; j++) {
												musicSongMenus.add(songMenus.get((i - 1) * 3 + j));
										}
								} else {
										for (int j = 0; j <= 2; j++) {
												musicSongMenus.add(songMenus.get((i - 1) * 3 + j));
										}
								}
						} else {
								for (int j = 0; j <= 2; j++) {
										musicSongMenus.add(songMenus.get((i - 1) * 3 + j));
								}
						}
						MusicSongListEntity entity = new MusicSongListEntity();
						entity.setFilelist(musicSongMenus);
						SongPageFragment fragment = new SongPageFragment();//要 创建的目录碟盘的一 页
						Bundle bundle = new Bundle();
						bundle.putSerializable("musicSongListEntity", entity);
						bundle.putInt("benpage", i);      //本页的下标，也是第几页
						fragment.setArguments(bundle);
						pageFragments.add(fragment);
				}

		/*加载ViewPager*/
				new SongPagerAdapter(context, getSupportFragmentManager(), viewPager, pageFragments);
				// The fragments reach the pager through the SongPagerAdapter made above; ViewPager
				// items are 0-based, hence currentPage - 1.
				viewPager.setCurrentItem(currentPage - 1);//刷新viewPag
		}


		/***
		 * 开始播放 音乐
		 */
		void playCurrentSong() {
				// Plays songs.get(songIndex) from the start; callers set songIndex first, and it
				// must be below songs.size(). prepareSongSource runs before either intent so
				// localPath holds the file or proxy URL to send.
				playProgress = 0;
				if (songs != null) {
						if (songs.size() > 0) {
								currentSong = songs.get(songIndex);
								if (currentSong != null) {
										songUrl = currentSong.getUrl();    //当前播放歌曲的路径
										songName = currentSong.getName(); //当前播放 歌曲的名字
										songSid = currentSong.getSid();//当前播放歌曲的sid
								}
								boolean playable = prepareSongSource(currentSong); //判断本地文件是否存在，true：有。false：没有
								// A stopped service is started with path and position; a running
								// one gets a play broadcast with the new path.
								if (serviceNeedsStart) {
										serviceIntent = new Intent(this, MusicServiceMP3.class);
										serviceIntent.setPackage("com.drabedex.sleepmusic");
										serviceIntent.setAction("action.play_service_activity");
										serviceIntent.putExtra("path", localPath);
										serviceIntent.putExtra("progress", playProgress);
										this.startService(serviceIntent);
										serviceNeedsStart = false;
								} else {
										Intent playIntent = new Intent();
										playIntent.setPackage("com.drabedex.sleepmusic");
										playIntent.setAction("action.play_music_activity");
										playIntent.putExtra("path", localPath);
										this.sendBroadcast(playIntent);
										serviceNeedsStart = false;
								}


								progressBar.setProgress(0); //重置进度条指针
								currentTimeText.setText("00:00/");//重置文字

								refreshPlayer(playable);
						}
				}
		}



		//属性动画效果（上下来移动）
		private void startDiscAnimation() {
				// Moves the disc between 50 and -50 pixels on translationY, four seconds per pass,
				// forever and back and forth; updatePlayPauseIcon pauses and resumes this
				// animator.
				discAnimator = ObjectAnimator.ofFloat(discImage, "translationY", 50, -50, 50);
				discAnimator.setDuration(4000);
				discAnimator.setRepeatCount(ValueAnimator.INFINITE); //让 动画循环播放、


				discAnimator.setRepeatMode(ValueAnimator.REVERSE); //是否往返播放


				discAnimator.start();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				// context and dataManager must exist before initData, which reaches
				// restorePlayback through loadSongMenus. The download queue thread and the
				// call-state listener start last, and onDestroy stops the listener.
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_music);
				context = MusicActivity.this;
				dataManager = new MusicListLoader(context);

				initViews();
				setListeners();
				initData();
				new DownloadQueueThread(this).start();

				TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}




		@Override
		protected void onDestroy() {
				// Undoes onCreate and initData: saves state, unregisters the receiver and call
				// listener, shuts the catalog executor, stops the countdown and the service,
				// removes the notification and drops the cache listener.
				super.onDestroy();
				savePlaybackState();
				unregisterReceiver(actionReceiver);
				catalogExecutor.shutdown();
				cancelCountdown();
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
				if (serviceIntent != null) {
						stopService(serviceIntent);
						serviceNeedsStart = true;
				}
				notificationManager.cancel(notificationId);

				HttpProxyCacheServer proxy = MyApplication.getProxy(this);
				proxy.unregisterCacheListener();
				// 注销订阅者
				if (EventBus.getDefault().isRegistered(this)) {
						EventBus.getDefault().unregister(this);
				}
		}



		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The first back press arms exitPending and a two-second timeout; a second press
				// inside that window runs onDestroy and exits through MyApplication. Other keys
				// get default handling.
				boolean result = true;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						if (!exitPending) {
								exitPending = true;
								Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
								// 同一个 TimerTask 只能安排一次：每次都安排一个新的任务来执行它
								exitTimer.schedule(new TimerTask() {
										@Override
										public void run() {
												exitTimerTask.run();
										}
								}, 2000);
						} else {
								this.onDestroy();
								MyApplication.getInstance().exitApp();
						}
				} else {
						result = super.onKeyDown(keyCode, event);
				}
				return result;
		}



		@Override
		protected void onNewIntent(Intent intent) {
				// setIntent keeps getIntent current for this reused instance before the push
				// extras are handled.
				super.onNewIntent(intent);
				setIntent(intent);
				handlePushIntent(intent);
		}



		@Override
		protected void onResume() {
				super.onResume();
		}




		// 该方法主要更新Notification中的UI及系统其他UI,该方法在主线程中
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void showDownProgress(MusicFileModelEvent event) {
				// Download events from EventBus on the main thread; only tag 2 with a non-empty
				// message is handled, and the tag must parse as an integer.
				int tag = Integer.parseInt(event.getTag());
				if (tag == 2) {
						String msg = event.getMsg();
						if (msg != null && !TextUtils.isEmpty(msg)) {
								MusicFileModel fileModel = event.getFileModel();
								if (fileModel != null) {
										Log.w("======showDownProgress=", fileModel.getProgress() + "");
										// A deleted download resets every row with that URL to
										// progress 0 and shows the play controls on those rows
										// that are visible.
										if (msg.equals("DELETE_SONG")) {
												int size = songs.size();
												for (int i = 0; i < size; i++) {
														MusicFileModel model = songs.get(i);
														if (fileModel.getUrl().equals(model.getUrl())) {
																if (adapter != null) {
																		adapter.getItem(i).setProgress(0);
																		adapter.notifyItemChanged(i);
																}
																songs.get(i).setProgress(0);
																ItemViewHolder holder = getSongViewHolder(i);
																if (holder != null) {
																		holder.setVisibility(R.id.download_bar_done, View.GONE);
																		holder.setVisibility(R.id.play_bar_layout, View.VISIBLE);
																		holder.setVisibility(R.id.download_bar_loading, View.GONE);
																}
														}
												}
										} else if (msg.equals("ACTION_ALERT_SHOW")) {// 主线程
												// Asks whether to allow downloading over a mobile
												// network; confirming calls
												// MusicStorage.resetDownloadFlag and re-sends the
												// download for each row with this URL.
												final String url = fileModel.getUrl();
												final AlertDialog dialog = new AlertDialog.Builder(context, R.style.my_dialog).create();
												dialog.show();
												Window window = dialog.getWindow();
												window.setContentView(R.layout.item_dialog_alert);
												TextView textView = (TextView) window.findViewById(R.id.dialog_text);
												textView.setText("是否开启2G/3G/4G网络下载");
												window.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
																MusicStorage.resetDownloadFlag(context);
																try {
																		int size = songs.size();
																		for (int i = 0; i < size; i++) {
																				MusicFileModel model = songs.get(i);
																				if (model.getUrl().equals(url)) {
																						DownServiceMP3.sendDownloadIntent(context, i, model.getUrl(), model);
																				}
																		}
																} catch (Exception e) {

																}
																dialog.dismiss();
														}
												});
												window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
																dialog.dismiss();
														}
												});
										} else if (msg.equals("ACTION_DOWNLOAD_BROAD_CAST")) {
												// Mirrors the service's download status into each
												// matching song model and, for visible rows, into
												// the row views; an exception on one row is caught
												// so the loop goes on to the rest.
												int size = songs.size();
												for (int i = 0; i < size; i++) {
														try {
																MusicFileModel model = songs.get(i);
																ItemViewHolder holder = getSongViewHolder(i);
																if (fileModel.getUrl().equals(model.getUrl())) {
																		switch (fileModel.getStatus()) {
																				case MusicFileModel.STATUS_CONNECTING:
																						model.setStatus(MusicFileModel.STATUS_CONNECTING);
																						break;
																				case MusicFileModel.STATUS_DOWNLOADING:
																						model.setStatus(MusicFileModel.STATUS_DOWNLOADING);
																						model.setProgress(fileModel.getProgress());
																						model.setDownloadPerSize(fileModel.getDownloadPerSize());
																						if (holder != null) {
																								holder.setVisibility(R.id.play_bar_layout, View.GONE);
																								holder.setVisibility(R.id.download_bar_done, View.GONE);
																								TextView tv = (TextView) holder.getView(R.id.download_bar_loading);
																								tv.setVisibility(View.VISIBLE);
																								tv.setText(model.getProgress() + "%");
																						}
																						break;
																				case MusicFileModel.STATUS_PAUSED:
																						model.setStatus(MusicFileModel.STATUS_PAUSED);
																						break;
																				case MusicFileModel.STATUS_DOWNLOAD_ERROR:
																						model.setStatus(MusicFileModel.STATUS_DOWNLOAD_ERROR);
																						model.setDownloadPerSize("");
																						if (holder != null) {
																								holder.setVisibility(R.id.play_bar_layout, View.GONE);
																								holder.setVisibility(R.id.download_bar_done, View.GONE);
																								TextView tv = (TextView) holder.getView(R.id.download_bar_loading);
																								tv.setVisibility(View.VISIBLE);
																								tv.setText("错误\"");
																						}
																						break;
																				case MusicFileModel.STATUS_COMPLETE:
																						model.setStatus(MusicFileModel.STATUS_COMPLETE);
																						model.setProgress(fileModel.getProgress());
																						model.setDownloadPerSize(fileModel.getDownloadPerSize());
																						if (holder != null) {
																								holder.setVisibility(R.id.download_bar_loading, View.GONE);
																								holder.setVisibility(R.id.play_bar_layout, View.GONE);
																								holder.setVisibility(R.id.download_bar_done, View.VISIBLE);
																						}
																						break;
																				default:
																						break;
																		}
																}
														} catch (Exception e) {

														}
												}
										}
								}
						}
				}
		}




		/***
		 * 获取列表中指定位置的 ViewHolder（不在可见范围内时返回 null）
		 * @return vh
		 */
		private ItemViewHolder getSongViewHolder(int position) {
				// Maps a visible position to child index position - first, the children being the
				// laid-out rows in order; positions outside the visible range, or any failure such
				// as a null layout manager, give null.
				int first = 0, last = 0;
				ItemViewHolder vh = null;
				try {
						first = layoutManager.findFirstVisibleItemPosition();
						last = layoutManager.findLastVisibleItemPosition();
						if ((position - first) >= 0 && (last - position) >= 0) {
								View view = songRecycler.getChildAt(position - first);
								if (view != null) {
										if (songRecycler.getChildViewHolder(view) != null) {
												vh = (ItemViewHolder) songRecycler.getChildViewHolder(view);
										}
								}
						}
				} catch (Exception ex) {
						vh = null;
				}
				return vh;
		}
}
