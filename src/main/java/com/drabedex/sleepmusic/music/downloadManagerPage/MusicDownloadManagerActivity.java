/*
 * Runs a two-page download manager: pager index 0 holds MusicFragmentPageDownloaded and index 1
 * holds MusicFragmentPageDownloading, and each page exposes its own adapter. onCreate sets up in a
 * fixed order: context, then views, then data, then listeners. The field currentPage is updated by
 * the pager callback and decides which page select-all and delete act on. Edit mode is one flag,
 * pushed into the adapters as per-url edit states. Deletion asks for confirmation in a dialog,
 * then removes records and files in a background task, removes rows on the UI thread and posts a
 * DELETE_SONG event per selected item.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.sleepmusic.AbsCommonActivity;
import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.music.download.DownloadManager;
import com.drabedex.sleepmusic.music.playMusicPage.PageChangeCallback;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.proguard.MusicPageAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MusicDownloadManagerActivity extends AbsCommonActivity {
	
	ImageView backButton;
	ImageView editButton;
	TextView titleText;
	/**
	 * Shared edit flag, assigned only by the edit button. Showing the downloaded page by swipe or
	 * tab click re-applies it to that page's adapter.
	 */
	boolean editMode;
	RelativeLayout downloadedTabLayout;
	RelativeLayout downloadingTabLayout;
	TextView downloadedTab;
	TextView downloadingTab;
	View downloadedIndicator;
	View downloadingIndicator;
	ViewPager viewPager;
	/**
	 * Order matters: index 0 is the downloaded fragment and index 1 the downloading one, matching
	 * the 0/1 cases in the pager callback and the tab click handlers.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	MusicFragmentPageDownloading downloadingFragment;
	MusicFragmentPageDownloaded downloadedFragment;
	/**
	 * Set to this in onCreate before any init method runs. The pager callback and the dialogs read
	 * this field.
	 */
	Context context;
	/**
	 * Index of the page last selected. Any value other than 1 makes select-all and delete act on
	 * the downloaded page.
	 */
	int currentPage;
	
	LinearLayout editBar;
	LinearLayout selectAllLayout;
	LinearLayout deleteLayout;

	@Override
	protected void initViews() {
		titleText = (TextView)findViewById(R.id.top_bar_title);
		backButton = (ImageView)findViewById(R.id.top_bar_img_back);
		editButton = (ImageView)findViewById(R.id.top_bar_edit_button);
		viewPager = (ViewPager)findViewById(R.id.viewpager_download_manager);
		editBar=(LinearLayout)findViewById(R.id.layout_download_manager_edit_bar);
		selectAllLayout=(LinearLayout)findViewById(R.id.ll_download_manager_select_all);
		deleteLayout=(LinearLayout)findViewById(R.id.ll_download_manager_delete);
		downloadedTab=(TextView)findViewById(R.id.tv_activity_download_ing);
		downloadingTab=(TextView)findViewById(R.id.tv_activity_download_ed);
		downloadedIndicator=findViewById(R.id.underline_downloading);
		downloadingIndicator=findViewById(R.id.underline_downloaded);
		downloadedTabLayout = (RelativeLayout)findViewById(R.id.layout_download_manager_ing);
		downloadingTabLayout = (RelativeLayout)findViewById(R.id.layout_download_manager_ed);
	}

	@Override
	protected void initData() {
		downloadedIndicator.setVisibility(View.VISIBLE);
		downloadingIndicator.setVisibility(View.GONE);
		
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("下载管理");
		
		downloadingFragment = new MusicFragmentPageDownloading();
		downloadedFragment = new MusicFragmentPageDownloaded();
		
		fragments.add(downloadedFragment);
		fragments.add(downloadingFragment);
		
		new MusicPageAdapter(getSupportFragmentManager(), viewPager, fragments)
		.setPageChangeListener(new PageChangeCallback(){
			@Override
			public void onPageSelected(int position) {
				// Recorded first so that select-all and delete in the edit bar follow the page the
				// user moved to.
				currentPage=position;
				switch (position) {
				case 0:
					// 已下载页面
					downloadedTab.setTextColor(context.getResources().getColor(R.color.c2));
					downloadingTab.setTextColor(context.getResources().getColor(R.color.c3));
					downloadedIndicator.setVisibility(View.VISIBLE);
					downloadingIndicator.setVisibility(View.GONE);
					// getAdapter() can return null here, a case setDownloadedEditing also checks
					// for, so the edit flag is applied only once an adapter exists.
					if (downloadedFragment.getAdapter() != null) {
						downloadedFragment.setEditMode(editMode);
					}
					break;
				case 1:
					// 下载中页面
					downloadedTab.setTextColor(context.getResources().getColor(R.color.c3));
					downloadingTab.setTextColor(context.getResources().getColor(R.color.c2));
					downloadedIndicator.setVisibility(View.GONE);
					downloadingIndicator.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		// 初始化标签参数
		Context context=MusicDownloadManagerActivity.this;
		// Picks the starting page: any completed record means page 0; otherwise any record below
		// 100 means page 1; if both queries return null or empty, currentPage keeps its value, 0
		// on first launch. The local context declared above does not affect the callback, which
		// reads the field.
		String where = "  progress = 100 ";
		List<MusicFileModel> downloadedModels=MusicDataFacade.queryFileModelsOrdered(context, where);
		if (downloadedModels!=null&&downloadedModels.size()>0) {
			currentPage=0;
		}else{
			where = "  progress < 100 ";
			List<MusicFileModel> downloadingModels=MusicDataFacade.queryFileModelsOrdered(context, where);
			if (downloadingModels!=null&&downloadingModels.size()>0) {
				currentPage=1;
			}
		}
		// Example: no rows at progress 100 but three at progress 40 gives currentPage = 1, so the
		// pager opens on the downloading page.
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		downloadedTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
				// Re-applies the edit flag on tab click, the same way the pager callback does
				// after a swipe.
				if (downloadedFragment.getAdapter() != null) {
					downloadedFragment.setEditMode(editMode);
				}
			}
		});
		
		downloadingTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pages are switched together, so either list shows the edit state after a
				// tab change. The helpers skip a page whose adapter is not built yet.
				if(!editMode){
					editMode = true;
					editBar.setVisibility(View.VISIBLE);
					editButton.setImageResource(R.drawable.btn_dialog_selected);
					setDownloadingEditing(true);
				    setDownloadedEditing(true);

				}else{
					editMode = false;
					editBar.setVisibility(View.GONE);
					editButton.setImageResource(R.drawable.btn_dialog_unselected);	
					setDownloadingEditing(false);
					setDownloadedEditing(false);
				}
				
			}
		});
		
		selectAllLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Acts on the current page only. Each row is marked checked by url and added to
				// selectedItems. The contains() check stops a repeated select-all from adding
				// duplicates, which would raise the count the delete loop walks.
				if (currentPage == 1) {
					// 下载中全选
					DownloadingAdapter adapter = downloadingFragment.getAdapter();
					
					for ( int i = 0; i < adapter.getCount(); i++){

						MusicFileModel item = adapter.items.get(i);
						adapter.checkedStates.put(item.getUrl(), true);
						if (!adapter.selectedItems.contains(item)) {
							adapter.selectedItems.add(item);
						}

					}
					
					adapter.notifyDataSetChanged();
					
				} else {
					// 已下载页全选

					DownloadedAdapter adapter = downloadedFragment.getAdapter();
					
					for ( int i = 0; i < downloadedFragment.getAdapter().getCount(); i++){

						MusicFileModel item = adapter.items.get(i);
						adapter.checkedStates.put(item.getUrl(), true);

						if (!adapter.selectedItems.contains(item)) {
							adapter.selectedItems.add(item);
						}

					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage == 1) {
					// 下载中删除
					showDeleteDownloadingDialog();

				} else {
					// 已下载删除
					showDeleteDownloadedDialog();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		// context must be set before initData because the pager callback reads this field. Views
		// are bound before the data and listener steps that use them.
		context = this;
		initViews();
		initData();
		initListeners();
	}
	
	
	void showDeleteDownloadingDialog() {
		// 下载中
		final DownloadingAdapter adapter = downloadingFragment.getAdapter();
		
		System.out.println("=================下载中==选中的数据=="+adapter.selectedItems.size());
		// The selection size is fixed here. The background loop reads selectedItems by index
		// 0..count-1, and the list is cleared only in onPostExecute, so those indices stay valid
		// while the loop runs.
		final int count = adapter.selectedItems.size();

		if (count > 0) {

			final AlertDialog dialog = new AlertDialog.Builder(this,R.style.alert_dialog).create();
			// show() comes before setContentView on the window so the custom layout replaces the
			// dialog's content. The two buttons are then looked up in that layout.
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.view_dialog_message_tips);
			

			
			ImageView deleteButton = (ImageView) window.findViewById(R.id.dialog_button_delete_sure);

			ImageView cancelButton = (ImageView) window.findViewById(R.id.dialog_button_delete_cancel);

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
							
							// The last argument false makes the progress dialog non-cancelable. It
							// stays up until onPostExecute dismisses it.
							final ProgressDialog progress = ProgressDialog.show(context, "", "正在删除中...", true, false);
							
							
							AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									if (count > 0) {
									
										for (int i = 0; i < count; i++) {
											
											// Each item has its own try, so an exception on one
											// item is swallowed and the loop goes on to the next.
											try {
												// Skips indices past the current end of
												// selectedItems.
												if(adapter.selectedItems.size()>i){
  
													final MusicFileModel localFile = adapter.selectedItems.get(i);
													if(localFile !=null){
														
													    String url = localFile.getUrl();
														//关闭正在下载的文件
													    DownloadManager.getInstance().cancel(url);
														// Cancels the active download first, then deletes
														// the thread records, which are keyed by
														// DownloadManager's toKey(url) rather than the raw
														// url.
														MusicDataFacade.deleteThreads(context, DownloadManager.getInstance().toKey(url));
														// 删除未下载完的文件（url 中的单引号需转义）
														String whereString = "  progress < 100 and url='" + String.valueOf(localFile.getUrl()).replace("'", "''") + "'";
														// Example of the escaping: a url ending in it's
														// appears as it''s inside url='...'. Each matching
														// unfinished record has its partial file deleted
														// before the record itself goes.
														List<MusicFileModel> fileModelList=MusicDataFacade.queryFileModelsOrdered(context, whereString);
														if (fileModelList.size()>0) {
														    for (int k = 0; k < fileModelList.size(); k++) {
														    	MusicFileModel file = fileModelList.get(k);
																MusicStorage.deleteDownloadedSong(file, context);
														    }
														}
														// 删除数据库记录
														MusicDataFacade.deleteFileModel(context, url);
														//删除adapter数据（在 UI 线程上，列表随即刷新）
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																//删除列表中的状态
																adapter.editStates.remove(localFile.getUrl());
																
																adapter.checkedStates.remove(localFile.getUrl());
																// 删除数据列表数据
																for ( int j = adapter.items.size()-1;j >= 0; j--){
						
																	// Rows are matched by conid and the list is walked
																	// backwards, so removing index j does not shift rows
																	// still to be checked. Every row with that conid is
																	// removed.
																	if (adapter.items.get(j).getConid() == localFile.getConid()) {
																		adapter.items.remove(j);
																	}
																} 
																adapter.notifyDataSetChanged();
															}
														});
														
														// The DELETE_SONG event with tag "2" is posted only
														// after this item's records are gone.
														MusicFileModelEvent musicEvent = new MusicFileModelEvent();
														musicEvent.setFileModel(localFile);
														musicEvent.setTag("2");
														musicEvent.setMsg("DELETE_SONG");
														EventBus.getDefault().post(musicEvent);
													}
												}
											} catch (Exception e) { 

											}
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Rows were already removed one by one on the UI thread.
									// Clearing the selection only now keeps it aligned with the
									// loop's indices until the loop ends.
									progress.dismiss();
									// 全部删除完后清空数组
									adapter.selectedItems.clear();
									// Rows are removed on the UI thread, each with its own redraw.
									adapter.notifyDataSetChanged();
								} 
							};
							
							progress.show();
							task.execute();
				}
			});
			
		} else {
			// With nothing selected there is no dialog and no task, only a toast.
			Toast.makeText(context, "请选择数据", Toast.LENGTH_SHORT).show();
		}

	}

	
	void showDeleteDownloadedDialog() {
		// Writes 0 to the int preference ischecknum before anything else, whether or not any row
		// is selected.
		MusicStorage.setIntPref(context,0, "ischecknum");
		
		// 已下载
		final DownloadedAdapter adapter =downloadedFragment.getAdapter(); 
		
		System.out.println("=====已下载==选中的数据=="+adapter.selectedItems.size());
		// Fixed before the dialog opens, as on the downloading page.
		final int count = adapter.selectedItems.size();
		
		if (count > 0) {
			final AlertDialog dialog = new AlertDialog.Builder(this,R.style.alert_dialog).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.view_dialog_message_tips);
			ImageView deleteButton = (ImageView) window.findViewById(R.id.dialog_button_delete_sure);

			ImageView cancelButton = (ImageView) window.findViewById(R.id.dialog_button_delete_cancel);

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}

				}
			});
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
							final ProgressDialog progress = ProgressDialog.show(context, "", "正在删除中...", true, false);
							AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									if (count > 0) {
										for (int i = 0; i < count; i++) {
											// Unlike the downloading path there is no size check:
											// an index past the end throws, and the catch below
											// swallows it.
											try {

												// 获取列表对象
												final MusicFileModel localFile = adapter.selectedItems.get(i);

												// 删除数据库存储
												if (localFile.getUrl() != null && localFile.getUrl().length() != 0) {
												   
														// Only completed records (progress = 100) with this
														// exact url are removed, each record first and then
														// its file. A null or empty url skips this cleanup,
														// but the event and the list update below still run.
														String whereString = "  progress = 100 and url='"
																+ localFile.getUrl().replace("'", "''") + "'";
														
														List<MusicFileModel> fileModelList=MusicDataFacade.queryFileModelsOrdered(context, whereString);
														
														for (int k = 0; k < fileModelList.size(); k++) {
															MusicDataFacade.deleteFileModel(context, fileModelList.get(k).getUrl());
															deleteMusicFile(fileModelList.get(k));
														}
												}

												// The DELETE_SONG event is posted only after the
												// database rows and files are removed.
												MusicFileModelEvent musicEvent = new MusicFileModelEvent();
												musicEvent.setFileModel(localFile);
												musicEvent.setTag("2");
												musicEvent.setMsg("DELETE_SONG");
												EventBus.getDefault().post(musicEvent);

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// 删除列表中的状态
														adapter.editStates.remove(localFile.getUrl());
														adapter.checkedStates.remove(localFile.getUrl());
														
														
														// 删除数据列表数据
														for ( int j = adapter.items.size()-1;j >= 0; j--){
				
															// Same conid match and backward walk as on the
															// downloading page.
															if (adapter.items.get(j).getConid() == localFile.getConid()) {
																adapter.items.remove(j);
															}
														} 
														adapter.notifyDataSetChanged();
													}
												});
											} catch (Exception e) { 
											}

										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									progress.dismiss();
									// 全部删除完后清空数组
									adapter.selectedItems.clear();
									adapter.notifyDataSetChanged();
									// setPackage limits delivery to this app's package. Only this
									// delete path sends the update broadcast; the downloading path
									// does not.
									Intent intent = new Intent();
									intent.setPackage("com.drabedex.sleepmusic");
									intent.setAction("action.local_music_page_update");
									intent.putExtra("update", true);
									sendBroadcast(intent);
								}
							};
							progress.show();
							task.execute();
				}
			});

		} else {
			Toast.makeText(context, "请选择数据", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Removes a completed song through MusicStorage.deleteLocalSong. Partial downloads use
	 * deleteDownloadedSong instead.
	 */
	void deleteMusicFile(MusicFileModel model) {
		MusicStorage.deleteLocalSong(model, context);
	}
	
	
	/**
	 * Writes the edit flag, keyed by url, for every row. The adapter is refreshed even when it has
	 * no rows; a page that has not built its adapter yet is skipped.
	 */
	void setDownloadingEditing(boolean editing){
		DownloadingAdapter adapter = downloadingFragment.getAdapter();
		if (adapter == null) {
			return;
		}
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// The flag is keyed by url, so rows that share a url share one edit flag.
				adapter.editStates.put(adapter.items.get(i).getUrl(), editing);
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Does for the downloaded page what setDownloadingEditing does. The edit button always calls
	 * both helpers.
	 */
	void setDownloadedEditing(boolean editing){
		DownloadedAdapter adapter =downloadedFragment.getAdapter(); 
		if (adapter == null) {
			return;
		}
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.editStates.put(adapter.items.get(i).getUrl(), editing);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
