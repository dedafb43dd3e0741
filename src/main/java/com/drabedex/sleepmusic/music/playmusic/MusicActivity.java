/*
 * Runs the player screen: a pager of playlist pages, a drawer holding the current playlist's
 * songs, play/pause and progress controls, a sleep countdown and an ongoing notification. Playback
 * is driven by broadcasts. restoreState starts MusicServiceMP3 with a path and a resume position,
 * and playCurrentSong later sends "action.playmusic". The activity in turn receives broadcasts for
 * progress, track end, errors and category changes. All playback paths share the fields
 * myplaylist, listposition, currentSong and mp3file/mp3name/mp3sid. resolvePlayPath picks either a
 * downloaded file or a proxy-cache URL, and the cache callback and prefetchNextSong persist
 * finished files and queue the next song. onCreate must run initViews, setListeners and initData
 * in that order, because initData ends in loadSongData, which needs the views, popups and animator
 * to exist.
 */
package com.drabedex.sleepmusic.music.playmusic;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.drabedex.sleepmusic.music.playMusicPage.MusicListAdapter;
import com.drabedex.sleepmusic.music.playMusicPage.MusicListLoader;
import com.drabedex.sleepmusic.music.playMusicPage.SongPagerAdapter;
import com.drabedex.sleepmusic.music.util.Mp3TagReader;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.ItemClickListener;
import com.drabedex.sleepmusic.proguard.ItemPlayListener;
import com.drabedex.sleepmusic.proguard.ItemViewHolder;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.proguard.RotateAnimListener;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;
import com.drabedex.sleepmusic.response.MusicSongMenu;
import com.drabedex.sleepmusic.view.DisplayUtils;
import com.drabedex.sleepmusic.view.MarqueeText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends AbsCommonActivity implements View.OnClickListener, CacheListener {

	/**
	 * Static, so it outlives a single instance; the first back press sets it and exitTask clears
	 * it two seconds later.
	 */
	static Boolean backPressedOnce = false;
	static Boolean backPressTimeout = false;

	Context context;
	Intent intent = null;
	/**
	 * One fixed id is used for both notify and cancel, so each update replaces the same
	 * notification.
	 */
	int mNotifyid = 1503002;
	TextView titleText, songCountText;
	TextView downloadButton;
	RecyclerView songRecyclerView;
	RelativeLayout songListContainer;
	HttpProxyCacheServer proxyServer;
	ImageView sleeptracks;
	Toast toast;
	private boolean mIsShowNotification = false;
	private Timer timer;

	private TimerTask timerTask;
	private MarqueeText title;
	private boolean drawMenuIsOpen = false;
	private View itemView;
	private ObjectAnimator mCoverAnimator;
	private RotateAnimListener mAnimationListener;
	private ProgressBar pb_downtime;
	private TextView tv_current_time;
	private TextView tv_total_time;
	private ImageView iv_cover;
	private ImageView iv_start_pause;
	private ViewPager viewPager;
	private LinearLayout node;
	TextView tv_countdown_minute;
	TextView tv_countdown_second;

	LinearLayout emptyView;
	private ImageView iv_menu;

	// 标题栏
	ImageView iv_more;
	private RelativeLayout rl_top_bar;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent contentIntent;
	private RemoteViews mRemoteViews;
	DrawerLayout mDrawerLayout;
	MusicListLoader loader;
	MusicListAdapter adapter;
	LinearLayoutManager layoutManager;
	int lastPageSize;
	PopupWindow menuPopupWindow;

	ImageView playModeIcon;
	TextView playModeText;
	LinearLayout layoutMenu1;
	LinearLayout layoutMenu2;
	LinearLayout layoutMenu3;
	LinearLayout layoutMenu4;

	/**
	 * Toggled locally by the button, the notification and the countdown, and mirrored to the
	 * service through sendPlayPauseBroadcast; "action.playorpausemp3" reports the service state
	 * back.
	 */
	boolean isPlaying = true;// 播放标志

	/**
	 * Number of pager pages at three playlists per page; setupPager recomputes it from list_all.
	 */
	int pagecount = 1;

	/**
	 * Countdown minutes; countdownHandler stops the countdown once both this and countdown_second
	 * reach zero.
	 */
	int countdown_minute = 0;

	int countdown_second = 0;

	/**
	 * When true, the end of the countdown does not pause at once; it only clears time_is_on, so
	 * the song in progress finishes and playNextOrLoop then stops.
	 */
	boolean time_off = false;

	/**
	 * While false, the next "action.nextsong" pauses instead of advancing, and playNextOrLoop sets
	 * it back to true afterwards.
	 */
	boolean time_is_on = true;

	/**
	 * When true, playNextOrLoop keeps listposition, so the same song repeats.
	 */
	boolean play_mode_one = false;

	SharedPreferences sp = null;

	List<MusicSongMenu> myPlaylistTable = new ArrayList<MusicSongMenu>();
	/**
	 * Index 0 holds the local entry whose id and name are both "本地儿歌", followed by the menus from
	 * MusicDataFacade; restoreState falls back to index 1, the first real menu.
	 */
	List<MusicSongMenu> list_all = new ArrayList<MusicSongMenu>();
	/**
	 * Only its emptiness matters here: loadSongData restores state and builds the pager only once
	 * this list is non-empty.
	 */
	List<MusicSingCatContentsBean> tj_playlist = new ArrayList<MusicSingCatContentsBean>();
	/**
	 * Songs of the loaded category; listposition indexes into it, and the drawer adapter is built
	 * from the same list.
	 */
	List<MusicFileModel> myplaylist = new ArrayList<MusicFileModel>();
	/**
	 * 1-based pager page of the selected playlist; setupPager converts it to a 0-based item with
	 * currentPage - 1.
	 */
	int currentPage = 1;

	/**
	 * 1-based index of the highlighted page dot.
	 */
	int index = 1;

	List<SongPageFragment> swipFragments = new ArrayList<SongPageFragment>();

	/**
	 * Position of the highlighted playlist within its page, passed to the page fragments.
	 */
	int imageviewPosition = 2;

	List<ImageView> ivList = new ArrayList<ImageView>();

	boolean downloadingFlag = false;

	private String mp3name = "";

	/**
	 * Index of the playing song in myplaylist; playCurrentSong resets it to 0 when it is out of
	 * range.
	 */
	int listposition = 0;

	/**
	 * Source URL of the current song; playpath holds what is actually played, either a local file
	 * or a proxy URL.
	 */
	String mp3file = "";// 需要播放的单曲地址
	private String playpath = "";
	String mp3sid = "";
	/**
	 * Milliseconds played, updated from "action.updateplayedtime" and saved for resume.
	 */
	int currentPlayTime = 0;// 当前音乐播放时间(毫秒)
	private int last_song_finish_index = 0;
	String cat_id = "";
	/**
	 * Category whose songs are currently in myplaylist; onCatIdChanged reloads only when cat_id
	 * differs from it.
	 */
	String loadedCatId = "";
	String playmusic_current_id_song_name = "";

	/**
	 * URL of the last song that reported a play error, used to tell a first failure from a
	 * repeated one.
	 */
	String lastErrorUrl = "";
	/**
	 * Sid whose total duration was last written to storage, so the write is not repeated on every
	 * tick.
	 */
	private String lastSavedSid = "";

	MusicFileModel currentSong = new MusicFileModel();

	private boolean exists = false;
	/**
	 * needRenameFile and renameWithSid are set by isSongCached and consumed by prefetchNextSong;
	 * renameWithSid picks the "name-sid" form over the bare name.
	 */
	private boolean renameWithSid = false;
	private boolean needRenameFile = false;
	/**
	 * cacheTaskPendingRename and useUrlEncodedName are set by resolvePlayPath and consumed by
	 * onSongStarted, in the same way as the prefetch pair.
	 */
	private boolean cacheTaskPendingRename = false;
	private boolean useUrlEncodedName = false;
	/**
	 * Set by resolvePlayPath when streaming; onCacheAvailable reads it to choose "name-sid" (true)
	 * or the bare name (false) as the stored local name.
	 */
	private boolean cacheHasCorrectName = false;

	/**
	 * Dispatches on the intent action; most actions come from this app's own components, and the
	 * noisy-audio action is a system broadcast registered separately.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// "action.nextsong" goes through playNextOrLoop, which honours single-song repeat and
			// the sleep timer, whereas "action.nextmp3", sent by the notification's next button,
			// always advances.
			if (action.equals("action.nextsong")) {
				playNextOrLoop();
			} else if (action.equals("action.playmp3")) {
				if (isPlaying) {
					isPlaying = false;
				} else {
					isPlaying = true;
				}
				updatePlayButtonState(isPlaying);
				sendPlayPauseBroadcast();
			} else if (action.equals("action.nextmp3")) {

				playNextSong();

			} else if (action.equals("action.updateplayedtime")) {
				// Duration and played time arrive in milliseconds; the progress bar and labels are
				// derived from both.
				int duration = intent.getIntExtra("duration", 0);
				currentPlayTime = intent.getIntExtra("playedTime", 0);
				updateProgressBar(duration);
			} else if (action.equals("action.songcatid")) {
				// A playlist chosen elsewhere: position fields are taken from the extras, and
				// onCatIdChanged reloads and plays only when the category differs from the loaded
				// one.
				cat_id = intent.getStringExtra("catid");
				playmusic_current_id_song_name = intent.getStringExtra("catid_song_name");
				imageviewPosition = intent.getIntExtra("imageview_position", 2);
				currentPage = intent.getIntExtra("music_currentpage", 1);
				listposition = intent.getIntExtra("position", 0);

				onCatIdChanged();
			} else if (action.equals("action.localmusic")) {
				Object playlistExtra;
				try {
					// Unparcelling a Serializable extra can throw, so a malformed intent is
					// dropped here rather than crashing the receiver.
					playlistExtra = intent.getSerializableExtra("playlist");
				} catch (RuntimeException e) {
					return;
				}
				if (!(playlistExtra instanceof MusicPlayListEntity)) {
					return;
				}
				MusicPlayListEntity playListEntity = (MusicPlayListEntity) playlistExtra;
				if (playListEntity.getFilelist() == null) {
					return;
				}
				listposition = intent.getIntExtra("position", 0);
				playmusic_current_id_song_name = "本地儿歌";
				cat_id = "本地儿歌";
				currentPage = 1;
				imageviewPosition = 1;
				// Marking the local category as loaded stops a later "action.songcatid" for the
				// same id from reloading over this list.
				loadedCatId = cat_id;

				if (myplaylist != null) {
					myplaylist.clear();
				}
				if (songListContainer != null) {
					songListContainer.setVisibility(View.GONE);
				}

				myplaylist.addAll(playListEntity.getFilelist());

				// Playing first sets mp3sid, so the adapter rebuilt by updateSongList can
				// highlight the playing row.
				playCurrentSong();
				updateSongList();
				if (swipFragments != null && swipFragments.size() > 0) {
					// Pages are numbered from 1, so fragment i sits at list index i - 1; only the
					// current page shows the indicator.
					for (int i = 1; i <= swipFragments.size(); i++) {
						if (i == currentPage) {
							swipFragments.get(i - 1).showIndicator(imageviewPosition);
						} else {
							swipFragments.get(i - 1).hideIndicators();
						}
					}
				}

			} else if (action.equals("action.page")) {
				// The extra is a 0-based pager position, so 1 is added to match the 1-based dots;
				// with 0 the first dot is selected.
				index = intent.getIntExtra("current_page", 0) + 1;
				// Dots exist only when setupPager found more than one page, hence the size check.
				if (ivList != null && ivList.size() > 1) {
					for (int i = 1; i <= ivList.size(); i++) {
						if (index == i) {
							ivList.get(i - 1).setImageResource(R.drawable.page_sel);

						} else {
							ivList.get(i - 1).setImageResource(R.drawable.page);
						}
					}
				}
			} else if (action.equals("action.localmusicupdate")) {
				// 如果是本地歌单更新，执行相应逻辑
				Boolean update = intent.getBooleanExtra("update", false);

				// The list and empty view are only refreshed when the local category is shown;
				// otherwise the list stays visible.
				if (cat_id.equals("本地儿歌")) {
					if (update) {
						loadSongsByCat(cat_id);
					}
					if (myplaylist != null && myplaylist.size() > 0) {
						emptyView.setVisibility(View.GONE);
						songRecyclerView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						songRecyclerView.setVisibility(View.GONE);
					}
					updateSongList();
				} else {
					emptyView.setVisibility(View.GONE);
					songRecyclerView.setVisibility(View.VISIBLE);
				}
			} else if (action.equals("action.errorplay")) {
				// On the first error for a URL, local and downloaded copies are deleted and the
				// same song is retried, presumably via the stream. If the same URL fails again,
				// only the downloaded copy is deleted and playback skips ahead. For example, A
				// failing twice in a row skips to B, but A, then B, then A failing retries each
				// time.
				if (lastErrorUrl.equals(mp3file) && !mp3file.equals("")) {

					MusicStorage.deleteDownloadedSong(currentSong, context);
					playNextSong();
				} else {

					lastErrorUrl = mp3file;
					MusicStorage.deleteLocalSong(currentSong, context);
					MusicStorage.deleteDownloadedSong(currentSong, context);
					playCurrentSong();
					if (adapter != null && mp3sid != null && !mp3sid.equals("")) {
						adapter.setPlayingSid(mp3sid);
						adapter.notifyDataSetChanged();
					}

				}
			} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {

				if (isPlaying) {
					isPlaying = false;
					sendPlayPauseBroadcast();
				}
				updatePlayButtonState(isPlaying);
			} else if (action.equals("action.playorpausemp3")) {
				// Extra value 1 means playing and 2 means paused. Only the UI is updated and no
				// broadcast is sent back, so a state report does not cause another toggle.
				int playState = intent.getIntExtra("play", 0);
				if (playState == 1) {
					if (!isPlaying) {
						isPlaying = true;
						updatePlayButtonState(isPlaying);
					}

				} else if (playState == 2) {
					if (isPlaying) {
						isPlaying = false;
						updatePlayButtonState(isPlaying);

					}
				}
			}
		}

	};

	void saveState() {
		// Keys must match restoreState; commit writes synchronously, which matters because
		// onDestroy calls this just before the activity goes away.
		sp = this.getSharedPreferences("music", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("catid", cat_id);
		edit.putString("catid_song_name", playmusic_current_id_song_name);
		edit.putInt("currentpage", currentPage);
		edit.putInt("imageview_position", imageviewPosition);
		edit.putString("sid", mp3sid);
		edit.putInt("playmusic_current_time_system", currentPlayTime);
		edit.commit();
	}

	/**
	 * Restores the saved category, page and song, loads that category's songs and starts the
	 * service at the saved position. When nothing usable is saved, it falls back to the first real
	 * menu and its first song. It is called only from loadSongData, once list_all is non-empty.
	 */
	void restoreState() {
		sp = this.getSharedPreferences("music", MODE_PRIVATE);
		if (sp != null) {
			cat_id = sp.getString("catid", "");
			playmusic_current_id_song_name = sp.getString("catid_song_name", "");
			currentPage = sp.getInt("currentpage", 1);
			imageviewPosition = sp.getInt("imageview_position", 2);
			mp3sid = sp.getString("sid", "");
			currentPlayTime = sp.getInt("playmusic_current_time_system", 0);
		}

		if (cat_id != null && !cat_id.equals("")) {
			// The loader fills its own list and getMusicList hands it back, so myplaylist is
			// replaced rather than filled.
			loader.loadMusicList(cat_id);
			myplaylist = loader.getMusicList();
			if (myplaylist != null && myplaylist.size() > 0) {
				if (mp3sid != null && !mp3sid.equals("")) {
					boolean find = false;
					// There is no break, so if several entries share the sid, the last match sets
					// listposition.
					for (int i = 0; i < myplaylist.size(); i++) {
						if (mp3sid.equals(myplaylist.get(i).getSid())) {
							listposition = i;
							currentSong = myplaylist.get(listposition);
							if (currentSong != null) {
								mp3file = currentSong.getUrl();
								mp3name = currentSong.getName();
								mp3sid = currentSong.getSid();
								find = true;
							}
						}
					}
					// When the saved sid is no longer in the list, playback restarts at the first
					// song from position 0.
					if (!find) {// 匹配不上取第一首
						listposition = 0;
						currentSong = myplaylist.get(listposition);
						if (currentSong != null) {
							mp3file = currentSong.getUrl();
							mp3name = currentSong.getName();
							currentPlayTime = 0;
							mp3sid = currentSong.getSid();

						}
					}
				} else {
					listposition = 0;
					currentSong = myplaylist.get(listposition);
					if (currentSong != null) {
						mp3file = currentSong.getUrl();
						mp3name = currentSong.getName();
						currentPlayTime = 0;
						mp3sid = currentSong.getSid();

					}

				}

			} else {

				// An empty saved category is treated as no saved state, so the fallback below
				// picks a default.
				cat_id = "";
			}
		}


		if (cat_id == null || cat_id.equals("")) {

			// Index 1 is used because index 0 is the local entry added in loadSongData.
			cat_id = list_all.get(1).getCatid();
			playmusic_current_id_song_name = list_all.get(1).getCatname();

			if (loader != null) {
				loader.loadMusicList(cat_id);
				myplaylist = loader.getMusicList();
				if (myplaylist != null && myplaylist.size() > 0) {
					listposition = 0;
					currentSong = myplaylist.get(listposition);
					if (currentSong != null) {
						mp3file = currentSong.getUrl();
						mp3name = currentSong.getName();
						currentPlayTime = 0;
						mp3sid = currentSong.getSid();

					}

				}
			}

		}
		if (cat_id.equals("本地儿歌")) {
			if (songListContainer != null) {
				songListContainer.setVisibility(View.GONE);
			}
		} else {
			if (songListContainer != null) {
				songListContainer.setVisibility(View.VISIBLE);
			}
		}


		// The service is started with the "play" action and the saved millisecond position, so
		// playback resumes where it stopped; the intent is kept so onDestroy can stop the service.
		if (mp3file != null && !mp3file.equals("") && currentSong != null) {
			boolean fileExists = resolvePlayPath(currentSong);
			intent = new Intent(MusicActivity.this, MusicServiceMP3.class);
			intent.setPackage("com.drabedex.sleepmusic");
			intent.setAction("play");
			intent.putExtra("path", playpath);
			intent.putExtra("progress", currentPlayTime);
			startService(intent);
			loadedCatId = cat_id;

			onSongStarted(fileExists);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_two_load_music);

		context = MusicActivity.this;

		loader = new MusicListLoader(context);

		initViews();
		setListeners();
		initData();

		new MusicLoadThread(this).start();

	}

	//初始化视图
	@Override
	protected void initViews() {
		tv_countdown_minute = (TextView) findViewById(R.id.tv_countdown_minute);
		tv_countdown_second = (TextView) findViewById(R.id.tv_countdown_second);
		pb_downtime = (ProgressBar) findViewById(R.id.pb_downtime);
		tv_current_time = (TextView) findViewById(R.id.tv_current_time);
		tv_total_time = (TextView) findViewById(R.id.tv_total_time);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		title = (MarqueeText) findViewById(R.id.tv_music_title);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		iv_start_pause = (ImageView) findViewById(R.id.iv_start_or_pause);
		node = (LinearLayout) findViewById(R.id.node);

		sleeptracks = (ImageView) findViewById(R.id.sleeptracks);
		// 歌曲下载主界面的内容
		findHeaderViews();
	}

	// 歌曲下载
	private void findHeaderViews() {
		itemView = findViewById(R.id.activity_content);
		emptyView = (LinearLayout) itemView.findViewById(R.id.empty_view_download);
		titleText = (TextView) itemView.findViewById(R.id.tv_song_title);
		songCountText = (TextView) itemView.findViewById(R.id.tv_song_num);
		downloadButton = (TextView) itemView.findViewById(R.id.tv_download);
		songListContainer = (RelativeLayout) itemView.findViewById(R.id.rl_header);
		songRecyclerView = (RecyclerView) itemView.findViewById(R.id.song_recycler_view);

	}

	// 毫秒转为 mm:ss
	private String getProgressTime(long time) {
		// Converts milliseconds to "mm:ss". For example, 125000 ms becomes 125 s, giving "02:05".
		// Minutes are not capped at 59, so 6000000 ms gives "100:00".
		long totalSeconds = time / 1000;
		String m_time = "" + totalSeconds / 60;

		if (m_time.length() < 2) {
			m_time = "0" + m_time;
		}

		String s_time = "" + totalSeconds % 60;
		if (s_time.length() < 2) {
			s_time = "0" + s_time;
		}

		return m_time + ":" + s_time;
	}

	private String getProxy(String mp3file) {
		// Registers this activity for cache progress on the URL, so onCacheAvailable fires while
		// the proxy downloads it. The song name and sid are also stored on ProxyCacheInfo before
		// the proxy URL is returned.
		proxyServer = MyApplication.getProxy(this);
		proxyServer.registerCacheListener(this, mp3file);
		ProxyCacheInfo.setSongName(mp3name);
		ProxyCacheInfo.setSongSid(mp3sid);
		return proxyServer.getProxyUrl(mp3file);
	}

	//更新进度条
	private void updateProgressBar(int duration) {
		String currTime = getProgressTime(currentPlayTime) + "/";
		tv_current_time.setText(currTime);


		if (duration > 0) {
			// Percent played, multiplied before dividing to avoid integer truncation to 0. For
			// example, 30000 of 120000 ms gives 25. The product stays within int only up to about
			// 21,474,836 ms of position.
			int progress = (currentPlayTime * 100) / (duration);
			pb_downtime.setProgress(progress);
			// The total label and stored duration are refreshed while lastSavedSid is not the same
			// string object as mp3sid. lastSavedSid only advances when storage has a pending
			// record for the file, so without one this repeats on every tick.
			if (lastSavedSid != mp3sid && mp3file != null && !mp3file.equals("")) {
				String total_time = getProgressTime(duration);
				tv_total_time.setText(total_time);
				if (MusicDataFacade.hasPendingFile(context, mp3file)) {
					MusicDataFacade.updateFileCountTime(context, mp3file, total_time);
					lastSavedSid = mp3sid;
				}
			}

		}
	}

	/**
	 * Shared finishing step for restoreState and playCurrentSong: it shows the title, reports the
	 * play, forces the playing state and scrolls the drawer list. When the song is a local file,
	 * it marks its row complete and applies any rename flagged by resolvePlayPath. It then
	 * prefetches the next song. For streamed songs, the prefetch waits for onCacheAvailable to
	 * report 100%.
	 */
	private void onSongStarted(boolean fileExists) {
		title.setText(mp3name);
		MusicStorage.reportSongHit(context, currentSong);
		if (isPlaying == false) {
			isPlaying = true;
		}
		updatePlayButtonState(isPlaying);
		if (fileExists) {
			if (currentSong != null) {
				if (adapter != null) {
					// Relies on the adapter having been built from myplaylist, so listposition
					// addresses the same song in both.
					adapter.getItem(listposition).setProgress(100);
					adapter.notifyItemChanged(listposition);
				}

				// Stores the file's actual local name ("name-sid" or the bare name) with progress
				// 100, either updating the pending record or saving a new one. The flag is then
				// cleared so the write happens once.
				if (cacheTaskPendingRename) {
					if (useUrlEncodedName) {
						currentSong.setLocalname(mp3name + "-" + mp3sid);
					} else {
						currentSong.setLocalname(mp3name);
					}
					currentSong.setProgress(100);
					if (MusicDataFacade.hasPendingFile(context, mp3file)) {
						MusicDataFacade.updateDownloadProgress(context, mp3file, 100, "", currentSong.getLocalname());
					} else {
						MusicDataFacade.saveFileModel(context, currentSong);
					}
					cacheTaskPendingRename = false;
				}

			}
			prefetchNextSong();
		}
		if (songRecyclerView != null) {
			scrollToPosition(listposition);
		}
	}


	/**
	 * Scrolls only when the row is off-screen. A row at or above the first visible one is scrolled
	 * to directly. A row below the last visible one is scrolled two further when possible, so it
	 * does not sit at the bottom edge. For example, with rows 3..8 visible and position 10 in a
	 * 20-song list, it scrolls to 12.
	 */
	private void scrollToPosition(int position) {
		int firstVisibleItem = 0, lastVisibleItem = 0;
		if (layoutManager != null) {
			firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		}
		if (position <= firstVisibleItem) {
			songRecyclerView.smoothScrollToPosition(position);
		} else if (position > lastVisibleItem) {
			if (position + 2 < myplaylist.size()) {
				songRecyclerView.smoothScrollToPosition(position + 2);
			} else {
				songRecyclerView.smoothScrollToPosition(position);
			}
		}
	}


	// 更新分类列表的数据
	private void loadSongsByCat(String catid) {
		// Does nothing for a null or empty id; otherwise the old list is cleared and replaced by
		// the loader's list for the category.
		if (catid != null && !catid.equals("")) {
			if (loader != null) {
				if (myplaylist != null && myplaylist.size() > 0) {
					myplaylist.clear();
				}
				loader.loadMusicList(catid);
				myplaylist = loader.getMusicList();
			}
		}
	}


	/**
	 * 更新UI上播放按钮
	 *
	 */
	private void updatePlayButtonState(boolean isPlaying) {
		// The cover image and animation change only once initRotateAnimator has created the
		// listener. The notification is refreshed only after updateNotification has run once and
		// set mIsShowNotification.
		if (isPlaying) {
			if (mAnimationListener != null) {
				mAnimationListener.resume();
				iv_cover.setImageResource(R.drawable.main_page_music_pause);
			}
		} else {
			if (mAnimationListener != null) {
				mAnimationListener.pause();
				iv_cover.setImageResource(R.drawable.mmlist_itembutton_bg_n);
			}
		}
		if (mIsShowNotification)
			updateNotification();
	}

	//  获取指定位置可见item的viewholder
	private ItemViewHolder getSongViewHolder(int position) {
		// Converts an adapter position to a child index by subtracting the first visible position.
		// For example, with the first visible row 4, position 6 is child 2. It returns null for
		// off-screen rows and also when any exception occurs, such as a layout manager that is not
		// yet set.
		ItemViewHolder holder = null;
		try {
			int firstItem = layoutManager.findFirstVisibleItemPosition();
			int lastItem = layoutManager.findLastVisibleItemPosition();
			if (position - firstItem >= 0 && lastItem - position >= 0) {
				// 得到该item的view，通过其viewholder更新进度
				View view = songRecyclerView.getChildAt(position - firstItem);
				if (view != null) {
					if (songRecyclerView.getChildViewHolder(view) != null) {
						return (ItemViewHolder) songRecyclerView.getChildViewHolder(view);
					}
				}
			}
			holder = null;
		} catch (Exception e) {
		}
		return holder;
	}

	private void initRotateAnimator() {
		// The cover bobs vertically rather than rotating, going from 50 to -50 and back to 50 px
		// over 4000 ms, reversing forever; the listener lets updatePlayButtonState pause and
		// resume it.
		mCoverAnimator = ObjectAnimator.ofFloat(this.iv_cover, "translationY", 50.0f, -50.0f, 50.0f);
		mAnimationListener = new RotateAnimListener(mCoverAnimator);
		mCoverAnimator.setDuration(4000);
		mCoverAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mCoverAnimator.setRepeatMode(ValueAnimator.REVERSE);
		mCoverAnimator.start();
		mCoverAnimator.addUpdateListener(mAnimationListener);
	}

	//初始化通知栏
	private void initNotification() {
		mNotification = new NotificationCompat.Builder(context).setAutoCancel(true) // 设置是否可以通过点击Notification在通知栏上消除
				.setWhen(System.currentTimeMillis()) // 设置显示通知时的时间
				.setSmallIcon(R.drawable.playmusic_notify_icon).setContentIntent(contentIntent).setOngoing(false).build();
		// The flags field is assigned outright, so FLAG_NO_CLEAR replaces the flags the builder
		// set.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.item_notic_brocast);
		Intent playIntent = new Intent(MusicActivity.this, MusicActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings the existing player back instead of stacking a new
		// instance when the notification is tapped.
		playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendPlayIntent = PendingIntent.getActivity(MusicActivity.this, 0, playIntent, 0);
		mRemoteViews.setOnClickPendingIntent(R.id.notificationicon, pendPlayIntent);
		mRemoteViews.setOnClickPendingIntent(R.id.play_name, pendPlayIntent);
		Intent nextIntent = new Intent("action.nextmp3");
		// The play/pause PendingIntent in updateNotification also uses request code 1, but its
		// action differs, so the two remain separate PendingIntents.
		PendingIntent pendNextIntent = PendingIntent.getBroadcast(MusicActivity.this, 1, nextIntent, 0);
		mRemoteViews.setOnClickPendingIntent(R.id.next, pendNextIntent);
	}

	/**
	 * Needs initNotification and mNotificationManager to have run first, which initData ensures.
	 * It rebuilds the play/pause button, icon and title each time and reposts under mNotifyid.
	 * Setting mIsShowNotification makes later button-state changes refresh it too.
	 */
	private void updateNotification() {
		mIsShowNotification = true;
		Intent playPauseIntent = new Intent("action.playmp3");
		PendingIntent pendPlayPauseIntent = PendingIntent.getBroadcast(MusicActivity.this, 1, playPauseIntent, 0);
		mRemoteViews.setOnClickPendingIntent(R.id.imagePlay, pendPlayPauseIntent);
		if (isPlaying) {
			mRemoteViews.setImageViewResource(R.id.imagePlay, R.drawable.dz_btn_bs);

		} else {
			mRemoteViews.setImageViewResource(R.id.imagePlay, R.drawable.dz_btn_parse);
		}
		mRemoteViews.setTextViewText(R.id.play_name, mp3name);
		mNotification.contentView = mRemoteViews;
		mNotificationManager.notify(mNotifyid, mNotification);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.nextsong");
		filter.addAction("action.playmp3");
		filter.addAction("action.nextmp3");
		filter.addAction("action.updateplayedtime");

		filter.addAction("action.songcatid");

		filter.addAction("action.localmusic");

		filter.addAction("action.page");
		filter.addAction("action.localmusicupdate");
		filter.addAction("action.playorpausemp3");

		filter.addAction("action.errorplay");

		// 只收本应用发出的广播：API 33 起用 RECEIVER_NOT_EXPORTED，之前用只有本应用持有的 signature 权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// The noisy-audio broadcast comes from the system, so it gets its own unrestricted
		// registration on the same receiver; unregisterReceiver in onDestroy removes both filters.
		IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		registerReceiver(mReceiver, noisyFilter);

	}

	private void loadSongData() {

		// list_all is built only once: the local entry first, then the stored menus, and only if
		// the facade returned any menus.
		if (list_all == null || list_all.size() <= 0) {

			myPlaylistTable = MusicDataFacade.listSongMenus(context);
			if (myPlaylistTable != null && myPlaylistTable.size() > 0) {
				MusicSongMenu localMenu = new MusicSongMenu();
				localMenu.setCatname("本地儿歌");
				localMenu.setCatid("本地儿歌");
				list_all.add(0, localMenu);
				list_all.addAll(myPlaylistTable);
			}
		}

		if (tj_playlist == null || tj_playlist.size() <= 0) {
			tj_playlist = MusicDataFacade.querySingCatContents(context, "");
		}

		// Without both playlists and category contents, nothing is restored, the notification is
		// not shown and the pager stays empty.
		if (tj_playlist.size() > 0 && list_all.size() > 0) {

			restoreState();
			updateNotification();
			setupPager();
			updateSongList();
		}

	}

	/**
	 * Advances with wrap-around, regardless of repeat mode or timer. For example, with 5 songs,
	 * position 4 goes to 0. With an empty list, playCurrentSong does nothing.
	 */
	final void playNextSong() {

		if (myplaylist != null && myplaylist.size() > 0) {

			int size = myplaylist.size();

			if (listposition + 1 < size) {
				listposition++;
			} else {
				listposition = 0;
			}
		}

		playCurrentSong();
		if (adapter != null && mp3sid != null && !mp3sid.equals("")) {
			adapter.setPlayingSid(mp3sid);
			adapter.notifyDataSetChanged();
		}

	}


	/**
	 * Handles the end of a track. While time_is_on holds, it repeats the song in single mode (only
	 * fixing an out-of-range index) or advances with wrap-around otherwise. After a "finish this
	 * song" countdown, it pauses, resets the menu icons and re-arms time_is_on for the next run.
	 */
	final void playNextOrLoop() {
		if (time_is_on) {
			if (play_mode_one) {

				if (myplaylist != null && myplaylist.size() > 0) {
					if (listposition > myplaylist.size() - 1) {
						listposition = 0;
					}
				}
			} else {
				if (myplaylist != null && myplaylist.size() > 0) {
					int size = myplaylist.size();
					if (listposition + 1 < size) {
						listposition++;
					} else {
						listposition = 0;
					}
				}
			}
			playCurrentSong();
			if (adapter != null && mp3sid != null && !mp3sid.equals("")) {
				adapter.setPlayingSid(mp3sid);
				adapter.notifyDataSetChanged();
			}
		} else {
			isPlaying = false;
			updatePlayButtonState(isPlaying);
			resetPlayModeIcons();
			time_is_on = true;

		}

	}

	/**
	 * Looks at the song after listposition, wrapping to 0 at the end. If isSongCached finds it on
	 * disk, its row is marked complete and any rename that isSongCached flagged is persisted.
	 * Otherwise a download is started and the model saved.
	 */
	private void prefetchNextSong() {
		int nextIndex = listposition;

		if (myplaylist != null && myplaylist.size() > 0) {

			int size = myplaylist.size();

			if (nextIndex + 1 < size) {
				nextIndex++;
			} else {
				nextIndex = 0;
			}
			MusicFileModel model = myplaylist.get(nextIndex);
			if (model != null) {
				String url = model.getUrl();

				if (isSongCached(model)) {

					if (model.getProgress() != 100) {
						if (adapter != null) {
							adapter.getItem(nextIndex).setProgress(100);
							adapter.notifyItemChanged(nextIndex);
						}
						// The flags were just set by the isSongCached call above, so they describe
						// this model and not an earlier one.
						if (needRenameFile) {
							if (renameWithSid) {
								model.setLocalname(model.getName() + "-" + model.getSid());
							} else {
								model.setLocalname(model.getName());
							}
							model.setProgress(100);
							if (MusicDataFacade.hasPendingFile(context, url)) {
								MusicDataFacade.updateDownloadProgress(context, url, 100, "", model.getLocalname());
							} else {
								MusicDataFacade.saveFileModel(context, model);
							}
							needRenameFile = false;
						}
					}
				} else {
					startSongDownload(context, nextIndex, model);
					MusicDataFacade.saveFileModel(context, model);
				}

			}
		}
	}


	final void sendPlayPauseBroadcast() {
		Intent intent = new Intent();
		// The explicit package keeps the toggle inside this app.
		intent.setPackage("com.drabedex.sleepmusic");
		intent.setAction("action.playorpause");
		sendBroadcast(intent);
	}

	/**
	 * No-op when the category is empty or already loaded, so choosing the playing playlist again
	 * does not restart it. Otherwise it loads, plays from listposition, rebuilds the list and
	 * moves the page indicators. It then shows the header for server playlists, or the empty view
	 * when the local list has no songs.
	 */
	final void onCatIdChanged() {

		if (cat_id != null && !cat_id.equals("")) {
			if (!loadedCatId.equals(cat_id)) {
				loadedCatId = cat_id;
				loadSongsByCat(cat_id);

				playCurrentSong();

				updateSongList();
				if (swipFragments != null && swipFragments.size() > 0) {
					for (int i = 1; i <= swipFragments.size(); i++) {
						if (currentPage == i) {
							swipFragments.get(i - 1).showIndicator(imageviewPosition);
						} else {
							swipFragments.get(i - 1).hideIndicators();
						}
					}
				}

				if (cat_id.equals("本地儿歌")) {
					if (songListContainer != null) {
						songListContainer.setVisibility(View.GONE);
					}
					if (myplaylist != null && myplaylist.size() > 0) {
						emptyView.setVisibility(View.GONE);
						songRecyclerView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						songRecyclerView.setVisibility(View.GONE);
					}
				} else {
					if (songListContainer != null) {
						songListContainer.setVisibility(View.VISIBLE);
					}
					emptyView.setVisibility(View.GONE);
					songRecyclerView.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	/**
	 * Builds the timer menu once; each of the four entries gets its own listener instance bound to
	 * this activity.
	 */
	private void initTimerPopup() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_timer_menu, null);
		menuPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_popup));
		layoutMenu1 = (LinearLayout) contentView.findViewById(R.id.layout_timerstop1);
		layoutMenu2 = (LinearLayout) contentView.findViewById(R.id.layout_timerstop2);
		layoutMenu3 = (LinearLayout) contentView.findViewById(R.id.layout_timerstop3);
		layoutMenu4 = (LinearLayout) contentView.findViewById(R.id.layout_timerstop4);
		playModeIcon = (ImageView) contentView.findViewById(R.id.img_timer);
		playModeText = (TextView) contentView.findViewById(R.id.txt_timer);
		layoutMenu1.setOnClickListener(new TimerMenuClickListener(this));
		layoutMenu2.setOnClickListener(new TimerMenuClickListener(this));
		layoutMenu3.setOnClickListener(new TimerMenuClickListener(this));
		layoutMenu4.setOnClickListener(new TimerMenuClickListener(this));
	}

	/**
	 * When false, dismissing the timer menu restores the normal menu icon; the dismiss listener
	 * resets it to false every time.
	 */
	boolean popuIsDismiss = false;
	// 记录弹出框的偏移量
	int popuoffsetx = 0;

	private void showTimerPopup() {
		if (menuPopupWindow != null) {
			// The x offset is the bar width minus 183 dp, so the popup's left edge sits 183 dp
			// from the bar's right edge.
			popuoffsetx = DisplayUtils.dpToPx(183, context);
			menuPopupWindow.showAsDropDown(rl_top_bar, rl_top_bar.getWidth() - popuoffsetx, 0);
			menuPopupWindow.setFocusable(true);
			menuPopupWindow.setOutsideTouchable(true);
			menuPopupWindow.update();
			menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (!popuIsDismiss && iv_more != null) {
						iv_more.setImageResource(R.drawable.music_menu_normal);
					}
					popuIsDismiss = false;
				}
			});
		}
	}

	PopupWindow musicplayModeSetPopupWindow;
	LinearLayout item_song_01_layout;
	LinearLayout item_song_02_layout;
	LinearLayout item_song_03_layout;
	LinearLayout item_song_04_layout;
	LinearLayout item_song_05_layout;
	LinearLayout item_song_06_layout;
	RelativeLayout mm_screen_layout;
	ImageView item_song_01_img;
	ImageView item_song_02_img;
	ImageView item_song_03_img;
	ImageView item_song_04_img;
	ImageView item_song_05_img;
	ImageView item_song_06_img;

	/**
	 * Builds the full play-mode overlay once; the six items and the backdrop layout each get a
	 * listener bound to this activity.
	 */
	private void initPlayModePopup() {
		View musicplayModeSetRoot = LayoutInflater.from(context).inflate(R.layout.layout_playmode, null);
		musicplayModeSetPopupWindow = new PopupWindow(musicplayModeSetRoot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		musicplayModeSetPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.touming)));

		item_song_01_layout = (LinearLayout) musicplayModeSetRoot.findViewById(R.id.item_song_01_layout);
		item_song_02_layout = (LinearLayout) musicplayModeSetRoot.findViewById(R.id.item_song_02_layout);
		item_song_03_layout = (LinearLayout) musicplayModeSetRoot.findViewById(R.id.item_song_03_layout);

		item_song_04_layout = (LinearLayout) musicplayModeSetRoot.findViewById(R.id.item_song_04_layout);

		item_song_05_layout = (LinearLayout) musicplayModeSetRoot.findViewById(R.id.item_song_05_layout);

		item_song_06_layout = (LinearLayout) musicplayModeSetRoot.findViewById(R.id.item_song_06_layout);

		mm_screen_layout = (RelativeLayout) musicplayModeSetRoot.findViewById(R.id.mm_screen_layout);
		item_song_01_img = (ImageView) musicplayModeSetRoot.findViewById(R.id.item_song_01_img);
		item_song_02_img = (ImageView) musicplayModeSetRoot.findViewById(R.id.item_song_02_img);
		item_song_03_img = (ImageView) musicplayModeSetRoot.findViewById(R.id.item_song_03_img);
		item_song_04_img = (ImageView) musicplayModeSetRoot.findViewById(R.id.item_song_04_img);
		item_song_05_img = (ImageView) musicplayModeSetRoot.findViewById(R.id.item_song_05_img);
		item_song_06_img = (ImageView) musicplayModeSetRoot.findViewById(R.id.item_song_06_img);
		item_song_01_layout.setOnClickListener(new PlayModeMenuClickListener(this));
		item_song_02_layout.setOnClickListener(new PlayModeMenuClickListener(this));
		item_song_03_layout.setOnClickListener(new PlayModeMenuClickListener(this));
		item_song_04_layout.setOnClickListener(new PlayModeMenuClickListener(this));
		item_song_05_layout.setOnClickListener(new PlayModeMenuClickListener(this));
		item_song_06_layout.setOnClickListener(new PlayModeMenuClickListener(this));

		mm_screen_layout.setOnClickListener(new PlayModeMenuClickListener(this));
	}


	/**
	 * Hides the countdown labels and marks only the first item as selected; the sixth item's image
	 * is left unchanged.
	 */
	final void resetPlayModeIcons() {
		tv_countdown_minute.setVisibility(View.GONE);
		tv_countdown_second.setVisibility(View.GONE);
		item_song_01_img.setVisibility(View.VISIBLE);
		item_song_02_img.setVisibility(View.GONE);
		item_song_03_img.setVisibility(View.GONE);
		item_song_04_img.setVisibility(View.GONE);
		item_song_05_img.setVisibility(View.GONE);
	}

	/**
	 * 停止定时关闭计时
	 */
	final void cancelCountdown() {
		// Works whether or not a timer was started; clearing the handler's queue also drops a tick
		// already posted but not yet handled.
		if (timer != null) {
			timer.cancel();

		}
		countdownHandler.removeCallbacksAndMessages(null);// 已发出未处理的计时消息也作废

	}

	/**
	 * 一秒后更新定时关闭计时（先停掉上一秒的计时器）
	 */
	final void scheduleCountdown() {

		// Each tick is one-shot. A fresh Timer is needed because a cancelled Timer rejects new
		// tasks. The task posts the minute count to countdownHandler, which updates the labels and
		// calls this again, so ticks chain once per second until the count ends.
		cancelCountdown();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				Message message = countdownHandler.obtainMessage();
				message.arg1 = countdown_minute;
				countdownHandler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 1000);
	}


	/**
	 * Called each time the drawer opens, so the listeners are attached to whichever adapter
	 * updateSongList last created. A row tap starts a download. The play control plays that row
	 * and closes the drawer.
	 */
	final void setupListeners() {
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDownloadDialog();
			}
		});
		if (adapter != null)
			adapter.setListener(new ItemClickListener<MusicFileModel>() {
				@Override
				public void onItemClick(View v, int position, MusicFileModel item) {
					startSongDownload(context, position, item);
					MusicDataFacade.saveFileModel(context, item);
				}
			});
		if (adapter != null)
			adapter.setPlayListener(new ItemPlayListener<MusicFileModel>() {
				@Override
				public void onPlay(View v, int parentPosition, int childPosition, MusicFileModel item) {
					listposition = childPosition;
					playCurrentSong();
					if (adapter != null && mp3sid != null && !mp3sid.equals("")) {
						adapter.setPlayingSid(mp3sid);
						adapter.notifyDataSetChanged();
					}
					if (mDrawerLayout != null) {
						mDrawerLayout.closeDrawer(Gravity.LEFT);// 点击歌单item后关闭歌单
					}
				}
			});
	}

	/**
	 * A progress of -1 marks the row as queued before the service starts. showDownloadDialog
	 * counts negative progress as unfinished but not as downloading.
	 */
	void startSongDownload(Context context, int position, MusicFileModel model) {
		if (adapter != null) {
			adapter.getItem(position).setProgress(-1);
			adapter.notifyItemChanged(position);
		}
		DownServiceMP3.sendDownloadIntent(context, position, model.getUrl(), model);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press shows a hint and arms a two-second reset. A second press within that
		// window tears down and exits the app.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!backPressedOnce) {
				backPressedOnce = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// 同一个 TimerTask 只能安排一次：每次都安排一个新的任务来执行它
				exitTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						exitTask.run();
					}
				}, 2000);
			} else {

				// Calls onDestroy directly so state is saved and the service and receivers are
				// released before exitApp.
				onDestroy();
				MyApplication.getInstance().exitApp();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	Timer exitTimer = new Timer();
	TimerTask exitTask = new TimerTask() {
		@Override
		public void run() {
			backPressedOnce = false;
			backPressTimeout = true;
		}
	};

	@Override
	protected void onDestroy() {
		// Saves state first so the current song and position survive. It then stops the countdown,
		// receivers, the service started in restoreState, the notification, cache callbacks and
		// the EventBus subscription.
		super.onDestroy();
		saveState();
		cancelCountdown();
		unregisterReceiver(mReceiver);
		if (intent != null) {
			stopService(intent);
		}
		mNotificationManager.cancel(mNotifyid);
		MyApplication.getProxy(MusicActivity.this).unregisterCacheListener();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void initData() {
		// Order matters. The notification must exist before anything updates it. Popups and the
		// animator must exist before loadSongData, because restoreState reaches
		// updatePlayButtonState and the end-of-track path reaches resetPlayModeIcons.
		EventBus.getDefault().register(this);
		initNotification();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (mIsShowNotification)
			updateNotification();
		registerReceivers();

		// 禁止侧边栏滑动
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		initTimerPopup();
		initPlayModePopup();
		initRotateAnimator();
		loadSongData();
	}

	@Override
	protected void setListeners() {

		// Only the menu, more and play buttons are wired here; list listeners are attached when
		// the drawer opens.
		iv_menu.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		iv_start_pause.setOnClickListener(this);

		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				setupListeners();// 侧滑菜单打开时设置列表监听
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
	}

	/**
	 * Splits list_all into pages of three, adds page dots when there is more than one page, and
	 * creates one fragment per page with its slice. For example, 7 entries give 7/3 = 2 pages with
	 * a remainder of 1, so 3 pages holding entries 0..2, 3..5 and 6.
	 */
	void setupPager() {
		// 每页3个歌单
		if (list_all != null && list_all.size() > 0) {

			pagecount = list_all.size() / 3;
			lastPageSize = list_all.size() % 3;
			if (lastPageSize != 0) {
				pagecount = pagecount + 1;
			}
		}
		if (pagecount > 1) {

			int ivWidthHeight = DisplayUtils.dpToPx(7, context);
			index = currentPage;
			for (int i = 1; i <= pagecount; i++) {
				ImageView mImageView = new ImageView(context);

				LinearLayout.LayoutParams mBtnLp = new LinearLayout.LayoutParams(ivWidthHeight, ivWidthHeight);
				mBtnLp.setMargins(DisplayUtils.dpToPx(5, context), 0, DisplayUtils.dpToPx(5, context), 0);
				mImageView.setLayoutParams(mBtnLp);

				if (i == index) {
					mImageView.setImageResource(R.drawable.page_sel);
				} else {
					mImageView.setImageResource(R.drawable.page);
				}
				ivList.add(mImageView);
				node.addView(mImageView);
			}
		}
		if (swipFragments != null && swipFragments.size() > 0) {
			swipFragments.clear();
		}
		for (int i = 1; i <= pagecount; i++) {

			List<MusicSongMenu> mSongList = new ArrayList<MusicSongMenu>();
			if (i == pagecount) {
				if (lastPageSize > 0) {
					for (int k = 0; k < lastPageSize; k++) {
						// Entry k of page i comes from index k + (i - 1) * 3, so the last page
						// takes only the remainder.
						mSongList.add(list_all.get(k + (i - 1) * 3));
					}
				} else {
					for (int k = 0; k <= 2; k++) {
						mSongList.add(list_all.get(k + (i - 1) * 3));
					}
				}
			} else {
				for (int k = 0; k <= 2; k++) {
					mSongList.add(list_all.get(k + (i - 1) * 3));
				}
			}


			MusicSongListEntity itemsEntity = new MusicSongListEntity();
			itemsEntity.setFilelist(mSongList);
			SongPageFragment fragment = new SongPageFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("musicSongListEntity", itemsEntity);

			bundle.putInt("benpage", i);
			bundle.putInt("currentpage", currentPage);
			bundle.putInt("imageview_position", imageviewPosition);
			fragment.setArguments(bundle);
			swipFragments.add(fragment);

		}

		// The adapter instance is not kept; the pager is handed to it along with the fragments.
		new SongPagerAdapter(context, getSupportFragmentManager(), viewPager, swipFragments);
		// currentPage is 1-based and the pager is 0-based.
		viewPager.setCurrentItem(currentPage - 1);
	}

	/**
	 * Plays myplaylist[listposition] from the start: it clamps the index, resolves a local path or
	 * proxy URL and broadcasts it. Progress is reset to zero because, unlike restoreState, no
	 * resume position is sent.
	 */
	void playCurrentSong() {
		if (myplaylist != null && myplaylist.size() > 0) {
			if (listposition < 0 || listposition >= myplaylist.size()) {
				listposition = 0;
			}
			currentSong = myplaylist.get(listposition);
			if (currentSong != null) {
				mp3file = currentSong.getUrl();
				mp3name = currentSong.getName();
				mp3sid = currentSong.getSid();
			}
			boolean fileExists = resolvePlayPath(currentSong);

			Intent playIntent = new Intent();
			playIntent.setPackage("com.drabedex.sleepmusic");
			playIntent.setAction("action.playmusic");
			playIntent.putExtra("path", playpath);
			sendBroadcast(playIntent);

			pb_downtime.setProgress(0);
			tv_current_time.setText("00:00/");
			onSongStarted(fileExists);

		}
	}

	/**
	 * Shows the play-mode menu full-screen over a dimmed background, centred on the window holding
	 * the top bar.
	 */
	public void showPlayModePopup() {
		if (musicplayModeSetPopupWindow != null) {
			musicplayModeSetPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			musicplayModeSetPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			musicplayModeSetPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.popup_bg)));
			musicplayModeSetPopupWindow.showAtLocation(rl_top_bar, Gravity.CENTER, 0, 0);
			musicplayModeSetPopupWindow.setFocusable(true);
			musicplayModeSetPopupWindow.setOutsideTouchable(true);
			musicplayModeSetPopupWindow.update();
			musicplayModeSetPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (iv_more != null) {
						iv_more.setImageResource(R.drawable.music_menu_normal);
					}
				}
			});
		}
	}

	/**
	 * Sets playpath for a song and returns true when it is a local file, or false when it streams
	 * through the proxy or the song is null. A lookup counts as local when the path is non-empty
	 * and contains no "http:". Side flags tell onSongStarted or onCacheAvailable which local name
	 * to store.
	 */
	public boolean resolvePlayPath(MusicFileModel currentSong) {
		boolean isExists = true;
		if (currentSong != null) {
			String sid = currentSong.getSid();
			String url = currentSong.getUrl();
			String name = currentSong.getName();
			List<MusicFileModel> savedModels = MusicDataFacade.queryFileModelsBySid(context, sid);
			if (savedModels != null && savedModels.size() > 0) {
				String localname = savedModels.get(0).getLocalname();
				String nameSaved = savedModels.get(0).getName();
				// A stored record without a local name is looked up under "name-sid".
				if (localname == null || localname.equals(""))
					localname = nameSaved + "-" + sid;
				String localFilePath = MusicStorage.findDownloadedFile(url, context, localname);
				if (localFilePath.length() != 0 && !localFilePath.contains("http:")) {
					// The file was found under the derived "name-sid" rather than the stored name,
					// so the record is flagged to be updated with that name.
					if (!localname.equals(savedModels.get(0).getLocalname())) {
						cacheTaskPendingRename = true;
						useUrlEncodedName = true;
					}
					playpath = localFilePath;
				} else {
					// Fallback to a file stored under the bare name. Its tag comment must contain
					// the sid to prove it is this song; a file of the same name for another song
					// is not played.
					String old = MusicStorage.findDownloadedFile(url, context, nameSaved);
					if (old.length() != 0 && !old.contains("http:")) {
						try {
							Mp3TagReader tagReader = new Mp3TagReader(old);
							tagReader.parse();
							String comment = tagReader.getComment();
							if (comment.contains(sid)) {
								playpath = old;
								cacheTaskPendingRename = true;
								useUrlEncodedName = false;
								isExists = true;
							} else {
								// A different song owns the bare name, so the cached copy is to be
								// recorded as "name-sid" to avoid clashing.
								cacheHasCorrectName = true;
								playpath = getProxy(url);
								isExists = false;
							}
						} catch (Exception e) {
							cacheTaskPendingRename = true;
							useUrlEncodedName = false;
							playpath = old;
							isExists = true;
						}
					} else {
						cacheHasCorrectName = false;
						playpath = getProxy(url);
						isExists = false;
					}
				}
			} else {
				// With no stored record, the "name-sid" file is tried first, then the bare name,
				// always flagging a rename so a record gets written.
				String localFilePath = MusicStorage.findDownloadedFile(url, context, name + "-" + sid);

				if (localFilePath.length() != 0 && !localFilePath.contains("http:")) {
					cacheTaskPendingRename = true;
					playpath = localFilePath;
					useUrlEncodedName = true;
				} else {
					String old = MusicStorage.findDownloadedFile(url, context, name);
					if (old.length() != 0 && !old.contains("http:")) {
						try {
							Mp3TagReader tagReader = new Mp3TagReader(old);
							tagReader.parse();
							String comment = tagReader.getComment();
							// In this branch isExists stays at its initial true for a tag match
							// and for a read failure.
							if (comment.contains(sid)) {
								cacheTaskPendingRename = true;
								useUrlEncodedName = false;
								playpath = old;
							} else {
								cacheHasCorrectName = true;
								playpath = getProxy(url);
								isExists = false;
							}
						} catch (Exception e) {
							cacheTaskPendingRename = true;
							useUrlEncodedName = false;
							playpath = old;
						}
					} else {
						cacheHasCorrectName = false;
						playpath = getProxy(url);
						isExists = false;
					}
				}
			}
		} else {
			isExists = false;
		}
		return isExists;
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_menu:
				// The flag is flipped and then reset by each branch. With a non-null drawer it
				// ends false after every tap, so each tap opens the drawer, which is otherwise
				// locked closed.
				drawMenuIsOpen = !drawMenuIsOpen;
				if (drawMenuIsOpen) {
					if (mDrawerLayout != null) {
						mDrawerLayout.openDrawer(Gravity.LEFT);
						drawMenuIsOpen = false;
					}
				} else {
					if (mDrawerLayout != null) {
						mDrawerLayout.closeDrawer(Gravity.LEFT);
						drawMenuIsOpen = true;
					}
				}
				break;

			case R.id.iv_more:
				iv_more.setImageResource(R.drawable.music_menu_on);
				showTimerPopup();
				break;
			case R.id.iv_start_or_pause:

				// The toggle updates the UI first and then tells the service to switch.
				if (isPlaying) {
					isPlaying = false;
				} else {
					isPlaying = true;
				}

				updatePlayButtonState(isPlaying);
				sendPlayPauseBroadcast();
				break;
			default:
				break;
		}
	}

	/**
	 * 更新定时关闭的时间
	 */
	Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 如果倒计时结束
			if (msg.arg1 == 0 && countdown_second == 0) {
				cancelCountdown();
				// In finish-song mode, only time_is_on is cleared, so playNextOrLoop stops at the
				// end of the current song; otherwise playback pauses now.
				if (time_off) {
					time_is_on = false;

				} else {
					if (isPlaying) {
						isPlaying = false;
						sendPlayPauseBroadcast();
					}

					updatePlayButtonState(isPlaying);

					resetPlayModeIcons();
				}
			} else {

				// 如果秒到0
				if (countdown_second == 0) {
					countdown_minute--;
					if (countdown_minute < 10) {
						tv_countdown_minute.setText("倒计时0" + countdown_minute + ":");
					} else {
						tv_countdown_minute.setText("倒计时 " + countdown_minute + ":");
					}

					countdown_second = 60;
				}
				// 计时器减一
				countdown_second--;
				if (countdown_second < 10) {
					tv_countdown_second.setText("0" + countdown_second);
				} else {
					tv_countdown_second.setText("" + countdown_second);
				}
				scheduleCountdown();
			}

		}

	};


	/**
	 * Number of messages with what 124 since the last restart; the second one stops the download
	 * loop.
	 */
	int emptyPassCount = 0;


	List<MusicFileModel> tempDownloadQueue = new ArrayList<MusicFileModel>();

	boolean downloadLoopRunning = true;


	/**
	 * Set back to true, together with the running flag, when message 125 restarts the loader
	 * thread.
	 */
	boolean downloadFirstPass = true;


	/**
	 * Created with no looper, so it runs on the thread that constructs the activity; 124 counts
	 * passes, and 125 restarts MusicLoadThread and resets the count.
	 */
	Handler downloadQueueHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 124) {
				emptyPassCount++;
				if (emptyPassCount == 2) {
					downloadLoopRunning = false;
				}
			} else if (msg.what == 125) {

				downloadFirstPass = true;
				downloadLoopRunning = true;
				new MusicLoadThread(MusicActivity.this).start();
				emptyPassCount = 0;

			}

		}

	};


	/**
	 * Rebuilds the adapter only when the list has songs, so an empty list keeps the previous
	 * adapter on screen. The title and song count are always updated and require myplaylist to be
	 * non-null.
	 */
	final void updateSongList() {


		layoutManager = new LinearLayoutManager(context);
		layoutManager.setAutoMeasureEnabled(true);
		if (myplaylist != null && myplaylist.size() > 0) {
			adapter = new MusicListAdapter(context, myplaylist, R.layout.layout_item_song, R.layout.layout_item_song);
			songRecyclerView.setAdapter(adapter);
			songRecyclerView.setLayoutManager(layoutManager);
			if (adapter != null && mp3sid != null && !mp3sid.equals("")) {
				adapter.setPlayingSid(mp3sid);
				adapter.notifyDataSetChanged();
			}
		}
		titleText.setText(playmusic_current_id_song_name);
		songCountText.setText("(" + myplaylist.size() + "首)");
	}


	@Override
	protected void onResume() {

		super.onResume();

	}


	/**
	 * Counts songs below 100% as unfinished, and those between 0 and 99 as downloading. For
	 * example, progresses 100, -1, 40 and 0 give 3 unfinished and 2 downloading. The flag is
	 * cleared when something is downloading or nothing is unfinished; otherwise a confirmation
	 * offers to fetch the unfinished songs.
	 */
	void showDownloadDialog() {
		int unFinished = 0;
		int downloading = 0;

		for (int i = 0; i < myplaylist.size(); i++) {
			MusicFileModel song = myplaylist.get(i);
			if (song.getProgress() < 100) {
				unFinished++;
			}
			if (song.getProgress() < 100 && song.getProgress() >= 0) {
				downloading++;
			}
		}
		if (downloading > 0) {
			downloadingFlag = false;
		}
		if (unFinished == 0) {
			downloadingFlag = false;
		}

		if (downloadingFlag) {
			Toast.makeText(context, "正在下载歌曲中。", Toast.LENGTH_SHORT).show();

		} else {
			if (unFinished > 0) {
				new AlertDialog.Builder(context).setTitle("下载").setMessage("将下载" + unFinished + "首歌曲").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rows not yet complete are marked queued (-1) before the flag is set and
						// ClearCacheThread starts.
						if (myplaylist != null && myplaylist.size() > 0) {
							for (int i = 0; i < myplaylist.size(); i++) {
								if (myplaylist.get(i).getProgress() != 100) {
									if (adapter != null) {
										adapter.getItem(i).setProgress(-1);
									}
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

							downloadingFlag = true;

						}
						new ClearCacheThread(MusicActivity.this).start();
					}
				}).setCancelable(true).create().show();
			} else {
				Toast.makeText(context, "你已经下载完所有的歌曲", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
		ItemViewHolder holder = getSongViewHolder(listposition);
		if (holder != null) {
			if (percentsAvailable < 100) {
				holder.setVisibility(R.id.stopDownLoad, View.GONE);
				holder.setVisibility(R.id.playorPauseImage, View.GONE);
				TextView downText = (TextView) holder.getView(R.id.downtext);
				downText.setVisibility(View.VISIBLE);
				downText.setText(percentsAvailable + "%");
			} else {
				holder.setVisibility(R.id.stopDownLoad, View.GONE);
				holder.setVisibility(R.id.downtext, View.GONE);
				holder.setVisibility(R.id.playorPauseImage, View.VISIBLE);
			}
		}

		if (percentsAvailable == 100) {
			if (currentSong != null) {
				if (currentSong.getProgress() != 100) {
					currentSong.setProgress(100);
					if (cacheHasCorrectName) {
						currentSong.setLocalname(currentSong.getName() + "-" + currentSong.getSid());
					} else {
						currentSong.setLocalname(currentSong.getName());
					}
					if (MusicDataFacade.hasPendingFile(context, mp3file)) {
						MusicDataFacade.updateDownloadProgress(context, mp3file, 100, "", currentSong.getLocalname());
					} else {
						MusicDataFacade.saveFileModel(context, currentSong);
					}
				}
			}
			if (currentSong.getUrl() != null && !currentSong.getUrl().equals("")) {
				DownloadManager.getInstance().cancel(currentSong.getUrl());
			}
			prefetchNextSong();
		}
	}

	/**
	 * 检测单个音频是否已缓存
	 *
	 * @param currentSong
	 * @return
	 */
	public boolean isSongCached(MusicFileModel currentSong) {
		// Repeats the lookup in resolvePlayPath without touching the proxy or playpath. It only
		// reports whether the song is on disk, and records the rename to apply in needRenameFile
		// and renameWithSid for prefetchNextSong.
		boolean isLocalSong = false;
		if (currentSong != null) {
			String sid = currentSong.getSid();
			String url = currentSong.getUrl();
			String name = currentSong.getName();
			List<MusicFileModel> savedModels = MusicDataFacade.queryFileModelsBySid(context, sid);
			if (savedModels != null && savedModels.size() > 0) {
				String localname = savedModels.get(0).getLocalname();
				String nameSaved = savedModels.get(0).getName();
				if (localname == null || localname.equals(""))
					localname = nameSaved + "-" + sid;
				String path = MusicStorage.findDownloadedFile(url, context, localname);
				if (path.length() != 0 && !path.contains("http:")) {
					isLocalSong = true;
					if (!localname.equals(savedModels.get(0).getLocalname())) {
						needRenameFile = true;
						renameWithSid = true;
					}
				} else {
					String old = MusicStorage.findDownloadedFile(url, context, nameSaved);
					if (old.length() != 0 && !old.contains("http:")) {

						try {
							Mp3TagReader tagReader = new Mp3TagReader(old);
							tagReader.parse();
							String comment = tagReader.getComment();
							// A file under the bare name counts only if its tag comment contains
							// the sid; an unreadable tag is treated as a match.
							if (comment.contains(sid)) {
								needRenameFile = true;
								renameWithSid = false;
								isLocalSong = true;

							} else {
								isLocalSong = false;

							}
						} catch (Exception e) {
							needRenameFile = true;
							renameWithSid = false;
							isLocalSong = true;

						}
					} else {
						isLocalSong = false;
					}
				}
			} else {
				String path = MusicStorage.findDownloadedFile(url, context, name + "-" + sid);
				if (path.length() != 0 && !path.contains("http:")) {
					needRenameFile = true;
					renameWithSid = true;
					isLocalSong = true;
				} else {
					String old = MusicStorage.findDownloadedFile(url, context, name);
					if (old.length() != 0 && !old.contains("http:")) {

						try {
							Mp3TagReader tagReader = new Mp3TagReader(old);
							tagReader.parse();
							String comment = tagReader.getComment();
							if (comment.contains(sid)) {
								needRenameFile = true;
								renameWithSid = false;
								isLocalSong = true;
							} else {
								isLocalSong = false;
							}
						} catch (Exception e) {
							needRenameFile = true;
							renameWithSid = false;
							isLocalSong = true;
						}
					} else {
						isLocalSong = false;
					}
				}
			}
		}

		return isLocalSong;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showDownProgress(MusicFileModelEvent event) {
		if (Integer.parseInt(event.getTag()) != 2) {
			return;
		}
		String des = event.getMsg();
		if (des == null || TextUtils.isEmpty(des)) {
			return;
		}
		MusicFileModel playModel = event.getFileModel();
		if (playModel == null) {
			return;
		}
		Log.w("======showDownProgress=", "" + playModel.getProgress());

		// A deleted song is reset to progress 0 in both the adapter and myplaylist, and its
		// visible row shows the download control again.
		if (des.equals("DELETE_SONG")) {
			int downTotal = myplaylist.size();
			for (int i = 0; i < downTotal; i++) {
				if (playModel.getUrl().equals(myplaylist.get(i).getUrl())) {
					if (adapter != null) {
						adapter.getItem(i).setProgress(0);
						adapter.notifyItemChanged(i);
					}
					myplaylist.get(i).setProgress(0);

					ItemViewHolder holder = getSongViewHolder(i);
					if (holder != null) {
						holder.setVisibility(R.id.playorPauseImage, View.GONE);
						holder.setVisibility(R.id.stopDownLoad, View.VISIBLE);
						holder.setVisibility(R.id.downtext, View.GONE);
					}
				}
			}
		} else if (des.equals("ACTION_ALERT_SHOW")) {// 提示是否用移动网络下载
			final String musicUrl = playModel.getUrl();
			final AlertDialog dialog = new AlertDialog.Builder(context, R.style.TipDialog).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.tip_alert_open_mobilenetwork_dialog);
			TextView content = (TextView) dialog.getWindow().findViewById(R.id.content);
			content.setText("是否开启2G/3G/4G网络下载");
			dialog.getWindow().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicStorage.resetDownloadFlag(context);
					try {
						int downTotal = myplaylist.size();
						for (int i = 0; i < downTotal; i++) {
							MusicFileModel song = myplaylist.get(i);
							if (song.getUrl().equals(musicUrl)) {
								DownServiceMP3.sendDownloadIntent(context, i, song.getUrl(), song);
							}
						}
					} catch (Exception e) {
					}
					dialog.dismiss();
				}
			});
			dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (des.equals("ACTION_DOWNLOAD_BROAD_CAST")) {
			int downTotal = myplaylist.size();
			for (int i = 0; i < downTotal; i++) {
				try {
					MusicFileModel song = myplaylist.get(i);
					ItemViewHolder holder = getSongViewHolder(i);
					if (playModel.getUrl().equals(song.getUrl())) {
						switch (playModel.getStatus()) {
							case MusicFileModel.STATUS_CONNECTING:
								song.setStatus(MusicFileModel.STATUS_CONNECTING);
								break;
							case MusicFileModel.STATUS_DOWNLOADING:
								song.setStatus(MusicFileModel.STATUS_DOWNLOADING);
								song.setProgress(playModel.getProgress());
								song.setDownloadPerSize(playModel.getDownloadPerSize());
								if (holder != null) {
									holder.setVisibility(R.id.stopDownLoad, View.GONE);
									holder.setVisibility(R.id.playorPauseImage, View.GONE);
									TextView downText = (TextView) holder.getView(R.id.downtext);
									downText.setVisibility(View.VISIBLE);
									downText.setText(song.getProgress() + "%");
								}
								break;
							case MusicFileModel.STATUS_PAUSED:
								song.setStatus(MusicFileModel.STATUS_PAUSED);
								break;
							case MusicFileModel.STATUS_DOWNLOAD_ERROR:
								song.setStatus(MusicFileModel.STATUS_DOWNLOAD_ERROR);
								song.setDownloadPerSize("");
								if (holder != null) {
									holder.setVisibility(R.id.stopDownLoad, View.GONE);
									holder.setVisibility(R.id.playorPauseImage, View.GONE);
									TextView downText = (TextView) holder.getView(R.id.downtext);
									downText.setVisibility(View.VISIBLE);
									downText.setText("错误\"");
								}
								break;
							case MusicFileModel.STATUS_COMPLETE:
								song.setStatus(MusicFileModel.STATUS_COMPLETE);
								song.setProgress(playModel.getProgress());
								song.setDownloadPerSize(playModel.getDownloadPerSize());
								if (holder != null) {
									holder.setVisibility(R.id.downtext, View.GONE);
									holder.setVisibility(R.id.stopDownLoad, View.GONE);
									holder.setVisibility(R.id.playorPauseImage, View.VISIBLE);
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
