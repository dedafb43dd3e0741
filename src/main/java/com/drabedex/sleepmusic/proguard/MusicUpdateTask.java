/*
 * Refreshes the locally stored music catalogue in the background and returns an Integer status.
 * fetchAndCache downloads a version document, decodes it through Base64, DES decryption and
 * decodeAndGunzip, and compares its list version with the saved one. Only when they differ does it
 * download and decode the full list, convert it into menus and content beans, and save menus,
 * contents and finally the version. Results are 9 when unchanged, 1 when saved, 0 for an empty or
 * unparsed list, 5 for any exception and 7 without a network.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;

import com.drabedex.sleepmusic.internal.util.codec.Base64;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.net.NetworkUtils;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;
import com.drabedex.sleepmusic.response.MusicSingResponse;
import com.drabedex.sleepmusic.response.MusicSongMenu;
import com.drabedex.sleepmusic.response.MusicSongResponse;
import com.drabedex.sleepmusic.response.MusicVerResponse;

import java.util.ArrayList;
import java.util.List;

public class MusicUpdateTask extends
		ProgressAsyncTask {

	/**
	 * menus and catContents collect the converted data of a run before it is saved.
	 */
	MusicSongResponse songResponse = null;
	List<MusicSongResponse> songResponses = new ArrayList<MusicSongResponse>();
	List<MusicSingResponse> singResponses = new ArrayList<MusicSingResponse>();
	List<MusicSongMenu> menus = new ArrayList<MusicSongMenu>();
	List<MusicSingCatContentsBean> catContents = new ArrayList<MusicSingCatContentsBean>();

	public MusicUpdateTask(DownloadProgressListener listener, Context context, int requestType) {
		super(listener, context, requestType);
	}

	protected Integer fetchAndCache(Object... args) {
		Integer status = null;
		MusicVerResponse verResponse = null;
		if (NetworkUtils.isNetworkAvailable(context)) {
			try {
				String verBody = HttpClientHelper
						.fetchString("http://api.music-service.example/api/ver/1503");
				Base64 base64 = new Base64();
				// A failed fetch leaves verBody null, and the resulting exception ends in the
				// catch with status 5.
				byte[] data = base64.decode(verBody.getBytes());
				String dataDecrypt = MusicStorage.decryptDes(data,"http://www.music-service.example");
				String verJson = MusicStorage
						.decodeAndGunzip(dataDecrypt);
				verResponse = GsonHolder
						.getGson()
						.fromJson(verJson,
								MusicVerResponse.class);
				String listVer = verResponse.getList_ver();
				String savedVer = MusicDataFacade.getVersionInfo(context,
						"1503");// 本地保存的版本号
				// A null listVer never matches, so in that case the full list is always fetched.
				if (listVer != null && listVer.equals(savedVer)) {
					// 无需更新
					status = 9;
				} else {
					String listsBody = HttpClientHelper
							.fetchString("http://api.music-service.example/api/lists/1503");
					byte[] listsData = base64.decode(listsBody.getBytes());
					// The decoded payload is placed under a data key so Gson can map it onto
					// MusicSongResponse.getData.
					String listsJson = "{\"data\":"
							+ MusicStorage.decodeAndGunzip(MusicStorage
									.decryptDes(listsData,"http://www.music-service.example")) + "}";
					MusicSongResponse songResponse = GsonHolder.getGson().fromJson(listsJson,
							MusicSongResponse.class);

					if (songResponse != null) {
						List<MusicSongResponse.DataBean> songResponses = songResponse
								.getData();
						if (songResponses != null && songResponses.size() > 0) {
							for (MusicSongResponse.DataBean response : songResponses) {
								// Entries with these category ids are skipped entirely, together
								// with their contents.
								if (response.getCatid().equals("1503")
										|| response.getCatid().equals("1518")
										|| response.getCatid().equals("1519")
										|| response.getCatid().equals("1520")
										|| response.getCatid().equals("1521")) {
									// 过滤无效数据

								} else {
									MusicSongMenu menu = new MusicSongMenu();
									menu.setParentid(response.getParentid());
									menu.setCatid(response.getCatid());
									menu.setCatname(response.getCatname());
									menu.setIntroduction(response
											.getIntroduction());
									menu.setAds(response.getAds());
									menu.setCatpic(response.getCatpic());
									// A missing or empty order becomes 0; a non-numeric one throws
									// and the run ends with status 5.
									if (response.getOrder() != null&&!response.getOrder().equals("")) {
										menu.setOrders(Integer
												.parseInt(response.getOrder()));
									}else{
										menu.setOrders(0);
									}
									menus.add(menu);
									if (response.getCat_contents() != null
											&& response.getCat_contents()
													.size() > 0) {
										List<MusicSingResponse> songs = response
												.getCat_contents();
										List<MusicSingCatContentsBean> beans = new ArrayList<MusicSingCatContentsBean>();
										for (MusicSingResponse bean : songs) {
											MusicSingCatContentsBean cBean = new MusicSingCatContentsBean();
											cBean.setConid(bean.getConid());
											// Each content bean takes the category id of the menu
											// it sits under.
											cBean.setCatid(menu.getCatid());
											cBean.setTitle(bean.getTitle());
											cBean.setIntro(bean.getIntro());
											cBean.setPic_s(bean.getPic_s());
											cBean.setPic_sh(bean.getPic_sh());
											cBean.setPic_b(bean.getPic_b());
											cBean.setPic_bh(bean.getPic_bh());
											cBean.setPlayurl(bean.getPlayurl());
											cBean.setPlayurl_h(bean
													.getPlayurl_h());
											cBean.setCreate_time(bean
													.getCreate_time());
											cBean.setUpdate_time(bean
													.getUpdate_time());
											cBean.setHits(bean.getHits());
											cBean.setSid(bean.getSid());
											// Star follows the same rule as order: empty means 0,
											// and a non-numeric value aborts the run.
											if (bean.getStar() != null&&!bean.getStar().equals("")) {
												cBean.setStar(Integer
														.parseInt(bean.getStar()));
											}else{
												cBean.setStar(0);
											}
											beans.add(cBean);
										}
										catContents.addAll(beans);
									}

								}
							}
							// Menus and contents are saved before the version, so if either save
							// throws the old version stays and the next run downloads the list
							// again.
							MusicDataFacade.saveSongMenus(context, menus);
							MusicDataFacade
									.saveSingCatContents(context, catContents);
							// 目录存好后才记下版本号
							MusicDataFacade.saveMusicVersion(context, verResponse);
							status = 1;
						} else {
							// A list that parsed but has no entries gives status 0 and saves
							// nothing.
							status = 0;
						}
					} else {
						status = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 5;
			}
		} else {
			status = 7;
		}
		return status;

	}

	/**
	 * Runs on the AsyncTask worker thread; the returned status reaches onPostExecute in
	 * ProgressAsyncTask.
	 */
	@Override
	protected Object doInBackground(Object[] args) {
		return fetchAndCache(args);

	}

}
